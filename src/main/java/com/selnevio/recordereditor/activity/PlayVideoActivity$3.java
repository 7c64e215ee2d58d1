/*
 * Receives the media player's end-of-playback callback and takes no action, so the activity stays
 * as it is.
 */
package com.selnevio.recordereditor.activity;

class PlayVideoActivity$3 implements android.media.MediaPlayer.OnCompletionListener 
{
	final com.selnevio.recordereditor.activity.PlayVideoActivity activity;
	
	PlayVideoActivity$3(PlayVideoActivity activity)
	{
		this.activity = activity;
	}
	
	public void onCompletion(android.media.MediaPlayer mediaplayer)
	{
		
	}
}
