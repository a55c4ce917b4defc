/*
 * Builds the rewards list screen on SFModuleListActivity. createCall picks the rewards endpoint.
 * createAdapter stores the response's hearts and turns each item into an award or prize model with
 * its progress. listItemClicked serializes the tapped model back to JSON and hands it to the
 * matching details screen, which rebuilds it from that string.
 */
package com.jalmevia.master.ui.misc;

import android.content.Intent;

import com.google.gson.Gson;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.adapters.SFRewardsAdapter;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFRewardAward;
import com.jalmevia.master.models.SFRewardPrize;
import com.jalmevia.master.models.SFRewardProgress;
import com.jalmevia.master.transport.SFTransportInterface;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Awards and prizes in one list; each item's "type" is "award" or "prize".
 */
public class SFRewardsActivity extends SFModuleListActivity {

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getRewards(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        // The hearts array from the response meta is stored before the items are parsed;
        // optJSONArray gives null when meta has no "hearts" array.
        SFApplication.getDataManager().setRewardHearts(getMeta(response).optJSONArray("hearts"));
        List<Object> rewards = new ArrayList<>();
        JSONArray items = getItems(response);
        for (int i = 0; i < items.length(); i++) {
            JSONObject json = items.optJSONObject(i);
            JSONObject progress = json.optJSONObject("progress");
            // Progress is parsed on its own and set on the model after Gson builds it, so an item
            // without a "progress" object ends up with null progress.
            SFRewardProgress rewardProgress = progress != null ? GSON.fromJson(progress.toString(), SFRewardProgress.class) : null;
            // Only a type equal to "prize" in any case makes a prize; any other value, including a
            // missing type (optString gives ""), falls through to an award.
            if (json.optString("type").equalsIgnoreCase("prize")) {
                SFRewardPrize prize = GSON.fromJson(json.toString(), SFRewardPrize.class);
                prize.setProgress(rewardProgress);
                rewards.add(prize);
            } else {
                SFRewardAward award = GSON.fromJson(json.toString(), SFRewardAward.class);
                award.setProgress(rewardProgress);
                rewards.add(award);
            }
        }
        return new SFRewardsAdapter(mActivity, rewards, 0);
    }

    @Override
    protected void listItemClicked(int section, int position) {
        Object reward = mAdapter.getItem(section, position);
        // A fresh Gson turns the model back into a JSON string, so the details screen gets the
        // whole object as one string extra.
        String json = new Gson().toJson(reward);
        Intent intent;
        // The class must be exactly SFRewardAward to open award details; every other item opens
        // prize details.
        if (reward.getClass().equals(SFRewardAward.class)) {
            intent = new Intent(mActivity, SFRewardAwardDetailsActivity.class);
            intent.putExtra("EXTRA_REWARD_AWARD", json);
        } else {
            intent = new Intent(mActivity, SFRewardPrizeDetailsActivity.class);
            intent.putExtra("EXTRA_REWARD_PRIZE", json);
        }
        startActivity(intent);
    }
}
