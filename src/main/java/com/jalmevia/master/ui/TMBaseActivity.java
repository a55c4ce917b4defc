/*
 * Plain base activity that keeps itself and its base context for subclasses. It can replace the
 * support action bar title with the same custom toolbar layout that SFBaseActivity uses, but it
 * does no status bar or brand coloring.
 */
package com.jalmevia.master.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalmevia.master.R;

public class TMBaseActivity extends AppCompatActivity {
  protected Context mContext;
  protected Activity mActivity;
  private View customToolBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = this;
    mContext = getBaseContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Needs a theme with a support action bar, because the result is used directly. The custom view
   * fills the width in place of the default title.
   */
  public void registerToolBar() {
    /**
     * Use a custom layout for the toolbar
     */
    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    customToolBar = LayoutInflater.from(this).inflate(R.layout.toobar_ticket_master, null);
    actionBar.setCustomView(customToolBar, layoutParams);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setTitle("FanApp");
  }
}
