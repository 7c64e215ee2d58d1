/*
 * Exercises the web viewer's JavaScript bridge against a StandInServer and the app's account,
 * database, LiveData and EventBus. It checks the jsBridge.trigger replies evaluated back into the
 * page, the activities started, toasts, and stored data. setUp publishes the server address,
 * starts accounts, registers this test for MainRefreshEvent so refreshes counts them, and opens a
 * viewer with the bridge. open() replaces both viewer and page, so call() and reply() always act
 * on the most recently opened page. call() idles the main looper once, and steps that finish later
 * on other threads are waited for with await on a condition.
 */
package com.elnoren.mobile.webapp;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.library.json.JsonUtils;
import com.elnoren.mobile.MobileApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dao.LocalDbHelper;
import com.elnoren.mobile.login.LoginFlowTest;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.main.Model.MainRefreshEvent;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceListRefresher;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.webapp.jsprotocal.JsProtocolDispatcher;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Pages in the web viewer calling the JS entry as they do, against the stand-in server and the app's bound accounts. */
@RunWith(RobolectricTestRunner.class)
public class WebAppViewerTest {
    private StandInServer server;
    private MobileApplication app;
    private WebAppViewerActivity viewer;
    private WebView page;
    /**
     * Counts MainRefreshEvent posts during one test; unregistering in tearDown stops an old test
     * instance from counting events.
     */
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        app = (MobileApplication) RuntimeEnvironment.getApplication();
        LoginFlowTest.unbind();
        app.startAccounts();
        // Registered before the first viewer opens so that any refresh it triggers is counted.
        EventBus.getDefault().register(this);
        open(new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://rec.example/page").putExtra("useClientTool", 1));
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        System.clearProperty("app.server.url");
        server.stop();
        LoginFlowTest.unbind();
    }

    @Subscribe
    public void onMainRefresh(MainRefreshEvent event) {
        refreshes++;
    }

    @Test
    public void viewerLoadsPageAndAnswersLoginStatus() throws Exception {
        // The page's path is loaded from the configured server address, not from the host in the
        // Intent.
        assertEquals(server.url() + "/page", shadowOf(page).getLastLoadedUrl());
        call("CLIENT_LOGIN_STATUS", "", "cb");
        // An empty argument string gets no reply at all.
        assertNull(reply());
        call("CLIENT_LOGIN_STATUS", "{\"loginId\":0}", "cb");
        // The reply echoes the request JSON with a status field added; a guest gets status 0.
        assertEquals("jsBridge.trigger('cb', {\"loginId\":0,\"status\":0})", reply());

        login("amy");
        // With a null callback, the reply is triggered under the protocol name instead.
        call("CLIENT_LOGIN_STATUS", "{\"loginId\":0}", null);
        assertEquals("jsBridge.trigger('CLIENT_LOGIN_STATUS', {\"loginId\":0,\"status\":1})", reply());
        call("CLIENT_LOGIN_STATUS", "{\"accountKey\":\"cx_fanya\"}", "cb");
        // Asking about the cx_fanya account gives status 0 even after logging in, since that
        // account is not bound.
        assertEquals("jsBridge.trigger('cb', {\"accountKey\":\"cx_fanya\",\"status\":0})", reply());

        // The bridge is the page's only with useClientTool 1; params give title and zoom.
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://rec.example/other");
        params.setTitle("Other");
        // The params travel as the Serializable webViewerParams extra, the same key params() reads
        // back.
        open(new Intent(app, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        assertEquals("Other", viewer.getTitle());
        assertNull(shadowOf(page).getJavascriptInterface(JsProtocolDispatcher.NAME));
    }

    @Test
    public void loginLogsGuestInThenAnswersOnceAndBindsFirstWhenUnbound() throws Exception {
        List<String> replies = new ArrayList<>();
        // A dispatcher built with its own reply sink, so replies collect in the list instead of
        // being evaluated in a page.
        JsProtocolDispatcher bridge = new JsProtocolDispatcher(viewer, replies::add);
        bridge.call("CLIENT_LOGIN", "{}", "cb");
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A guest is sent to LoginActivity, and the callback is held until a login completes.
        assertTrue(replies.isEmpty());
        login("bea");
        // The held callback is answered once with status 1.
        assertEquals("[jsBridge.trigger('cb', {\"status\":1})]", replies.toString());

        // Not bound to OPAC: its bind page opens in the viewer; the next login answers.
        bridge.call("CLIENT_LOGIN", "{\"accountKey\":\"cx_opac\"}", "cb2");
        idle();
        Intent bind = nextStarted();
        assertEquals(WebAppViewerActivity.class.getName(), bind.getComponent().getClassName());
        // For an account that is not bound, the bind page's URL carries status=openid4.
        assertEquals("openid4", Uri.parse(params(bind).getUrl()).getQueryParameter("status"));
        assertEquals(1, replies.size());
        login("bea");
        assertEquals("jsBridge.trigger('cb2', {\"accountKey\":\"cx_opac\",\"status\":0})", replies.get(1));
        // The second login answers only cb2; a size of 2 shows cb was not answered again.
        assertEquals(2, replies.size());
    }

    @Test
    public void userInfoIsNullForGuestElseTheAccount() throws Exception {
        call("CLIENT_GET_USERINFO", "{\"accountKey\":\"\"}", "cb");
        // A guest's user info is the literal null.
        assertEquals("jsBridge.trigger('cb', null)", reply());
        login("cat");
        call("CLIENT_GET_USERINFO", "{\"accountKey\":\"\"}", "cb");
        assertTrue(reply().contains("\"name\":\"cat\""));
    }

    @Test
    public void bindPageCertifiesByIgnoreUrl() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The third-party login ends by starting a bind page in the viewer whose URL carries
        // ignoreUrl.
        login.findViewById(R.id.btnThirdPart).performClick();
        await(() -> !AccountManager.get().isLogining());
        Intent bind = nextStarted();
        String ignoreUrl = Uri.parse(params(bind).getUrl()).getQueryParameter("ignoreUrl");
        open(bind);

        // Passing that ignoreUrl back through the bind protocol logs in the FanYa account with the
        // name the server returns, and the bind page finishes with RESULT_OK.
        call("CLIENT_BIND_XUEHAO", "{\"bindUrl\":\"x\",\"ignoreUrl\":\"" + ignoreUrl + "\"}", "cb");
        await(() -> AccountManager.get().isLoggedInFanYa());
        assertEquals("standin-outside-user", AccountManager.get().getAccount().getName());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void changeCodeShowsInputAndAsksGuestToLogIn() throws Exception {
        call("CLIENT_CHANGE_CODE", "{\"showInput\":1}", "cb");
        Intent input = nextStarted();
        assertEquals(WebAppViewerShowSoftKeyActivity.class.getName(), input.getComponent().getClassName());
        // showInput 1 opens the soft-keyboard viewer variant with the bridge kept on.
        assertEquals(1, params(input).getUseClientTool());
        call("CLIENT_CHANGE_CODE", "{\"incode\":\"\"}", "cb");
        assertEquals("邀请码为空", ShadowToast.getTextOfLatestToast());

        call("CLIENT_CHANGE_CODE", "{\"incode\":\"FIRST\"}", "cb");
        // The first wait makes sure the check request reached the server; the second waits for the
        // activity started once its answer is handled, which for a guest is the login screen.
        await(() -> server.log.contains("GET /invitecode/check"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void changeCodeOfAnotherUnitBindsNewAccountThenRefreshesAndFinishes() throws Exception {
        login("dan");
        call("CLIENT_CHANGE_CODE", "{\"incode\":\"FIRST\"}", "cb");
        ShadowActivity shadow = shadowOf(viewer);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult bind = shadow.getNextStartedActivityForResult();
        // The bind page for a code of another unit is started for a result with request code 889,
        // and its URL names the code's unit, 1001.
        assertEquals(889, bind.requestCode);
        assertEquals("1001", Uri.parse(params(bind.intent).getUrl()).getQueryParameter("fid"));

        // A RESULT_OK from the bind page posts one MainRefreshEvent and finishes the viewer.
        shadow.receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertEquals(1, refreshes);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void changeCodeOfOwnUnitSavesCodeHomeConfigOrConfig() throws Exception {
        login("eve");
        // Gives the account the same unit as code FIRST, so the own-unit path is taken.
        setFid("1001");
        checkCode("{\"incode\":\"NOPE\"}", "邀请码验证失败");
        checkCode("{\"incode\":\"CLOSED\"}", "该邀请码已停用");
        // The lower-case code is accepted and saved on the account in upper case.
        checkCode("{\"incode\":\"first\"}", "邀请码已绑定：First Unit");
        assertTrue(JsonUtils.toJson(AccountStorage.getAccount(app)).contains("\"invitecode\":\"FIRST\""));

        // type 2 only saves the config preference and leaves the viewer open; type 1 saves
        // homeConfig, posts a refresh and finishes.
        call("CLIENT_CHANGE_CODE", "{\"incode\":\"FIRST\",\"type\":2}", "cb");
        await(() -> app.getSharedPreferences("invite_code", 0).contains("config"));
        assertFalse(viewer.isFinishing());
        call("CLIENT_CHANGE_CODE", "{\"incode\":\"FIRST\",\"type\":1}", "cb");
        await(() -> viewer.isFinishing());
        assertEquals(1, refreshes);
        assertEquals("{\"dwcode\":\"FIRST\",\"isActive\":1}", app.getSharedPreferences("invite_code", 0).getString("homeConfig", null));

        // The account's unit no longer exists: logged out.
        setFid("9999");
        // A new viewer is needed because the previous one finished.
        open(new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://rec.example/page").putExtra("useClientTool", 1));
        checkCode("{\"incode\":\"FIRST\"}", "账号所在单位已不存在，请重新登录");
        assertTrue(AccountManager.get().isGuestAccount());
    }

    @Test
    public void bookmarkIsLoginGatedThenAddedQueriedAndDeleted() throws Exception {
        // The %d is the type: 1 adds, 0 queries and 2 deletes the same chapter mark, as the steps
        // below show.
        String mark = "{\"courseId\":\"c1\",\"chapterId\":\"7\",\"type\":%d}";
        call("CLIENT_RES_BOOKMARK", String.format(mark, 1), "cb");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(reply());
        login("fay");
        // After login the held add request is answered with status 2, and the bookmark list
        // refresh broadcast is sent.
        assertEquals("jsBridge.trigger('cb', {\"status\":2})", reply());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> intent.getAction()
                .equals("com.elnoren.mobile.bookmark.BookmarkListFragment.OnReflsuLocalMarkDataReceiver")));
        assertEquals(app.getString(R.string.bookmark_local_add_success), ShadowToast.getTextOfLatestToast());

        call("CLIENT_RES_BOOKMARK", String.format(mark, 0), "q");
        // Right after the add, a query answers status 2; after the delete, the same query answers
        // 1.
        assertEquals("jsBridge.trigger('q', {\"status\":2})", reply());
        call("CLIENT_RES_BOOKMARK", String.format(mark, 1), "cb");
        // Adding a mark that already exists shows the error toast.
        assertEquals(app.getString(R.string.bookmark_local_add_error), ShadowToast.getTextOfLatestToast());
        call("CLIENT_RES_BOOKMARK", String.format(mark, 2), "d");
        assertEquals("jsBridge.trigger('d', {\"status\":1})", reply());
        call("CLIENT_RES_BOOKMARK", String.format(mark, 0), "q2");
        assertEquals("jsBridge.trigger('q2', {\"status\":1})", reply());
        call("CLIENT_RES_BOOKMARK", "{bad", "bad");
        // Malformed JSON evaluates nothing, so the last reply is still q2's.
        assertEquals("jsBridge.trigger('q2', {\"status\":1})", reply());
    }

    @Test
    public void subscriptionStatusByAppIdOrUrl() throws Exception {
        login("gus");
        setFid("1001");
        SQLiteDatabase db = LocalDbHelper.get(app).getWritableDatabase();
        // A subscribed_app row for list1 plus an app_subscription row linking list1 to app a1, its
        // URL, the user's uid and unit 1002.
        db.insert("subscribed_app", null, values("app_id", "list1"));
        ContentValues row = values("list_id", "list1");
        row.putAll(values("app_id", "a1"));
        row.putAll(values("app_url", "https://apps.example/a1"));
        row.putAll(values("uid", AccountManager.get().getAccount().getUid()));
        row.putAll(values("fid", "1002"));
        db.insert("app_subscription", null, row);

        call("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appid\":\"a1\"}", "cb");
        // The row's unit 1002 differs from the account's 1001, so status is 0; after the update to
        // 1001 it is 1.
        assertEquals("jsBridge.trigger('cb', {\"appid\":\"a1\",\"status\":0})", reply());
        db.execSQL("UPDATE app_subscription SET fid = '1001'");
        call("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appid\":\"a1\"}", "cb");
        assertEquals("jsBridge.trigger('cb', {\"appid\":\"a1\",\"status\":1})", reply());
        call("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appurl\":\"https://apps.example/a1\"}", "u");
        // Looked up by URL; only the callback prefix and the trailing status are checked, not the
        // order of the echoed fields.
        assertTrue(reply().startsWith("jsBridge.trigger('u', {") && reply().endsWith("\"status\":1})"));
        call("CLIENT_APP_SUBSCRIPTION_STATUS", "{\"appid\":\"a2\"}", "n");
        assertTrue(reply().endsWith("\"status\":0})"));
    }

    @Test
    public void updateResourceSavesItWithItsLogOrReloadsUnitResources() throws Exception {
        login("hal");
        String uid = AccountManager.get().getAccount().getUid();
        ContentValues log = values("uid", uid);
        log.putAll(values("cataid", "100000001"));
        log.putAll(values("res_key", "k1"));
        // A log row for the key exists before the update, and the update rewrites it.
        LocalDbHelper.get(app).getWritableDatabase().insert("resource_log", null, log);
        ListView list = Robolectric.buildActivity(ResourceActivity.class).setup().get().findViewById(android.R.id.list);
        List<Integer> seen = new ArrayList<>();
        ResourceListRefresher.getInstance().observeForever(seen::add);
        // Drops anything delivered on registration, so the size counts only the refreshes caused
        // by the calls below.
        seen.clear();

        // The content object is stored as its JSON text along with cfid, the open ResourceActivity
        // list shows it, and the log's JSON holds the title in escaped form.
        call("CLIENT_UPDATE_RESOURCE", "{\"cataid\":\"100000001\",\"key\":\"k1\",\"content\":{\"title\":\"T\"},\"cfid\":5}", "cb");
        await(() -> seen.size() == 1);
        Resource saved = ResourceDao.getInstance(app).get(uid, "100000001", "k1");
        assertEquals("{\"title\":\"T\"}", saved.getContent());
        assertEquals(5, saved.getCfid());
        assertEquals("{\"title\":\"T\"}", list.getAdapter().getItem(0));
        assertTrue(ResourceLogDao.getInstance(app).getLog(uid, "100000001", "k1").getResourceJson().contains("\\\"T\\\""));

        setFid("1001");
        // Without content, the unit's resources are reloaded from the server instead: an app-news
        // entry for unit 1001 is stored and k2 is not.
        call("CLIENT_UPDATE_RESOURCE", "{\"cataid\":\"100000002\",\"key\":\"k2\"}", "cb");
        await(() -> seen.size() == 2);
        assertEquals("1001", ResourceDao.getInstance(app).get(uid, "100000002", "app-news").getUnitId());
        assertFalse(ResourceDao.getInstance(app).contains(uid, "100000002", "k2"));
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its fragment view exists
        // when read below.
        viewer = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        page = (WebView) viewer.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /** The page's call of the JS entry, as its script makes it. */
    private void call(String protocol, String json, String callback) {
        ((JsProtocolDispatcher) shadowOf(page).getJavascriptInterface(JsProtocolDispatcher.NAME)).call(protocol, json, callback);
        // One idle pass runs only what is already posted; work that completes later needs await.
        idle();
    }

    private String reply() {
        // Returns the last script evaluated in the page, which stays the same when a call
        // evaluates nothing.
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private void checkCode(String json, String toast) throws Exception {
        call("CLIENT_CHANGE_CODE", json, "cb");
        // Waits until the newest toast equals the expected text, since the code check answers
        // after a server round trip.
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void login(String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etName)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText("pw");
        login.findViewById(R.id.btnLogin).performClick();
        // Unlike UserPagesTest's login, this neither records the puid nor clears the activities
        // started during login.
        await(() -> !AccountManager.get().isLogining() && !AccountManager.get().isGuestAccount());
    }

    private static void setFid(String fid) {
        // Changes the current account's fid, which the invite-code, subscription and resource
        // steps compare against.
        AccountManager.get().updateProperty(account -> {
            account.setFid(fid);
            return true;
        });
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static WebViewerParams params(Intent intent) {
        // Viewer Intents started by the bridge carry their WebViewerParams as a Serializable under
        // this key.
        return (WebViewerParams) intent.getSerializableExtra("webViewerParams");
    }

    private static ContentValues values(String key, String value) {
        // Builds a one-column ContentValues; callers merge several with putAll to make a row.
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
