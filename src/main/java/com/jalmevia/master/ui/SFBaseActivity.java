/*
 * Base activity that recolors the status and navigation bars on creation and paints the support
 * action bar with the brand's primary color. It also gives subclasses helpers to show or hide the
 * soft keyboard for a field and to replace the action bar title with a custom inflated view.
 * changeStatusBarColor reads mActivity, which onCreate sets, so it cannot run before onCreate.
 */
package com.jalmevia.master.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jalmevia.master.R;
import com.jalmevia.master.models.SFBrand;

public class SFBaseActivity extends AppCompatActivity {
  protected Context mContext;
  protected Activity mActivity;
  private View customToolBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be set before changeStatusBarColor, which reads mActivity's window.
    mActivity = this;
    mContext = getBaseContext();
    changeStatusBarColor(R.color.colorPrimaryDark, android.R.color.black);
    // Only themes that supply an action bar get the brand background; without one this step is
    // skipped.
    if (getSupportActionBar() != null) {
      ColorDrawable colorDrawable = new ColorDrawable(SFBrand.getPrimaryColor(mContext));
      getSupportActionBar().setBackgroundDrawable(colorDrawable);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Takes color resource ids, not color values, and resolves them against this activity. Below
   * Lollipop nothing changes.
   */
  public void changeStatusBarColor(int colorId2Statusbar, int colorId2Navbar) {
    // if android version is lollipop or above
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // get current activity window from the activity
      Window window = mActivity.getWindow();
      if (window != null) {
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // set new status bar color
        window.setStatusBarColor(ContextCompat.getColor(this,
                colorId2Statusbar));
        window.setNavigationBarColor(ContextCompat.getColor(this,
                colorId2Navbar));
      }
    }
  }

  /**
   * A null field is ignored; flag 0 asks for the keyboard with no extra flags.
   */
  public void showSoftKeyboard(EditText editText) {
    if (editText == null) return;
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(editText, 0);
  }

  public void hideSoftKeyboard(EditText editText) {
    if (editText == null) return;
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    // Hiding goes through the field's window token, so the field has to be attached to a window
    // for this to hide anything.
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  /**
   * Expects the theme to provide a support action bar, because the result is used directly. The
   * default title is hidden and the custom layout takes its place at full width.
   */
  public void registerToolBar() {
    /**
     * Use a custom layout for the toolbar
     */
    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    // Inflated with no parent, so the layout params built above are what size it in the action
    // bar.
    customToolBar = LayoutInflater.from(this).inflate(R.layout.toobar_ticket_master, null);
    actionBar.setCustomView(customToolBar, layoutParams);
    actionBar.setDisplayShowCustomEnabled(true);
  }
}
