/*
 * Robolectric tests that run NoteRepository's server calls against a StandInServer on a free port,
 * then check both the replies and what is stored locally afterwards. Before each test, the server
 * URL goes into "app.server.url" and user "u1" is written to the login shared preferences, and
 * only then is the repository created; the listing test expects only u1's notes back. Result
 * serves as the callback for both repository calls and raw xutils HTTP calls, and it polls the
 * main looper until a reply arrives. saveOnServer uses it to put notes on the server before a
 * repository call reads them.
 */
package com.selnevio.recordereditor.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.common.AppPaths;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.entity.NoteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** NoteRepository's server jobs against the running stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NoteRepositoryServerTest {
    private StandInServer server;
    private NoteRepository repository;

    /** Collects one reply: of a NoteRepository call or of a plain HTTP call. */
    static final class Result implements ResultCallback<Object>, Callback.CommonCallback<Object> {
        /**
         * done is set by both onSuccess and onFailure, so a reply with null data still ends the
         * wait; data and failure tell the two outcomes apart.
         */
        boolean done;
        Object data;
        String failure;

        @Override
        public void onSuccess(Object result) {
            data = result;
            done = true;
        }

        @Override
        public void onFailure(String msg) {
            failure = msg;
            done = true;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // xutils errors become failures carrying the throwable's toString, which is how the
            // unreachable-server test finds "ConnectException" in the message.
            onFailure(ex.toString());
        }

        /**
         * Cancel and finish leave done false, so a cancelled request ends in the "no reply"
         * assertion once the wait runs out.
         */
        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        /**
         * Each round idles the main looper so that callbacks posted to it run, then sleeps 10 ms;
         * 2000 rounds allow about 20 seconds of sleep before failing with "no reply". Returning
         * this allows chains such as result.await().data.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 2000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply", done);
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        Context context = RuntimeEnvironment.getApplication();
        // User "u1" is the owner that the listing test expects its notes filtered by.
        context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
        repository = new NoteRepository(context);
    }

    @After
    public void stopServer() {
        System.clearProperty("app.server.url");
        server.stop();
    }

    /** Saves a note on the server as the upload service does (raw JSON); returns the server's id. */
    static String saveOnServer(HttpMethod method, String json) throws Exception {
        RequestParams params = new RequestParams("https://note-server.example/newnote/savenote");
        // The null parameter name sends the JSON as the whole request body rather than as a named
        // form field.
        params.addBodyParameter(null, json);
        Result result = new Result();
        x.http().request(method, params, result);
        // The reply is a JSON string whose "data" field holds the note id. A PUT carrying an
        // existing "noteid" is expected to return that same id.
        return JSONObject.parseObject((String) result.await().data).getString("data");
    }

    static Map<String, Object> params(Object... pairs) {
        // Builds a map from alternating key and value arguments; for example, params("noteId", id,
        // "noteType", "1") maps noteId to id and noteType to "1". Keys at even positions must be
        // Strings. An odd argument count throws ArrayIndexOutOfBoundsException on the last key,
        // and a repeated key keeps its last value.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void syncsANoteAndReadsItBack() throws Exception {
        String id = saveOnServer(HttpMethod.POST, "{\"noteid\":\"voice_1\",\"title\":\"Lesson\",\"notetype\":\"1\",\"userid\":\"u1\"}");
        // The PUT changes the title to "Lesson 2", which the detail fetch below must return.
        assertEquals(id, saveOnServer(HttpMethod.PUT, "{\"noteid\":\"" + id + "\",\"title\":\"Lesson 2\",\"content\":\"{}\"}"));

        Result result = new Result();
        repository.getNoteDetail(params("noteId", id, "noteType", "1"), result);
        NoteInfo note = (NoteInfo) result.await().data;
        assertEquals("Lesson 2", note.getTitle());
        assertEquals("1", note.getNoteType());
        // Fetching the detail is expected to store the note locally as well, with status 2 and
        // marked as synced.
        NoteInfo stored = repository.getNote(id);
        assertEquals(2, stored.getStatu());
        assertTrue(stored.isSynced());
    }

    @Test
    public void listsAndSearchesNotesOnline() throws Exception {
        saveOnServer(HttpMethod.POST, "{\"title\":\"alpha\",\"userid\":\"u1\",\"updatetime\":\"2024-01-01 10:00:00\"}");
        String beta = saveOnServer(HttpMethod.POST, "{\"title\":\"beta\",\"userid\":\"u1\",\"updatetime\":\"2024-01-02 10:00:00\"}");
        // This note belongs to u2 but shares the title "beta", so finding only one search hit
        // shows that results are filtered by user as well as by keyword.
        saveOnServer(HttpMethod.POST, "{\"title\":\"beta\",\"userid\":\"u2\"}");
        // The local note's update time is later than both server notes' times, so it is expected
        // first, followed by beta and then alpha, newest first.
        repository.insertNote(NoteRepositoryTest.note("voice_local", "u1", "2024-01-03 10:00:00"));

        Result result = new Result();
        repository.listNotes(params("currentPage", 0, "pageSize", 10, "isRefresh", true), result);
        List<?> listed = (List<?>) result.await().data;
        assertEquals(3, listed.size());
        assertEquals("voice_local", ((NoteInfo) listed.get(0)).getNoteId());
        assertEquals(beta, ((NoteInfo) listed.get(1)).getNoteId());
        // alpha's id is not known here, so the listed id is looked up in the local store, which
        // also shows that listing saves server notes locally.
        assertEquals("alpha", repository.getNote(((NoteInfo) listed.get(2)).getNoteId()).getTitle());

        Result search = new Result();
        repository.listNotes(params("currentPage", 0, "pageSize", 10, "isRefresh", true, "isSearch", true,
                "searchkeyword", "bet"), search);
        List<?> found = (List<?>) search.await().data;
        assertEquals(1, found.size());
        assertEquals(beta, ((NoteInfo) found.get(0)).getNoteId());
    }

    @Test
    public void deletesASyncedNoteRemotely() throws Exception {
        String id = saveOnServer(HttpMethod.POST, "{\"title\":\"gone\",\"userid\":\"u1\"}");
        repository.insertNote(NoteRepositoryTest.note(id, "u1", "2024-01-01 10:00:00"));
        Result result = new Result();
        repository.deleteNoteRemote(id, result);
        // A successful remote delete replies with data 1 and also removes the local copy.
        assertEquals(1, result.await().data);
        assertNull(repository.getNote(id));
        // A refused call reaches onFailure with the server's message.
        Result again = new Result();
        repository.getNoteDetail(params("noteId", id, "noteType", "1"), again);
        assertEquals("note not found", again.await().failure);
    }

    @Test
    public void fetchesTheClassNoteOrNone() throws Exception {
        saveOnServer(HttpMethod.POST, "{\"title\":\"class\",\"userid\":\"u1\",\"classid\":\"c1\"}");
        Result result = new Result();
        // The note saved with classid "c1" is expected back. Class "c2" has none, which must give
        // null data and no failure rather than an error.
        repository.getClassNote(params("classId", "c1", "userId", "u1", "local", false), result);
        assertEquals("class", ((NoteInfo) result.await().data).getTitle());
        Result none = new Result();
        repository.getClassNote(params("classId", "c2", "userId", "u1", "local", false), none);
        assertNull(none.await().data);
        assertNull(none.failure);
    }

    @Test
    public void readsTheLatestVersionInfo() throws Exception {
        Result result = new Result();
        // A client on 1.0.9 gets an array whose first entry names 1.1.0 as the latest version,
        // while a client already on 1.1.0 gets an empty array.
        repository.getLatestVersionInfo("1.0.9", result);
        assertEquals("1.1.0", ((JSONArray) result.await().data).getJSONObject(0).getString("latestversion"));
        Result current = new Result();
        repository.getLatestVersionInfo("1.1.0", current);
        assertEquals(0, ((JSONArray) current.await().data).size());
    }

    @Test
    public void makesAndClosesASyncCodeAndSendsMessages() throws Exception {
        Result made = new Result();
        repository.makeClassSyncCode(made);
        String code = ((JSONObject) made.await().data).getJSONObject("data").getString("synccode");
        // The sync code is expected to split into exactly two parts on "_".
        assertEquals(2, code.split("_").length);
        Result sent = new Result();
        repository.sendSyncMessage(code, "{\"type\":1}", sent);
        sent.await();
        Result read = new Result();
        repository.fetchSyncMessages(1, 0, 10, code, read);
        // The message sent above is expected back as the first string in the reply's "data" array.
        assertEquals("{\"type\":1}", ((JSONObject) read.await().data).getJSONArray("data").getString(0));

        // closeSyncClass takes no callback, so the loop below polls isSyncCodeExist up to 50 times
        // until the server reports false.
        repository.closeSyncClass(code);
        Result exists = new Result();
        for (int i = 0; i < 50 && !Boolean.FALSE.equals(exists.data); i++) {
            exists = new Result();
            repository.isSyncCodeExist(code, exists);
            // data is overwritten with the parsed boolean so that the loop condition can test it
            // against Boolean.FALSE.
            exists.data = ((JSONObject) exists.await().data).getBoolean("data");
        }
        assertFalse((Boolean) exists.data);
    }

    @Test
    public void uploadsAFileAndDownloadsItAgain() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(file.toPath(), bytes);
        Result uploaded = new Result();
        repository.uploadExtensionFile(file.getPath(), uploaded);
        String url = (String) uploaded.await().data;
        // The returned download URL is passed straight to downloadFile, which writes to a ".copy"
        // file next to the original.
        assertTrue(url.startsWith("http://files.example/download/"));

        Result downloaded = new Result();
        repository.downloadFile(url, file.getPath() + ".copy", downloaded);
        // The download's reply data is the written File, and its content must equal the five
        // uploaded bytes.
        assertArrayEquals(bytes, Files.readAllBytes(((File) downloaded.await().data).toPath()));
    }

    @Test
    public void sendsFeedback() throws Exception {
        Result result = new Result();
        repository.sendFeedback("Where is sync?", "123", "", result);
        // A "Y" reply marks success, and the request log shows that the POST went to the feedback
        // path.
        assertEquals("Y", result.await().data);
        assertTrue(server.log.contains("POST /newnote/extend/feedback"));
    }

    @Test
    public void commitsTodaysCrashLogs() throws Exception {
        // The file name carries today's date in yyyy-MM-dd form, so the report treats it as a
        // current log. After a "Y" reply the file is expected to be deleted.
        File log = new File(AppPaths.getFilePath("crash-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ".log"));
        Files.write(log.toPath(), "java.lang.NullPointerException".getBytes("UTF-8"));
        Result result = new Result();
        repository.reportCrashLogsWithCallback(result);
        assertEquals("Y", result.await().data);
        assertFalse(log.exists());
        assertTrue(server.log.contains("POST /logserver/exlogcommit"));
    }

    @Test
    public void noServerReachableReachesOnFailure() throws Exception {
        // Port 1 on loopback is expected to refuse the connection. The property changes after the
        // repository was built, so the test relies on the repository reading it on each call.
        System.setProperty("app.server.url", "http://127.0.0.1:1");
        Result result = new Result();
        repository.getLatestVersionInfo("1.0.0", result);
        // The failure text doubles as the assertion message, so a different error shows up in the
        // test output.
        assertTrue(result.await().failure, result.failure.contains("ConnectException"));
    }
}
