/*
 * Clears the location typed into the gps_info field and sets the activity's location to null, so
 * the search no longer holds a chosen location.
 */
package com.selnevio.recordereditor.activity;

import android.widget.EditText;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchActivity$4 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$4(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		((EditText)activity.findViewById(R.id.gps_info)).setText(null);
		// The text box and the stored location are both cleared, so neither is left holding a
		// stale value.
		activity.location = null;
		NBSActionInstrumentation.onClickEventExit();
	}
}
