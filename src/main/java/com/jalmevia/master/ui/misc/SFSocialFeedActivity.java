/*
 * Shows the social feed: the social feed endpoint is called with the given API parameters, and the
 * base class's parseItems turns each response item into an SFSocial for SFSocialFeedAdapter.
 */
package com.jalmevia.master.ui.misc;

import com.jalmevia.master.adapters.SFSocialFeedAdapter;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFSocial;
import com.jalmevia.master.transport.SFTransportInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class SFSocialFeedActivity extends SFModuleListActivity {

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getSocialFeed(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        return new SFSocialFeedAdapter(mActivity, parseItems(response, SFSocial.class));
    }
}
