/*
 * Shows one web page in a WebView under an action bar with an up button, taking the title and
 * start URL from the launching intent's extras and falling back to fixed defaults. The WebView
 * client reloads every tapped link in the same view. It fades the progress overlay in and out
 * through showProgress as pages start and finish. When a page ending in .pdf finishes, it reopens
 * that page through an embedded document viewer. The mLoadingPdf flag is shared between the link
 * handler and the finish handler so each PDF is wrapped only once.
 */
package com.jalmevia.master.ui.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmevia.master.R;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.ui.components.SSLTolerentWebViewClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class SFWebActivity extends SFBaseActivity {

  @BindView(R.id.webView)
  WebView mWebView;
  @BindView(R.id.progressIndicator)
  CircularProgressBar mProgressIndicator;
  @BindView(R.id.progressIndicatorContainer)
  View mProgressIndicatorContainer;

  /**
   * These defaults apply only when the intent lacks the matching extra; an extra that is present
   * but holds no string leaves the field null.
   */
  private static final String DEFAULT_WEB_TITLE = "Website";
  private static final String DEFAULT_WEB_URL = "http://www.sportsapp.example";
  private String mTitleString;
  private String mInitialUrlString;
  /**
   * Guards the PDF redirect: the viewer URL carries the encoded PDF address as its last parameter,
   * so it also ends in .pdf, and without this flag its own finish would redirect again in a loop.
   */
  private boolean mLoadingPdf = false;

  private SFModule mModule;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    ButterKnife.bind(this);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    changeStatusBarColor(android.R.color.black, android.R.color.black);

    // Init the progress indicator
    int indicatorColor = SFBrand.getPrimaryColor(mContext);
    Drawable drawable = mProgressIndicator.getIndeterminateDrawable();
    // SRC_ATOP tints the spinner's drawn pixels with the brand color while keeping its shape and
    // transparency.
    drawable.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);

    // Setup the title
    if (getIntent().hasExtra("EXTRA_WEB_TITLE")) {
      Bundle bundle = getIntent().getExtras();
      mTitleString = bundle.getString("EXTRA_WEB_TITLE");
    } else {
      mTitleString = DEFAULT_WEB_TITLE;
    }
    getSupportActionBar().setTitle(mTitleString);

    // Setup the initial page
    if (getIntent().hasExtra("EXTRA_WEB_URL")) {
      Bundle bundle = getIntent().getExtras();
      mInitialUrlString = bundle.getString("EXTRA_WEB_URL");
    } else {
      mInitialUrlString = DEFAULT_WEB_URL;
    }

    // Setup the webview
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // Every callback below runs on each page load, so progress, PDF handling and error reporting
    // all apply to tapped links as well as to the first URL.
    mWebView.setWebViewClient(new SSLTolerentWebViewClient(mActivity) {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("WebView", "Processing webview url click... " + url);
        // Clearing the flag here lets a newly tapped PDF be wrapped even after an earlier one set
        // it.
        mLoadingPdf = false; // a tapped PDF link goes to the viewer again
        view.loadUrl(url);
        // Returning true after loading the URL ourselves keeps navigation inside this WebView
        // instead of handing it to another app.
        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showProgress(true);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        showProgress(false);
        Log.i("", "Finished loading URL: " + url);
        // For example, finishing ".../a.pdf" with the flag clear sets it and loads the viewer URL;
        // when that viewer page finishes, its URL also ends in "a.pdf", but the flag is set, so
        // nothing more is loaded.
        if (url.endsWith(".pdf")) {
          if (!mLoadingPdf) {
            mLoadingPdf = true;
            mWebView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
          }
        }
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling refuses the load on any certificate error, so such pages show no content.
        handler.cancel();
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("", "Error: " + description);
        // Each load error is reported twice, as a short toast and as a dialog whose OK button does
        // nothing beyond dismissing it.
        Toast.makeText(mActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        new AlertDialog.Builder(mContext).setTitle("Error").setMessage(description)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            }).show();
      }
    });

    // Display the url
    mWebView.loadUrl(mInitialUrlString);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  public void showProgress(boolean show) {
    // The fade uses the platform's short animation duration.
    final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

    // Opacity animation on the progress bar
    mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    mProgressIndicatorContainer.animate().setDuration(shortAnimTime)
        .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
      }
    });
  }

  /*************************************************/
  /*  Activity Lifecycle Methods
  /*************************************************/

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == android.R.id.home) {
      this.finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Back always closes the whole activity rather than stepping back through pages visited in the
   * WebView.
   */
  @Override
  public void onBackPressed() {
    this.finish();
  }
}
