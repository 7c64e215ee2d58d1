/*
 * Opens RecorderEditorActivity for a result when the attached view is clicked, unless the recorder
 * service is running in the background.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SelectNoteTypeActivity$1 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SelectNoteTypeActivity activity;
	
	SelectNoteTypeActivity$1(SelectNoteTypeActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// While the recorder service runs in the background, a short toast is shown
		// and no new recording editor opens.
		if(RecorderService.inBackground)
			Toast.makeText(activity, activity.getResources().getString(R.string.home_save_tips), Toast.LENGTH_SHORT).show();
		else
		{
			// The editor is opened only in the else branch, so the check above must come first.
			Intent intent = new Intent(activity, RecorderEditorActivity.class);
			// Request code 2001 is also used by the other note-type buttons, so the result handler
			// cannot tell them apart by the code alone.
			activity.startActivityForResult(intent, 2001);
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
