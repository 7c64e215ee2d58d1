/*
 * Shows the search filter by calling the activity's showFilter when the attached view is clicked,
 * between the instrumentation enter and exit calls.
 */
package com.selnevio.recordereditor.activity;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchActivity$24 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$24(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		activity.showFilter();
		NBSActionInstrumentation.onClickEventExit();
	}
}
