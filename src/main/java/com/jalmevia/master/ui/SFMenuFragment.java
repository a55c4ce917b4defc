/*
 * Full-screen dialog that shows the network's modules as an animated grid and opens the screen for
 * the one tapped. onCreateView loads the current network from preferences, builds the module list
 * (falling back to a built-in JSON list) and hands it to the adapter. A tap goes through
 * menuGridItemClicked, which picks a route by the item's exact class or by turning its module name
 * into a string resource id looked up in mGoToMap. startModuleActivity or startExperienceModule
 * then launches it, and closeMenuDialog plays the exit animation before dismissing. The host must
 * be an SFBaseActivity, captured in onAttach and cleared in onDetach.
 */
package com.jalmevia.master.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.experience.android.ExperienceSDK;
import com.experience.android.model.ExpappConfig;
import com.experience.android.model.UserInfo;
import com.experience.android.requests.doors.FanHubRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.adapters.SFMenuAdapter;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFExperienceModule;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFTicketmasterModule;
import com.jalmevia.master.models.SFUser;
import com.jalmevia.master.ui.account.SFProfileActivity;
import com.jalmevia.master.ui.events.SFEventsActivity;
import com.jalmevia.master.ui.fancam.SFFanCamActivity;
import com.jalmevia.master.ui.fanpoll.SFFanPollActivity;
import com.jalmevia.master.ui.misc.SFExperienceTeamPassActivity;
import com.jalmevia.master.ui.misc.SFLeadersActivity;
import com.jalmevia.master.ui.misc.SFListsActivity;
import com.jalmevia.master.ui.misc.SFOffersActivity;
import com.jalmevia.master.ui.misc.SFPagesActivity;
import com.jalmevia.master.ui.misc.SFQRCodeActivity;
import com.jalmevia.master.ui.misc.SFQRScannerActivity;
import com.jalmevia.master.ui.misc.SFRewardsActivity;
import com.jalmevia.master.ui.misc.SFRostersActivity;
import com.jalmevia.master.ui.misc.SFSocialFeedActivity;
import com.jalmevia.master.ui.misc.SFWebActivity;
import com.jalmevia.master.ui.settings.SFFaqActivity;
import com.jalmevia.master.ui.ticketmaster.SFTMDiscoveryActivity;
import com.jalmevia.master.ui.ticketmaster.SFTicketMasterActivity;
import com.jalmevia.master.util.SFPreferences;
import com.jalmevia.master.util.SFUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFMenuFragment extends DialogFragment {

  protected SFBaseActivity mActivity;
  /**
   * Holds this fragment itself, set in onCreateView; used for resource and string lookups.
   */
  protected DialogFragment mContext;
  private Unbinder unbinder;
  public static final String TAG = "SFMenuFragment";

  @BindView(R.id.menuGridView)
  GridView mMenuGridView;
  private SFMenuAdapter mAdapter;
  private SFNetwork mCurrentNetwork;
  private List<SFModule> mModules;
  // Fallback modules used when there is no current network or it has no module list (a null
  // list, not an empty one)
  private String modulesString = "[{\"api_params\":{\"list\":\"athletics\"},\"module_name\":\"events\",\"module_identifier\":0},{\"module_name\":\"rewards\",\"module_identifier\":1},{\"module_name\":\"account\",\"module_identifier\":2},{\"module_name\":\"leaders\",\"module_identifier\":3},{\"module_name\":\"social_feed\",\"module_identifier\":4},{\"module_name\":\"fancam\",\"module_identifier\":5},{\"module_name\":\"fanpoll\",\"module_identifier\":6},{\"url\":\"fanapp-test-url\",\"module_name\":\"external_link\",\"display_name\":\"Website\",\"imagepath\":\"audio_cutout.png\",\"module_identifier\":7},{\"url\":\"http://fanapp.example\",\"module_name\":\"external_link\",\"display_name\":\"Popsicle\",\"imagepath\":\"audio_cutout.png\",\"module_identifier\":8},{\"module_name\":\"offers\",\"module_identifier\":9},{\"module_name\":\"rosters\",\"module_identifier\":10},{\"module_name\":\"lists\",\"module_identifier\":11},{\"module_name\":\"pages\",\"module_identifier\":12}]";

  private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

  /**
   * Keys are string resource ids, not the strings themselves, so a module name must first be
   * turned into its id. Built once when the class loads and cannot be changed afterwards.
   */
  private static final Map<Integer, Class> mGoToMap = initGoToMap();

  private static Map<Integer, Class> initGoToMap() {
    Map<Integer, Class> temp = new HashMap<>();
    temp.put(R.string.module_name_events, SFEventsActivity.class);
    temp.put(R.string.module_name_rewards, SFRewardsActivity.class);
    temp.put(R.string.module_name_fancam, SFFanCamActivity.class);
    temp.put(R.string.module_name_leaders, SFLeadersActivity.class);
    temp.put(R.string.module_name_offers, SFOffersActivity.class);
    temp.put(R.string.module_name_social_feed, SFSocialFeedActivity.class);
    temp.put(R.string.module_name_fanpoll, SFFanPollActivity.class);
    temp.put(R.string.module_name_account, SFProfileActivity.class);
    temp.put(R.string.module_name_external_link, SFWebActivity.class);
    temp.put(R.string.module_name_rosters, SFRostersActivity.class);
    temp.put(R.string.module_name_pages, SFPagesActivity.class);
    temp.put(R.string.module_name_lists, SFListsActivity.class);
    temp.put(R.string.module_name_faq, SFFaqActivity.class);
    temp.put(R.string.module_name_tm_presence, SFTicketMasterActivity.class);
    temp.put(R.string.module_name_tm_discovery, SFTMDiscoveryActivity.class);
    temp.put(R.string.module_name_qr_reader, SFQRScannerActivity.class);
    return Collections.unmodifiableMap(temp);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // DialogFragment applies the style only if it is set before the dialog is created, so it is
    // set here in onCreate.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullScreenDialog);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Sizing happens here, once the dialog and its window exist, so the dialog fills the whole
    // screen instead of wrapping its content.
    Dialog dialog = getDialog();
    if (dialog != null)
    {
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      dialog.getWindow().setLayout(width, height);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialog.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Must be set before setupModules, which reads strings through it.
    mContext = this;
    super.onCreateView(inflater, container, savedInstanceState);

    View view = getActivity().getLayoutInflater().inflate(
            R.layout.dialog_menu, container, false);
    unbinder = ButterKnife.bind(this, view);
    // mActivity comes from onAttach, which runs before this method.
    mCurrentNetwork = SFPreferences.getCurrentNetwork(mActivity);
    setupModules();
    mAdapter = new SFMenuAdapter(mActivity,mModules);
    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_menu_item_enter);
    // Column delay 0 and row delay 0.2 of the animation's duration. Items in one row enter
    // together and each later row starts later, so the third row waits 0.4 of the duration.
    GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .0f, .2f);
    mMenuGridView.setLayoutAnimation(controller);
    mMenuGridView.setAdapter(mAdapter);
    mMenuGridView.setOnItemClickListener(mOnItemClickListener);

    return view;
  }

  AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
      // The adapter is taken from the clicked grid rather than from mAdapter.
      menuGridItemClicked((SFMenuAdapter) parent.getAdapter(),pos);
    }
  };

  /**
   * The two specialized module classes are matched first, and anything else is treated as a plain
   * SFModule. A plain module whose name resolves to no mapped resource launches nothing and leaves
   * the menu open.
   */
  protected void menuGridItemClicked(SFMenuAdapter adapter, int pos) {
    Object menuItem = adapter.getItem(pos);

    // Exact class equality, not instanceof, so only these precise types take the special routes.
    if(menuItem.getClass().equals(SFTicketmasterModule.class)){
      SFTicketmasterModule module = (SFTicketmasterModule) menuItem;
      startModuleActivity(module, SFTicketMasterActivity.class);
      closeMenuDialog();
    }
    else if (menuItem.getClass().equals(SFExperienceModule.class)){
      SFExperienceModule module = (SFExperienceModule) menuItem;
      startExperienceModule(module);
      closeMenuDialog();
    }
    else{
      SFModule module = (SFModule) menuItem;
      String menuItemStringName = module.getModuleName();
      String resourceName = "module_name_" + menuItemStringName;
      // getIdentifier returns 0 when no such string exists.
      int moduleStringId = mContext.getResources().getIdentifier(resourceName, "string", mActivity.getPackageName());
      int modulePluralStringId = 0;
      // Also tries the plural form, so a module named "event" resolves through module_name_events.
      // Names that already end in s keep a plural id of 0.
      if (!menuItemStringName.endsWith("s")) {
        resourceName = "module_name_" + menuItemStringName + "s";
        modulePluralStringId = mContext.getResources().getIdentifier(resourceName, "string", mActivity.getPackageName());
      }

      // The singular match wins, and the plural id is checked only when it fails. Resource ids are
      // never 0, so an unresolved id matches no key.
      if (mGoToMap.containsKey(moduleStringId)) {
        Class activityToStart = mGoToMap.get(moduleStringId);
        startModuleActivity(module, activityToStart);
        closeMenuDialog();
      }
      else if (mGoToMap.containsKey(modulePluralStringId)) {
        Class activityToStart = mGoToMap.get(modulePluralStringId);
        startModuleActivity(module, activityToStart);
        closeMenuDialog();
      }
    }
  }

  /**
   * A teamPass door opens an in-app screen with the whole module serialized as JSON; any other
   * door configures and launches the Experience SDK activity.
   */
  private void startExperienceModule(SFExperienceModule module) {

    if (module.getDoor() == SFExperienceModule.SFExperienceDoorType.teamPass) {
      String moduleJson = new Gson().toJson(module);
      Intent intent = new Intent(mActivity, SFExperienceTeamPassActivity.class);
      intent.putExtra("EXTRA_EXP_MODULE", moduleJson);
      startActivity(intent);
    }
    else {

      String subDomain = module.getSubdomain();

      String developerId = module.getAppId();

      String domain = module.getAppName();

      String clientId = module.getAppSource();

      // Constructor arguments are taken in order from the module's subdomain, app id, app name and
      // app source fields.
      ExpappConfig config = new ExpappConfig(subDomain, developerId, domain, clientId);
      config.initApi(module.getApiKey());

      // The SDK's action bar gets the brand's primary color as a hex string and a white title.
      String colorHex = SFBrand.getPrimaryColorHexString(mActivity);
      config.setActionBarTitleColor("#ffffff");
      config.setActionBarColor(colorHex);

      UserInfo info = new UserInfo();

      // Only a non-empty name and email are passed; with no stored user the SDK gets an empty
      // UserInfo.
      SFUser user = SFPreferences.getCurrentUser(mActivity);
      if (user != null) {
        String name = user.getName();
        if (name != null && name.length() > 0) {
          info.setName(name);
        }
        String email = user.getEmail();
        if (email != null && email.length() > 0) {
          info.setEmail(email);
        }
      }

      // The signing key is set statically before the shared instance is fetched with this config
      // and asked to launch.
      ExperienceSDK.setSsoSigningKey(module.getSsoSigningKey());
      FanHubRequest request = new FanHubRequest();
      ExperienceSDK.sharedExperienceSDK(config).launchExperienceActivity(mActivity, info, request);
    }
  }

  /**
   * The built-in list is used when there is no network, no network info, or a null module list. An
   * empty network list is kept as it is and shows an empty grid.
   */
  private void setupModules() {
    if (mCurrentNetwork == null || mCurrentNetwork.getNetworkInfo() == null || mCurrentNetwork.getNetworkInfo().getModules() == null) {
      mModules = new ArrayList<>();
      try {
        JSONArray modulesArray = new JSONArray(modulesString);
        for (int i = 0; i < modulesArray.length(); i++) {
          JSONObject moduleObject = modulesArray.optJSONObject(i);
          Gson gson = new GsonBuilder().create();
          // Each entry is parsed once as a plain SFModule just to read its name. It is parsed
          // again as the matching subclass when the name is the presence or Experience SDK module,
          // so menuGridItemClicked can route it by class.
          SFModule module = gson.fromJson(moduleObject.toString(), SFModule.class);
          if (module.getModuleName().equalsIgnoreCase(mContext.getString(R.string.module_name_tm_presence))) {
            SFTicketmasterModule tmModule = gson.fromJson(moduleObject.toString(), SFTicketmasterModule.class);
            mModules.add(tmModule);
          } else if (module.getModuleName().equalsIgnoreCase(mContext.getString(R.string.module_name_experience_sdk))) {
            SFExperienceModule expModule = gson.fromJson(moduleObject.toString(), SFExperienceModule.class);
            mModules.add(expModule);
          } else {
            mModules.add(module);
          }
        }
      } catch (JSONException e) {
        // On a parse failure the list keeps whatever entries were added before it.
        e.printStackTrace();
      }

    } else {
      mModules = mCurrentNetwork.getNetworkInfo().getModules();
    }
  }

  /**
   * External links, the QR reader and every other module take separate paths. Where a screen is
   * started, the module travels to it as JSON under EXTRA_MODULE.
   */
  private void startModuleActivity(SFModule module, Class activityToStart) {

    String moduleName = module.getModuleName();
    if (moduleName.equalsIgnoreCase(mContext.getString(R.string.module_name_external_link))) {
      // The id stays empty when there is no network, so the special branch below cannot match.
      String networkId = "";
      if (mCurrentNetwork != null) {
        networkId = mCurrentNetwork.getNid();

      }
      // For these two network ids, an external link whose display name contains "gameday" in any
      // letter case opens the QR code screen instead of the URL.
      if ((networkId.equalsIgnoreCase("259") || networkId.equalsIgnoreCase("547")) && module.getDisplayName().toLowerCase().contains("gameday")) {
        Gson gson = new GsonBuilder().create();
        String moduleJson = gson.toJson(module);
        Intent qrCode = new Intent(mActivity, SFQRCodeActivity.class);
        qrCode.putExtra("EXTRA_MODULE", moduleJson);
        startActivity(qrCode);
      } else {
        String url = module.getUrl();
        Logger.d(url);
        SFUtils.openExternalUrl(mActivity,url);
      }
    }
    else if (moduleName.equalsIgnoreCase(mContext.getString(R.string.module_name_qr_reader))) {
      // Both the camera and storage permissions are needed. Otherwise they are requested and
      // nothing opens, though the caller still closes the menu.
      if(isCameraAuthorized()) {
        Gson gson = new GsonBuilder().create();
        String moduleJson = gson.toJson(module);
        Intent startModuleIntent = new Intent(mActivity, activityToStart);
        startModuleIntent.putExtra("EXTRA_MODULE", moduleJson);
        startActivity(startModuleIntent);
      }
      else{
        requestCameraAccess();
      }
    }
    else {
      Gson gson = new GsonBuilder().create();
      String moduleJson = gson.toJson(module);
      Intent startModuleIntent = new Intent(mActivity, activityToStart);
      startModuleIntent.putExtra("EXTRA_MODULE", moduleJson);
      startActivity(startModuleIntent);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // getDialog is null when the fragment is not shown as a dialog, so the key handler is set only
    // when one exists.
    if (getDialog() != null) {
      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
          // Consuming the key-up of Back sends it through closeMenuDialog, so the dialog leaves
          // with the exit animation instead of the default cancel.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            closeMenuDialog();
            return true;
          }
          return false;
        }
      });
    }
  }

  /**
   * Dismisses only when the exit animation ends. Both delays are zero, so every item animates at
   * once. An empty grid has no item to animate, so it dismisses at once.
   */
  public void closeMenuDialog() {
    Logger.d("onBackPressed");
    if (mMenuGridView.getChildCount() == 0) {
      getDialog().dismiss();
      return;
    }
    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_menu_item_exit);
    GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .0f, .0f);
    anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        getDialog().dismiss();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    // The new controller replaces the enter animation and runs on the current children at once.
    mMenuGridView.setLayoutAnimation(controller);
    mMenuGridView.startLayoutAnimation();
  }

  @Override
  public void onDestroyView() {
    // unbind
    unbinder.unbind();

    super.onDestroyView();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      // Any Activity host is cast to SFBaseActivity, so hosting this fragment in another activity
      // type throws ClassCastException.
      this.mActivity = (SFBaseActivity) context;
    }

  }

  @Override
  public void onDetach() {
    // Cleared so the fragment keeps no reference to its host after detaching; code reading
    // mActivity later sees null.
    this.mActivity = null;
    super.onDetach();
  }

  /**
   * Works like SFBaseActivity's method, but colors the host activity's window, not this dialog's,
   * and resolves the colors against the host.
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
        window.setStatusBarColor(ContextCompat.getColor(mActivity,
                colorId2Statusbar));
        window.setNavigationBarColor(ContextCompat.getColor(mActivity,
                colorId2Navbar));
      }
    }
  }

  /**
   * True only when both camera and external storage write are granted.
   */
  private boolean isCameraAuthorized(){
    return ActivityCompat.checkSelfPermission(mActivity,
            Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(mActivity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The rationale check looks only at the camera permission, but both permissions are requested
   * together. The result goes to the host activity's onRequestPermissionsResult with request code
   * 34.
   */
  private void requestCameraAccess(){
    boolean shouldProvideRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.CAMERA);

    // Provide an additional rationale to the user. This would happen if the user denied the
    // request previously, but didn't check the "Don't ask again" checkbox.
    if (shouldProvideRationale) {
      // When a rationale applies, this toast is shown before the permission request.
      Toast.makeText(mActivity,"We need access to your camera to take a profile picture.",Toast.LENGTH_SHORT).show();
      Log.i("", "Displaying permission rationale to provide additional context.");
      // Request permission. It's possible this can be auto answered if device policy
      // sets the permission in a given state or the user denied the request
      // previously and ticked the 'Don't ask again' checkbox.
      ActivityCompat.requestPermissions(mActivity,
              new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
              REQUEST_PERMISSIONS_REQUEST_CODE);
    } else {
      Log.i("", "Requesting permission");
      ActivityCompat.requestPermissions(mActivity,
              new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
              REQUEST_PERMISSIONS_REQUEST_CODE);
    }
  }

}
