/*
 * Keeps the location search in step with the GPS text field by showing or hiding its clear icon
 * and looking up each new location.
 */
package com.selnevio.recordereditor.activity;

import android.text.Editable;
import android.text.TextUtils;

import com.selnevio.recordereditor.R;

class SearchActivity$5 implements android.text.TextWatcher 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$5(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void afterTextChanged(Editable editable)
	{
		// An empty field hides the clear icon with INVISIBLE, which keeps its layout space so the
		// field does not shift.
		if(TextUtils.isEmpty(activity.gpsInput.getText().toString()))
			activity.findViewById(R.id.clear_gps_info_icon).setVisibility(android.view.View.INVISIBLE);
		else
		{
			activity.findViewById(R.id.clear_gps_info_icon).setVisibility(android.view.View.VISIBLE);
			// A lookup runs only when isSameLocation is false. For example, typing "Park" over a
			// different location calls searchLocation("Park").
			if(!activity.isSameLocation(activity.gpsInput.getText().toString()))
				activity.searchLocation(activity.gpsInput.getText().toString());
		}
		// Runs on every change, so an emptied field leaves an empty string here, not null.
		activity.locationText = activity.gpsInput.getText().toString();
	}
	
	/**
	 * Required by TextWatcher, with no work needed before a change.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
}
