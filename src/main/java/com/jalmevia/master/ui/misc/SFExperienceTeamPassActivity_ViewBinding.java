/*
 * Assigns SFExperienceTeamPassActivity's web view, spinner container and spinner from a root view
 * by id, and clears them on unbind. The one-argument constructor uses the window's decor view as
 * the root, so the content view must already be set.
 */
package com.jalmevia.master.ui.misc;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalmevia.master.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class SFExperienceTeamPassActivity_ViewBinding implements Unbinder {
  private SFExperienceTeamPassActivity target;

  public SFExperienceTeamPassActivity_ViewBinding(SFExperienceTeamPassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SFExperienceTeamPassActivity_ViewBinding(SFExperienceTeamPassActivity target,
      View source) {
    this.target = target;

    // All three views are required, and a missing or mistyped id fails here; no click handlers are
    // bound, so unbind has only fields to clear.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mProgressIndicatorContainer = Utils.findRequiredView(source, R.id.progressIndicatorContainer, "field 'mProgressIndicatorContainer'");
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'mProgressIndicator'", CircularProgressBar.class);
  }

  @Override
  public void unbind() {
    SFExperienceTeamPassActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgressIndicatorContainer = null;
    target.mProgressIndicator = null;
  }
}
