package com.selnevio.recordereditor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.R;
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

/** The judge-class check: the service asks for the class note, the receiver opens the recorder editor. */
@RunWith(RobolectricTestRunner.class)
public class CheckJudgeClassIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** Checks the class and returns the editor the receiver opened. */
    private Intent check(String classId) throws Exception {
        CheckJudgeClassIntentService.startCheckJudgeClass(app, classId, "p1");
        UploadServiceTest.runServices(app, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(RecorderEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(classId, editor.getStringExtra("classId"));
        assertEquals("p1", editor.getStringExtra("personId"));
        return editor;
    }

    @Test
    public void opensTheClassNoteOrANewOne() throws Exception {
        NoteInfo local = new NoteInfo();
        local.setNoteId("voice_c1");
        local.setUserId("p1");
        local.setClassid("c1");
        local.setContent("{\"noteObjects\":[]}");
        new NoteRepository(app).insertNote(local);
        assertEquals("com.elnoren.lubo.view_recorder_service", check("c1").getAction());

        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/newnote/savenote").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"title\":\"class\",\"userid\":\"p1\",\"classid\":\"c2\"}".getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        assertEquals("com.elnoren.lubo.view_recorder_service", check("c2").getAction());

        assertEquals("com.elnoren.lubo.add_recorder_activity", check("c3").getAction());
    }

    @Test
    public void anErrorShowsTheToast() throws Exception {
        server.stop();
        CheckJudgeClassIntentService.startCheckJudgeClass(app, "c4", "p1");
        UploadServiceTest.runServices(app, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.query_data_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
