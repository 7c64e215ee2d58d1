/*
 * Closes SelectNoteTypeActivity when the attached view is clicked, first passing any stored result
 * back to the caller.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SelectNoteTypeActivity$4 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SelectNoteTypeActivity activity;
	
	SelectNoteTypeActivity$4(SelectNoteTypeActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Reports RESULT_OK with resultIntent only when hasResult is set. Otherwise the
		// caller gets RESULT_CANCELED.
		if(activity.hasResult)
			activity.setResult(Activity.RESULT_OK, activity.resultIntent);
		// Runs whether or not a result was set, so the screen always closes.
		activity.finish();
		NBSActionInstrumentation.onClickEventExit();
	}
}
