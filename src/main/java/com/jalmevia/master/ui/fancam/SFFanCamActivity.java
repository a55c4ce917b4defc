/*
 * Fan cam module screen: the base class fetches the feed, createAdapter stores the meta hearts
 * array in the data manager and builds SFFanCam items with a resolved full image path, and a tap
 * or an EXTRA_FAN_CAM_ART extra opens SFFanCamViewerActivity with the fan cam as JSON. An action
 * bar item shows the sticker dialog.
 */
package com.jalmevia.master.ui.fancam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFFanCam;
import com.jalmevia.master.transport.SFTransportInterface;
import com.jalmevia.master.ui.misc.SFModuleListActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Lists the module's fan cams; opened from the home feed with EXTRA_FAN_CAM_ART it opens that fan
 * cam in the viewer. The Stickers action opens the fan cam art dialog.
 */
public class SFFanCamActivity extends SFModuleListActivity {

    /**
     * Filled by createAdapter and read by listItemClicked; null until the first successful
     * response.
     */
    private List<SFFanCam> mFanCams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has started the feed request, so the viewer opens over this
        // list while the list keeps loading behind it; the extra's value is passed on unchanged as
        // the viewer's EXTRA_FAN_CAM.
        if (getIntent().hasExtra("EXTRA_FAN_CAM_ART")) {
            openViewer(getIntent().getStringExtra("EXTRA_FAN_CAM_ART"));
        }
    }

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getFanCams(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        // Stored only when meta has a hearts array, so a response without one leaves the earlier
        // stored hearts as they were.
        JSONArray hearts = getMeta(response).optJSONArray("hearts");
        if (hearts != null) {
            SFApplication.getDataManager().setFanCamHearts(hearts);
        }
        JSONArray items = getItems(response);
        mFanCams = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject json = items.optJSONObject(i);
            // The @Expose-only GSON fills the model; media is then read by hand because it can
            // arrive in two shapes.
            SFFanCam fanCam = GSON.fromJson(json.toString(), SFFanCam.class);
            JSONObject media = json.optJSONObject("media");
            // If media is an object its full entry is used, e.g. {"media":{"full":"a.jpg"}} gives
            // "a.jpg"; if it is a plain string it is used as is, e.g. {"media":"b.jpg"} gives
            // "b.jpg"; when absent, optString yields an empty string.
            fanCam.setMediaFullImagePath(media != null ? media.optString("full") : json.optString("media"));
            mFanCams.add(fanCam);
        }
        return new FanCamAdapter(mActivity, mFanCams);
    }

    @Override
    protected void listItemClicked(int section, int position) {
        // Serialized with a plain Gson, which writes all non-transient fields, including ones
        // without @Expose.
        openViewer(new Gson().toJson(mFanCams.get(position)));
    }

    private void openViewer(String fanCamJson) {
        Intent intent = new Intent(mActivity, SFFanCamViewerActivity.class);
        intent.putExtra("EXTRA_FAN_CAM", fanCamJson);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST doubles as the item id checked in onOptionsItemSelected;
        // SHOW_AS_ACTION_ALWAYS keeps the label in the bar instead of the overflow.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Stickers").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            new SFStickerFragment().show(getSupportFragmentManager(), SFStickerFragment.TAG);
            return true;
        }
        // Other ids, including the Up arrow, fall through to super, where the base class finishes
        // on home.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same single-section shape as the other module adapters; each row only shows the fan cam
     * image.
     */
    static class FanCamAdapter extends SectionedBaseAdapter {

        private List<SFFanCam> mItems;

        FanCamAdapter(Activity activity, List<SFFanCam> items) {
            super(activity);
            mItems = items;
        }

        @Override
        public Object getItem(int section, int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Every row id is 0; the base click listener ignores ids.
            return 0;
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getCountForSection(int section) {
            return mItems.size();
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(R.layout.list_item_fan_cam, parent, false);
            // Loads getMediaPath for the thumbnail, cropped to fill the row.
            Glide.with(mContext).load(mItems.get(position).getMediaPath()).centerCrop().into((ImageView) view.findViewById(R.id.fanCamImageView));
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            return convertView != null ? convertView : new View(mActivity);
        }
    }
}
