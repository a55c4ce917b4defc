/*
 * Shows one profile field, passed in as SFUserMeta JSON, and returns the edited value as a result
 * string. onCreate chooses the control: a text box, or option buttons pre-checked from the current
 * value. doneButtonClicked reads whichever control was left visible, so both methods depend on
 * that visibility choice.
 */
package com.jalmevia.master.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFUserMeta;
import com.jalmevia.master.ui.SFBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits one SFUserMeta value: free text, one of its options, or several options joined by ", "
 * for "multiple_select".
 */
public class SFEditProfileSelectActivity extends SFBaseActivity {

    @BindView(R.id.valueEditText) EditText mValueEditText;
    @BindView(R.id.optionsRadioGroup) RadioGroup mOptionsRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_select);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must supply EXTRA_USER_META as SFUserMeta JSON. Its label becomes the screen
        // title.
        SFUserMeta userMeta = new Gson().fromJson(getIntent().getStringExtra("EXTRA_USER_META"), SFUserMeta.class);
        getSupportActionBar().setTitle(userMeta.getLabel());
        String value = userMeta.getValue() != null ? userMeta.getValue() : "";
        List<String> options = userMeta.getOptions();
        if (options == null || options.isEmpty()) {
            mOptionsRadioGroup.setVisibility(View.GONE);
            mValueEditText.setHint(userMeta.getPlaceholder());
            mValueEditText.setText(value);
            // Returning here leaves the option group empty, and doneButtonClicked detects this
            // case because the text box stays visible.
            return;
        }
        mValueEditText.setVisibility(View.GONE);
        boolean multiple = "multiple_select".equalsIgnoreCase(userMeta.getFieldType());
        List<String> selected = Arrays.asList(value.split(", "));
        for (String option : options) {
            // RadioGroup makes only its RadioButton children mutually exclusive, so check boxes
            // placed inside it can all be checked together.
            CompoundButton button = multiple ? new CheckBox(this) : new RadioButton(this);
            button.setText(option);
            mOptionsRadioGroup.addView(button);
            // Checking after addView lets the group see the check. In single mode, a value of "A,
            // B" checks A and then B, and the group keeps only B.
            button.setChecked(selected.contains(option));
        }
    }

    @OnClick(R.id.doneButton)
    public void doneButtonClicked(View view) {
        String value;
        if (mValueEditText.getVisibility() == View.VISIBLE) {
            value = mValueEditText.getText().toString();
        } else {
            List<String> checked = new ArrayList<>();
            for (int i = 0; i < mOptionsRadioGroup.getChildCount(); i++) {
                CompoundButton button = (CompoundButton) mOptionsRadioGroup.getChildAt(i);
                if (button.isChecked()) {
                    checked.add(button.getText().toString());
                }
            }
            // Checked options are joined in list order, so A and C give "A, C", the same format
            // onCreate splits.
            value = TextUtils.join(", ", checked);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXTRA_USER_META_VALUE", value);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult returns RESULT_CANCELED, so the caller keeps the old
            // value.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
