/*
 * Opens SyncDrawBoardActivity for a result with the IS_DEBUG extra set to true, unless the
 * recorder service is running in the background.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SelectNoteTypeActivity$2 implements android.view.View.OnClickListener
{
	final com.selnevio.recordereditor.activity.SelectNoteTypeActivity activity;

	SelectNoteTypeActivity$2(SelectNoteTypeActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Reads the same static RecorderService.inBackground flag as the recording button, so both
		// buttons are blocked under the same condition.
		if(RecorderService.inBackground)
			Toast.makeText(activity, activity.getResources().getString(R.string.home_save_tips), Toast.LENGTH_SHORT).show();
		else
		{
			Intent intent = new Intent(activity, SyncDrawBoardActivity.class);
			intent.putExtra("IS_DEBUG", true);
			// Shares request code 2001 with the other note-type buttons.
			activity.startActivityForResult(intent, 2001);
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
