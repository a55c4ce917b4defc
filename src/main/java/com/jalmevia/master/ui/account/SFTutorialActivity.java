/*
 * Shows the tutorial layout with a brand-coloured done button. Pressing the button records the
 * tutorial as complete and closes the screen with RESULT_OK.
 */
package com.jalmevia.master.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmevia.master.R;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.util.SFPreferences;

public class SFTutorialActivity extends SFBaseActivity {

    @BindView(R.id.doneButton) Button mDoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);
        mDoneButton.setBackgroundColor(SFBrand.getPrimaryColor(mContext));
    }

    @OnClick(R.id.doneButton)
    public void doneButtonClicked(View view) {
        // The flag is stored before finishing, so the caller's result handling and later launches
        // see it already set.
        SFPreferences.setTutorialComplete(mContext, true);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
