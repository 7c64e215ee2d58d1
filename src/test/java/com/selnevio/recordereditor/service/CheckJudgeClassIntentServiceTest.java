/*
 * Runs CheckJudgeClassIntentService against a local HTTP server whose base URL is passed through
 * the app.server.url system property. Each check starts the service, runs the started services
 * until an activity has been started, and then asserts which screen was opened. A local note with
 * the class id opens PlayerActivity. A note the server holds for the class opens NewNoteActivity.
 * When neither exists, RecorderEditorActivity opens with the class and person ids. When the server
 * is down, only the query_data_error toast appears.
 */
package com.selnevio.recordereditor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.NewNoteActivity;
import com.selnevio.recordereditor.activity.PlayerActivity;
import com.selnevio.recordereditor.activity.RecorderEditorActivity;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NoteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/** The judge-class check: the service asks for the class note, the receiver opens it or the recorder editor. */
@RunWith(RobolectricTestRunner.class)
public class CheckJudgeClassIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; url() gives the base address that was bound.
        server = StandInServer.start(0);
        // Points the app's requests at this server; cleared after each test so no later test
        // reaches a stopped server.
        System.setProperty("app.server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** Checks the class and returns the screen the receiver opened. */
    private Intent check(String classId, Class<?> screen) throws Exception {
        CheckJudgeClassIntentService.startCheckJudgeClass(app, classId, "p1");
        // runServices is handed a stop condition; here it runs until the receiver has started an
        // activity.
        UploadServiceTest.runServices(app, () -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the next check in the same test sees only
        // its own screen.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return opened;
    }

    @Test
    public void opensTheClassNoteOrANewOne() throws Exception {
        NoteInfo local = new NoteInfo();
        local.setNoteId("voice_c1");
        // The user id matches the "p1" person id that check() passes, and classid "c1" is the
        // class being checked.
        local.setUserId("p1");
        local.setClassid("c1");
        local.setNoteType("2");
        local.setContent("{\"noteObjects\":[]}");
        new NoteRepository(app).insertNote(local);
        assertEquals("voice_c1", check("c1", PlayerActivity.class).getStringExtra("noteId"));

        // Stores a note for class c2 on the server first. The note id that comes back, "1001", is
        // assigned by the server, as the assertion below expects.
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/newnote/savenote").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"title\":\"class\",\"userid\":\"p1\",\"classid\":\"c2\"}".getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        NoteInfo served = check("c2", NewNoteActivity.class).getParcelableExtra("noteInfo");
        assertEquals("1001", served.getNoteId());

        // Class c3 has neither a local note nor a server note, so the editor opens with the add
        // action and both ids as extras.
        Intent editor = check("c3", RecorderEditorActivity.class);
        assertEquals("com.elnoren.lubo.add_recorder_activity", editor.getAction());
        assertEquals("c3", editor.getStringExtra("classId"));
        assertEquals("p1", editor.getStringExtra("personId"));
    }

    @Test
    public void anErrorShowsTheToast() throws Exception {
        // Stopping the server before the service runs makes the class query fail.
        server.stop();
        CheckJudgeClassIntentService.startCheckJudgeClass(app, "c4", "p1");
        UploadServiceTest.runServices(app, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.query_data_error), ShadowToast.getTextOfLatestToast());
        // The failure must open no screen at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
