/*
 * Robolectric tests that launch the image, web and video viewer activities with the extras their
 * starters put, then check what each one shows, loads and does when closed. Before each test a
 * StandInServer starts on a free port, and its URL goes into the "app.server.url" system property
 * before any activity is built. The assertions expect URLs from the extras to come out with their
 * host replaced by that server URL and their path kept. The upload helper puts bytes on that
 * server through NoteRepository and blocks until its callback yields a URL, so the image test can
 * mix a local file with a remote one.
 */
package com.selnevio.recordereditor.activity;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The viewers a note's items open, started with the extras their starters put. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, so server.url() must be read after start and
        // cannot be assumed.
        server = StandInServer.start(0);
        // Set before a test builds any activity, so the code under test resolves its URLs against
        // this server.
        System.setProperty("app.server.url", server.url());
    }

    @After
    public void stopServer() {
        // Clearing the property keeps a stopped server's URL from reaching later code that reads
        // it.
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** Stores the bytes on the stand-in file server; returns their download URL. */
    static String upload(Context context, byte[] bytes) throws Exception {
        // uploadExtensionFile takes a path, so the bytes are written to a temp file first.
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), bytes);
        // The one-element array lets the anonymous callback hand the URL back to this method.
        final String[] url = new String[1];
        new NoteRepository(context).uploadExtensionFile(file.getPath(), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                url[0] = (String) result;
            }

            @Override
            public void onFailure(String msg) {
                // A failure is returned as a "failed: " string instead of being thrown, so the
                // caller gets a value that is not a URL and the wait below still ends.
                url[0] = "failed: " + msg;
            }
        });
        // Blocks until either callback branch has set the slot.
        await(() -> url[0] != null);
        return url[0];
    }

    private static int shown(ViewImageActivity activity) {
        // Counts the pager's attached children that report an image; for example, 2 once both the
        // local and the downloaded picture are set. Each child is cast to
        // SubsamplingScaleImageView, so any other view type throws ClassCastException.
        int shown = 0;
        for (int i = 0; i < activity.pager.getChildCount(); i++) {
            shown += ((SubsamplingScaleImageView) activity.pager.getChildAt(i)).hasImage() ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void imageViewerShowsLocalFilesAndDownloadsTheOthers() throws Exception {
        File local = new File(context.getCacheDir(), "local.png");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        // Uploading first gives the remote entry a URL that points at this server's download path.
        String remote = upload(context, new byte[]{4, 5, 6});
        Intent intent = new Intent(context, ViewImageActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(local.getPath(), remote)))
                .putExtra("current", 1);
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();

        assertEquals(1, activity.pager.getCurrentItem());
        // The local file is shown, the other one once downloaded (the download may already be done here).
        await(() -> shown(activity) == 2);
        assertTrue(server.log.contains("GET " + remote.substring("http://files.example".length())));

        // Closing must finish the activity.
        activity.findViewById(R.id.view_image_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewerShowsTheUrlAndRefreshReloadsIt() {
        Intent intent = new Intent(context, ViewSourceWebActivity.class)
                .putExtra("url", "http://notes.example/share/doc.html").putExtra("title", "Syllabus");
        ViewSourceWebActivity activity = Robolectric.buildActivity(ViewSourceWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("Syllabus", ((TextView) activity.findViewById(R.id.view_source_title)).getText().toString());
        assertEquals(server.url() + "/share/doc.html", web.getLastLoadedUrl());

        // Loading another URL first shows that refresh goes back to the page from the extra and
        // does not reload whatever was loaded last.
        activity.webView.loadUrl("http://127.0.0.1/elsewhere");
        activity.findViewById(R.id.view_source_refresh).performClick();
        assertEquals(server.url() + "/share/doc.html", web.getLastLoadedUrl());
        activity.findViewById(R.id.view_source_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlaysAtOnceAndAnErrorShowsTheToast() {
        Intent intent = new Intent(context, PlayVideoActivity.class)
                .putExtra("url", "http://files.example/download/clip").putExtra("title", "Clip");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.play_video_view));
        // Right after setup the latest dialog is taken as the loading indicator, and it must be
        // showing until the video is prepared.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(server.url() + "/download/clip", video.getVideoURIString());
        // START shows that playback was requested at once, without waiting for the user.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Calling the prepared listener by hand simulates the player becoming ready, after which
        // the loading dialog must be dismissed.
        video.getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());

        // A second activity is built so the error path starts with a fresh, still-showing dialog.
        activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        loading = ShadowDialog.getLatestDialog();
        video = shadowOf((VideoView) activity.findViewById(R.id.play_video_view));
        // The error listener is expected to return false, dismiss the loading dialog and show the
        // audio_play_error string as a toast.
        assertFalse(video.getOnErrorListener().onError(null, 1, 0));
        assertFalse(loading.isShowing());
        assertEquals(context.getString(R.string.audio_play_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.play_video_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
