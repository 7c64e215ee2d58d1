package com.selnevio.recordereditor.activity;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.CountdownFinishListener;

class SyncDrawBoardActivity$1 implements CountdownFinishListener
{
	final SyncDrawBoardActivity activity;

	SyncDrawBoardActivity$1(com.selnevio.recordereditor.activity.SyncDrawBoardActivity activity)
	{
		this.activity = activity;
	}

	public void onCountdownFinish()
	{
		// Starts the note without extra parameters when shareParams is null or empty, and otherwise passes
		// them along.
		if(activity.shareParams == null || activity.shareParams.isEmpty())
			activity.drawNoteController.startNewNote(activity, activity);
		else
			activity.drawNoteController.startNewNoteWithParams(activity, activity, activity.shareParams);
		// Re-enables the sync button once the note has been started.
		activity.findViewById(R.id.top_menu_to_sync).setClickable(true);
	}
}
