/*
 * Hosts a WebView that opens the experience module's pass url and hands followed links to the
 * Experience SDK. onCreate reads the module from the intent as JSON, clears the cache, history and
 * cookies, enables JavaScript, installs a client and loads the pass url. When a followed link's
 * path ends in a non-empty segment, the client builds an SDK config and user info from the module
 * and the stored user, launches the SDK with that segment as the page slug, and reloads the
 * starting url; other urls load in place. Page start and finish drive the spinner, SSL errors
 * cancel the load, and load errors show a toast and a dialog.
 */
package com.jalmevia.master.ui.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.experience.android.ExperienceSDK;
import com.experience.android.model.ExpappConfig;
import com.experience.android.model.UserInfo;
import com.experience.android.requests.doors.TeamPassRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFExperienceModule;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFUser;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.ui.components.SSLTolerentWebViewClient;
import com.jalmevia.master.util.SFPreferences;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.net.MalformedURLException;
import java.net.URL;

public class SFExperienceTeamPassActivity extends SFBaseActivity {

    @BindView(R.id.webView) WebView mWebView;
    @BindView(R.id.progressIndicatorContainer) View mProgressIndicatorContainer;
    @BindView(R.id.progressIndicator) CircularProgressBar mProgressIndicator;

    /**
     * Supplies the pass url, the SDK identifiers, the API key and the SSO signing key.
     */
    private SFExperienceModule mExpModule;
    private SFNetwork mCurrentNetwork;
    /**
     * The starting url, loaded first and loaded again after each hand-off to the SDK.
     */
    private String mInitialUrlString; // String url
    private boolean mLoadingPdf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_login);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changeStatusBarColor(android.R.color.black, android.R.color.black); // Make the status bar on top of the toolbar black
        int color = SFBrand.getPrimaryColor(mContext);
        mProgressIndicator.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mCurrentNetwork = SFPreferences.getCurrentNetwork(mContext);
        // Without this extra the title is left unchanged and mExpModule stays null.
        if (getIntent().hasExtra("EXTRA_EXP_MODULE")) {
            String jsonStr = getIntent().getStringExtra("EXTRA_EXP_MODULE");
            Gson gson = new GsonBuilder().create();
            mExpModule = gson.fromJson(jsonStr, SFExperienceModule.class);
            if (mExpModule != null && mExpModule.getDisplayName() != null && mExpModule.getDisplayName().length() > 0) {
                getSupportActionBar().setTitle(mExpModule.getDisplayName());
            }
        }
        // Requires the intent to carry EXTRA_EXP_MODULE, since mExpModule is dereferenced here.
        mInitialUrlString = mExpModule.getPassUrl(); // the initial url string
        // Clearing the cache, history and cookies before the first load makes each opening start
        // with no earlier web session.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        clearCookies(mContext);
        // JavaScript must be on before loadUrl for pages that rely on scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client must be installed before the first load so that link handling applies from
        // the start.
        mWebView.setWebViewClient(new SSLTolerentWebViewClient(mActivity) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so this client always handles the url itself instead
                // of the WebView's default handling.
                Log.i("WebView", "Processing webview url click... " + url);
                try {
                    URL weburl = new URL(url);
                    String pathString = weburl.getPath();
                    // For example, "/passes/abc" gives the slug "abc", and "/passes/" also gives
                    // "passes" because split drops trailing empty strings; "/" gives an empty
                    // array, and an empty path gives "".
                    String[] parts = pathString.split("/");
                    String slug = parts.length > 0 ? parts[parts.length - 1] : ""; // "/" splits into no parts
                    // An empty slug skips the SDK and falls through to loading the url in the
                    // WebView.
                    if (slug != null && slug.length() > 0) {
                        // Experience SDK
                        String subdomain = mExpModule.getSubdomain();
                        String appId = mExpModule.getAppId();
                        String appName = mExpModule.getAppName();
                        String appSource = mExpModule.getAppSource();
                        // The config is rebuilt from the module on every qualifying link.
                        ExpappConfig expapp = new ExpappConfig(subdomain, appId, appName, appSource);
                        expapp.initApi(mExpModule.getApiKey());
                        // The SDK action bar uses a white title on the brand's primary color given
                        // as a hex string.
                        String titleCol = "#ffffff";
                        String actionBarCol = SFBrand.getPrimaryColorHexString(mActivity);
                        expapp.setActionBarTitleColor(titleCol);
                        expapp.setActionBarColor(actionBarCol);

                        // Fetch user info
                        UserInfo userInfo = new UserInfo();
                        // The name and email are set only when the stored user has non-empty
                        // values; otherwise the UserInfo is sent empty.
                        SFUser user = SFPreferences.getCurrentUser(mContext);
                        if (user != null) {
                            String name = user.getName();
                            if (name != null && name.length() > 0) { userInfo.setName(name); }
                            String email = user.getEmail();
                            if (email != null && email.length() > 0) { userInfo.setEmail(email); }
                        }
                        // The signing key is set before launch so that the SDK's SSO login uses
                        // it.
                        ExperienceSDK.setSsoSigningKey(mExpModule.getSsoSigningKey()); // signing key for sso logins

                        // Open ExperienceSDK
                        TeamPassRequest request = new TeamPassRequest(slug); // Page slug
                        // The SDK opens its own activity for the slug, on top of this one.
                        ExperienceSDK.sharedExperienceSDK(expapp).launchExperienceActivity(mActivity, userInfo, request);
                        // The WebView is returned to the pass start page behind the SDK activity.
                        mWebView.loadUrl(mInitialUrlString);
                        return true;
                    }
                } catch (MalformedURLException e) {
                    // A malformed url is only logged, and the code then loads it in the WebView
                    // anyway.
                    e.printStackTrace();
                }
                // Urls without a final path segment load in this same WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner shows at the start of every page load, including redirects and
                // reloads.
                showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("SFSSOLoginActivity", url);
                // Hides the spinner once the page has loaded.
                showProgress(false);
                Log.i("", "Finished loading URL: " + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of continuing it.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows both a short toast and a dialog with the error description; the dialog's
                // OK button only dismisses it.
                Log.e("", "Error: " + description);
                Toast.makeText(mActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Error")
                        .setMessage(description)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            }
        });
        // The first load, made after the client is set.
        mWebView.loadUrl(mInitialUrlString); // Very first load
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set visibility of progress bar, to hide or make visible
     * @param show - Should this show progress indicator spinner? true=spinning wheel is shown, false=spinning wheel is not visible
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Only the spinner fades; the WebView stays visible underneath it.
        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mProgressIndicatorContainer.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE); // If showing progress, then show the spinner
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: { // Action bar back button
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Static, so it needs only a context, which is used on the older path alone.
     */
    public static void clearCookies(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        // From API 22, cookies are removed asynchronously and then flushed to storage; the null
        // callback means completion is not reported.
        if (apiLevel >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            // Before API 22, the removal runs between startSync and stopSync, and sync then writes
            // the empty cookie store to storage.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
