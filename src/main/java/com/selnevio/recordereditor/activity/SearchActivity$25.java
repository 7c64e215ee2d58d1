/*
 * Applies the chosen filter by calling the activity's confirmFilter when the attached view is
 * clicked, between the instrumentation enter and exit calls.
 */
package com.selnevio.recordereditor.activity;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchActivity$25 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$25(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		activity.confirmFilter();
		NBSActionInstrumentation.onClickEventExit();
	}
}
