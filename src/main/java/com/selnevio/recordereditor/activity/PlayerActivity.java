package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.NotePlaybackModel;
import com.selnevio.recordereditor.activity.presenter.NoteDetailPlayerPresenter;
import com.selnevio.recordereditor.activity.view.INoteDetailEditView;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.lang.ref.WeakReference;

/**
 * Plays a saved voice note (extra "noteId", "noteType"): its items in time order, the audio (local, else downloaded
 * first) with play/pause and progress; tapping a row seeks to its time, tapping an attachment opens its viewer
 * (playback resumes on return).
 */
public class PlayerActivity extends Activity implements INoteDetailEditView {
    public static final int REQUEST_VIEW_SOURCE = 3001;

    NoteDetailPlayerPresenter presenter;
    VoiceNoteItemAdapter adapter;
    RecyclerView itemList;
    ProgressBar loadingView;
    ProgressBar progressView;
    TextView stateView;
    TextView timeView;
    TextView durationView;
    Button toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        presenter = new NoteDetailPlayerPresenter(this, new NotePlaybackModel());
        loadingView = findViewById(R.id.player_loading);
        progressView = findViewById(R.id.player_progress);
        stateView = findViewById(R.id.player_state);
        timeView = findViewById(R.id.player_time);
        durationView = findViewById(R.id.player_duration);
        toggleButton = findViewById(R.id.player_toggle);
        itemList = findViewById(R.id.player_items);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoiceNoteItemAdapter(this, presenter.getVoiceNotes(), VoiceNoteItemAdapter.Status.VIEW, true, null);
        itemList.setAdapter(adapter);
        itemList.addOnChildAttachStateChangeListener(new RowClicks());
        findViewById(R.id.player_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getPlayerState() != null) {
                    presenter.getPlayerState().getService().togglePlay();
                }
            }
        });
        presenter.fetchNoteInfo(this, getIntent().getStringExtra("noteId"), false, getIntent().getStringExtra("noteType"));
    }

    /** A tap on an attachment opens it; on any other row playback goes to the row's time. */
    class RowClicks implements RecyclerView.OnChildAttachStateChangeListener {
        @Override
        public void onChildViewAttachedToWindow(final View row) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = itemList.getChildAdapterPosition(row);
                    VoiceNoteItem.Type type = presenter.getVoiceNoteAt(position).getFileType();
                    if (type == VoiceNoteItem.Type.IMAGE || type == VoiceNoteItem.Type.CANVAS
                            || type == VoiceNoteItem.Type.DOCUMENT || type == VoiceNoteItem.Type.OTHER
                            || type == VoiceNoteItem.Type.VIDEO || type == VoiceNoteItem.Type.VOICE) {
                        presenter.openItem(new WeakReference<Activity>(PlayerActivity.this), position);
                    } else if (presenter.getPlayerState() != null) {
                        presenter.playFromItem(position, true);
                    }
                }
            });
        }

        @Override
        public void onChildViewDetachedFromWindow(View row) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from a viewer: playback goes on where it was paused for it.
        if (requestCode == REQUEST_VIEW_SOURCE && presenter.isResumeOnReturn() && presenter.getPlayerState() != null) {
            presenter.setResumeOnReturn(false);
            presenter.getPlayerState().getService().togglePlay();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.unbindPlayer(new WeakReference<Activity>(this));
        presenter.unbindAudioCache(new WeakReference<Activity>(this));
        super.onDestroy();
    }

    /** The note is read: play it, and clear what its recording left behind unless it is still being merged. */
    @Override
    public void showNoteInfo(NoteInfo noteInfo) {
        ((TextView) findViewById(R.id.player_title)).setText(noteInfo.getTitle());
        presenter.playNoteInfo(new WeakReference<Activity>(this), noteInfo, true);
        if (noteInfo.getStatu() != 0) {
            presenter.clearRecordingLeftovers(new WeakReference<Context>(this), noteInfo.getNoteId());
        }
    }

    /** An item changed (its playing mark). */
    @Override
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /** The playing item: keep it in view. */
    @Override
    public void scrollToItem(int position) {
        itemList.scrollToPosition(position);
    }

    /** Called before the note is read. */
    @Override
    public void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /** Called once the note is read. */
    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    /** The items were rebuilt or their playing marks moved. */
    @Override
    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    /** The note itself was deleted (an unfinished recording without audio): nothing is left to play. */
    @Override
    public void showDeleteResult(boolean success, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (success) {
            finish();
        }
    }

    @Override
    public void showResult(boolean success, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** This screen has no tool panels. */
    @Override
    public void drawToolView(View view, DrawType type) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** The audio is loaded (downloaded if it had to be): its duration. */
    @Override
    public void setContent(String duration) {
        stateView.setVisibility(View.GONE);
        durationView.setText(duration);
    }

    /** Called before the player is bound; nothing is edited on this screen. */
    @Override
    public void hideEditor() {
    }

    /** The player started, paused or failed: the button shows what a tap does. */
    @Override
    public void refreshView() {
        MediaPlayerService.PlayerCallback player = presenter.getPlayerState();
        boolean playing = player != null && player.getService().getStatus() == PlayerUtils.Status.PLAYING;
        toggleButton.setText(playing ? R.string.player_pause : R.string.player_play);
    }

    /** A progress tick: the time, the bar, and the item being played. */
    @Override
    public void updateNoteField(long position, String time, int percent) {
        timeView.setText(time);
        progressView.setProgress(percent);
        presenter.markPlayingItem(position);
    }

    /** The clean-up of the note's leftovers: its result. */
    @Override
    public void showCleanupResult(boolean success, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Played to the end. */
    @Override
    public void onBackPressedEdit() {
        progressView.setProgress(progressView.getMax());
        refreshView();
    }

    /** Playback went to a row's time: the bar's percent. */
    @Override
    public void setProgressPercent(long percent) {
        progressView.setProgress((int) percent);
    }

    /** ready: the audio file is there, play it; else it is downloaded first (the model plays it then). */
    @Override
    public void showAudioState(boolean ready, String path, String url) {
        if (ready) {
            presenter.bindPlayer(new WeakReference<Activity>(this), true);
        } else {
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /** Playback was paused for an opened attachment. */
    @Override
    public void onPausedForAttachment() {
        refreshView();
    }
}
