/*
 * Binds MainActivity's view fields and three click handlers to views found in a layout tree, and
 * releases them again. The constructor looks up each view by resource id and fails fast when a
 * required one is absent. It keeps the clickable views so unbind can detach their listeners.
 * Construction must come before unbind, and unbind may run only once, after which the target and
 * the stored views are dropped.
 */
package com.jalmevia.master;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalmevia.master.adapters.PinnedHeaderListView;
import com.jalmevia.master.ui.components.SFNavBar;
import com.yqritc.scalablevideoview.ScalableVideoView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class MainActivity_ViewBinding implements Unbinder {

	/**
	 * Activity receiving the bindings; set to null by unbind, which is how a second unbind is
	 * detected.
	 */
	private MainActivity target;
	
	private View view7f0a0198;
	private View view7f0a03fe;
	private View view7f0a01cc;
	
	/**
	 * Binds against the activity window's decor view, so the activity's content view must be set
	 * before this runs.
	 */
	public MainActivity_ViewBinding(MainActivity target) {
		this(target, target.getWindow().getDecorView());
	}
	
	public MainActivity_ViewBinding(final MainActivity target, View source) {
		this.target = target;
		
		// Each lookup throws if the id is missing or the view has the wrong type; the quoted
		// string names the field in that error.
		target.mNavBarContainer = Utils.findRequiredViewAsType(source, R.id.navBarContainer, "field 'mNavBarContainer'", SFNavBar.class);
		target.mBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImageView, "field 'mBackgroundImageView'", ImageView.class);
		target.mBackgroundVideoView = Utils.findRequiredViewAsType(source, R.id.backgroundVideoView, "field 'mBackgroundVideoView'", ScalableVideoView.class);
		target.mProfileImageView    = Utils.findRequiredViewAsType(source, R.id.profileImageView, "field 'mProfileImageView'", ImageView.class);
		target.mPointsTextView      = Utils.findRequiredViewAsType(source, R.id.pointsTextView, "field 'mPointsTextView'", TextView.class);
		target.mListView            = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", PinnedHeaderListView.class);
		target.mProgressIndicatorContainer   = Utils.findRequiredView(source, R.id.progressIndicatorContainer, "field 'mProgressIndicatorContainer'");
		target.mProgressIndicator   = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'mProgressIndicator'", CircularProgressBar.class);
		
		// Click views are kept in fields so unbind can clear their listeners; the debouncing
		// listener swallows rapid repeat clicks.
		view7f0a0198 = Utils.findRequiredView(source, R.id.menuView, "method 'menuViewClicked'");
		view7f0a0198.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.menuViewClicked(v);
			}
		});
		
		view7f0a03fe = Utils.findRequiredView(source, R.id.profileView, "method 'profileViewClicked'");
		view7f0a03fe.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.profileViewClicked(v);
			}
		});
		
		view7f0a01cc = Utils.findRequiredView(source, R.id.notificationView, "method 'notificationViewClicked'");
		view7f0a01cc.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.notificationViewClicked(v);
			}
		});
	}
	
	@Override
	public void unbind() {
		MainActivity t = target;
		// A cleared target means unbind already ran, so a second call is an error rather than a
		// no-op.
		if (t == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		
		t.mNavBarContainer = null;
		t.mBackgroundImageView = null;
		t.mBackgroundVideoView = null;
		t.mProfileImageView = null;
		t.mPointsTextView = null;
		t.mListView = null;
		t.mProgressIndicatorContainer = null;
		t.mProgressIndicator = null;
		
		// Removing the listeners stops the views from holding anonymous classes that reference the
		// activity.
		view7f0a0198.setOnClickListener(null);
		view7f0a0198 = null;
		
		view7f0a03fe.setOnClickListener(null);
		view7f0a03fe = null;
		
		view7f0a01cc.setOnClickListener(null);
		view7f0a01cc = null;
		
		target = null;
	}
}
