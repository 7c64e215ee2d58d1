/*
 * Exercises ResourceCollector collecting one or several resources into a folder picked from a
 * dialog and removing them after a confirm dialog, with ResourceDao as the local store and a
 * StandInServer as the remote one, plus the SpecialForChapterDao table and the uid and fid
 * StatisticsInfo reports. setUp binds a fresh AccountManager, builds an owner activity and a new
 * collector; login() signs in kim and keeps the uid that stored rows are filed under. Every
 * collector call reports through the shared callback into events, and collect() waits for the
 * whole events string, so tests check outcomes by comparing that string.
 */
package com.elnoren.mobile.resource;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.MobileApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.mobile.downloadspecial.database.SpecialForChapterDao;
import com.elnoren.mobile.login.LoginFlowTest;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.webapp.ui.ResourceNotifier;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.statistics.StatisticsInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Collecting and removing resources as the README's example calls them, against the stand-in server; the download-special table; statistics. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCollectorTest {
    private StandInServer server;
    private MobileApplication app;
    private FragmentActivity owner;
    private ResourceCollector collector;
    private final List<String> events = new ArrayList<>();
    /**
     * Each result is stored as status, a space and the message, so an empty message leaves a
     * trailing space, as in "1 ".
     */
    private final ResourceCollector.CollectCallback callback = new ResourceCollector.CollectCallback() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onResult(int status, String msg) {
            events.add(status + " " + msg);
        }
    };
    /**
     * Set by login() and used as the owner key for every ResourceDao lookup.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        app = (MobileApplication) RuntimeEnvironment.getApplication();
        LoginFlowTest.unbind();
        app.startAccounts();
        owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        collector = new ResourceCollector();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("app.server.url");
        server.stop();
        LoginFlowTest.unbind();
    }

    @Test
    public void collectOneStoresItRefreshesListsAndSkipsItNextTime() throws Exception {
        // As a guest, picking a folder opens login instead of collecting, and the callback hears
        // nothing.
        collector.collectResource(owner, resource("k1", "100000001", 0), callback);
        pick(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(events.isEmpty());

        login();
        // A resource list open before collecting, to see it refreshed afterwards.
        ListView list = (ListView) Robolectric.buildActivity(ResourceActivity.class).setup().get().findViewById(android.R.id.list);
        List<Integer> notified = new ArrayList<>();
        ResourceNotifier.getInstance().observeForever(notified::add);
        ResourceListRefresher.getInstance().observeForever(notified::add);
        // Drops anything delivered on subscribing, so the size below counts only the collect's
        // notices, one from each source.
        notified.clear();
        collect(Arrays.asList(resource("k1", "100000001", 0)), 0, "[start, 1 已收藏到我的-收藏]");
        // Dialog item 0 files the resource with cfid 0.
        assertEquals(0, ResourceDao.getInstance(app).get(uid, "100000001", "k1").getCfid());
        assertEquals(2, notified.size());
        // The refreshed list's first item is the resource's content JSON.
        assertEquals("{\"title\":\"k1\"}", list.getAdapter().getItem(0));

        events.clear();
        // Collecting the same key again fails without a request: the server log still holds a
        // single collect POST.
        collect(Arrays.asList(resource("k1", "100000001", 0)), 0, "[start, 0 收藏失败]");
        assertEquals(1, server.log.stream().filter("POST /resource/collect"::equals).count());
    }

    @Test
    public void batchGoesIntoTheNewFolderTheServerReturnsWhichCanBePickedNext() throws Exception {
        login();
        // Two resources as a batch: the store then holds three rows, the new folder last, with
        // FolderInfo.CATAID and its id as key, and both resources filed under it.
        collect(Arrays.asList(resource("a", "100000002", 7), resource("b", "100000002", 7)), 0, "[start, 1 你已收藏了全部资源]");
        List<Resource> stored = ResourceDao.getInstance(app).list(uid);
        assertEquals(3, stored.size());
        Resource folder = stored.get(2);
        assertEquals(FolderInfo.CATAID, folder.getCataid());
        long folderId = Long.parseLong(folder.getKey());
        assertEquals(folderId, ResourceDao.getInstance(app).get(uid, "100000002", "a").getCfid());
        assertEquals(folderId, ResourceDao.getInstance(app).get(uid, "100000002", "b").getCfid());

        events.clear();
        // Dialog item 1 is now that folder, so a single resource goes straight into it.
        collect(Arrays.asList(resource("c", "100000002", 0)), 1, "[start, 1 已收藏到我的-收藏]");
        assertEquals(folderId, ResourceDao.getInstance(app).get(uid, "100000002", "c").getCfid());
    }

    @Test
    public void removeDeletesOwnUploadOrUncollectsAfterConfirming() throws Exception {
        login();
        // A content puid equal to the user's own makes this resource an upload, so removing it
        // asks to delete rather than to uncollect.
        Resource own = ResourceParser.parse(new JSONObject().put("cataid", "100000001").put("key", "up")
                .put("content", "{\"puid\":\"" + AccountManager.get().getAccount().getPuid() + "\"}"));
        Resource other = resource("x", "100000001", 0);
        collect(Arrays.asList(own), 0, "[start, 1 已收藏到我的-收藏]");
        // events is not cleared between the two calls, so the expected string holds both.
        collect(Arrays.asList(other), 0, "[start, 1 已收藏到我的-收藏, start, 1 已收藏到我的-收藏]");
        events.clear();

        collector.removeResource(owner, own, callback);
        // The negative button cancels, so the callback hears nothing.
        confirm(app.getString(R.string.something_xuexitong_isdeleteclloction, "(>_<)"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(events.isEmpty());
        collector.removeResource(owner, own, callback);
        confirm(app.getString(R.string.something_xuexitong_isdeleteclloction, "(>_<)"), DialogInterface.BUTTON_POSITIVE);
        await(() -> events.size() == 2);
        assertEquals("[start, 1 ]", events.toString());
        assertFalse(ResourceDao.getInstance(app).contains(uid, "100000001", "up"));
        // Removing the own upload calls the server's delete endpoint and drops the local row.
        assertTrue(server.log.contains("GET /resource/delete"));

        collector.removeResource(owner, other, callback);
        confirm(app.getString(R.string.something_xuexitong_isremoveclloction, "(>_<)"), DialogInterface.BUTTON_POSITIVE);
        await(() -> events.size() == 4);
        assertEquals("[start, 1 , start, 1 ]", events.toString());
        assertFalse(ResourceDao.getInstance(app).contains(uid, "100000001", "x"));

        // Gone from the server too: a second removal fails and the local store is left alone.
        other.setOwner(uid);
        // The row is put back locally with its owner set, while the server no longer holds it.
        ResourceDao.getInstance(app).insert(other);
        collector.removeResource(owner, other, callback);
        confirm(app.getString(R.string.something_xuexitong_isremoveclloction, "(>_<)"), DialogInterface.BUTTON_POSITIVE);
        await(() -> events.size() == 6);
        // The sixth event is status 0 with an empty message, and the local row stays.
        assertEquals("0 ", events.get(5));
        assertTrue(ResourceDao.getInstance(app).contains(uid, "100000001", "x"));
    }

    @Test
    public void specialForChapterRowsAreInsertedFoundAndDeleted() throws Exception {
        login();
        SpecialForChapterDao dao = SpecialForChapterDao.getInstance(app);
        // createItem fills the puid from the signed-in account, as found.get(0).getPuid() checks.
        assertTrue(dao.insertItem(SpecialForChapterDao.createItem("s1", "https://files.example/s1.zip", 2)) > 0);
        List<SpecialForChapterItem> found = dao.findBySpecialId("s1");
        assertEquals(1, found.size());
        assertEquals(AccountManager.get().getAccount().getPuid(), found.get(0).getPuid());
        assertEquals("https://files.example/s1.zip", found.get(0).getDownloadUrl());
        assertEquals(2, found.get(0).getStatus());
        // An empty id returns -1; the real id then deletes exactly one row.
        assertEquals(-1, dao.deleteBySpecialId(""));
        assertEquals(1, dao.deleteBySpecialId("s1"));
        assertTrue(dao.findBySpecialId("s1").isEmpty());
    }

    @Test
    public void statisticsReportTheAccountsUidAndFid() throws Exception {
        login();
        AccountManager.get().updateProperty(account -> {
            account.setFid("1001");
            return true;
        });
        // The uid and the fid set through updateProperty are what statistics report.
        assertEquals(uid, StatisticsInfo.get().getUserId(app));
        assertEquals("1001", StatisticsInfo.get().getFolderId(app));
    }

    private Resource resource(String key, String cataid, long cfid) throws Exception {
        // The content is a JSON title equal to the key, the same text the resource list shows.
        return ResourceParser.parse(new JSONObject().put("cataid", cataid).put("key", key).put("cfid", cfid)
                .put("content", "{\"title\":\"" + key + "\"}"));
    }

    /** Collects (one resource alone, more as a batch) into the folder at the given place of the dialog. */
    private void collect(List<Resource> resources, int folder, String expected) throws Exception {
        if (resources.size() == 1) {
            collector.collectResource(owner, resources.get(0), callback);
        } else {
            collector.collectResources(owner, resources, callback);
        }
        pick(folder);
        // The whole string is compared, so the expected text must include events from earlier
        // calls not cleared.
        await(() -> events.toString().equals(expected));
    }

    private static void pick(int folder) {
        // Clicks the folder item in the latest dialog, then runs the main-looper work that posts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(folder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked before clicking, so the test knows which question was asked:
        // delete or uncollect.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etName)).setText("kim");
        ((EditText) login.findViewById(R.id.etPassword)).setText("pw");
        login.findViewById(R.id.btnLogin).performClick();
        // Also waits until the account is no longer guest, so the uid read next belongs to kim.
        await(() -> !AccountManager.get().isLogining() && !AccountManager.get().isGuestAccount());
        uid = AccountManager.get().getAccount().getUid();
    }

}
