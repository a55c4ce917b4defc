/*
 * Shows the FAQ as one section with no visible header. FaqAdapter reads each question and answer
 * straight from the JSON array that getItems returns, so no model classes are built. The row
 * count, the items and the row views all index that same array by position.
 */
package com.jalmevia.master.ui.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmevia.master.R;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.transport.SFTransportInterface;
import com.jalmevia.master.ui.misc.SFModuleListActivity;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Lists the FAQ ({"data":[[{"question":..., "answer":...}, ...]]}), each question with its answer.
 */
public class SFFaqActivity extends SFModuleListActivity {

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getFaq(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        return new FaqAdapter(mActivity, getItems(response));
    }

    static class FaqAdapter extends SectionedBaseAdapter {

        private JSONArray mItems;

        FaqAdapter(Activity activity, JSONArray items) {
            super(activity);
            mItems = items;
        }

        @Override
        public Object getItem(int section, int position) {
            // The section is ignored because there is only one. optJSONObject gives null for an
            // index outside the array or for an entry that is not an object.
            return mItems.optJSONObject(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Every row has id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getCountForSection(int section) {
            // The count is the array length; an empty array gives an empty list.
            return mItems.length();
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(R.layout.list_item_faq, parent, false);
            // Both text views are set on every call, so a recycled row never keeps the previous
            // entry's text.
            JSONObject item = mItems.optJSONObject(position);
            ((TextView) view.findViewById(R.id.faqQuestionTextView)).setText(item.optString("question"));
            ((TextView) view.findViewById(R.id.faqAnswerTextView)).setText(item.optString("answer"));
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // The header is a bare empty View, reused when one is passed in, so the single section
            // shows no header.
            return convertView != null ? convertView : new View(mActivity);
        }
    }
}
