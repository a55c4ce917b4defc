/*
 * Receives the tapped action button, its position in the bar and that action's setup JSON.
 */
package com.jalmevia.master.ui.components;

import android.view.View;

import org.json.JSONObject;

public interface SFCellActionBarListener {

    void onActionButtonClicked(View view, int position, JSONObject actionButtonData);
}
