/*
 * Shows the signed-in user's name, points and picture from the stored user, then refreshes them
 * from the profile endpoint each time the screen resumes. The response becomes an SFUser with
 * stats and user meta, which is saved through SFPreferences and redrawn. Its trophies and fan cams
 * fill two grids, and tapping a fan cam opens it in a viewer. Because the refresh runs on resume,
 * it also picks up changes made in the edit and settings screens these buttons open.
 */
package com.jalmevia.master.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.adapters.SFBaseAdapter;
import com.jalmevia.master.adapters.SFTrophyAdapter;
import com.jalmevia.master.models.SFUser;
import com.jalmevia.master.models.SFUserFanCam;
import com.jalmevia.master.models.SFUserMeta;
import com.jalmevia.master.models.SFUserStats;
import com.jalmevia.master.models.SFUserTrophy;
import com.jalmevia.master.models.deserializers.SFUserMetaDeserializer;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.ui.fancam.SFUserFanCamViewerActivity;
import com.jalmevia.master.ui.settings.SFSettingsActivity;
import com.jalmevia.master.util.SFPreferences;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFProfileActivity extends SFBaseActivity {

    @BindView(R.id.profileImageView) ImageView mProfileImageView;
    @BindView(R.id.nameTextView) TextView mNameTextView;
    @BindView(R.id.pointsTextView) TextView mPointsTextView;
    @BindView(R.id.trophyGridView) GridView mTrophyGridView;
    @BindView(R.id.fanCamGridView) GridView mFanCamGridView;

    /**
     * Each profile response replaces this list and hands it to the fan cam grid adapter, so a grid
     * position indexes the same list the click listener reads.
     */
    private List<SFUserFanCam> mFanCams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFanCamGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, SFUserFanCamViewerActivity.class);
                // The tapped item goes to the viewer as JSON in EXTRA_FAN_CAM.
                intent.putExtra("EXTRA_FAN_CAM", new Gson().toJson(mFanCams.get(position)));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored user, the screen closes instead of drawing. This also covers returning
        // here after the stored user was removed.
        if (SFPreferences.getCurrentUser(mContext) == null) {
            finish();
            return;
        }
        // Stored data is drawn first, so the screen is filled before the network reply arrives.
        setupUI();
        getUserProfile();
    }

    private void setupUI() {
        SFUser user = SFPreferences.getCurrentUser(mContext);
        mNameTextView.setText(user.getName());
        // A stored user may have no stats; the points label then keeps its previous text.
        if (user.getStats() != null) {
            mPointsTextView.setText(user.getStats().getPointsFormatted() + " points");
        }
        String imagePath = user.getProfilePicMedium();
        // Without a picture URL nothing is loaded, and the image view keeps what it showed before.
        if (imagePath != null && imagePath.length() > 0) {
            Glide.with(mContext).load(imagePath).apply(RequestOptions.circleCropTransform()).into(mProfileImageView);
        }
    }

    private void getUserProfile() {
        Call<ResponseBody> call = SFApiUtils.getSecureService(mActivity).getUserProfile();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                if (!response.isSuccessful()) {
                    return;
                }
                try {
                    // Only the first element of the data array is used. It holds profile, the stat
                    // fields, userMeta, trophies and fancams together.
                    JSONObject dataJSON = new JSONObject(response.body().string()).optJSONArray("data").optJSONObject(0);
                    // Only fields marked @Expose are read, and SFUserMeta entries go through
                    // SFUserMetaDeserializer.
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .registerTypeAdapter(SFUserMeta.class, new SFUserMetaDeserializer())
                            .create();
                    // optString turns the nested profile object into JSON text for Gson.
                    SFUser user = gson.fromJson(dataJSON.optString("profile"), SFUser.class);
                    // Stats are read from the whole data object, so the stat fields sit beside
                    // profile rather than inside it.
                    user.setStats(gson.fromJson(dataJSON.toString(), SFUserStats.class));
                    JSONArray userMeta = dataJSON.optJSONArray("userMeta");
                    if (userMeta != null) {
                        user.setUserMeta(gson.fromJson(userMeta.toString(), new TypeToken<List<SFUserMeta>>() {}.getType()));
                    }
                    // Saving must come before setupUI, because setupUI reads the user back from
                    // SFPreferences instead of using this object.
                    SFPreferences.setCurrentUser(mContext, user);
                    setupUI();

                    JSONArray trophies = dataJSON.optJSONArray("trophies");
                    // A missing trophies or fancams array leaves that grid with its previous
                    // adapter.
                    if (trophies != null) {
                        List<SFUserTrophy> trophyList = gson.fromJson(trophies.toString(), new TypeToken<List<SFUserTrophy>>() {}.getType());
                        mTrophyGridView.setAdapter(new SFTrophyAdapter(mActivity, trophyList));
                    }
                    JSONArray fanCams = dataJSON.optJSONArray("fancams");
                    if (fanCams != null) {
                        mFanCams = gson.fromJson(fanCams.toString(), new TypeToken<List<SFUserFanCam>>() {}.getType());
                        mFanCamGridView.setAdapter(new FanCamGridAdapter(mActivity, mFanCams));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }

    @OnClick(R.id.editProfileButton)
    public void editProfileButtonClicked(View view) {
        startActivity(new Intent(mActivity, SFEditProfileActivity.class));
    }

    @OnClick(R.id.settingsButton)
    public void settingsButtonClicked(View view) {
        startActivity(new Intent(mActivity, SFSettingsActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static nested, so it holds no implicit reference to the activity. Each cell shows a fan
     * cam's getOrig image.
     */
    static class FanCamGridAdapter extends SFBaseAdapter {

        private List<SFUserFanCam> mItems;

        FanCamGridAdapter(Activity activity, List<SFUserFanCam> items) {
            super(activity);
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and Glide replaces any earlier image request on the
            // reused view.
            View view = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(R.layout.list_item_fan_cam, parent, false);
            Glide.with(mContext).load(mItems.get(position).getOrig()).centerCrop().into((ImageView) view.findViewById(R.id.fanCamImageView));
            return view;
        }
    }
}
