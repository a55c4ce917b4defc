/*
 * Connects the activity's bound fields and click handlers to the views of its layout. The
 * constructor looks up each view by id, failing when one is missing or has the wrong type, stores
 * it in the target's fields, and sets debounced click listeners on the redeem and back buttons.
 * unbind reverses this: it nulls each field and removes the two listeners. ButterKnife.bind(this)
 * in the activity's onCreate creates it with the window's decor view as the search root.
 */
package com.jalmevia.master.ui.misc;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmevia.master.R;
import com.jalmevia.master.ui.components.SFCellActionBar;
import com.jalmevia.master.ui.components.SFDetailsNavBar;

public class SFRewardAwardDetailsActivity_ViewBinding implements Unbinder {
  private SFRewardAwardDetailsActivity target;

  /**
   * Kept so that unbind can remove the redeem button's listener.
   */
  private View view2131361912;

  /**
   * Kept so that unbind can remove the back button's listener.
   */
  private View view2131361915;

  public SFRewardAwardDetailsActivity_ViewBinding(SFRewardAwardDetailsActivity target) {
    // The decor view is the root of the whole window, so every id in the layout can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  public SFRewardAwardDetailsActivity_ViewBinding(final SFRewardAwardDetailsActivity target,
      View source) {
    this.target = target;

    View view;
    target.mDetailsNavBarContainer = Utils.findRequiredViewAsType(source, R.id.detailsNavBarContainer, "field 'mDetailsNavBarContainer'", SFDetailsNavBar.class);
    target.mBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImageView, "field 'mBackgroundImageView'", ImageView.class);
    // One lookup serves both the field and the click method. The description names both, so a
    // missing view's error points at each of them.
    view = Utils.findRequiredView(source, R.id.awardRedeemButton, "field 'mAwardRedeemButton' and method 'awardRedeemButtonClicked'");
    target.mAwardRedeemButton = Utils.castView(view, R.id.awardRedeemButton, "field 'mAwardRedeemButton'", Button.class);
    view2131361912 = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, which keeps a quick double tap from redeeming twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.awardRedeemButtonClicked(clickedView);
      }
    });
    target.mAwardTitleTextView = Utils.findRequiredViewAsType(source, R.id.awardTitleTextView, "field 'mAwardTitleTextView'", TextView.class);
    target.mAwardProgressTextView = Utils.findRequiredViewAsType(source, R.id.awardProgressTextView, "field 'mAwardProgressTextView'", TextView.class);
    target.mAwardProgressBar = Utils.findRequiredViewAsType(source, R.id.awardProgressBar, "field 'mAwardProgressBar'", ProgressBar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.contentScrollView, "field 'mScrollView'", ScrollView.class);
    target.mAwardProgressContainer = Utils.findRequiredViewAsType(source, R.id.awardProgressContainer, "field 'mAwardProgressContainer'", LinearLayout.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.contentContainerView, "field 'mContentContainer'", LinearLayout.class);
    target.mDetailsContainer = Utils.findRequiredViewAsType(source, R.id.awardDetailsViewContainer, "field 'mDetailsContainer'", LinearLayout.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.actionBarView, "field 'mActionBar'", SFCellActionBar.class);
    // The back button has no field, only a click method, so it is looked up without a type cast.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'backButtonClicked'");
    view2131361915 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backButtonClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SFRewardAwardDetailsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDetailsNavBarContainer = null;
    target.mBackgroundImageView = null;
    target.mAwardRedeemButton = null;
    target.mAwardTitleTextView = null;
    target.mAwardProgressTextView = null;
    target.mAwardProgressBar = null;
    target.mScrollView = null;
    target.mAwardProgressContainer = null;
    target.mContentContainer = null;
    target.mDetailsContainer = null;
    target.mActionBar = null;

    // The listeners are removed so these views no longer hold a reference to the activity through
    // them.
    view2131361912.setOnClickListener(null);
    view2131361912 = null;
    view2131361915.setOnClickListener(null);
    view2131361915 = null;
  }
}
