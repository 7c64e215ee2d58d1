/*
 * Hides the activity's loading dialog once the media player reports it is prepared and ready to
 * play.
 */
package com.selnevio.recordereditor.activity;

class PlayVideoActivity$2 implements android.media.MediaPlayer.OnPreparedListener 
{
	final com.selnevio.recordereditor.activity.PlayVideoActivity activity;
	
	PlayVideoActivity$2(PlayVideoActivity activity)
	{
		this.activity = activity;
	}
	
	public void onPrepared(android.media.MediaPlayer mediaplayer)
	{
		activity.loadingDialog.dismiss();
	}
}
