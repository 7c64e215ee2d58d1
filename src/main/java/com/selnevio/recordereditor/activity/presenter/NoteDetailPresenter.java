/*
 * Presents a note detail screen by placing a model between the view and the editor page in a web
 * view. Most methods ask the model for work and give it a callback, which turns results into view
 * calls such as progress show and hide, note display, delete results and attachment insertion.
 * Commands to the page go through postEditorCommand, then triggerJs, then evaluateJs, and are sent
 * as a javascript: URL only while the view has a web view. Messages from the page come back
 * through handleWebMessage, which dispatches on the label and, for client commands, loads a
 * handler class by reflection. Web-side calls cast the view to INoteDetailWebView.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.handler.OpenFileHandler;
import com.selnevio.recordereditor.activity.handler.SelectionChangeHandler;
import com.selnevio.recordereditor.activity.model.Callbacks;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.activity.view.INoteDetailWebView;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class NoteDetailPresenter implements VoiceNoteListController {

    /**
     * This field is protected so that the player subclass can cast it to its edit view interface.
     */
    protected INoteDetailView view;
    protected NoteManagerView model;

    public NoteDetailPresenter(INoteDetailView view, NoteManagerView model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void fetchNoteInfo(Context context, String noteId, Boolean local, String noteType) {
        view.showProgress();
        // Both the success and error paths end with hideProgress, so the view is handled the same
        // way however the fetch ends.
        model.fetchNoteInfo(context, noteId, local, noteType, new Callbacks.ResultCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo item) {
                view.showNoteInfo(item);
                view.hideProgress();
            }

            @Override
            public void onError(String message) {
                view.showError(message);
                view.hideProgress();
            }
        });
    }

    /**
     * This follows the same progress pattern as fetchNoteInfo, but the query is by class and user
     * instead of by note id.
     */
    @Override
    public void queryNoteInfo(Context context, String classId, String userId) {
        view.showProgress();
        model.queryNoteInfo(context, classId, userId, new Callbacks.ResultCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo item) {
                view.showNoteInfo(item);
                view.hideProgress();
            }

            @Override
            public void onError(String message) {
                view.showError(message);
                view.hideProgress();
            }
        });
    }

    @Override
    public void deleteNote(Context context, String noteId) {
        // Success and failure both go to showDeleteResult, and the boolean tells them apart. On
        // failure the error message takes the place of the content.
        model.deleteNote(context, noteId, new Callbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String content) {
                handleSuccess(content);
            }

            public void handleSuccess(String content) {
                view.showDeleteResult(true, content);
            }

            @Override
            public void onError(String message) {
                view.showDeleteResult(false, message);
            }
        });
    }

    /**
     * A successful share leaves the view untouched because handleSuccess is empty. Only a failure
     * is shown, through showResult with false.
     */
    @Override
    public void shareNote(Activity activity, String noteId, String title, String content,
                           String authorId, String author, SHARE_MEDIA platform, String shareUrl,
                           String source, String type) {
        model.shareNote(activity, noteId, title, content, authorId, author, platform, shareUrl,
                source, type, new Callbacks.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String shareUrl) {
                        handleSuccess(shareUrl);
                    }

                    public void handleSuccess(String shareUrl) {
                    }

                    @Override
                    public void onError(String message) {
                        view.showResult(false, message);
                    }
                });
    }

    @Override
    public List<VoiceNoteItem> getVoiceNotes() {
        return model.getVoiceNotes();
    }

    @Override
    public List<Map<String, Object>> getVoiceNoteMaps() {
        return model.getNoteMaps();
    }

    /**
     * Only the upper bound is checked, so the position must not be negative. For example, with
     * three notes, position 2 returns the last note, while position 3 or a null list returns null.
     */
    @Override
    public VoiceNoteItem getVoiceNoteAt(int position) {
        List<VoiceNoteItem> notes = model.getVoiceNotes();
        if (notes != null && notes.size() > position) {
            return notes.get(position);
        }

        return null;
    }

    /**
     * Playing-item changes come back as item refreshes, list refreshes and scroll requests.
     */
    @Override
    public void markPlayingItem(long playbackPosition) {
        // The progress updates from this listener are ignored.
        model.markPlayingItem(playbackPosition, new NoteManagerView.NoteEventListener() {
            @Override
            public void onItemChanged(int position) {
                view.refreshItem(position);
            }

            @Override
            public void onProgressPercent(long percent) {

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

    @Override
    public int getPlayingIndex() {
        return model.getPlayingIndex();
    }

    /**
     * The parameter named view hides the field, so the presenter's view is reached through
     * this.view. The clicked View is passed on as the anchor for the tool view.
     */
    @Override
    public void toggleSourcePanel(View view) {
        this.view.drawToolView(view, INoteDetailView.DrawType.TOGGLE_SOURCE_PAN);
    }

    @Override
    public void pickGalleryImages(Activity activity) {
        // The success content must be JSON object text, because it is parsed with parseObject
        // before insertAttachment.
        model.pickGalleryImages(activity, new Callbacks.ProgressCallback<String>() {
            @Override
            public void onStart() {
                view.showProgress();
            }

            @Override
            public void onSuccess(String content) {
                handleSuccess(content);
            }

            public void handleSuccess(String content) {
                ((INoteDetailWebView) view).insertAttachment(JSONObject.parseObject(content));
                view.hideProgress();
            }

            @Override
            public void onError(String message) {
                view.hideProgress();
            }
        });
    }

    @Override
    public void toggleFontSettings(View view) {
        this.view.drawToolView(view, INoteDetailView.DrawType.TOGGLE_FONT_SETTING);
    }

    /**
     * The command is wrapped as {"cmd": cmd, "args": args}. For example, setTitle with ["Hi"] is
     * sent as {"cmd":"setTitle","args":["Hi"]}. Callers such as getFormat and getContent pass null
     * args.
     */
    @Override
    public void postEditorCommand(String cmd, JSONArray args) {
        JSONObject obj = new JSONObject();
        obj.put("cmd", cmd);
        obj.put("args", args);

        triggerJs("postQuillCmd", obj.toJSONString());
    }

    /**
     * The method name is placed inside single quotes, but args is inserted as raw text, so it must
     * already be valid JSON. For example, the result is jsBridge.trigger('postQuillCmd',
     * {"cmd":"getContent"}).
     */
    private void triggerJs(String method, String args) {
        evaluateJs(String.format("jsBridge.trigger('%s', %s)", method, args));
    }

    /**
     * The script is given the javascript: prefix so that loadScriptUrl runs it in the page. When
     * the view has no web view, the command is dropped without notice.
     */
    private void evaluateJs(String jsString) {
        if (((INoteDetailWebView) view).getWebView() != null) {
            ((INoteDetailWebView) view).loadScriptUrl("javascript:" + jsString);
        }
    }

    /**
     * Nothing happens without a web view or with an empty label. A label matching none of the
     * three known values is ignored. Only WEB_CLIENT_TO_APP is routed by the cmd field. The other
     * two labels go to fixed handler classes.
     */
    @Override
    public void handleWebMessage(Context context, String label, String text) {
        if (((INoteDetailWebView) view).getWebView() != null) {
            if (!TextUtils.isEmpty(label)) {
                if ("WEB_CLIENT_TO_APP".equals(label)) {
                    if (!TextUtils.isEmpty(text)) {
                        JSONObject msg = JSONObject.parseObject(text);
                        if (msg.containsKey("cmd") && !TextUtils.isEmpty(msg.getString("cmd"))) {
                            // Dispatch to the handler class named after the command
                            try {
                                String methodName = msg.getString("cmd");
                                // Only the first character is upper-cased. For example, cmd
                                // "openFile" becomes class name
                                // "...activity.handler.OpenFileHandler".
                                String cmdName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
                                String className = "com.selnevio.recordereditor.activity.handler."
                                        + cmdName + "Handler";
                                // The handler class must be in exactly this package, have a public
                                // no-arg constructor, and declare a public handle(Context,
                                // JSONObject, INoteDetailView, NoteManagerView).
                                Class<?> clazz = Class.forName(className);
                                // A new handler instance is created for each message, so handlers
                                // keep no state between messages.
                                Object obj = clazz.newInstance();
                                Method handleMethod = clazz.getMethod("handle", Context.class, JSONObject.class,
                                        INoteDetailView.class, NoteManagerView.class);
                                // Exceptions thrown inside handle arrive wrapped in
                                // InvocationTargetException. Like lookup failures, they are only
                                // printed and the message is dropped.
                                handleMethod.invoke(obj, context, msg, view, model);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if ("NOTE_SELECTION_CHANGE".equals(label)) {
                    // Unlike the other two labels, the text is not checked for emptiness before it
                    // is parsed. After the handler runs, getFormat is posted to ask the editor for
                    // the format at the new selection.
                    new SelectionChangeHandler().handle(context, JSONObject.parseObject(text), view, model);
                    postEditorCommand("getFormat", null);
                } else if ("NOTE_VIEW_DATA".equals(label)) {
                    // Empty view-data messages are skipped before parsing.
                    if (!TextUtils.isEmpty(text)) {
                        JSONObject msg = JSONObject.parseObject(text);
                        new OpenFileHandler().handle(context, msg, view, model);
                    }
                }
            }
        }
    }

    @Override
    public void registerVideoReceiver(Activity activity) {
        // This callback already receives a parsed JSONObject. Unlike the string-based loaders, it
        // calls hideProgress before insertAttachment.
        model.registerVideoReceiver(activity, new Callbacks.ProgressCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content) {
                view.hideProgress();
                ((INoteDetailWebView) view).insertAttachment(content);
            }

            @Override
            public void onStart() {
                view.showProgress();
            }

            @Override
            public void onError(String message) {
                view.hideProgress();
            }
        });
    }

    @Override
    public void unregisterVideoReceiver() {
        model.unregisterVideoReceiver();
    }

    /**
     * This only posts getContent with no args. The editor's reply, if any, does not come back
     * through this method.
     */
    @Override
    public void requestEditorContent() {
        postEditorCommand("getContent", null);
    }

    @Override
    public void findLocation(Context context) {
        model.findLocation(context);
    }

    /**
     * The picked items arrive as a JSON array of VoiceNoteItem under the extra key "1101". Each
     * item is sent as its own insertObject command, so two picked files produce two commands, each
     * holding a one-element args array.
     */
    @Override
    public void insertPickedResources(Activity activity, Intent data) {
        if (data != null) {
            String itemsJson = data.getExtras().getString("1101");
            List<VoiceNoteItem> notes = JSON.parseArray(itemsJson, VoiceNoteItem.class);
            if (notes != null) {
                for (int i = 0; i < notes.size(); i++) {
                    VoiceNoteItem note = notes.get(i);
                    JSONArray args = new JSONArray();
                    JSONObject vfile = new JSONObject();
                    vfile.put("title", note.getFileName());
                    vfile.put("url", note.getFileUrl());
                    vfile.put("objectId", note.getResId());
                    vfile.put("filesize", note.getFileSize());
                    vfile.put("fileName", note.getFileName());
                    vfile.put("suffix", note.getSuffix());
                    // The item's file type is converted by PreviewItem.translateTypes before it is
                    // sent to the editor. The title and fileName fields both carry the file name.
                    vfile.put("fileType", PreviewItem.translateTypes(note.getFileType()));
                    args.add(vfile);
                    postEditorCommand("insertObject", args);
                }
            }
        }
    }

    @Override
    public void handlePickerResult(Activity activity, Intent data, int requestCode) {
        model.handlePickerResult(activity, data, requestCode);
    }

    /**
     * Like the gallery picker, the success content is parsed as a JSON object before it is
     * inserted, and progress is hidden on both success and error.
     */
    @Override
    public void uploadFile(String path, String fileType) {
        model.uploadFile(path, fileType, new Callbacks.ProgressCallback<String>() {

            @Override
            public void onStart() {
                view.showProgress();
            }

            @Override
            public void onSuccess(String content) {
                handleSuccess(content);
            }

            public void handleSuccess(String content) {
                ((INoteDetailWebView) view).insertAttachment(JSONObject.parseObject(content));
                view.hideProgress();
            }

            @Override
            public void onError(String message) {
                view.hideProgress();
            }
        });
    }

    /**
     * This uses the same flow as pickGalleryImages: progress on start, then insertAttachment on
     * the parsed JSON, then hideProgress. An error only hides progress.
     */
    @Override
    public void pickCameraImage(Activity activity) {
        model.pickCameraImage(activity, new Callbacks.ProgressCallback<String>() {
            @Override
            public void onSuccess(String content) {
                handleSuccess(content);
            }

            public void handleSuccess(String content) {
                ((INoteDetailWebView) view).insertAttachment(JSONObject.parseObject(content));
                view.hideProgress();
            }

            @Override
            public void onStart() {
                view.showProgress();
            }

            @Override
            public void onError(String message) {
                view.hideProgress();
            }
        });
    }

    @Override
    public void stopVoiceRecording(Activity activity) {
        model.stopVoiceRecording(activity);
    }

    /**
     * The commands are posted in a fixed order: the intent's title, then the note's content and
     * title, then the pasted text. When both a title extra and a note are present, the note's
     * setTitle is posted later than the intent's title.
     */
    @Override
    public void handleNoteIntent(Context context, Intent data) {
        if (data != null) {
            NoteInfo item = data.getParcelableExtra("noteInfo");
            String folderType = data.getStringExtra("noteType");
            String content = data.getStringExtra("insertContent");
            String title = data.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                JSONArray args = new JSONArray();
                args.add(title);
                postEditorCommand("setTitle", args);
            }

            if (!TextUtils.isEmpty(folderType)) {
                String folderTitle;
                // Only "1", "3", "4" and "7" have their own labels, and any other value falls back
                // to the type-1 label. For example, "5" shows the type-1 title but still passes
                // "5" as the type to showNoteType.
                if (folderType.equalsIgnoreCase("1")) {
                    folderTitle = context.getString(R.string.search_type1);
                } else if (folderType.equalsIgnoreCase("3")) {
                    folderTitle = context.getString(R.string.search_type3);
                } else if (folderType.equalsIgnoreCase("4")) {
                    folderTitle = context.getString(R.string.search_type4);
                } else if (folderType.equalsIgnoreCase("7")) {
                    folderTitle = context.getString(R.string.search_type7);
                } else {
                    folderTitle = context.getString(R.string.search_type1);
                }

                ((INoteDetailWebView) view).showNoteType(folderTitle, folderType);
            }

            if (item != null) {
                // The note is stored on the model first, and its content and title are then read
                // back through getCurrentNote.
                model.setCurrentNote(item);
                JSONArray args = new JSONArray();
                args.add(model.getCurrentNote().getContent());
                postEditorCommand("setContent", args);

                JSONArray titleArgs = new JSONArray();
                titleArgs.add(model.getCurrentNote().getTitle());
                postEditorCommand("setTitle", titleArgs);
            }

            // The pasted text goes through insertPaste, after any setContent from a note in the
            // same intent.
            if (!TextUtils.isEmpty(content)) {
                JSONArray args = new JSONArray();
                args.add(content);
                postEditorCommand("insertPaste", args);
            }
        }
    }

    /**
     * The listener is handed to the model without change.
     */
    @Override
    public void startVoiceRecording(Activity activity, RecordListener listener) {
        model.startVoiceRecording(activity,listener);
    }
}
