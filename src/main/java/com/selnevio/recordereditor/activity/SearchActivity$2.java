/*
 * Resets every search filter to its default and runs the search again when a popup menu option is
 * picked.
 */
package com.selnevio.recordereditor.activity;

import com.selnevio.recordereditor.R;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;

class SearchActivity$2 implements OptionMenuView.OnOptionMenuClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$2(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * The position and menu arguments are not read, so every option in this menu does the same
	 * reset.
	 */
	public boolean onOptionMenuClick(int position, OptionMenu menu)
	{
		activity.popupMenu.dismiss();
		activity.searchInput.setText(null);
		activity.searchKey = "";
		activity.typeOptions.reset();
		activity.selectedType = null;
		activity.locationSwitch.setChecked(false);
		activity.location = null;
		activity.locationText = null;
		// The range field and the text shown for it are both set to "5", so they stay in step.
		activity.range = "5";
		activity.rangeText.setText("5");
		activity.gpsInput.setText(null);
		// Shows the with-location view, hides the without-location view and hides the clear icon,
		// so the location area matches the cleared fields.
		activity.findViewById(R.id.with_loc_data).setVisibility(android.view.View.VISIBLE);
		activity.findViewById(R.id.widthout_loc_data).setVisibility(android.view.View.GONE);
		activity.findViewById(R.id.clear_gps_info_icon).setVisibility(android.view.View.INVISIBLE);
		activity.timeOptions.reset();
		activity.tagOptions.reset();
		// Runs last, so the search sees only the defaults set above.
		activity.onSearchClicked(false);
		return true;
	}
}
