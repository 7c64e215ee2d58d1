package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnoren.library.network.ServerSetting;
import com.selnevio.listener.RecordListener;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.RecorderModelImpl;
import com.selnevio.recordereditor.activity.presenter.NoteDetailPresenter;
import com.selnevio.recordereditor.activity.view.INoteDetailWebView;
import com.selnevio.recordereditor.broadcast.RecorderVideoReceiver;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.utils.ImageUtils;
import com.selnevio.utils.KeyboardHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The rich-text note editor: a web page (assets/editor/note_editor.html) holds the title and the body.
 * Commands go to the page as {@code javascript:} URLs (queued until the page has loaded); the page answers
 * through {@link NewNoteJsInterface}. A new note starts empty; the note list opens a saved one with the
 * extras {@code noteInfo}, {@code noteType}, {@code title} and {@code insertContent}. Saving returns
 * RESULT_OK.
 */
public class NewNoteActivity extends Activity implements INoteDetailWebView, View.OnClickListener {
    static final String PAGE = "file:///android_asset/editor/note_editor.html";
    /** Video capture; its result is broadcast as RecorderVideoReceiver.ACTION_VIDEO_RECORDED. */
    public static final int REQUEST_VIDEO = 5111;
    /** The resource pickers, which return the chosen resources as JSON under "1101". */
    public static final int REQUEST_RESOURCE = 5222;
    static final int REQUEST_PERMISSIONS = 5333;

    NoteDetailPresenter presenter;
    View toolbarLayout;
    boolean keyboardVisible;
    /** The editor's body: the page. */
    View contentView;
    WebView webView;
    View fontPanel;
    View sourcePanel;
    View progress;
    TextView typeLabel;
    Button audioButton;
    String noteType = "1";
    /** The format at the selection, shown by the font panel, and the selection {index, length}. */
    JSONObject format = new JSONObject();
    JSONObject range;
    /** The format came with the page's current message. */
    boolean formatFresh;
    boolean pageLoaded;
    final List<String> pendingScripts = new ArrayList<>();
    boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note);
        toolbarLayout = findViewById(R.id.editor_toolbar);
        fontPanel = findViewById(R.id.font_pan);
        sourcePanel = findViewById(R.id.source_pan);
        progress = findViewById(R.id.editor_progress);
        typeLabel = findViewById(R.id.editor_type);
        audioButton = findViewById(R.id.editor_audio);
        for (int id : new int[]{R.id.editor_back, R.id.editor_save, R.id.editor_share, R.id.editor_font,
                R.id.editor_insert, R.id.editor_image, R.id.editor_camera, R.id.editor_video, R.id.editor_audio,
                R.id.editor_cloud, R.id.editor_subject, R.id.editor_note_resource}) {
            findViewById(id).setOnClickListener(this);
        }
        webView = findViewById(R.id.editor_web);
        contentView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NewNoteJsInterface(this), NewNoteJsInterface.NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The commands sent while the page loaded run now, in order, as one script.
                pageLoaded = true;
                if (!pendingScripts.isEmpty()) {
                    StringBuilder script = new StringBuilder("javascript:");
                    for (String pending : pendingScripts) {
                        script.append(pending.substring("javascript:".length())).append(';');
                    }
                    pendingScripts.clear();
                    view.loadUrl(script.toString());
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Files the note shows come from the hosts the code names: through the server setting.
                String url = request.getUrl().toString();
                String resolved = ServerSetting.resolve(url);
                if (resolved.equals(url)) {
                    return null;
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(resolved).openConnection();
                    return new WebResourceResponse(connection.getContentType(), null, connection.getInputStream());
                } catch (IOException e) {
                    return null;
                }
            }
        });
        webView.loadUrl(PAGE);
        KeyboardHelper.attach(this, new NewNoteActivity$1(this));

        presenter = new NoteDetailPresenter(this, new RecorderModelImpl());
        presenter.handleNoteIntent(this, getIntent());
        findViewById(R.id.editor_share).setVisibility(getIntent().hasExtra("noteInfo") ? View.VISIBLE : View.GONE);
        // Recorded videos come back as a broadcast while the editor is open.
        presenter.registerVideoReceiver(this);
        // The note keeps where it was written: the location, once allowed.
        if (granted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            presenter.findLocation(this);
        }
    }

    /** True when all are granted; else asks for the missing ones. */
    boolean granted(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
        return missing.isEmpty();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                presenter.findLocation(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_back) {
            finish();
        } else if (id == R.id.editor_save) {
            // The page answers with its content as "saveNote".
            presenter.requestEditorContent();
        } else if (id == R.id.editor_share) {
            NoteInfo note = getIntent().getParcelableExtra("noteInfo");
            presenter.shareNote(this, note.getNoteId(), note.getTitle(), note.getAbstractText(),
                    note.getUserId(), note.getUsername(), null, "https://notes.example/share/note/" + note.getNoteId()
                    + "/note_detail?appId=1000&s_noteId=" + note.getNoteId() + "&sharebacktype=3", "", noteType);
        } else if (id == R.id.editor_font) {
            presenter.toggleFontSettings(v);
        } else if (id == R.id.editor_insert) {
            presenter.toggleSourcePanel(v);
        } else if (id == R.id.editor_image) {
            // The compressed copies go to the external storage.
            if (granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                presenter.pickGalleryImages(this);
            }
        } else if (id == R.id.editor_camera) {
            if (granted(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                presenter.pickCameraImage(this);
            }
        } else if (id == R.id.editor_video) {
            if (granted(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
            }
        } else if (id == R.id.editor_audio) {
            if (recording) {
                presenter.stopVoiceRecording(this);
                audioButton.setText(R.string.editor_audio);
            } else if (granted(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                presenter.startVoiceRecording(this, new RecordListener() {
                    @Override
                    public void onProgress(long value, String text) {
                        audioButton.setText(text);
                    }

                    @Override
                    public void onAudioData(byte[] buffer, int progress, int total) {
                    }

                    @Override
                    public void onComplete(String filePath, String extra) {
                        presenter.uploadFile(filePath, "2");
                    }

                    @Override
                    public void onException(boolean exception) {
                    }
                });
            } else {
                return;
            }
            recording = !recording;
        } else if (id == R.id.editor_cloud || id == R.id.editor_subject || id == R.id.editor_note_resource) {
            startActivityForResult(new Intent(this, id == R.id.editor_cloud ? NetResourceActivity.class
                    : id == R.id.editor_subject ? SubjectResourceActivity.class : NoteResourceActivity.class), REQUEST_RESOURCE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 3111 || requestCode == 4222) {
            presenter.handlePickerResult(this, data, requestCode);
        } else if (requestCode == REQUEST_VIDEO && data != null && data.getData() != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(RecorderVideoReceiver.ACTION_VIDEO_RECORDED)
                    .putExtra(RecorderVideoReceiver.EXTRA_PATH, ImageUtils.getPathFromUri(this, data.getData())));
        } else if (requestCode == REQUEST_RESOURCE) {
            presenter.insertPickedResources(this, data);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.unregisterVideoReceiver();
        super.onDestroy();
    }

    /** Shows the format the page reports for the selection. */
    void showFormat() {
        findViewById(R.id.editor_bold).setSelected(format.getBooleanValue("bold"));
        findViewById(R.id.editor_italic).setSelected(format.getBooleanValue("italic"));
        findViewById(R.id.editor_underline).setSelected(format.getBooleanValue("underline"));
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /** An uploaded file ({title, url, objectId, filesize, fileName, suffix, fileType}) goes into the page. */
    @Override
    public void insertAttachment(JSONObject attachment) {
        JSONArray args = new JSONArray();
        args.add(attachment);
        presenter.postEditorCommand("insertObject", args);
    }

    /** After a selection change: a format kept from the old selection is dropped unless the new one came with one. */
    @Override
    public void onSelectionChanged(JSONObject oldRange, JSONObject range) {
        if (!formatFresh && !oldRange.equals(range)) {
            format = new JSONObject();
        }
        showFormat();
    }

    @Override
    public void injectScript(String script) {
        loadScriptUrl("javascript:" + script);
    }

    @Override
    public void finishWithResult(boolean ok, Intent data) {
        setResult(ok ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /** The format at the selection, or the one just applied. */
    @Override
    public void setFormat(JSONObject format) {
        this.format = format;
        formatFresh = true;
        showFormat();
    }

    /** Shows the note type's label; the type is the one the note is saved with. */
    @Override
    public void showNoteType(String label, String type) {
        typeLabel.setText(label);
        noteType = type;
    }

    @Override
    public void setSelectionRange(JSONObject range) {
        this.range = range;
    }

    @Override
    public void loadScriptUrl(String script) {
        if (pageLoaded) {
            webView.loadUrl(script);
        } else {
            pendingScripts.add(script);
        }
    }

    /** The note type to save. */
    @Override
    public String getNoteType() {
        return noteType;
    }

    /** A fetched note opens as the note list opens one. */
    @Override
    public void showNoteInfo(NoteInfo noteInfo) {
        presenter.handleNoteIntent(this, new Intent().putExtra("noteInfo", (Parcelable) noteInfo).putExtra("noteType", noteInfo.getNoteType()));
    }

    // The three below follow a player's item list; the editor has none.
    @Override
    public void refreshItem(int position) {
    }

    @Override
    public void scrollToItem(int position) {
    }

    @Override
    public void refreshItems() {
    }

    /** The end of an upload or fetch. */
    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /** The result of a delete. */
    @Override
    public void showDeleteResult(boolean success, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** A failed share. */
    @Override
    public void showResult(boolean success, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The start of an upload or fetch. */
    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /** SHOW_SOFT_KEYBOARD closes both panels; the toggles open one panel and close the other. */
    @Override
    public void drawToolView(View view, DrawType type) {
        boolean font = type == DrawType.TOGGLE_FONT_SETTING && fontPanel.getVisibility() != View.VISIBLE;
        boolean source = type == DrawType.TOGGLE_SOURCE_PAN && sourcePanel.getVisibility() != View.VISIBLE;
        fontPanel.setVisibility(font ? View.VISIBLE : View.GONE);
        sourcePanel.setVisibility(source ? View.VISIBLE : View.GONE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
