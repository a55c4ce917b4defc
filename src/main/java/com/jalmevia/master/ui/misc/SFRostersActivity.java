/*
 * Shows the rosters list: the rosters endpoint is called with the given API parameters, and the
 * base class's parseItems turns each response item into an SFRoster for SFRostersAdapter.
 */
package com.jalmevia.master.ui.misc;

import com.jalmevia.master.adapters.SFRostersAdapter;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFRoster;
import com.jalmevia.master.transport.SFTransportInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class SFRostersActivity extends SFModuleListActivity {

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getRosters(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        return new SFRostersAdapter(mActivity, parseItems(response, SFRoster.class));
    }
}
