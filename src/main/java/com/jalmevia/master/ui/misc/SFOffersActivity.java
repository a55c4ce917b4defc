/*
 * Offers module screen: it fetches the offers feed, stores the meta hearts in the data manager,
 * lists SFOffer items through SFOffersAdapter and opens a tapped offer in SFOfferDetailsActivity.
 */
package com.jalmevia.master.ui.misc;

import android.content.Intent;

import com.google.gson.Gson;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.adapters.SFOffersAdapter;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFOffer;
import com.jalmevia.master.transport.SFTransportInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class SFOffersActivity extends SFModuleListActivity {

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getOffers(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        // optJSONArray gives null when meta has no hearts array, and that null is passed on.
        SFApplication.getDataManager().setOfferHearts(getMeta(response).optJSONArray("hearts"));
        return new SFOffersAdapter(mActivity, parseItems(response, SFOffer.class));
    }

    @Override
    protected void listItemClicked(int section, int position) {
        Intent intent = new Intent(mActivity, SFOfferDetailsActivity.class);
        // The item is taken from the adapter by section and position and serialized with a plain
        // Gson, which SFOfferDetailsActivity reads back.
        intent.putExtra("EXTRA_OFFER", new Gson().toJson(mAdapter.getItem(section, position)));
        startActivity(intent);
    }
}
