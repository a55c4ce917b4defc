/*
 * Builds one text button per entry of a setup JSON object and sends clicks to the like, share or
 * flag listener chosen by each entry's name. Like buttons keep their own hearted flag and count in
 * the click closure and redraw themselves through showAction before the listener is called. The
 * hkey and hvalue given to setupActionBar identify the item that showFlagDialog reports.
 */
package com.jalmevia.master.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.transport.SFApiUtils;
import com.orhanobut.logger.Logger;

import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A row of action buttons built from a setup JSON: "like" (with "hearted"), "like_multiple" (with
 * "hearted" and "heart_count"), "share" and "flag". Each button is tagged with its action name.
 */
public class SFCellActionBar extends LinearLayout {

    private String mHkey;
    private String mHvalue;
    private SFCellActionBarListener mLikeListener;
    private SFCellActionBarListener mShareListener;
    private SFCellActionBarListener mFlagListener;

    public SFCellActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupActionBar(String hkey, String hvalue, JSONObject actions) {
        mHkey = hkey;
        mHvalue = hvalue;
        // Clearing first lets the same bar be set up again for another item without piling up
        // buttons.
        removeAllViews();
        // 12 dp converted to pixels, for example 24 px on a density 2.0 screen.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        Iterator<String> names = actions.keys();
        for (int position = 0; names.hasNext(); position++) {
            // The button's name comes from the entry's "name" field, not its key. position follows
            // the order in which keys() returns the entries.
            final JSONObject action = actions.optJSONObject(names.next());
            final String name = action.optString("name");
            final int index = position;
            // One-element arrays let the click lambda change the state it captures, and each
            // button gets its own pair. The action JSON is never updated, so listeners still
            // receive the original hearted value.
            final boolean[] hearted = {action.optBoolean("hearted")};
            final int[] heartCount = {action.optInt("heart_count")};
            final TextView button = new TextView(getContext());
            button.setTag(name);
            button.setPadding(padding, padding, padding, padding);
            showAction(button, name, hearted[0], heartCount[0]);
            button.setOnClickListener(v -> {
                SFCellActionBarListener listener = null;
                if (name.startsWith("like")) {
                    hearted[0] = !hearted[0];
                    // Each tap flips the flag and adjusts the count. A button that is not hearted
                    // with a count of 10 becomes hearted with 11, and a second tap returns it to
                    // 10.
                    heartCount[0] += hearted[0] ? 1 : -1;
                    showAction(button, name, hearted[0], heartCount[0]);
                    listener = mLikeListener;
                } else if (name.equals("share")) {
                    listener = mShareListener;
                } else if (name.equals("flag")) {
                    listener = mFlagListener;
                }
                // With no listener set, a like tap still toggles locally, while share and flag
                // taps do nothing.
                if (listener != null) {
                    listener.onActionButtonClicked(v, index, action);
                }
            });
            addView(button);
        }
    }

    private void showAction(TextView button, String name, boolean hearted, int heartCount) {
        // Non-like names are shown capitalised, so "share" appears as "Share".
        String text = name.substring(0, 1).toUpperCase() + name.substring(1);
        if (name.startsWith("like")) {
            // Any name starting with "like" shows the liked or unliked glyph and word. Only
            // "like_multiple" adds the count, as in "Liked 11" after the glyph.
            text = (hearted ? "\u2665 Liked" : "\u2661 Like") + (name.equals("like_multiple") ? " " + heartCount : "");
        }
        button.setText(text);
        button.setSelected(hearted);
        button.setTextColor(hearted ? SFBrand.getPrimaryColor(getContext()) : Color.GRAY);
    }

    public void setOnLikeClickListener(SFCellActionBarListener listener) {
        mLikeListener = listener;
    }

    public void setOnShareClickListener(SFCellActionBarListener listener) {
        mShareListener = listener;
    }

    public void setOnFlagButtonClickListener(SFCellActionBarListener listener) {
        mFlagListener = listener;
    }

    /**
     * Confirming flags this bar's item (its hkey and hvalue) with the backend.
     */
    public void showFlagDialog(final Activity activity, String mediaUrl) {
        // mHkey and mHvalue are read when Flag is confirmed, so the pair from the latest
        // setupActionBar call is reported. A toast appears only for a successful response.
        new AlertDialog.Builder(activity)
                .setTitle("Flag")
                .setMessage("Report this content as inappropriate?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Flag", (dialog, which) ->
                        SFApiUtils.getSecureService(activity).flag(mHkey, mHvalue).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                Logger.d("onResponse call", call.toString());
                                Logger.d("onResponse response", response.toString());
                                if (response.isSuccessful()) {
                                    Toast.makeText(activity, "Thanks, we will review it.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Logger.d("onFailure call", call.toString());
                                Logger.d("onFailure response", t.toString());
                            }
                        }))
                .show();
    }
}
