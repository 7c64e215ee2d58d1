/*
 * Opens HistoryManagementActivity for a result when the attached view is clicked.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchActivity$23 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$23(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		Intent intent = new Intent(activity, HistoryManagementActivity.class);
		// The result comes back to SearchActivity's onActivityResult with request code 1009, so
		// that handler must check for the same number.
		activity.startActivityForResult(intent, 1009);
		NBSActionInstrumentation.onClickEventExit();
	}
}
