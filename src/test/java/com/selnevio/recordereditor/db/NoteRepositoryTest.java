/*
 * Checks NoteRepository's local storage under Robolectric: notes, upload tasks, audio segment
 * tasks, per-note audio path lists, paged offline listing, and the upgrade of an older database.
 * Each test builds its own NoteRepository on the application context and asserts by reading rows
 * back through the same repository. The @Before step stores the logged-in user id "u1" in shared
 * preferences before any repository is made. listNotes and getAudioNotes take no user id, yet they
 * return only u1's notes, so that stored login is what scopes them.
 */
package com.selnevio.recordereditor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.entity.AudioRecordItem;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.UploadTask;
import com.selnevio.utils.NoteDatabaseHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The notes data layer's local jobs, through NoteRepository on the app's SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class NoteRepositoryTest {
    private Context context;

    @Before
    public void logIn() {
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the login is already stored when the test body builds
        // its repository.
        context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
    }

    /**
     * Sets createTime and updateTime to the same value and statu to 1. The listing test orders
     * notes by this time, and the "title " + id pattern is what the title assertions compare
     * against.
     */
    static NoteInfo note(String id, String userId, String updateTime) {
        NoteInfo note = new NoteInfo();
        note.setNoteId(id);
        note.setUserId(userId);
        note.setTitle("title " + id);
        note.setUpdateTime(updateTime);
        note.setCreateTime(updateTime);
        note.setStatu(1);
        return note;
    }

    @Test
    public void savesFindsUpdatesReplacesAndDeletesANote() {
        NoteRepository repository = new NoteRepository(context);
        NoteInfo note = note("voice_1", "u1", "2024-01-01 10:00:00");
        note.setContent("{\"recordFileUrl\":\"/a.m4a\"}");
        // findNote is given the whole note object, while getNote below takes only the id; both
        // read the same row.
        repository.insertNote(note);
        assertEquals("title voice_1", repository.findNote(note).getTitle());

        note.setContent("{\"recordFileUrl\":\"/b.m4a\"}");
        note.setStatu(4);
        // The content has a recordFileUrl, so updateNoteState writes the content as well as the
        // state; the next assertion reads "/b.m4a" back.
        repository.updateNoteState(note);
        assertEquals("{\"recordFileUrl\":\"/b.m4a\"}", repository.getNote("voice_1").getContent());
        // Without a recordFileUrl only objectvalue and statu are written.
        note.setContent("{}");
        note.setObjectvalue("[1]");
        note.setStatu(3);
        repository.updateNoteState(note);
        NoteInfo stored = repository.getNote("voice_1");
        assertEquals("{\"recordFileUrl\":\"/b.m4a\"}", stored.getContent());
        assertEquals("[1]", stored.getObjectvalue());
        assertEquals(3, stored.getStatu());
        // updateNoteContent writes the content even without a recordFileUrl, so the "{}" that
        // updateNoteState skipped is now stored.
        repository.updateNoteContent(note);
        assertEquals("{}", repository.getNote("voice_1").getContent());

        repository.setNoteStatus("voice_1", 1);
        assertEquals(1, repository.getNote("voice_1").getStatu());
        // Moves the row to the server id "srv1". The old id no longer resolves, and the moved row
        // comes back with statu 2 even though statu was set to 1 just before.
        repository.replaceNoteId("voice_1", "srv1");
        assertNull(repository.getNote("voice_1"));
        assertEquals(2, repository.getNote("srv1").getStatu());
        // With no row under the old id, replaceNoteId returns false instead of creating one.
        assertFalse(repository.replaceNoteId("voice_none", "srv2"));
        repository.deleteNote("srv1");
        assertNull(repository.getNote("srv1"));
    }

    @Test
    public void keepsUploadTasks() {
        NoteRepository repository = new NoteRepository(context);
        // Arguments are note id, item id, local path, two flags and an order. Only task_a sets the
        // first flag, and deleteNoteAudioUploadTasks below removes task_a while keeping item_b.
        repository.addUploadTask("n1", "task_a", "/a.m4a", true, false, 0);
        repository.addUploadTask("n1", "item_b", "/b.png", false, false, 1);
        repository.addUploadTask("n2", "item_c", "/c.png", false, true, 2);
        // Marking a task failed sets its statu to 1.
        repository.markUploadTaskFailed("n1", "item_b");
        assertEquals(1, repository.getUploadTask("n1", "item_b").getStatu());
        UploadTask task = repository.getUploadTask("n1", "task_a");
        task.setStatu(2);
        repository.updateUploadTask(task);
        // Filters by note and status: of n1's tasks, only task_a has statu 2 after the update.
        assertEquals("task_a", repository.getUploadTasksByStatus("n1", 2).get(0).getItemId());
        // Upload tasks are scoped per note: n1 has two of the three added rows.
        assertEquals(2, repository.getUploadTasks("n1").size());
        // The last addUploadTask argument is stored as the order.
        assertEquals(2, repository.getUploadTask("n2", "item_c").getOrder());

        repository.deleteNoteAudioUploadTasks("n1");
        assertEquals("item_b", repository.getUploadTasks("n1").get(0).getItemId());
        repository.deleteUploadTask("n1", "item_b");
        assertEquals(0, repository.getUploadTasks("n1").size());
        // deleteUploadTasks removes every task of a note, whatever its flags.
        repository.deleteUploadTasks("n2");
        assertEquals(0, repository.getUploadTasks("n2").size());
    }

    @Test
    public void keepsAudioTasksAndMergeLists() throws Exception {
        NoteRepository repository = new NoteRepository(context);
        repository.insertNote(note("voice_2", "u1", "2024-01-01 10:00:00"));
        repository.addAudioTask("voice_2", "seg1", "/1.m4a", "/1.pcm");
        repository.addAudioTask("voice_2", "seg2", "/2.m4a", "/2.pcm");
        // Backdates seg1's createTime straight through the xUtils database, so the two segments'
        // times differ. The assertions then expect getAudioTasks to list seg1 first and
        // getLatestAudioTask to pick seg2.
        x.getDb(NoteDatabaseHolder.getInstance().getDaoConfig(context)).update(AudioTask.class,
                WhereBuilder.b("audioId", "=", "seg1"), new KeyValue("createTime", "2000-01-01 00:00:00"));
        List<AudioTask> tasks = repository.getAudioTasks("voice_2");
        assertEquals("/1.m4a", tasks.get(0).getLocalFilePath());
        assertEquals("/2.pcm", tasks.get(1).getLocalPcmFilePath());
        assertEquals("/2.m4a", repository.getLatestAudioTask("voice_2", null).getLocalFilePath());
        // Finishing a segment sets its statu to 1; the other segment is not checked.
        repository.markAudioTaskFinished("voice_2", "seg1");
        assertEquals(1, repository.getAudioTasks("voice_2").get(0).getStatu());
        // One row per note, however many segments it has.
        assertEquals(1, repository.getAudioNotes("u1").size());
        // getLatestAudioNote takes no user or note id and returns the note that owns the segments.
        assertEquals("voice_2", repository.getLatestAudioNote().getNoteId());
        repository.deleteAudioTasks("voice_2");
        assertEquals(0, repository.getAudioTasks("voice_2").size());

        // Paths are stored in list order: the third path comes back at index 2.
        repository.saveNoteAudios(Arrays.asList("/x.m4a", "/y.m4a", "/z.m4a"), "voice_2");
        List<AudioRecordItem> audios = repository.getNoteAudios("voice_2");
        assertEquals("/z.m4a", audios.get(2).getFilePath());
        // After saving a one-item list for the same note, "/w.m4a" reads back at index 0, so the
        // three earlier paths do not come before it.
        repository.saveNoteAudios(Arrays.asList("/w.m4a"), "voice_2");
        assertEquals("/w.m4a", repository.getNoteAudios("voice_2").get(0).getFilePath());
        repository.deleteNoteAudios("voice_2");
        assertEquals(0, repository.getNoteAudios("voice_2").size());
    }

    /**
     * Four notes are stored, three of them u1's. Pages of 2 are requested for pages 0 and 1, and
     * the two pages are expected to join into u1's notes by updateTime, newest first.
     */
    @Test
    public void listsTheUsersNotesOfflineNewestFirst() {
        NoteRepository repository = new NoteRepository(context);
        repository.insertNote(note("voice_a", "u1", "2024-01-01 10:00:00"));
        repository.insertNote(note("voice_b", "u1", "2024-01-03 10:00:00"));
        repository.insertNote(note("voice_c", "u1", "2024-01-02 10:00:00"));
        repository.insertNote(note("voice_d", "u2", "2024-01-04 10:00:00"));
        repository.addAudioTask("voice_c", "seg", "/c.m4a", "/c.pcm");
        final List<NoteInfo> listed = new ArrayList<>();
        // Appends each page. The assertions follow the listNotes calls directly, so the callback
        // has to have run by the time listNotes returns.
        ResultCallback<List<NoteInfo>> collect = new ResultCallback<List<NoteInfo>>() {
            @Override
            public void onSuccess(List<NoteInfo> data) {
                listed.addAll(data);
            }
        };
        Map<String, Object> params = new HashMap<>();
        // Pages count from 0: page 0 holds voice_b and voice_c, and page 1 holds voice_a.
        params.put("currentPage", 0);
        params.put("pageSize", 2);
        params.put("isRefresh", false);
        repository.listNotes(params, collect);
        params.put("currentPage", 1);
        repository.listNotes(params, collect);
        assertEquals(3, listed.size());
        assertEquals("voice_b", listed.get(0).getNoteId());
        assertEquals("voice_c", listed.get(1).getNoteId());
        // voice_c comes back with statu 5 because it has an audio segment task; voice_a, which has
        // none, keeps the statu 1 it was saved with.
        assertEquals(5, listed.get(1).getStatu());
        assertEquals("voice_a", listed.get(2).getNoteId());
        assertEquals(1, listed.get(2).getStatu());
    }

    @Test
    public void upgradeAddsTheNewColumnsAndKeepsRows() {
        // Creates the repository's database file, named by the voice_note_db_name string, by hand
        // before any NoteRepository exists, so the repository finds old tables instead of creating
        // new ones.
        SQLiteDatabase old = context.openOrCreateDatabase(context.getString(com.selnevio.recordereditor.R.string.voice_note_db_name),
                Context.MODE_PRIVATE, null);
        // Version 1 had every column but those the upgrade adds.
        old.execSQL("CREATE TABLE noteinfo (noteId TEXT PRIMARY KEY, userId TEXT, username TEXT, title TEXT, abstractText TEXT,"
                + " content TEXT, objectvalue TEXT, path TEXT, pathId TEXT, createTime TEXT, updateTime TEXT, statu INTEGER,"
                + " errorCode INTEGER, commentNum INTEGER, favoriteNum INTEGER, forwardnum INTEGER, readnum INTEGER)");
        // This uploadtask table has no order column, and audiotask below has no PCM path column;
        // the test later writes an order, which needs the upgrade.
        old.execSQL("CREATE TABLE uploadtask (itemId TEXT PRIMARY KEY, noteId TEXT, localFilePath TEXT, statu INTEGER, noteAudioFlag INTEGER)");
        old.execSQL("CREATE TABLE audiotask (audioId TEXT PRIMARY KEY, noteId TEXT, localFilePath TEXT, createTime TEXT, statu INTEGER)");
        old.execSQL("INSERT INTO noteinfo (noteId, userId, title, statu) VALUES ('old1', 'u1', 'kept', 2)");
        // Version 1 makes the repository's open see an older schema and run its upgrade on the
        // existing tables.
        old.setVersion(1);
        // Closed so the repository opens the file itself.
        old.close();

        NoteRepository repository = new NoteRepository(context);
        NoteInfo kept = repository.getNote("old1");
        assertEquals("kept", kept.getTitle());
        kept.setNoteType("7");
        kept.setClassid("class1");
        kept.setSynced(true);
        // Writes noteType, classid and synced, which exist only if the upgrade added those columns
        // to noteinfo.
        repository.updateNote(kept);
        NoteInfo read = repository.getNote("old1");
        assertEquals("7", read.getNoteType());
        assertEquals("class1", read.getClassid());
        assertEquals(true, read.isSynced());
        // Order 3 can only be stored and read back if the upgrade also added the order column to
        // uploadtask.
        repository.addUploadTask("old1", "t", "/t", false, true, 3);
        assertEquals(3, repository.getUploadTask("old1", "t").getOrder());
    }
}
