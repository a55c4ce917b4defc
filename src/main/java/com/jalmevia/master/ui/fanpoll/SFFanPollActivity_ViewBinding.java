/*
 * Connects SFFanPollActivity's bound fields and its banner click handler to views found under a
 * root view. The constructor looks up each required view by id, casts it and assigns it to the
 * activity, and gives the banner a debouncing listener that calls bannerAdClicked. unbind clears
 * those fields and the listener, and it may run only once.
 */
package com.jalmevia.master.ui.fanpoll;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmevia.master.R;
import com.jalmevia.master.adapters.PinnedHeaderListView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class SFFanPollActivity_ViewBinding implements Unbinder {
  private SFFanPollActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View adImageView;

  public SFFanPollActivity_ViewBinding(SFFanPollActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SFFanPollActivity_ViewBinding(final SFFanPollActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error that names the field when the id is missing or has the wrong
    // type.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", PinnedHeaderListView.class);
    target.mProgressIndicatorContainer = Utils.findRequiredView(source, R.id.progressIndicatorContainer, "field 'mProgressIndicatorContainer'");
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'mProgressIndicator'", CircularProgressBar.class);
    view = Utils.findRequiredView(source, R.id.adImageView, "field 'mAdImageView' and method 'bannerAdClicked'");
    target.mAdImageView = Utils.castView(view, R.id.adImageView, "field 'mAdImageView'", ImageView.class);
    adImageView = view;
    // The debouncing listener drops taps that come in rapid repeat, so one tap makes one
    // bannerAdClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bannerAdClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SFFanPollActivity target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mProgressIndicatorContainer = null;
    target.mProgressIndicator = null;
    target.mAdImageView = null;

    // Removing the listener drops its reference to the activity.
    adImageView.setOnClickListener(null);
    adImageView = null;
  }
}
