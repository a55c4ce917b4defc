/*
 * WebViewClient base that answers every certificate error by asking the user, through a two-button
 * dialog, whether the page load should go on.
 */
package com.jalmevia.master.ui.components;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

/**
 * A WebViewClient that lets the user continue past a certificate error. Screens override the
 * link handling.
 */
public class SSLTolerentWebViewClient extends WebViewClient {

    /**
     * Used only as the dialog's context, so it must still be a live Activity when an error
     * arrives.
     */
    private Activity mActivity;

    public SSLTolerentWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The load waits until handler.proceed or handler.cancel is called; each button calls
        // exactly one of them.
        new AlertDialog.Builder(mActivity)
                .setTitle("Security warning")
                .setMessage("This site's certificate is not trusted. Continue anyway?")
                .setPositiveButton("Continue", (dialog, which) -> handler.proceed())
                .setNegativeButton("Cancel", (dialog, which) -> handler.cancel())
                .show();
    }
}
