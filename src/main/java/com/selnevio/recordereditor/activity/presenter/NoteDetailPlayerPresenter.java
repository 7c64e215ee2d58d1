/*
 * Adds audio playback to the note detail presenter. Each player request is forwarded to the model
 * cast to PlayerView, and the model's callbacks are turned into calls on the view cast to
 * INoteDetailEditView, so both casts must hold for the objects passed to the constructor. The
 * presenter also hands itself to the model in openNote and bindPlayer. It forwards
 * updateNoteField, setContent, onBackPressedEdit and refreshView straight to the edit view. The
 * resume-on-return and auto-scroll flags, the current path and the audio URL are read and written
 * on the model, not kept here.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;

import com.selnevio.recordereditor.activity.model.Callbacks;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.model.PlayerView;
import com.selnevio.recordereditor.activity.view.INoteDetailEditView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.callback.PlaybackCallback;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.MediaPlayerService;

import java.lang.ref.WeakReference;

public class NoteDetailPlayerPresenter extends NoteDetailPresenter implements VoiceNotePlayerController, PlaybackCallback {
    public NoteDetailPlayerPresenter(INoteDetailView view, NoteManagerView model) {
        super(view, model);
    }

    /**
     * The model reports its cleanup outcome as a string. A result goes to showCleanupResult only
     * when it equals one of the fixed marker strings. Any other result is shown through
     * showDeleteResult with the same success flag.
     */
    @Override
    public void clearRecordingLeftovers(WeakReference<Context> context, String noteId) {
        ((PlayerView) model).clearRecordingLeftovers(context, noteId, new Callbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String content) {
                handleSuccess(content);
            }

            public void handleSuccess(String content) {
                // The model reports the delete-exception-data outcome with these fixed strings.
                // They are shown through showCleanupResult with a fixed message, and any other
                // string goes to showDeleteResult.
                if ("deleteExceptionNoteDataSuccess".equals(content)) {
                    ((INoteDetailEditView) view).showCleanupResult(true, "删除异常数据成功");
                } else {
                    view.showDeleteResult(true, content);
                }
            }

            @Override
            public void onError(String message) {
                // This mirrors the success branch: the error marker becomes a failed cleanup with
                // a fixed message, and any other message becomes a failed delete.
                if ("deleteExceptionNoteDataError".equals(message)) {
                    ((INoteDetailEditView) view).showCleanupResult(false, "删除异常数据失败");
                } else {
                    view.showDeleteResult(false, message);
                }
            }
        });
    }

    /**
     * The model starts playback at the given position and reports back through the listener.
     * Unlike markPlayingItem in the base presenter, this listener passes progress percent on to
     * the view as well as single-item refreshes, list refreshes and scroll requests.
     */
    @Override
    public void playFromItem(int position, boolean autoJumpToLimitNote) {
        ((PlayerView) model).startPlayback(position, autoJumpToLimitNote, new NoteManagerView.NoteEventListener() {
            @Override
            public void onItemChanged(int position) {
                view.refreshItem(position);
            }

            // The percent from onProgressPercent goes to the view as the progress percent.
            @Override
            public void onProgressPercent(long percent) {
                ((INoteDetailEditView) view).setProgressPercent(percent);
            }

            @Override
            public void onItemsChanged() {
                view.refreshItems();
            }

            @Override
            public void onScrollToItem(int position) {
                view.scrollToItem(position);
            }
        });
    }

    /**
     * Both outcomes of resolving the note's audio pass the result flag to showAudioState and then
     * refresh the list. The listener receives (url, path), but showAudioState takes them in the
     * order (path, url).
     */
    @Override
    public void playNoteInfo(WeakReference<Activity> activity, NoteInfo item, boolean strict) {
        ((PlayerView) model).openNote(activity, item, strict, this, new PlayerView.PathListener() {
            @Override
            public void onPathReady(String url, String path) {
                ((INoteDetailEditView) view).showAudioState(true, path, url);
                ((INoteDetailEditView) view).refreshItems();
            }

            @Override
            public void onPathError(String url, String path) {
                ((INoteDetailEditView) view).showAudioState(false, path, url);
                ((INoteDetailEditView) view).refreshItems();
            }
        });
    }

    /**
     * When the model signals onFinished for the opened item, the edit view is told that playback
     * paused for the attachment.
     */
    @Override
    public void openItem(WeakReference<Activity> activity, int position) {
        ((PlayerView) model).openItem(activity, position, new PlayerView.DoneCallback() {
            @Override
            public void onFinished() {
                ((INoteDetailEditView) view).onPausedForAttachment();
            }
        });
    }

    /**
     * This returns the model's MediaPlayerService.PlayerCallback and does not build a new one.
     */
    @Override
    public MediaPlayerService.PlayerCallback getPlayerState() {
        return ((PlayerView) model).getPlayerCallback();
    }

    @Override
    public boolean isResumeOnReturn() {
        return ((PlayerView) model).isResumeOnReturn();
    }

    @Override
    public void setResumeOnReturn(boolean resume) {
        ((PlayerView) model).setResumeOnReturn(resume);
    }

    @Override
    public boolean isAutoScroll() {
        return ((PlayerView) model).isAutoScroll();
    }

    @Override
    public void setAutoScroll(boolean enabled) {
        ((PlayerView) model).setAutoScroll(enabled);
    }

    @Override
    public String getCurrentAudioPath() {
        return ((PlayerView) model).getCurrentPath();
    }

    @Override
    public String getAudioUrl() {
        return ((PlayerView) model).getAudioUrl();
    }

    /**
     * The editor is hidden first, then the player is bound with this presenter as the object the
     * model reports to.
     */
    @Override
    public void bindPlayer(WeakReference<Activity> activity, boolean autoPlay) {
        ((INoteDetailEditView) view).hideEditor();
        ((PlayerView) model).bindPlayer(activity, autoPlay, this);
    }

    @Override
    public void unbindPlayer(WeakReference<Activity> provider) {
        ((PlayerView) model).unbindPlayer(provider);
    }

    @Override
    public void unbindAudioCache(WeakReference<Activity> provider) {
        ((PlayerView) model).unbindAudioCache(provider);
    }

    /**
     * The position, the time text and the percent reach the edit view unchanged.
     */
    @Override
    public void updateNoteField(long position, String time, int percent) {
        ((INoteDetailEditView) view).updateNoteField(position, time, percent);
    }

    @Override
    public void setContent(String duration) {
        ((INoteDetailEditView) view).setContent(duration);
    }

    @Override
    public void onBackPressedEdit() {
        ((INoteDetailEditView) view).onBackPressedEdit();
    }

    @Override
    public void refreshView() {
        ((INoteDetailEditView) view).refreshView();
    }
}
