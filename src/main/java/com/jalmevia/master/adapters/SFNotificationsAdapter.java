/*
 * Feeds a sectioned list with one section of notification rows, each showing a message, a
 * formatted timestamp and an optional center-cropped image loaded through Glide. getItemView looks
 * up the notification for a position through getItemView's call to getItem, and binds it into a
 * view holder kept in the row's tag, so recycled rows skip the ButterKnife field lookup.
 * getSectionHeaderView builds the header row the same way. Because getHeaderTextForSection returns
 * null, the header text stays hidden unless a subclass overrides it.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFNotification;

import java.util.List;

public class SFNotificationsAdapter extends SectionedBaseAdapter {
    /**
     * Hold the view most recently returned by getItemView and getSectionHeaderView. Each call
     * overwrites them, so they carry no per-row state from one call to the next.
     */
    private View notificationItemView = null;
    private View separatorItemView = null;

    protected NotificationViewHolder notificationViewHolder;
    protected SeparatorViewHolder separatorViewHolder;

    private List<SFNotification> mNotifications;
    /**
     * Field initializers run after the superclass constructor returns, so mContext must already be
     * set by then or this lookup throws.
     */
    private LayoutInflater mInflater = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public SFNotificationsAdapter(Activity activity,
                                  List<SFNotification> notifications) {
        super(activity);

        mNotifications = notifications;
    }

    /**
     * The section index is ignored because there is only one section. Position indexes straight
     * into the list, so a null list or an out-of-range position throws.
     */
    public Object getItem(int section, int position) {

        return mNotifications.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell items apart.
     */
    public long getItemId(int section, int position) {
        return 0;
    }

    public int getSectionCount() {
        return 1;
    }

    /**
     * A null list counts as zero rows instead of failing.
     */
    public int getCountForSection(int section) {
        int num = 0;
        if (mNotifications != null) {
            num = mNotifications.size();
        }
        return num;
    }

    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        // A non-null convertView was inflated here earlier and carries its holder in the tag.
        // Otherwise a new row is inflated without being attached to parent, and its holder is
        // stored in the tag for reuse.
        notificationItemView = convertView;
        if(notificationItemView!=null) {
            notificationViewHolder = (NotificationViewHolder) notificationItemView.getTag();
        } else {
            notificationItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_notification, parent, false);
            notificationViewHolder = new NotificationViewHolder(notificationItemView);
            notificationItemView.setTag(notificationViewHolder);
        }

        SFNotification notification = (SFNotification) getItem(section, position);
        String notificationMessage = notification.getMessage();
        String notificationDate = notification.getTxFormatted();
        String imgUrl = notification.getFullMessageImage();

        // A null or empty URL sets the image to GONE so the row collapses. A non-empty URL sets it
        // back to VISIBLE, because a recycled row may have been hidden by an earlier bind.
        if (imgUrl != null && imgUrl.length()>0) {
            Glide.with(mContext).load(imgUrl)
                    .apply(RequestOptions.centerCropTransform())
                    .into(notificationViewHolder.notificationImageView);
            notificationViewHolder.notificationImageView.setVisibility(View.VISIBLE);
        } else {
            notificationViewHolder.notificationImageView.setVisibility(View.GONE);
        }
        notificationViewHolder.notificationContentTextView.setText(notificationMessage);
        notificationViewHolder.notificationDateTextView.setText(notificationDate);

        return notificationItemView;

    }

    /**
     * Null makes getSectionHeaderView hide the header text. An override that returns a non-empty
     * title has it shown upper-cased.
     */
    protected String getHeaderTextForSection(int section) {
        return null;
    }


    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {

        separatorItemView = convertView;
        if(separatorItemView!=null) {
            separatorViewHolder = (SeparatorViewHolder) separatorItemView.getTag();
        } else {
            separatorItemView = mActivity.getLayoutInflater().inflate(R.layout.list_header_layout, parent, false);
            separatorViewHolder = new SeparatorViewHolder(separatorItemView);
            separatorItemView.setTag(separatorViewHolder);
        }

        String headerTitle = getHeaderTextForSection(section);
        if (headerTitle != null && headerTitle.length() > 0) {
            separatorViewHolder.headerTextView.setText(getHeaderTextForSection(section).toUpperCase());
            separatorViewHolder.headerTextView.setVisibility(View.VISIBLE);
        } else {
             // GONE is set explicitly so that a recycled header that once showed a title is hidden
             // again.
             separatorViewHolder.headerTextView.setVisibility(View.GONE);
        }

        return separatorItemView;
    }

    /**
     * Each holder binds its annotated fields from the given view through ButterKnife once, when
     * the row is first inflated.
     */
    static class SeparatorViewHolder {
        @BindView(R.id.textSeparator) TextView headerTextView;

        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    static class NotificationViewHolder {
        @BindView(R.id.notificationImageView) ImageView notificationImageView;
        @BindView(R.id.notificationContentTextView) TextView notificationContentTextView;
        @BindView(R.id.notificationDateTextView) TextView notificationDateTextView;

        public NotificationViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
