/*
 * Detail screen for one event that arrives as JSON in the EXTRA_EVENT extra; onCreate fills the
 * action bar title, the text fields and the image from it, and the Up arrow closes the screen.
 */
package com.jalmevia.master.ui.events;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFEvent;
import com.jalmevia.master.ui.SFBaseActivity;

public class SFEventDetailsActivity extends SFBaseActivity {

    @BindView(R.id.eventImageView) ImageView mEventImageView;
    @BindView(R.id.eventTitleTextView) TextView mEventTitleTextView;
    @BindView(R.id.eventDateTextView) TextView mEventDateTextView;
    @BindView(R.id.eventDescriptionTextView) TextView mEventDescriptionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        // Binding must follow setContentView, since the @BindView fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Parsed with a plain Gson, so every matching field is read, not only @Expose ones;
        // SFEventsActivity writes this extra with a plain Gson too, and the extra must be present.
        SFEvent event = new Gson().fromJson(getIntent().getStringExtra("EXTRA_EVENT"), SFEvent.class);
        getSupportActionBar().setTitle(event.getTitle());
        mEventTitleTextView.setText(event.getTitle());
        mEventDateTextView.setText(event.getDateFormatted());
        mEventDescriptionTextView.setText(event.getDescription());
        // fitCenter shows the whole image scaled inside the view, where the list row crops it
        // instead.
        Glide.with(mContext).load(event.getImg()).fitCenter().into(mEventImageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is enabled above; finishing returns to the screen below instead of
        // launching a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
