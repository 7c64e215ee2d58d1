/*
 * Closes SearchActivity when the attached view is clicked, calling finish between the
 * instrumentation enter and exit calls.
 */
package com.selnevio.recordereditor.activity;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchActivity$1 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$1(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		activity.finish();
		NBSActionInstrumentation.onClickEventExit();
	}
}
