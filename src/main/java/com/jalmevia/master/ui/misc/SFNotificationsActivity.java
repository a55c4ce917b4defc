/*
 * Notifications screen built on the module list: it ignores module params, fetches the user's
 * notifications, and opens one in a dialog either when its id matches EXTRA_MESSAGE_ID as the list
 * loads or when it is tapped. Opening also sends a read request whose result is only logged.
 */
package com.jalmevia.master.ui.misc;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.logger.Logger;
import com.jalmevia.master.adapters.SFNotificationsAdapter;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFNotification;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.transport.SFTransportInterface;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications. A message named by EXTRA_MESSAGE_ID, or a tapped one, is shown and
 * marked read. The result is always RESULT_OK so MainActivity clears its badge.
 */
public class SFNotificationsActivity extends SFModuleListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so it replaces any module display name.
        getSupportActionBar().setTitle("Notifications");
        // Set before any user action, so backing out still reports RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
    }

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        // apiParams is ignored; this endpoint is called without it.
        return service.getNotifications();
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        List<SFNotification> notifications = parseItems(response, SFNotification.class);
        // Read on every parsed response; a null extra matches nothing.
        String messageId = getIntent().getStringExtra("EXTRA_MESSAGE_ID");
        for (SFNotification notification : notifications) {
            // Every item whose id equals the extra is opened, so duplicate ids open several
            // dialogs and send several read requests; the dialog appears before the list is
            // attached.
            if (messageId != null && messageId.equals(notification.getId())) {
                openNotification(notification);
            }
        }
        return new SFNotificationsAdapter(mActivity, notifications);
    }

    @Override
    protected void listItemClicked(int section, int position) {
        // Reads the item back from the adapter by section and position, which requires the adapter
        // to return SFNotification objects.
        openNotification((SFNotification) mAdapter.getItem(section, position));
    }

    private void openNotification(SFNotification notification) {
        new AlertDialog.Builder(mActivity)
                .setMessage(notification.getMessage())
                .setPositiveButton("OK", null)
                .show();
        // The read request is sent as soon as the dialog shows, whether or not it is dismissed;
        // its result is only logged and the list is not refreshed.
        SFApiUtils.getSecureService(mActivity).readNotification(notification.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }
}
