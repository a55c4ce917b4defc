/*
 * Lists module screen that fetches the lists feed and shows it as SFList items through
 * SFListsAdapter; taps keep the base class's no-op handling.
 */
package com.jalmevia.master.ui.misc;

import com.jalmevia.master.adapters.SFListsAdapter;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFList;
import com.jalmevia.master.transport.SFTransportInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class SFListsActivity extends SFModuleListActivity {

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getLists(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        // Items come from the first inner array of data, parsed with the @Expose-only Gson.
        return new SFListsAdapter(mActivity, parseItems(response, SFList.class));
    }
}
