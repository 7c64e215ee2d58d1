/*
 * Runs the voice-note editing screen. onCreate builds the row list over the model's own item list,
 * binds RecorderService and registers a local receiver, so the record button follows the
 * recorder's start and pause broadcasts whoever sends them. The presenter loads the note and
 * reports back through the ShareResultListener callbacks, which drive the loading view, the record
 * time and list refreshes. updateDuration keeps recordMillis and recordPosition current; new rows
 * and save both read them. The static RecorderService fields classId, personId and inBackground
 * are state shared with the service: onCreate clears inBackground, and onBackPressed sets it while
 * a recording is open.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.ShareLauncher;
import com.selnevio.recordereditor.activity.model.VoiceNotePresenter;
import com.selnevio.recordereditor.activity.presenter.RecordPresenter;
import com.selnevio.recordereditor.activity.presenter.ShareController;
import com.selnevio.recordereditor.activity.view.IPlaybackView;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.callback.ItemDragCallback;
import com.selnevio.recordereditor.callback.ItemEditListener;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.CallbackUtils;
import com.selnevio.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The voice-note editor: records a note while its rows (title, time marks, texts, key points, attachments) are
 * edited. Without extras it starts a new note; extra noteId opens that note (needRestore: the unsaved rows of a
 * recording left in the background), classId/personId name the class it belongs to. Save hands the recording to
 * the recorder service's merge (which uploads it) and returns RESULT_OK; leaving while recording keeps the
 * recording going in the background (the service's float view) until the editor is opened again.
 */
public class RecorderEditorActivity extends Activity
        implements IPlaybackView, ShareLauncher.ShareResultListener<NoteInfo>, ItemEditListener {
    /** The recorder service's foreground notification. */
    public static final int NOTIFICATION_ID = 1001;
    /** The notification a drawing-note or plain recording posts while paused. */
    public static final int RECORD_NOTIFICATION_ID = 1002;

    /**
     * Holds the last key-point confirmation dialog; each call to showKeyPointPopup replaces it
     * with a new one.
     */
    Dialog keyPointPopup;
    /** The record time shown, where new rows are marked. */
    String recordPosition = TimeUtils.formatDuration(0);
    /**
     * This is the model's own list, handed to the adapter as is, so rows the model inserts or
     * reorders show after a notify without any copying; save works on a copy of it.
     */
    List<VoiceNoteItem> noteItems;
    /**
     * Recorded duration in milliseconds, as given by the last updateDuration; it stays 0 until the
     * first update arrives.
     */
    private long recordMillis;
    /**
     * Comes from the "classId" extra and is null when that extra is absent; when set, it is also
     * written into the note on save and passed to the comment screen.
     */
    private String classId;
    private VoiceNotePresenter model;
    private ShareController presenter;
    private VoiceNoteItemAdapter adapter;
    /**
     * Wraps the adapter and is attached to the list through an ItemTouchHelper in onCreate;
     * toggleSort changes only the adapter's status, not this callback.
     */
    ItemDragCallback dragCallback;
    private RecyclerView itemList;
    private TextView timeView;
    private TextView toggleButton;
    private TextView sortButton;
    private View loadingView;
    /**
     * Null until onServiceConnected, and null again after a disconnect or release; every use in
     * this class checks for null, because a tap can arrive before binding completes.
     */
    private RecorderService recorder;

    /**
     * Keeps recorder in step with the binding; the binder is cast to
     * RecorderService.RecorderBinder, so the service must return that type.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorder = ((RecorderService.RecorderBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorder = null;
        }
    };

    /** The recorder's start and pause, whoever caused them (this screen, a call, a message). */
    private final BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either start action means playing; the pause and paused actions that the filter also
            // lets through set the record label instead.
            setPlaying(RecordBroadCastReceiver.ACTION_RECORD_START.equals(intent.getAction())
                    || RecordBroadCastReceiver.ACTION_RECORD_STARTED.equals(intent.getAction()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_editor);
        Intent intent = getIntent();
        classId = intent.getStringExtra("classId");
        // Only a non-null classId overwrites the service's static class and person, so opening
        // without one keeps whatever the service already holds.
        if (classId != null) {
            RecorderService.classId = classId;
            RecorderService.personId = intent.getStringExtra("personId");
        }
        // Back in the editor: the recording is no longer in the background.
        RecorderService.inBackground = false;
        // Sent with sendBroadcast rather than the local manager, so the service's float view hides
        // now that the editor is showing.
        sendBroadcast(new Intent(RecorderService.hideFloatViewAction));

        timeView = findViewById(R.id.recorder_time);
        toggleButton = findViewById(R.id.recorder_toggle);
        sortButton = findViewById(R.id.recorder_sort);
        loadingView = findViewById(R.id.recorder_loading);
        // The model is created before the presenter and the list, because noteItems is taken from
        // it and the adapter must share that same list.
        model = new VoiceNotePresenter();
        presenter = new RecordPresenter(this, model);
        noteItems = model.getNoteItems();
        itemList = findViewById(R.id.recorder_items);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts in EDITING status; toggleSort flips it to and from the drag status.
        adapter = new VoiceNoteItemAdapter(this, noteItems, VoiceNoteItemAdapter.Status.EDITING, this);
        itemList.setAdapter(adapter);
        dragCallback = new ItemDragCallback(adapter);
        new ItemTouchHelper(dragCallback).attachToRecyclerView(itemList);

        findViewById(R.id.recorder_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.recorder_save).setOnClickListener(v -> save());
        toggleButton.setOnClickListener(v -> toggleRecording());
        findViewById(R.id.recorder_keypoint).setOnClickListener(v -> showKeyPointPopup());
        sortButton.setOnClickListener(v -> toggleSort());
        // The comment screen: its "1103" rows come back to onActivityResult.
        findViewById(R.id.recorder_comment).setOnClickListener(v -> startActivityForResult(new Intent(this, CommentActivityBa.class)
                .putExtra("currentTime", recordPosition).putExtra("noteId", presenter.getNoteId()).putExtra("classId", classId), 1103));
        // Registered on the local broadcast manager only, for the start, started, pause and paused
        // actions.
        IntentFilter filter = new IntentFilter(RecordBroadCastReceiver.ACTION_RECORD_START);
        filter.addAction(RecordBroadCastReceiver.ACTION_RECORD_STARTED);
        filter.addAction(RecordBroadCastReceiver.ACTION_RECORD_PAUSE);
        filter.addAction(RecordBroadCastReceiver.ACTION_RECORD_PAUSED);
        LocalBroadcastManager.getInstance(this).registerReceiver(recordReceiver, filter);

        // The stored user id and name are read from the shared preferences, and each falls back to
        // an empty string when nothing is stored.
        SharedPreferences user = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        // The noteId extra is null when absent, and needRestore defaults to false; the presenter's
        // answers come back through this activity's listener methods.
        presenter.shareWithFlags(new WeakReference<Activity>(this), intent.getStringExtra("noteId"), false,
                intent.getBooleanExtra("needRestore", false), false,
                user.getString("login_user_id", ""), user.getString("login_user_personal_name", ""));
        // Binding is asynchronous, so recorder stays null until onServiceConnected;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, RecorderService.class), connection, BIND_AUTO_CREATE);
    }

    /**
     * Pauses when the recorder is started or ready, and resumes for the current note id otherwise;
     * it does nothing before the service is bound. The button label changes only when the
     * recorder's broadcast arrives, not here.
     */
    void toggleRecording() {
        if (recorder == null) {
            return;
        }
        RecorderService.Status status = recorder.getStatus();
        if (status == RecorderService.Status.STATUS_START || status == RecorderService.Status.STATUS_READY) {
            recorder.pauseRecording();
        } else {
            recorder.resumeRecording(presenter.getNoteId());
        }
    }

    void showKeyPointPopup() {
        final CallbackUtils.Callback2 confirm = new RecorderEditorActivity$12(this);
        // The message is built from recordPosition at the moment the dialog opens; only the
        // positive button runs the confirm callback, and cancel just closes the dialog.
        keyPointPopup = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.voice_keypoint_confirm, recordPosition))
                .setPositiveButton(R.string.voice_confirm, (dialog, which) -> confirm.onAction())
                .setNegativeButton(R.string.voice_cancel, null)
                .show();
    }

    /** Adds a row at the record time startTime (a DIVIDER type puts a time mark before it). */
    void addNoteItem(VoiceNoteItem.Type type, VoiceNoteItem item, String startTime, boolean inNewLine, int index) {
        // The model does the insertion into the shared list and receives this activity as its
        // listener.
        model.insertItem(type, item, startTime, inNewLine, index, this);
    }

    /** Sort mode: rows are dragged into another order instead of edited. */
    void toggleSort() {
        // dragging is true when the adapter is not yet in drag mode, so one call enters sort mode
        // and the next leaves it; the label and a full refresh follow the new status.
        boolean dragging = adapter.getStatus() != VoiceNoteItemAdapter.Status.DRAGING_EDITING;
        adapter.setStatus(dragging ? VoiceNoteItemAdapter.Status.DRAGING_EDITING : VoiceNoteItemAdapter.Status.EDITING);
        sortButton.setText(dragging ? R.string.voice_sort_done : R.string.voice_sort);
        adapter.notifyDataSetChanged();
    }

    /** Writes the rows and the record time into the note, then lets the recorder merge and upload the audio. */
    void save() {
        NoteRepository repository = new NoteRepository(this);
        // When no stored note matches the id, nothing is written, but the recorder is still
        // finished and the screen still closes with RESULT_OK.
        NoteInfo note = repository.getNote(presenter.getNoteId());
        if (note != null) {
            // The copy lets the title row be taken off without removing it from the list the
            // adapter shows.
            List<VoiceNoteItem> items = new ArrayList<>(noteItems);
            // Only a TITLE row at the front counts as the title. It is left out of noteObjects
            // either way, and an empty title keeps the note's old one.
            if (!items.isEmpty() && items.get(0).getFileType() == VoiceNoteItem.Type.TITLE) {
                VoiceNoteItem title = items.remove(0);
                if (!TextUtils.isEmpty(title.getFileContent())) {
                    note.setTitle(title.getFileContent());
                }
            }
            // The existing content JSON is kept and only recordTime and noteObjects are replaced,
            // so any other keys survive; an empty content starts a new object.
            JSONObject content = TextUtils.isEmpty(note.getContent()) ? new JSONObject() : JSONObject.parseObject(note.getContent());
            // Stored as whole seconds by integer division, so 65400 ms is stored as 65.
            content.put("recordTime", recordMillis / 1000);
            content.put("noteObjects", JSON.toJSON(items));
            note.setContent(content.toJSONString());
            // Local time at second precision; createTime is filled only when it is empty, while
            // updateTime is set on every save.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            if (TextUtils.isEmpty(note.getCreateTime())) {
                note.setCreateTime(now);
            }
            note.setUpdateTime(now);
            if (classId != null) {
                note.setClassid(classId);
            }
            repository.updateNote(note);
        }
        if (recorder != null) {
            // The recorder is finished whether or not the note was found.
            recorder.finishRecording();
        }
        onFinish(true);
    }

    /** Leaving while a recording is open keeps it going in the background, with the service's float view. */
    @Override
    public void onBackPressed() {
        // A null recorder gives a null status, which matches none of the three states, so leaving
        // before binding simply closes the screen.
        RecorderService.Status status = recorder == null ? null : recorder.getStatus();
        if (status == RecorderService.Status.STATUS_START || status == RecorderService.Status.STATUS_READY
                || status == RecorderService.Status.STATUS_PAUSE) {
            // A started, ready or paused recording keeps going: the rows are persisted, the flag
            // is set and the float view is shown; a recorder in any other state lets the screen
            // close without any of this.
            model.persistItems();
            RecorderService.inBackground = true;
            sendBroadcast(new Intent(RecorderService.showFloatViewAction));
        }
        super.onBackPressed();
    }

    /** Rows chosen in the comment screens ("1103"), added at the record time. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, a missing intent or a missing "1103" extra adds nothing; the
        // request code itself is not checked.
        String json = resultCode == RESULT_OK && data != null ? data.getStringExtra("1103") : null;
        if (json != null) {
            for (VoiceNoteItem item : JSON.parseArray(json, VoiceNoteItem.class)) {
                // Every item gets the same recordPosition and a DIVIDER type; the index is read
                // from noteItems.size() anew for each item.
                addNoteItem(VoiceNoteItem.Type.DIVIDER, item, recordPosition, true, noteItems.size());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate; release then unbinds the service and drops
        // recorder.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recordReceiver);
        release();
        super.onDestroy();
    }

    // IPlaybackView

    @Override
    public void showPanel() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePanel() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        toggleButton.setText(isPlaying ? R.string.voice_pause : R.string.voice_record);
    }

    @Override
    public void updateDuration(long duration, String playedStart) {
        // The raw milliseconds feed save, while the formatted text feeds new rows, the key-point
        // message and the comment screen.
        recordMillis = duration;
        recordPosition = playedStart;
        timeView.setText(playedStart);
    }

    @Override
    public void setPlayStatus(int status) {
        // Only STATUS_START counts as playing; the int is compared with that constant's ordinal,
        // so callers must pass ordinals of RecorderService.Status.
        setPlaying(status == RecorderService.Status.STATUS_START.ordinal());
    }

    @Override
    public void release() {
        // Afterwards recorder is null, so any later tap finds no service.
        unbindService(connection);
        recorder = null;
    }

    // ShareLauncher.ShareResultListener: what the model reports

    @Override
    public void onRetry() {
        // Redraws every row, because the model may have changed any of them, and then hides the
        // loading view.
        adapter.notifyDataSetChanged();
        hidePanel();
    }

    @Override
    public void onFinish(boolean success) {
        // success decides between RESULT_OK and RESULT_CANCELED before the screen closes.
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onToggle(boolean show) {
        // The record button is disabled while show is false.
        toggleButton.setEnabled(show);
    }

    @Override
    public void onProgress() {
        showPanel();
    }

    @Override
    public void onResult(long duration, String playedStart) {
        updateDuration(duration, playedStart);
    }

    @Override
    public void onMessage(String message, boolean success) {
        hidePanel();
        // An empty or null message only hides the panel, with no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCode(int position) {
        // A full refresh comes first, so the scroll target row exists before scrollToPosition
        // runs.
        adapter.notifyDataSetChanged();
        itemList.scrollToPosition(position);
    }

    @Override
    public void onCancel() {
        hidePanel();
    }

    @Override
    public void onShow() {
        showPanel();
    }

    @Override
    public void onDismiss() {
        hidePanel();
    }

    @Override
    public void onLoaded(NoteInfo note) {
        hidePanel();
    }

    @Override
    public void onSuccess(NoteInfo result) {
        hidePanel();
    }

    @Override
    public void onError(String message) {
        // Errors take the same path as messages: the panel is hidden, and a toast appears only
        // when there is text.
        onMessage(message, false);
    }
}
