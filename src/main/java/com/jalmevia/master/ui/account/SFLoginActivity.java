/*
 * Sends the typed username and password to the login endpoint. When a successful response carries
 * user data, the first data record goes to the session manager and the screen closes with
 * RESULT_OK. Any other parsed response shows the server's message in the error label. The login
 * button stays disabled only while a request is outstanding.
 */
package com.jalmevia.master.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFBaseActivity;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFLoginActivity extends SFBaseActivity {

    @BindView(R.id.usernameEditText) EditText mUsernameEditText;
    @BindView(R.id.passwordEditText) EditText mPasswordEditText;
    @BindView(R.id.errorTextView) TextView mErrorTextView;
    @BindView(R.id.loginButton) Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        mLoginButton.setBackgroundColor(SFBrand.getPrimaryColor(mContext));
    }

    @OnClick(R.id.loginButton)
    public void loginButtonClicked(View view) {
        // Blocks repeat taps while the call is in flight; both callbacks turn the button back on.
        mLoginButton.setEnabled(false);
        String username = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        // The unsecure service sends no login key header.
        Call<ResponseBody> call = SFApiUtils.getUnsecureService(mActivity).login(username, password);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                mLoginButton.setEnabled(true);
                try {
                    // Error responses are parsed as well, so a JSON error body can supply the
                    // message shown below.
                    String body = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    JSONObject json = new JSONObject(body);
                    JSONArray data = json.optJSONArray("data");
                    // Login succeeds only with a 2xx status and a non-empty data array. A 2xx
                    // response with empty data falls through to the error branch.
                    if (response.isSuccessful() && data != null && data.length() > 0) {
                        SFApplication.getSessionManager().handleLogin(data.optJSONObject(0));
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        mErrorTextView.setText(json.optString("message"));
                    }
                } catch (Exception e) {
                    // A body that is not JSON only prints a stack trace; the screen is unchanged
                    // apart from the re-enabled button.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
                // Network failures show no message; the user can tap again.
                mLoginButton.setEnabled(true);
            }
        });
    }
}
