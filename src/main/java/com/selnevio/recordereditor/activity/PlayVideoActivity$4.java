/*
 * Handles a media player error by hiding the loading dialog and showing a long toast with the
 * audio_play_error text.
 */
package com.selnevio.recordereditor.activity;

import android.widget.Toast;

import com.selnevio.recordereditor.R;

class PlayVideoActivity$4 implements android.media.MediaPlayer.OnErrorListener 
{
	final com.selnevio.recordereditor.activity.PlayVideoActivity activity;
	
	PlayVideoActivity$4(PlayVideoActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean onError(android.media.MediaPlayer mediaplayer, int what, int extra)
	{
		activity.loadingDialog.dismiss();
		Toast.makeText(activity, activity.getString(R.string.audio_play_error), Toast.LENGTH_LONG).show();
		// Returning false reports the error as unhandled, so MediaPlayer then calls the completion
		// listener.
		return false;
	}
}
