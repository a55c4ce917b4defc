/*
 * Tracks which items are hearted, as one set of hvalue strings per feed key, and toggles hearts
 * locally while reporting each toggle to the backend. The set*Hearts methods load feeds in bulk,
 * the is*Hearted methods query them, and the heart* methods toggle them. A toggle only removes
 * items from the discover set and never adds to it.
 */
package com.jalmevia.master.transport;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hearted hvalues of each feed, keyed by hkey; a feed's meta.hearts holds hvalue strings.
 */
public class SFDataManager {

    /**
     * Each constant is both the map key and the hkey sent with the heart request, so the local
     * sets and the server calls use the same name.
     */
    private static final String DISCOVER = "discover";
    private static final String FAN_POLL = "fanpoll";
    private static final String OFFER = "offer";
    private static final String REWARD = "reward";
    private static final String FAN_CAM = "fancam";

    private Context mContext;
    private Map<String, Set<String>> mHearts = new HashMap<>();

    public SFDataManager(Context context) {
        // The application context lets the manager outlive the Activity that created it while it
        // still builds secure services.
        mContext = context.getApplicationContext();
    }

    public void setDiscoverHearts(JSONArray hearts) {
        setHearts(DISCOVER, hearts);
    }

    public void setFanPollHearts(JSONArray hearts) {
        setHearts(FAN_POLL, hearts);
    }

    public void setOfferHearts(JSONArray hearts) {
        setHearts(OFFER, hearts);
    }

    public void setRewardHearts(JSONArray hearts) {
        setHearts(REWARD, hearts);
    }

    public void setFanCamHearts(JSONArray hearts) {
        setHearts(FAN_CAM, hearts);
    }

    public boolean isDiscoverHearted(String hvalue) {
        return hearts(DISCOVER).contains(hvalue);
    }

    public boolean isFanPollHearted(String hvalue) {
        return hearts(FAN_POLL).contains(hvalue);
    }

    public boolean isOfferHearted(String hvalue) {
        return hearts(OFFER).contains(hvalue);
    }

    public boolean isRewardHearted(String hvalue) {
        return hearts(REWARD).contains(hvalue);
    }

    public boolean isFanCamHearted(String hvalue) {
        return hearts(FAN_CAM).contains(hvalue);
    }

    public void heartFanPoll(String hvalue) {
        heart(FAN_POLL, hvalue);
    }

    public void heartOffer(String hvalue) {
        heart(OFFER, hvalue);
    }

    public void heartReward(String hvalue) {
        heart(REWARD, hvalue);
    }

    public void heartFanCam(String hvalue) {
        heart(FAN_CAM, hvalue);
    }

    private Set<String> hearts(String hkey) {
        // Creates an empty set on first use. Querying or toggling a feed that was never loaded
        // then sees nothing hearted instead of failing.
        return mHearts.computeIfAbsent(hkey, key -> new HashSet<>());
    }

    private void setHearts(String hkey, JSONArray hearts) {
        Set<String> set = hearts(hkey);
        // Loading replaces rather than merges: the set is emptied first, and a null array leaves
        // it empty.
        set.clear();
        for (int i = 0; hearts != null && i < hearts.length(); i++) {
            set.add(hearts.optString(i));
        }
    }

    /**
     * An item hearted here or in the discover feed is un-hearted; otherwise it is hearted.
     */
    private void heart(String hkey, String hvalue) {
        Set<String> set = hearts(hkey);
        // The non-short-circuit | runs both removals, so an item is cleared from this feed and
        // from discover at once. For example, if "42" is hearted only in discover, the fan poll
        // removal returns false and the discover removal returns true, so "42" ends un-hearted in
        // both and is not re-added.
        boolean wasHearted = set.remove(hvalue) | hearts(DISCOVER).remove(hvalue);
        if (!wasHearted) {
            set.add(hvalue);
        }
        // The request is sent whether the toggle hearted or un-hearted, and the local sets have
        // already changed; the callbacks only log.
        SFApiUtils.getSecureService(mContext).heart(hkey, hvalue).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }
}
