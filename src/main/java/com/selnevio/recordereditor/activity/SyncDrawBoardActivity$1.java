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
		// Shares without extra parameters when shareParams is null or empty, and otherwise passes
		// them along.
		if(activity.shareParams == null || activity.shareParams.isEmpty())
			activity.drawNoteController.shareNote(activity, activity);
		else
			activity.drawNoteController.shareNoteWithParams(activity, activity, activity.shareParams);
		// Re-enables the sync button once the share call has been made.
		activity.findViewById(R.id.top_menu_to_sync).setClickable(true);
	}
}
