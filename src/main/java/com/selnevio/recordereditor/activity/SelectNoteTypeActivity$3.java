/*
 * Opens NewNoteActivity for a result when the attached view is clicked. Unlike the recording and
 * drawing buttons, it has no background-recorder check.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SelectNoteTypeActivity$3 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SelectNoteTypeActivity activity;
	
	SelectNoteTypeActivity$3(SelectNoteTypeActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		Intent intent = new Intent(activity, NewNoteActivity.class);
		// Shares request code 2001 with the other note-type buttons.
		activity.startActivityForResult(intent, 2001);
		NBSActionInstrumentation.onClickEventExit();
	}
}
