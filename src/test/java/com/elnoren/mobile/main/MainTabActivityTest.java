/*
 * Launches MainTabActivity as the app shell and taps the rows of its "me" tab, checking which
 * screen each row starts, what a guest sees against a signed-in user and when the tab reloads user
 * data. setUp opens a StandInServer, points app.server.url at it, binds a fresh AccountManager
 * through LoginFlowTest.unbind and startAccounts, and resets CommonUtils.lastClickTime. Taps go
 * through tap(), which advances the main looper 600 ms first so each passes the fast-click window,
 * and started screens are popped in order with nextStarted. Data such as flowers, score and notes
 * is seeded on the server over plain HTTP by get and post.
 */
package com.elnoren.mobile.main;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.MobileApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginFlowTest;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.ui.BorrowingInformationLoading;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountStorage;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The app shell launched as the launcher does, its "me" tab's rows tapped, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private StandInServer server;
    private MobileApplication app;
    /**
     * Kept so a test can drive the launched tab's lifecycle, as pause and resume do in the badge
     * check.
     */
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity tab;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        app = (MobileApplication) RuntimeEnvironment.getApplication();
        // Unbinding before startAccounts makes this test bind its own manager instead of reusing
        // the last one.
        LoginFlowTest.unbind();
        app.startAccounts();
        // The last tap of an earlier test (the clock starts again with each test).
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // A value left by an earlier test can lie ahead of this test's restarted clock and block
        // taps; with 0 and the 600 ms delay in tap(), the first tap falls outside the window.
        lastClick.set(null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("app.server.url");
        server.stop();
        LoginFlowTest.unbind();
    }

    @Test
    public void guestSeesUnloginAndAfterLoginNameFlowersAndScore() throws Exception {
        // amy is created by logging in, then logged out, so the tab launches as a guest while her
        // data is seeded.
        Account amy = login("amy");
        AccountManager.get().logout();
        get("/flower/give?uid=" + amy.getUid() + "&from=u1");
        get("/flower/give?uid=" + amy.getUid() + "&from=u2");
        get("/score/add?puid=" + amy.getPuid() + "&points=20&reason=read");
        // The one note with amy's uid is the single item the note list must show after her login.
        post("/newnote/savenote", "{\"title\":\"Amy's note\",\"userid\":\"" + amy.getUid() + "\"}");

        launch();
        assertEquals(app.getString(R.string.unlogin), text(R.id.tvName));
        ImageView photo = (ImageView) tab.findViewById(R.id.ivPhoto);
        // A guest shows the default portrait resource and neither score nor flowers.
        assertEquals(R.drawable.icon_user_head_portrait, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, tab.findViewById(R.id.tvScore).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.statisView).getVisibility());

        // Subscriptions open for a guest; the notes ask for a login first and open after it.
        tap(R.id.mySubscrip);
        Intent subscriptions = nextStarted(ResourceActivity.class);
        // The subscriptions screen is told to show its back button through the "args" bundle.
        assertTrue(subscriptions.getBundleExtra("args").getBoolean("isShowBackBtn"));
        // The borrowings ask a guest to log in, and open no page with the guest's data.
        tap(R.id.myBorrow);
        nextStarted(LoginActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Unlike borrowing, the notes tap is carried through the login: after loginWith the note
        // list is started.
        tap(R.id.note);
        loginWith(nextStarted(LoginActivity.class), "amy");
        // Flowers and score load after the login; the score text is the string resource followed
        // by the number, 20 from the one add above, and the two gives make a flower count of 2.
        await(() -> tab.findViewById(R.id.statisView).getVisibility() == View.VISIBLE
                && text(R.id.tvScore).equals(app.getString(R.string.mine_score) + 20));
        assertEquals("amy", text(R.id.tvName));
        assertEquals(app.getString(R.string.mine_flowers, 2), text(R.id.statisView));

        // Started after the login, so it follows the LoginActivity in the started list.
        Intent notes = nextStarted(SwipeBackFragmentContainerActivity.class);
        assertEquals(NoteListFragment.class.getName(), notes.getStringExtra("fragment"));
        Activity noteScreen = Robolectric.buildActivity(SwipeBackFragmentContainerActivity.class, notes).setup().get();
        // findList takes the content view's first child as the list; one item means amy's note
        // loaded.
        await(() -> findList(noteScreen).getAdapter().getItemCount() == 1);
    }

    @Test
    public void eachRowOpensItsScreenAndFastSecondTapIsIgnored() throws Exception {
        login("bea");
        // The invite code set here is what the settings row must pass on.
        AccountManager.get().updateProperty(account -> {
            account.setInvitecode("FIRST");
            return true;
        });
        // The unread count in the "schedule" preferences drives the badge on the schedule row.
        app.getSharedPreferences("schedule", 0).edit().putInt("unreadCount", 2).commit();
        launch();
        // A score of 0 for bea shows that the user data has loaded before any row is tapped.
        await(() -> text(R.id.tvScore).equals(app.getString(R.string.mine_score) + 0));
        TextView badge = (TextView) tab.findViewById(R.id.mySchedule).findViewById(R.id.tvUnreadCount);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        tap(R.id.rlTop);
        assertEquals("bea", ((UserProfile) nextStarted(PersonProfileActivity.class).getSerializableExtra("qrcodeinfo")).getName());
        tap(R.id.myCourse);
        assertEquals(app.getString(R.string.mine_course), page(nextStarted(WebAppViewerActivity.class)).getTitle());
        tap(R.id.myGroup);
        nextStarted(HomeGroupContainerActivity.class);
        tap(R.id.yunPan);
        // A default of 0 in getIntExtra makes the check fail if the -1 folderId extra is missing.
        assertEquals(-1, nextStarted(CloudFileListActivity.class).getIntExtra("folderId", 0));
        tap(R.id.learnRecord);
        assertEquals(ApiUrls.getLearnRecordUrl(), page(nextStarted(WebAppViewerActivity.class)).getUrl());
        tap(R.id.setting);
        // This second click comes without the 600 ms pause, inside the fast-click window, so only
        // one AppSettingActivity starts, as the null check below confirms.
        tab.findViewById(R.id.setting).performClick();
        assertEquals("FIRST", nextStarted(AppSettingActivity.class).getBundleExtra("args").getString("myInviteCode"));
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(R.id.tvScore);
        assertEquals("https://rec.example/score/page", page(nextStarted(WebAppViewerActivity.class)).getUrl());

        tap(R.id.mySchedule);
        assertEquals(app.getString(R.string.mine_schedule), page(nextStarted(WebAppViewerActivity.class)).getTitle());
        // After the schedule page was opened, a pause and resume of the tab hides the badge.
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void borrowOpensLoadingWhenLibraryLoginPassesElseInstitutionLogin() throws Exception {
        // A stored bound account whose accountInfo holds a library login for reader 20230009, so
        // the first borrow tap tries that login.
        AccountStorage.saveAccountJson(app, "{\"uid\":\"7\",\"puid\":\"50007\",\"name\":\"reader\",\"fid\":\"1001\","
                + "\"boundaccount\":1,\"accountInfo\":" + opac("20230009") + "}");
        AccountStorage.savePuid(app, "50007");
        // Rebinding after saving makes the new manager start from the stored account and puid.
        LoginFlowTest.unbind();
        app.startAccounts();
        launch();
        // Drops what launch started, so later reads see only what the taps start.
        shadowOf(app).clearNextStartedActivities();
        // A refused library login opens the institution login page.
        tap(R.id.myBorrow);
        // The borrow screens are started for result on the tab, and only after a network check,
        // hence the wait on the tab's shadow.
        await(() -> shadowOf(tab).peekNextStartedActivityForResult() != null);
        assertTrue(server.log.contains("GET /opac/login"));
        // The library login for 20230009 is refused, so the institution login page
        // (status=openid4) opens.
        assertTrue(page(shadowOf(tab).getNextStartedActivityForResult().intent).getUrl().contains("status=openid4"));

        // With reader 20230001 stored the library login passes and the next tap opens
        // BorrowingInformationLoading with request code 500.
        AccountManager.get().updateProperty(account -> {
            account.setAccountInfo(new Gson().fromJson(opac("20230001"), AccountInfo.class));
            return true;
        });
        tap(R.id.myBorrow);
        await(() -> shadowOf(tab).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult loading = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(BorrowingInformationLoading.class.getName(), loading.intent.getComponent().getClassName());
        assertEquals(500, loading.requestCode);

        // Back from it, the tab loads the user's data again.
        int flowerCalls = Collections.frequency(server.log, "GET /flower/count");
        // RESULT_OK for the loading screen makes the tab load user data again, seen as one more
        // flower count request.
        shadowOf(tab).receiveResult(loading.intent, Activity.RESULT_OK, null);
        await(() -> Collections.frequency(server.log, "GET /flower/count") > flowerCalls);

        // carl's fresh account has no library info, so the institution page is started at once (no
        // wait) with request code 0xff04, that is 65284.
        login("carl");
        tap(R.id.myBorrow);
        ShadowActivity.IntentForResult institution = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(WebAppViewerShowSoftKeyActivity.class.getName(), institution.intent.getComponent().getClassName());
        assertEquals(0xff04, institution.requestCode);
        assertTrue(page(institution.intent).getUrl().contains("status=openid4"));
    }

    @Test
    public void flowersAreRetriedThreeTimesOnFailure() throws Exception {
        login("dora");
        // Every flower count call now throws, so the load keeps failing.
        server.route("/flower/count", request -> {
            throw new IllegalStateException("stats down");
        });
        launch();
        // One first call plus three retries makes 4 requests.
        await(() -> Collections.frequency(server.log, "GET /flower/count") == 4);
        // Giving any fifth try 300 ms and a looper idle to show up proves the retries stop at
        // three and the flower view stays hidden.
        Thread.sleep(300);
        idle();
        assertEquals(4, Collections.frequency(server.log, "GET /flower/count"));
        assertEquals(View.GONE, tab.findViewById(R.id.statisView).getVisibility());
    }

    @Test
    public void tappingTheShownTabTakesThePageBackToTop() throws Exception {
        launch();
        View content = tab.findViewById(R.id.svContent);
        // A scroll of 100 px makes the top bar visible (alpha above 0); tapping the already shown
        // tabMe returns the page to 0.
        content.scrollTo(0, 100);
        assertEquals(100, content.getScrollY());
        assertTrue(tab.findViewById(R.id.topBar).getAlpha() > 0);
        tab.findViewById(R.id.tabMe).performClick();
        assertEquals(0, content.getScrollY());
    }

    private void launch() throws Exception {
        // setup() runs create, start and resume; idle then runs the work those posted to the main
        // looper.
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        tab = controller.get();
        idle();
    }

    /** A tap after the fast-click window of the previous one. */
    private void tap(int id) {
        // 600 ms of looper time moves the clock past the previous tap's fast-click window; the
        // idle after the click runs what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tab.findViewById(id).performClick();
        idle();
    }

    private Intent nextStarted(Class<?> screen) {
        // Pops the app's next started intent; if none was started, the null intent throws and
        // fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static WebViewerParams page(Intent intent) {
        return (WebViewerParams) intent.getSerializableExtra("webViewerParams");
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * AccountInfo JSON with a cx_opac entry whose loginId and loginUrl both carry the reader
     * number.
     */
    private static String opac(String reader) {
        return "{\"cx_opac\":{\"loginId\":\"" + reader + "\",\"loginUrl\":\"https://opac.example/opac/login?fid=1001&loginId="
                + reader + "\"}}";
    }

    private Account login(String name) throws Exception {
        loginWith(new Intent(app, LoginActivity.class), name);
        return AccountManager.get().getAccount();
    }

    private void loginWith(Intent intent, String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etName)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText("pw");
        login.findViewById(R.id.btnLogin).performClick();
        // Waiting for the name as well keeps this from returning on a state from before this login
        // finished.
        await(() -> !AccountManager.get().isLogining() && name.equals(AccountManager.get().getAccount().getName()));
    }

    private void get(String path) throws Exception {
        send("GET", path, null);
    }

    private void post(String path, String body) throws Exception {
        send("POST", path, body);
    }

    private void send(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request, and a non-200 seed fails the test at once.
        assertEquals(200, connection.getResponseCode());
    }

    private static RecyclerView findList(Activity activity) {
        // Assumes the list is the content view's first child.
        return (RecyclerView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
