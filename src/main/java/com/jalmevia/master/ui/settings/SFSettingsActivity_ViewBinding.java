/*
 * Connects SFSettingsActivity to its layout. The constructor copies two views into the activity's
 * fields and wires eight buttons so that each click calls the matching activity handler; unbind
 * undoes all of it. Each button is also kept in its own field only so that unbind can detach its
 * listener later. The bindings last from construction to one unbind call, and a second unbind
 * throws IllegalStateException.
 */
package com.jalmevia.master.ui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmevia.master.R;

public class SFSettingsActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that is how a repeated unbind is
   * detected.
   */
  private SFSettingsActivity target;

  private View view7f0a044d;

  private View view7f0a044e;

  private View view7f0a0452;

  private View view7f0a0451;

  private View view7f0a044f;

  private View view7f0a0450;

  private View view7f0a0454;

  private View view7f0a0453;

  public SFSettingsActivity_ViewBinding(SFSettingsActivity target) {
    // With no explicit root, lookups search the activity window's decor view. setContentView must
    // therefore have run already, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public SFSettingsActivity_ViewBinding(final SFSettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source holds no view with that id. The quoted text only names the
    // field or method in that error message.
    target.switchNetworksContainer = Utils.findRequiredView(source, R.id.settingsSwitchNetworksContainer, "field 'switchNetworksContainer'");
    // Same lookup, but the view is also cast to TextView, so a different view type under that id
    // fails here instead of later.
    target.appVersionTextView = Utils.findRequiredViewAsType(source, R.id.appVersionTextView, "field 'appVersionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settingsBonusPointsButton, "method 'bonusPointsButtonClicked'");
    view7f0a044e = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // re-enables them, so a fast double tap runs the handler once. The clicked view is passed
    // through to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bonusPointsButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsInviteFriendsButton, "method 'inviteFriendsButtonClicked'");
    view7f0a0452 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inviteFriendsButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsFindFriendsButton, "method 'findFriendsButtonClicked'");
    view7f0a0451 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findFriendsButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsAdminButton, "method 'adminButtonClicked'");
    view7f0a044d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adminButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsFaqButton, "method 'faqButtonClicked'");
    view7f0a044f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faqButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsFeedbackButton, "method 'feedbackButtonClicked'");
    view7f0a0450 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedbackButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsSwitchNetworksButton, "method 'switchNetworksButtonClicked'");
    view7f0a0454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchNetworksButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsLogOutButton, "method 'logOutButtonClicked'");
    view7f0a0453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logOutButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The activity is copied into a local before the field is cleared so the rest of the method
    // can still reach it.
    SFSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent, so a second call fails at the check above.
    this.target = null;

    // Drops the activity's references to views from this layout, so the activity no longer holds
    // that view hierarchy.
    target.switchNetworksContainer = null;
    target.appVersionTextView = null;

    // Every listener captures target, so removing each one before nulling its field keeps the
    // views from pointing back at the activity.
    view7f0a044e.setOnClickListener(null);
    view7f0a044e = null;
    view7f0a0452.setOnClickListener(null);
    view7f0a0452 = null;
    view7f0a0451.setOnClickListener(null);
    view7f0a0451 = null;
    view7f0a044d.setOnClickListener(null);
    view7f0a044d = null;
    view7f0a044f.setOnClickListener(null);
    view7f0a044f = null;
    view7f0a0450.setOnClickListener(null);
    view7f0a0450 = null;
    view7f0a0454.setOnClickListener(null);
    view7f0a0454 = null;
    view7f0a0453.setOnClickListener(null);
    view7f0a0453 = null;
  }
}
