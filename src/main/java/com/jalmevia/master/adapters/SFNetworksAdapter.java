/*
 * Feeds a one-section list of networks. Each row shows a name and, when the network has a
 * non-empty image URL, a picture cropped to fill its view and given rounded corners. Row and
 * header views are recycled through tags holding view holders. A row without a URL clears any
 * image Glide put there for an earlier network. The header uses the same pattern and stays hidden
 * while the title hook returns null.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFNetwork;

import java.util.List;

public class SFNetworksAdapter extends SectionedBaseAdapter {

    /**
     * Holder of the row bound most recently; it is reassigned on every getItemView call.
     */
    protected NetworkViewHolder networkViewHolder;
    protected SeparatorViewHolder separatorViewHolder;
    private View networkItemView = null;
    private View separatorItemView = null;

    /**
     * Initialized after super(activity) returns, so it reads mContext as the base constructor left
     * it.
     */
    private LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Networks in display order; null gives zero rows through getCountForSection.
     */
    private List<SFNetwork> mNetworks;

    public SFNetworksAdapter(Activity activity, List<SFNetwork> networks) {
        super(activity);
        mNetworks = networks;
    }

    @Override
    public Object getItem(int section, int position) {
        // Section is ignored because only one section exists, so position maps straight to the
        // list.
        return mNetworks.get(position);
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return mNetworks != null ? mNetworks.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Starts from the recycled view; a new row is inflated only when none is supplied.
        networkItemView = convertView;

        // The holder stored as a tag at inflation lets a recycled row skip the child view lookups.
        if (convertView != null) {
            networkViewHolder = (NetworkViewHolder) convertView.getTag();
        }
        else {
            networkItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_network, parent, false);
            networkViewHolder = new NetworkViewHolder(networkItemView);
            networkItemView.setTag(networkViewHolder);
        }

        SFNetwork network = (SFNetwork)getItem(section, position);
        String networkName = network.getName();
        String imageURL = network.getImg();

        // The name is set on every bind, replacing any text left from a recycled row.
        networkViewHolder.networkNameTextView.setText(networkName);

        if (imageURL != null && imageURL.length() > 0) {
            // CenterCrop runs first so the image fills the view, then RoundedCorners rounds the
            // corners of that cropped bitmap with a 60 pixel radius.
            RequestOptions 	networkRequestOptions = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(60));
            Glide.with(mContext).load(imageURL).apply(networkRequestOptions).into(networkViewHolder.networkImageView);
        } else { // a recycled row drops the previous network's picture
            Glide.with(mContext).clear(networkViewHolder.networkImageView);
        }


        return networkItemView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,  ViewGroup parent) {
        // Same recycle-or-inflate pattern as the rows, using the shared header layout.
        separatorItemView = convertView;
        if (convertView != null) {
            separatorViewHolder = (SeparatorViewHolder) convertView.getTag();
        }
        else {
            separatorItemView = mActivity.getLayoutInflater().inflate(R.layout.list_header_layout, parent, false);
            separatorViewHolder = new SeparatorViewHolder(separatorItemView);
            separatorItemView.setTag(separatorViewHolder);
        }

        String title = getHeaderTextForSection(section);

        // Null or empty titles hide the header text; other titles are shown uppercased.
        if (title != null && title.length() > 0) {
            separatorViewHolder.headerTextView.setText(getHeaderTextForSection(section).toUpperCase());
            separatorViewHolder.headerTextView.setVisibility(View.VISIBLE);
        }
         else
             separatorViewHolder.headerTextView.setVisibility(View.GONE);

            return separatorItemView;
    }

    /**
     * Title hook for subclasses; null here means no header text is shown.
     */
    protected String getHeaderTextForSection(int section) {
        return null;
    }

    static class SeparatorViewHolder {
        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        @BindView(R.id.textSeparator)
        TextView headerTextView;

    }

    /**
     * Caches the row's image and name views, bound by ButterKnife once per inflated row.
     */
    static class NetworkViewHolder {
        public NetworkViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        @BindView(R.id.networkImageView)
        ImageView networkImageView;

        @BindView(R.id.networkNameTextView)
        TextView networkNameTextView;

    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports the same id, 0.
        return 0;
    }
}
