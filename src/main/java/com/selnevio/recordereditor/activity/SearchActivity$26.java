/*
 * Opens the activity's popup menu anchored to menuButton when the attached view is clicked, so the
 * menu appears next to that button.
 */
package com.selnevio.recordereditor.activity;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchActivity$26 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$26(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		activity.popupMenu.show(activity.menuButton);
		NBSActionInstrumentation.onClickEventExit();
	}
}
