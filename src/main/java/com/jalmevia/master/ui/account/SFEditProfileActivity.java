/*
 * Lets the signed-in user edit profile fields and replace the profile photo, then sends both to
 * the server. onCreate loads the stored user and network, builds the list header with the photo,
 * and fills mUserMetaListItems with three kinds of section: a username section, a personal-details
 * section whose rows depend on the network id, and the user's own custom fields when present.
 * Tapping a row opens SFEditProfileSelectActivity with that field as JSON, and the value it
 * returns is written back into the same row through the remembered section and index. Saving reads
 * values back by fixed position, so the row order built in loadUserMetaData and the positions read
 * in saveButtonClicked must change together. Tapping the header checks camera and storage
 * permissions, offers gallery or camera, and uploads the chosen bitmap as a PNG straight away,
 * separately from the field save.
 */
package com.jalmevia.master.ui.account;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.adapters.PinnedHeaderListView;
import com.jalmevia.master.adapters.SFEditProfileAdapter;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFUser;
import com.jalmevia.master.models.SFUserMeta;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.util.SFPreferences;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFEditProfileActivity extends SFBaseActivity {

    /**
     * The list has a header view, so the adapter it hands back is a HeaderViewListAdapter wrapping
     * the one set in queryAdapterView. It is unwrapped here so that section and row resolve
     * against SFEditProfileAdapter. Section clicks do nothing.
     */
    PinnedHeaderListView.OnItemClickListener mOnItemClickListener = new PinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapterView.getAdapter();
            SFEditProfileAdapter adapter = (SFEditProfileAdapter) headerAdapter.getWrappedAdapter();
            editProfileListItemClicked(adapter, section, position);
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
        }
    };
    /**
     * Read from SFPreferences in onCreate. loadUserMetaData and setupUI dereference it, so it must
     * be set before either runs.
     */
    private SFUser mCurrentUser;
    /**
     * May be null. In that case the network id is treated as an empty string, which matches none
     * of the ids checked, so every optional personal-detail row is shown.
     */
    private SFNetwork mCurrentNetwork;
    @BindView(android.R.id.list) PinnedHeaderListView mListView;
    @BindView(R.id.saveButton) Button mSaveButton;
    private View mHeaderView;
    private SFEditProfileAdapter mAdapter;
    /**
     * The most recently picked or captured photo. When set, setupUI shows it instead of the server
     * URL, so the header shows a new photo before the upload has finished.
     */
    private Bitmap mProfilePhotoBitmap;
    /**
     * Created once in onCreate, shown at the start of each upload, and dismissed in both the
     * response and failure callbacks.
     */
    private ProgressDialog mUploadProgressDialog;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, so results for other
     * request codes are ignored.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Sections in display order: 0 is the username, 1 is the personal details, and 2, present only
     * if the user has custom meta, holds the user's own fields. saveButtonClicked and the select
     * round trip address rows by these indices.
     */
    private ArrayList<List<SFUserMeta>> mUserMetaListItems;
    /**
     * Section and row of the last tapped row, both -1 until a tap. They are kept while
     * SFEditProfileSelectActivity is open, so the returned value lands on the same item under
     * request code 18.
     */
    private int mEditedUserMetaSection = -1;
    private int mEditedUserMetaIndex = -1;
    @BindView(R.id.progressIndicatorContainer) View mProgressIndicatorContainer;
    @BindView(R.id.progressIndicator) CircularProgressBar mProgressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Must run after setContentView so the bound views exist; every @BindView field is null
        // before this call.
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changeStatusBarColor(android.R.color.black, android.R.color.black);

        int brandColor = SFBrand.getPrimaryColor(mContext);
        // Tints the spinner used by showProgress with the brand color.
        mProgressIndicator.getIndeterminateDrawable().setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);

        // Network and user are loaded before setupUI and loadUserMetaData, because both of those
        // read them.
        mCurrentNetwork = SFPreferences.getCurrentNetwork(mActivity);
        mCurrentUser = SFPreferences.getCurrentUser(mContext);

        // setupUI adds the header before loadUserMetaData sets the adapter, so the list wraps the
        // adapter with the header; the cast in the click listener expects that wrapping.
        setupUI();

        // Built before any upload can start, because uploadProfileImage shows it when an upload
        // begins.
        mUploadProgressDialog = new ProgressDialog(this);
        mUploadProgressDialog.setMessage("Uploading Image...");// Setting Message
        mUploadProgressDialog.setIndeterminate(true);
        loadUserMetaData();
    }


    /**
     * Runs in onCreate and again after each new photo. The header is inflated and given its click
     * listener only the first time; later calls only refresh the image.
     */
    private void setupUI() {
        setupBrandColorUI();

        if (mHeaderView == null) {
            mHeaderView = getLayoutInflater().inflate(R.layout.container_edit_profile_header, mListView, false);
            mHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both camera and storage permissions must be granted. Otherwise they are
                    // requested, and onRequestPermissionsResult opens the dialog once they are
                    // granted.
                    if (isCameraAuthorized()) {
                        showPictureDialog();
                    } else {
                        requestCameraAccess();
                    }
                }
            });
        }

        ImageView profileImage = mHeaderView.findViewById(R.id.profileImageView);
        // A local bitmap takes precedence over the URL. With neither, the image view keeps
        // whatever it already shows, and a null or empty URL skips loading.
        if (mProfilePhotoBitmap != null) {
            Glide.with(mContext).load(mProfilePhotoBitmap).apply(RequestOptions.circleCropTransform()).into(profileImage);
        } else {
            String profilePicUrl = mCurrentUser.getProfilePicMedium();
            if (profilePicUrl != null && profilePicUrl.length() > 0) {
                Glide.with(mContext).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(profileImage);
            }
        }

        // Add head view
        if (mListView.getHeaderViewsCount() == 0) {
            // The header-count check keeps repeated setupUI calls from adding the header twice.
            // The false flag makes the header non-selectable, so taps on it reach only its own
            // click listener and not mOnItemClickListener.
            mListView.addHeaderView(mHeaderView, null, false);
        }
    }


    /**
     * Fills the button's background shape with the brand color, sets the stroke width to zero, and
     * makes the button text white.
     */
    private void setupBrandColorUI() {
        int brandColor = SFBrand.getPrimaryColor(mContext);

        GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.btn_details_action_normal);
        shape.setColor(brandColor);
        shape.setStroke(0, 0);

        mSaveButton.setBackground(shape);
        mSaveButton.setTextColor(Color.WHITE);
    }



    /**
     * Builds the section lists. Each built-in row uses one string as its name, label and
     * placeholder, and takes its value from mCurrentUser.
     */
    private void loadUserMetaData() {
        // Section 0: Username
        List<SFUserMeta> usernameListItems = new ArrayList();
        SFUserMeta userNameItem = new SFUserMeta();
        userNameItem.setName("Username");
        userNameItem.setLabel("Username");
        userNameItem.setPlaceholder("Username");
        userNameItem.setValue(mCurrentUser.getUsername());

        usernameListItems.add(userNameItem);

        // Section 1: Personal Details
        List<SFUserMeta> personalDetailListItems = new ArrayList();

        SFUserMeta nameItem = new SFUserMeta();
        nameItem.setName("Name");
        nameItem.setLabel("Name");
        nameItem.setPlaceholder("Name");
        nameItem.setValue(mCurrentUser.getName());

        personalDetailListItems.add(nameItem);

        // Empty when no network is stored. The comparisons below then all fail, so the email row
        // gets the default placeholder and phone, address and zip are all included.
        String networkId = "";
        if (mCurrentNetwork != null) {
            networkId = mCurrentNetwork.getNid();
        }

        SFUserMeta emailItem = new SFUserMeta();
        emailItem.setName("Email Address");
        emailItem.setLabel("Email Address");

        // Only the placeholder text depends on this id; the email row itself is always added.
        if (networkId.equalsIgnoreCase("616")) {
            emailItem.setPlaceholder("If student, use student email address");
        } else {
            emailItem.setPlaceholder("Email Address");
        }
        emailItem.setValue(mCurrentUser.getEmail());

        personalDetailListItems.add(emailItem);

        // Rows are appended in the order Name, Email, Phone, Address, Zip, skipping those excluded
        // for the network. saveButtonClicked reads them back at indices 0 to 4 under the same
        // conditions, so both places must stay in step.
        if (!networkId.equalsIgnoreCase("807")) {
            SFUserMeta phoneItem = new SFUserMeta();
            phoneItem.setName("Phone Number");
            phoneItem.setLabel("Phone Number");
            phoneItem.setPlaceholder("Phone Number");
            phoneItem.setValue(mCurrentUser.getPhone());

            personalDetailListItems.add(phoneItem);
        }

        // Example: with id "773" the section is Name, Email, Phone at indices 0 to 2. With "807"
        // it is only Name and Email at indices 0 and 1.
        if (!networkId.equalsIgnoreCase("773") && !networkId.equalsIgnoreCase("627") && !networkId.equalsIgnoreCase("807")) {
            SFUserMeta addressItem = new SFUserMeta();
            addressItem.setName("Address");
            addressItem.setLabel("Address");
            addressItem.setPlaceholder("Address");
            addressItem.setValue(mCurrentUser.getAddress());

            personalDetailListItems.add(addressItem);

            SFUserMeta zipCodeItem = new SFUserMeta();
            zipCodeItem.setName("Zip Code");
            zipCodeItem.setLabel("Zip Code");
            zipCodeItem.setPlaceholder("Zip Code");
            zipCodeItem.setValue(mCurrentUser.getZip());

            personalDetailListItems.add(zipCodeItem);
        }

        mUserMetaListItems = new ArrayList();
        mUserMetaListItems.add(usernameListItems);
        mUserMetaListItems.add(personalDetailListItems);
        // The custom section is added only when the user has meta, which is why saveButtonClicked
        // checks size() > 2 before reading index 2.
        if (mCurrentUser.getUserMeta() != null) {
            mUserMetaListItems.add(mCurrentUser.getUserMeta());
        }

        queryAdapterView();

    }


    /**
     * Returns early on a null or empty list. After loadUserMetaData there are at least two
     * sections, so the adapter is set.
     */
    protected void queryAdapterView() {
        if (mUserMetaListItems == null || mUserMetaListItems.size() == 0) {
            return;
        }

        // Creates a new adapter on each call instead of refreshing the old one, and attaches the
        // click listener along with it.
        mAdapter = new SFEditProfileAdapter(mActivity, mUserMetaListItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }


    /**
     * Records the tapped position, then sends the item to SFEditProfileSelectActivity as a Gson
     * JSON string under EXTRA_USER_META. Request code 18 routes the reply to the branch in
     * onActivityResult that writes the new value back.
     */
    protected void editProfileListItemClicked(SFEditProfileAdapter adapter, int section, int row) {

        mEditedUserMetaSection = section;
        mEditedUserMetaIndex = row;

        SFUserMeta item = (SFUserMeta) adapter.getItem(section, row);

        Gson gson = new GsonBuilder().create();
        String userMetaString = gson.toJson(item);

        Intent intent = new Intent(mActivity, SFEditProfileSelectActivity.class);
        intent.putExtra("EXTRA_USER_META", userMetaString);
        startActivityForResult(intent, 18);
    }


    /**
     * Returns the row's value, or an empty string when the list is null, the row is past the end,
     * or the value is null, empty, or the text "null" in any letter case. Example: a list of size
     * 3 with row 3 gives "", and a value of "NULL" also gives "".
     */
    private String getUserMetaValue(List<SFUserMeta> metas, int row) {
        if (metas == null || metas.size() <= row) {
            return "";
        }
        SFUserMeta item = metas.get(row);
        String itemValue = item.getValue();
        boolean isValidValue = (itemValue != null && itemValue.length() > 0 && !itemValue.equalsIgnoreCase("null"));
        if (isValidValue) {
            return itemValue;
        } else {
            return "";
        }
    }


    @OnClick(R.id.saveButton)
    public void saveButtonClicked(View view) {

        // Disables and dims the button until the request finishes, and both callbacks restore it.
        // This prevents a second save from being sent while one is pending.
        mSaveButton.setEnabled(false);
        mSaveButton.setAlpha(0.7f);

        String networkId = "";
        if (mCurrentNetwork != null) {
            networkId = mCurrentNetwork.getNid();
        }

        // Collect Profile Information
        List<SFUserMeta> usernameList = mUserMetaListItems.get(0);
        List<SFUserMeta> personalDetails = mUserMetaListItems.get(1);
        // Positions here mirror loadUserMetaData: the username is row 0 of section 0, and name and
        // email are rows 0 and 1 of section 1.
        String inputUsername = getUserMetaValue(usernameList, 0);
        String inputName = getUserMetaValue(personalDetails, 0);
        String inputEmail = getUserMetaValue(personalDetails, 1);
        String inputPhone = "";
        String inputAddress = "";
        String inputZipCode = "";
        // Fields excluded for the network stay as empty strings, so the call below still receives
        // all seven arguments.
        if (!networkId.equalsIgnoreCase("807")) inputPhone = getUserMetaValue(personalDetails, 2);
        if (!networkId.equalsIgnoreCase("773") && !networkId.equalsIgnoreCase("627") && !networkId.equalsIgnoreCase("807")) {
            inputAddress = getUserMetaValue(personalDetails, 3);
            inputZipCode = getUserMetaValue(personalDetails, 4);
        }

        String inputData = "";
        // Custom fields are sent as a single JSON object string in inputData, keyed by each item's
        // name. Without a custom section, inputData stays empty.
        if (mUserMetaListItems.size() > 2) {
            List<SFUserMeta> customDetails = mUserMetaListItems.get(2);
            JSONObject jsonObject = new JSONObject();
            for (SFUserMeta item : customDetails) {
                if (item == null) continue;

                Object valueObj = "";
                // A null or "null" value becomes an empty string. For multiple_select the stored
                // value is a comma-and-space list, so "Red, Blue" is sent as the array
                // ["Red","Blue"]. Other field types are sent as the plain string.
                if (item.getValue() != null && !item.getValue().equalsIgnoreCase("null")) {
                    if (item.getFieldType().equalsIgnoreCase("multiple_select")) {
                        String[] selectedValues = item.getValue().split(", ");
                        JSONArray jsonArray = new JSONArray();
                        for (String selectedValue : selectedValues) {
                            jsonArray.put(selectedValue);
                        }
                        valueObj = jsonArray;
                    } else {
                        valueObj = item.getValue();
                    }
                }
                try {
                    // Items without a name are left out, because the name is used as the JSON key.
                    if (item.getName() != null) {
                        jsonObject.put(item.getName(), valueObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            inputData = jsonObject.toString();
        }

        // Save Profile Information
        Call<ResponseBody> call = SFApiUtils.getSecureService(mActivity).editUserProfile(inputUsername, inputName, inputEmail, inputPhone, inputAddress, inputZipCode, inputData);

        // The reply body is parsed as JSON for both success and error statuses. A "message" other
        // than "ok" (in any letter case) is shown in a dialog, and parse errors are only printed.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                if (response.isSuccessful()) {
                    try {
                        String str = response.body().string();
                        JSONObject json = new JSONObject(str);
                        String message = json.optString("message");
                        boolean receiveStatus = message.equalsIgnoreCase("ok");
                        if (!receiveStatus) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // RESULT_OK is set for any successful HTTP status, whatever the message. The
                    // screen is not closed here, so the result reaches the caller when the user
                    // leaves.
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_OK, resultIntent);
                } else {
                    try {
                        String str = response.errorBody().string();
                        JSONObject json = new JSONObject(str);
                        String message = json.optString("message");
                        boolean receiveStatus = message.equalsIgnoreCase("ok");
                        if (!receiveStatus) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Re-enabled after both success and error responses have been handled.
                mSaveButton.setEnabled(true);
                mSaveButton.setAlpha(1);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
                // A network failure only logs and restores the button; the user sees no message.
                mSaveButton.setEnabled(true);
                mSaveButton.setAlpha(1);
            }
        });
    }



    /**
     * Shows the progress UI and hides the list.
     */
    public void showProgress(final boolean show) {
        // Swaps the list and the spinner container with a short fade. Visibility is set at once
        // and set again when each fade ends. The list uses INVISIBLE rather than GONE, so it keeps
        // its space in the layout.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mListView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mProgressIndicatorContainer.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow just finishes the activity, so any result set by an earlier
        // save is delivered.
        switch (item.getItemId()) {
            case android.R.id.home:
                SFEditProfileActivity.this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * True only if both CAMERA and WRITE_EXTERNAL_STORAGE are granted, because the camera path
     * also writes the photo to external storage in saveImage.
     */
    private boolean isCameraAuthorized() {
        int cameraPermissionState = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA);
        int storagePermissionState = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return (cameraPermissionState == PackageManager.PERMISSION_GRANTED
                && storagePermissionState == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Both branches request the same two permissions. The rationale branch first shows a toast
     * explaining why the camera is needed.
     */
    private void requestCameraAccess() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            Toast.makeText(mContext, "We need access to your camera to take a profile picture.", Toast.LENGTH_SHORT).show();
            Log.i("", "Displaying permission rationale to provide additional context.");
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            Log.i("", "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Ignore requests we didn't make.
            return;
        }

        // Re-checks the granted state rather than reading grantResults. The picture dialog opens
        // only when both permissions are now granted; a denial does nothing.
        if (isCameraAuthorized()) {
            showPictureDialog();
        }
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Change Profile Picture");
        // Item order matters: index 0 is the gallery and index 1 is the camera, matching the cases
        // in the switch below.
        String[] pictureDialogItems = {
                "Choose From Library",
                "Take Photo"};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallery();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 11 is handled in onActivityResult, which reads the picked image's file
        // path.
        startActivityForResult(galleryIntent, 11);
    }

    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output file is given, so the camera returns only a small thumbnail bitmap in the
        // "data" extra, which onActivityResult reads under code 12.
        startActivityForResult(intent, 12);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns here for every request code, so none of the branches below
        // runs for it.
        if (resultCode == this.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri contentURI = data.getData();
                    String selectedImagePath;
                    // Query the gallery for the selected image's file path
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Resolves the picked content URI to a file path through the DATA column, then
                    // decodes the file at that path.
                    Cursor cursor = getContentResolver().query(contentURI, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    selectedImagePath = cursor.getString(columnIndex);
                    cursor.close();

                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                    if (bitmap == null) { // no readable file behind the gallery item
                        Toast.makeText(mContext, "This photo can't be read. Please choose another one.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The bitmap is stored before setupUI runs so the header shows the new photo
                    // while the upload runs in the background.
                    mProfilePhotoBitmap = bitmap;

                    uploadProfileImage(bitmap);
                    setupUI();
                }
            }
        } else if (requestCode == 12) {
            // Camera result: the thumbnail is saved to external storage, the upload is started,
            // and the header is refreshed, in that order.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            mProfilePhotoBitmap = thumbnail;
            saveImage(thumbnail);
            uploadProfileImage(thumbnail);
            setupUI();
        } else if (requestCode == 13) { // After Crop Image
            // Crop result from performCrop. It is handled like a camera result because return-data
            // delivers the cropped bitmap in the same "data" extra.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            mProfilePhotoBitmap = thumbnail;

            saveImage(thumbnail);
            uploadProfileImage(thumbnail);
            setupUI();
        } else if (requestCode == 18) {
            // The value returned by SFEditProfileSelectActivity is written into the item at the
            // remembered section and row, and notifyDataSetChanged redraws the list.
            // saveButtonClicked later reads the edited value. Without the extra, the row is left
            // unchanged.
            if (data.hasExtra("EXTRA_USER_META_VALUE")) {
                String value = data.getStringExtra("EXTRA_USER_META_VALUE");
                SFUserMeta userMeta = (SFUserMeta) mAdapter.getItem(mEditedUserMetaSection, mEditedUserMetaIndex);
                userMeta.setValue(value);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the bitmap as a PNG file, named after the current time in milliseconds, into a fixed
     * folder under external storage. It then asks the media scanner to index the file and returns
     * its absolute path, or an empty string if an IOException occurs. The quality argument 40 has
     * no effect, because the PNG encoder is lossless.
     */
    public String saveImage(Bitmap thumbnail) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 40, bytes);

        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory(), "superfan");
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            // mkdirs also creates any missing parent folders. Its result is not checked, so a
            // failure here surfaces as an IOException when the file is created.
            wallpaperDirectory.mkdirs();
        }

        try {
            File file = new File(wallpaperDirectory, Calendar.getInstance().getTimeInMillis() + ".png");
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/png"}, null);
            outputStream.close();
            Log.d("TAG", "File Saved::--->" + file.getAbsolutePath());

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Asks the system crop activity for a square 256 by 256 crop of the image at picUri, with the
     * bitmap returned in the result and handled under request code 13. If no activity handles the
     * action, a toast is shown instead.
     */
    private void performCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties here
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 13);
        }
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * Compresses the bitmap to PNG in memory; the quality value 40 is ignored for this lossless
     * format.
     */
    public byte[] getPngBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
        return stream.toByteArray();
    }


    /**
     * Shows the progress dialog, then posts the bitmap as a multipart part named profile_pic, with
     * file name profile_pic.png and type image/png. The reply is handled like the profile save: a
     * "message" other than "ok" is shown in a dialog.
     */
    private void uploadProfileImage(Bitmap bitmap) {
        mUploadProgressDialog.show();

        byte[] imageData = getPngBytesFromBitmap(bitmap);

        // create RequestBody instance from the image bytes
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), imageData);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("profile_pic", "profile_pic.png", requestFile);

        Call<ResponseBody> call = SFApiUtils.getSecureService(mActivity).uploadProfileImage(body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                if (response.isSuccessful()) {
                    try {
                        String str = response.body().string();
                        JSONObject json = new JSONObject(str);
                        String message = json.optString("message");
                        boolean receiveStatus = message.equalsIgnoreCase("ok");
                        if (!receiveStatus) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        String str = response.errorBody().string();
                        JSONObject json = new JSONObject(str);
                        String message = json.optString("message");
                        boolean receiveStatus = message.equalsIgnoreCase("ok");
                        if (!receiveStatus) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(message);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Dismissed after both success and error bodies have been handled, and also in
                // onFailure below.
                mUploadProgressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
                mUploadProgressDialog.dismiss();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Finishes directly, so a result set by an earlier successful save is kept.
        finish();
    }


    @Override
    protected void onResume() {
        // Only defers to the base class.
        super.onResume();
    }
}
