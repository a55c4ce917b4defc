/*
 * Fills a grid with trophy tiles, one per SFUserTrophy in the list given to the constructor.
 * getCount and getItem size and index that list, and getView inflates or recycles a tile, keeping
 * its holder in the view tag. Each tile's drawable is looked up by the trophy's media file name in
 * a static map and loaded with Glide. It is then tinted gold when the trophy is unlocked and grey
 * otherwise.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFUserTrophy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SFTrophyAdapter extends SFBaseAdapter {

    /**
     * Built once when the class loads and wrapped unmodifiable, so every adapter instance shares
     * the same name-to-drawable lookup and none can change it.
     */
    private static final Map<String, Integer> mTrophyImageMap = initTrophyImageMap();
    private static Map<String, Integer> initTrophyImageMap() {
        Map<String, Integer> map = new HashMap<>();

        // Keys must match the media strings exactly, including case; "captain_trophy.png" would
        // not find the first entry.
        map.put("CAPTAIN_trophy.png", R.drawable.ic_trophy_captain);
        map.put("EVENTS_trophy.png", R.drawable.ic_trophy_events);
        map.put("event_like_achievement.png", R.drawable.ic_trophy_event_like);
        map.put("LEADERS_trophy.png", R.drawable.ic_trophy_leaders);
        map.put("LIKE_trophy.png", R.drawable.ic_trophy_like);
        map.put("REWARDSACHIEVMENT_trophy.png", R.drawable.ic_trophy_rewards);
        map.put("rewards_likes_achievement.png", R.drawable.ic_trophy_rewards_like);
        map.put("profile_achievement.png", R.drawable.ic_trophy_profile);
        map.put("FANCAM_trophy.png", R.drawable.ic_trophy_fancam);
        map.put("SOCIAL_trophy.png", R.drawable.ic_trophy_social);
        map.put("FANPOLL_trophy.png", R.drawable.ic_trophy_fanpoll);
        map.put("fanpoll_like.png", R.drawable.ic_trophy_fanpoll_like);
        map.put("question_achievement.png", R.drawable.ic_trophy_question);
        map.put("gameday_achievement.png", R.drawable.ic_trophy_gameday);
        map.put("share_achievement.png", R.drawable.ic_trophy_share);

        return Collections.unmodifiableMap(map);
    }

    private List<SFUserTrophy> mTrophies;
    private Activity _activity;
    private TrophyViewHolder trophyViewHolder;
    /**
     * Reassigned on every getView call, so it only carries the tile being bound during that call.
     */
    View vTrophyItem = null;

    public SFTrophyAdapter(Activity activity, List<SFUserTrophy> trophies) {
        super(activity);

        _activity = activity;
        mTrophies = trophies;
    }

    private class TrophyViewHolder {
        public ImageView trophyImageView;
        public TextView trophyTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        vTrophyItem = convertView;

        // A null convertView means a new tile: it is inflated, its image view is looked up once,
        // and the holder is saved in the tag for reuse when the tile is recycled.
        if (convertView == null) {
            trophyViewHolder = new TrophyViewHolder();
            vTrophyItem = _activity.getLayoutInflater().inflate(R.layout.grid_item_trophy, parent, false);
            trophyViewHolder.trophyImageView = vTrophyItem.findViewById(R.id.trophyImageView);

            vTrophyItem.setTag(trophyViewHolder);
        } else {
            trophyViewHolder = (TrophyViewHolder) vTrophyItem.getTag();
        }

        SFUserTrophy trophy = (SFUserTrophy) getItem(position);

        String trophyMedia = trophy.getMedia();
        // Names absent from the map, including null, resolve to 0 instead of a drawable id.
        Integer trophyImageId = mTrophyImageMap.containsKey(trophyMedia) ? mTrophyImageMap.get(trophyMedia) : 0;

        Glide.with(mContext)
                .load(trophyImageId)
                .into(trophyViewHolder.trophyImageView);

        // The unlocked flag arrives as a string and is parsed as an int, so it must be numeric;
        // "1" selects gold, and any other number such as "0" selects grey.
        int trophyUnlocked = Integer.parseInt(trophy.getUnlocked());
        int trophyImageFilterColor;

        if (trophyUnlocked == 1) {
            trophyImageFilterColor = Color.argb(255, 214, 177, 3);
        } else {
            trophyImageFilterColor = Color.argb(255, 128, 128, 128);
        }

        // SRC_ATOP paints the color only over the image's non-transparent pixels, so the trophy
        // outline keeps its shape while taking the gold or grey tint.
        trophyViewHolder.trophyImageView.setColorFilter(trophyImageFilterColor, PorterDuff.Mode.SRC_ATOP);

        return vTrophyItem;
    }

    @Override
    public int getCount() {
        // A null list yields 0 tiles, so getItem is never asked to read it.
        return ((mTrophies != null) ? mTrophies.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mTrophies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return position;
    }
}
