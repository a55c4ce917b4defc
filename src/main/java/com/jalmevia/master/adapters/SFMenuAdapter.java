package com.jalmevia.master.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.util.SFUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Grid adapter for the module menu. Each cell shows a module title and icon, with the icon
 * background drawn in the brand color.
 */
@SuppressWarnings({"WeakerAccess", "ConstantConditions"})
public class SFMenuAdapter extends SFBaseAdapter {

	// Keys are module_name_ string resource ids and values are built-in icons. Lists and rosters
	// share one icon, as do pages and external link. The map is static and shared, so it is made
	// unmodifiable.
	private static final Map<Integer, Integer> mMenuImageMap = initMenuImageMap();
	private static Map<Integer, Integer> initMenuImageMap() {
		Map<Integer, Integer> map = new HashMap<>();
		map.put(R.string.module_name_events, R.drawable.events_cutout);
		map.put(R.string.module_name_rewards, R.drawable.rewards_cutout);
		map.put(R.string.module_name_fancam, R.drawable.fancam_cutout);
		map.put(R.string.module_name_leaders, R.drawable.leaders_cutout);
		map.put(R.string.module_name_offers, R.drawable.offers_cutout);
		map.put(R.string.module_name_social_feed, R.drawable.social_cutout);
		map.put(R.string.module_name_fanpoll, R.drawable.fanpoll_cutout);
		map.put(R.string.module_name_account, R.drawable.account_cutout);
		map.put(R.string.module_name_pages, R.drawable.fanguide_cutout);
		map.put(R.string.module_name_lists, R.drawable.rosters_cutout);
		map.put(R.string.module_name_rosters, R.drawable.rosters_cutout);
		map.put(R.string.module_name_external_link, R.drawable.fanguide_cutout);
		map.put(R.string.module_name_faq, R.drawable.faq_cutout);
		map.put(R.string.module_name_tm_presence, R.drawable.tickets_cutout);
		map.put(R.string.module_name_qr_reader, R.drawable.qrcode_cutout);
		return Collections.unmodifiableMap(map);
	}

	
	private Activity _activity;
	private MenuViewHolder menuViewHolder;
	View vMenuItem = null;

	private List<SFModule> mModules;
	public SFMenuAdapter(Activity activity, List<SFModule> modules) {
		super(activity);
		_activity = activity;
		mModules = modules;
	}

	
	 @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  

		// A recycled cell reuses the holder stored in its tag. A new cell is inflated, its views
		// are looked up once, and the holder is tagged onto it.
		vMenuItem = convertView;
		if (convertView == null) {

			menuViewHolder = new MenuViewHolder();
	        vMenuItem = _activity.getLayoutInflater().inflate(R.layout.grid_item_menu, parent, false);
            menuViewHolder.menuImageView = vMenuItem.findViewById(R.id.menuImageView);
            menuViewHolder.menuTextView = vMenuItem.findViewById(R.id.menuTextView);
	        vMenuItem.setTag(menuViewHolder);
		}
		else {
			menuViewHolder = (MenuViewHolder)convertView.getTag();
		}
        

	    SFModule curModule = (SFModule)getItem(position);  // NOTE: Need to cast into the object...
		String module_name = curModule.getModuleName();  

		// When the DB has no display name, load the module title from the module_display_name_ string resources (with "s" appended when needed)
		String module_display_name = curModule.getDisplayName();
		int res_module_display_name,res_module_display_name_plural, res_module_name, res_module_name_plural;
		// This falls back to string resources named after the module and also tries the plural.
		// For example, module "event" tries module_display_name_event, then
		// module_display_name_events. getIdentifier returns 0 when no resource exists, and a blank
		// title is used if neither is found.
		if(module_display_name==null || module_display_name.length() == 0) { // if there isn't a display name in the DB, use the defaults
			res_module_display_name = mContext.getResources().getIdentifier("module_display_name_"+module_name, "string", mActivity.getPackageName());
			if (!module_name.endsWith("s"))
				res_module_display_name_plural = mContext.getResources().getIdentifier("module_display_name_" + module_name + "s", "string", mActivity.getPackageName());
			else
				res_module_display_name_plural = 0;
			if (res_module_display_name != 0) {
				module_display_name = mContext.getString(res_module_display_name);
			}
			else if (res_module_display_name_plural != 0) {
				module_display_name = mContext.getString(res_module_display_name_plural);
			}
			else
				module_display_name = "";  // Couldn't find a string name so blank it out
		}
        
		// Only the first letter is upper-cased, so "events" becomes "Events".
		menuViewHolder.menuTextView.setText(StringUtils.capitalize(module_display_name));

        String imageString = curModule.getImagepath();

        int destImageResourceId;

        if (imageString != null && imageString.length() > 0) {
            // The "http" prefix also matches "https" URLs.
            if (imageString.startsWith("http")) {  // If the image string starts with "http" use Glide to load the image (from the cloud)
                Glide.with(mContext).load(imageString).apply(RequestOptions.circleCropTransform()).into(menuViewHolder.menuImageView);
            }
            else {
                // A local path names a drawable file, and the extension is cut off to get the
                // resource name. For example "events_cutout.png" becomes "events_cutout". A path
                // without a '.' is taken as the name itself.
                int truncPoint = imageString.lastIndexOf('.');
                String resourceString = truncPoint >= 0 ? imageString.substring(0,truncPoint) : imageString;
                destImageResourceId = mContext.getResources().getIdentifier(resourceString, "drawable", mContext.getPackageName());

                // If the resource Id is large than 0 is is valid so use it otherwise if it couldn't find the resource just make it transparent
                destImageResourceId = destImageResourceId > 0 ? destImageResourceId : android.R.color.transparent;
                Drawable iconDrawable = ContextCompat.getDrawable(mContext, destImageResourceId);
                Glide.with(mContext).load(iconDrawable).into(menuViewHolder.menuImageView);
            }
        }
        else{
            // Without an image path, the icon comes from mMenuImageMap through the module_name_
            // string id, using the same plural fallback as the title. An unknown name ends up with
            // a transparent icon.
            res_module_name = mContext.getResources().getIdentifier("module_name_"+module_name, "string", mActivity.getPackageName());
            if (!module_name.endsWith("s"))
                res_module_name_plural = mContext.getResources().getIdentifier("module_name_" + module_name + "s", "string", mActivity.getPackageName());
            else
                res_module_name_plural = 0;
            if (mMenuImageMap.containsKey(res_module_name)) {
                destImageResourceId = mMenuImageMap.get(res_module_name);
            }
            else if (mMenuImageMap.containsKey(res_module_name_plural)) {
                destImageResourceId = mMenuImageMap.get(res_module_name_plural);
            }
            else {
                destImageResourceId = android.R.color.transparent;
            }

            // If the resource Id is large than 0 is is valid so use it otherwise if it couldn't find the resource just make it transparent
            destImageResourceId = destImageResourceId > 0 ? destImageResourceId : android.R.color.transparent;
            Drawable iconDrawable = ContextCompat.getDrawable(mContext, destImageResourceId);
            Glide.with(mContext).load(iconDrawable).into(menuViewHolder.menuImageView);
        }

        // Set the Border to the App Theme Color

        GradientDrawable bgShape = (GradientDrawable) menuViewHolder.menuImageView.getBackground().getCurrent();
        // The cast above requires the icon background, or its current state, to be a
        // GradientDrawable. Fill and stroke both use the brand color, so the stroke enlarges the
        // colored shape rather than drawing a contrasting outline.
        int brandColor = SFBrand.getPrimaryColor(mContext);
        bgShape.setColor(brandColor);
        bgShape.setStroke(SFUtils.dp2px(mContext, 3), brandColor); // 3dp here is the width of the stroke

	    return vMenuItem;
	 }
	 
	 private class MenuViewHolder {
		ImageView menuImageView;
		TextView menuTextView;
	 }
	 
		@Override
		public int getCount() {
			
			return mModules != null ? mModules.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return mModules.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Ids are positions, so an id stays tied to a module only while mModules keeps its
			// order.
			return position;
		}}
