/*
 * Gets this device's Firebase instance ID token and posts it to the registerPush endpoint. The
 * token arrives later, in a completion listener, and the registration request is then enqueued
 * from it. Both the reply and any failure are only logged, so nothing on the device changes either
 * way.
 */
package com.jalmevia.master.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalmevia.master.transport.SFApiUtils;
import com.orhanobut.logger.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the device's push token to the backend. Without Google Play services or Firebase there is
 * no token and the job ends.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        try {
            // The listener can run after onHandleIntent has returned, which is why it captures the
            // application context rather than the service.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                // A failed task or an empty token ends the job without a request.
                if (!task.isSuccessful() || task.getResult().getToken().length() == 0) {
                    return;
                }
                SFApiUtils.getSecureService(context).registerPush(task.getResult().getToken()).enqueue(new Callback<ResponseBody>() {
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
            });
        } catch (IllegalStateException e) {
            // Only IllegalStateException from the Firebase calls is caught; it is logged and no
            // token is sent.
            Logger.d("No push token: " + e.getMessage());
        }
    }
}
