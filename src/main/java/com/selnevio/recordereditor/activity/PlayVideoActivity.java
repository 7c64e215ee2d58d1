/*
 * Plays a single video from the intent extras while a progress dialog covers the wait. The
 * prepared, completion and error listeners are separate classes built with this activity; the
 * dialog is created here and kept in a field so code outside onCreate can still reach it.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.library.network.ServerSetting;
import com.selnevio.recordereditor.R;

/** Plays the video of extra "url" under extra "title", with a loading dialog until it is prepared. */
public class PlayVideoActivity extends Activity {
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        ((TextView) findViewById(R.id.play_video_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.play_video_back).setOnClickListener(new PlayVideoActivity$1(this));
        VideoView videoView = findViewById(R.id.play_video_view);
        // Shown before the URI is set, so it stays up for the whole prepare time.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.play_video_loading));
        videoView.setOnPreparedListener(new PlayVideoActivity$2(this));
        videoView.setOnCompletionListener(new PlayVideoActivity$3(this));
        videoView.setOnErrorListener(new PlayVideoActivity$4(this));
        // The url extra passes through ServerSetting.resolve before Uri.parse; if the extra is
        // missing, null is what gets resolved.
        videoView.setVideoURI(Uri.parse(ServerSetting.resolve(getIntent().getStringExtra("url"))));
        // VideoView accepts start before it is prepared and begins playback once preparation
        // finishes.
        videoView.start();
    }
}
