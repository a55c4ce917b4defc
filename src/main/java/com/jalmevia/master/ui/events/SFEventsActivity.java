/*
 * Events module screen: the base class fetches the events feed, this class parses it into SFEvent
 * objects for a one-section adapter, and a tap sends the chosen event as JSON to
 * SFEventDetailsActivity.
 */
package com.jalmevia.master.ui.events;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevia.master.R;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFEvent;
import com.jalmevia.master.transport.SFTransportInterface;
import com.jalmevia.master.ui.misc.SFModuleListActivity;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class SFEventsActivity extends SFModuleListActivity {

    /**
     * Kept from the latest response so listItemClicked can find the tapped event by position.
     */
    private List<SFEvent> mEvents;

    @Override
    protected Call<ResponseBody> createCall(SFTransportInterface service, String apiParams) {
        return service.getEvents(apiParams);
    }

    @Override
    protected SectionedBaseAdapter createAdapter(JSONObject response) {
        // parseItems reads the first inner array of the response's data with the @Expose-only
        // Gson, so only annotated SFEvent fields are filled.
        mEvents = parseItems(response, SFEvent.class);
        return new EventsAdapter(mActivity, mEvents);
    }

    /**
     * The section is ignored because the adapter has exactly one section, so position indexes
     * mEvents directly; e.g. the third row is mEvents.get(2).
     */
    @Override
    protected void listItemClicked(int section, int position) {
        Intent intent = new Intent(mActivity, SFEventDetailsActivity.class);
        intent.putExtra("EXTRA_EVENT", new Gson().toJson(mEvents.get(position)));
        startActivity(intent);
    }

    /**
     * Single-section adapter over the parsed list whose header is an empty View, so the pinned
     * header shows nothing.
     */
    static class EventsAdapter extends SectionedBaseAdapter {

        private List<SFEvent> mItems;

        EventsAdapter(Activity activity, List<SFEvent> items) {
            super(activity);
            mItems = items;
        }

        @Override
        public Object getItem(int section, int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Every row reports id 0; the base screen's click listener ignores the id.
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
            // Reuses a recycled row when given one; the fields are looked up on every bind, so the
            // row layout must contain all three ids.
            View view = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(R.layout.list_item_event, parent, false);
            SFEvent event = mItems.get(position);
            ((TextView) view.findViewById(R.id.eventTitleTextView)).setText(event.getTitle());
            ((TextView) view.findViewById(R.id.eventDateTextView)).setText(event.getDateFormatted());
            // centerCrop fills the row's image area and crops whatever overflows.
            Glide.with(mContext).load(event.getImg()).centerCrop().into((ImageView) view.findViewById(R.id.eventImageView));
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            return convertView != null ? convertView : new View(mActivity);
        }
    }
}
