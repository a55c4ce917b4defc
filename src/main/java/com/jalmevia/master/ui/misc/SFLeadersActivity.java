/*
 * Leaders module screen: it fetches the leaders feed and hands the parsed SFLeader items, in
 * response order, plus the meta captains object to SFLeadersAdapter.
 */
package com.jalmevia.master.ui.misc;

import com.jalmevia.master.adapters.SFLeadersAdapter;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFLeader;
import com.jalmevia.master.transport.SFTransportInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Leaders in rank order; meta.captains maps a uid to its captain lines.
 */
public class SFLeadersActivity extends SFModuleListActivity {

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getLeaders(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        // getMeta never returns null, but optJSONObject gives null when captains is absent, so the
        // adapter can receive a null map.
        return new SFLeadersAdapter(mActivity, parseItems(response, SFLeader.class), getMeta(response).optJSONObject("captains"));
    }
}
