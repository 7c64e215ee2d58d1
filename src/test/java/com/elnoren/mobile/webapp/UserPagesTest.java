/*
 * Drives the JavaScript bridge of a WebAppViewerActivity the way a page would, sending user-page
 * protocols to JsProtocolDispatcher. Each test then checks which activity Intent was started and
 * what the started screen shows. setUp points the app at a StandInServer through the
 * app.server.url property before accounts start and the viewer is built, so that order matters.
 * call() invokes the bridge, drains the main looper and takes the next started Intent. start()
 * checks that Intent's target and builds the activity. login() signs in through LoginActivity and
 * records the puid that tests use to tell the current user from others.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.MobileApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.login.LoginFlowTest;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.webapp.jsprotocal.JsProtocolDispatcher;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A web page opening user pages through the JS entry; each target screen opens with the data it is handed. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    /**
     * Started on a free port in setUp and stopped in tearDown; its url() is what the app is told
     * to use.
     */
    private StandInServer server;
    private MobileApplication app;
    private WebView page;
    /**
     * Set only by login(), so it is null until then; every test that builds JSON from it must log
     * in first.
     */
    private String puid;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // Published before startAccounts and before the viewer is built, and cleared in tearDown
        // so the address does not leak into later tests.
        System.setProperty("app.server.url", server.url());
        app = (MobileApplication) RuntimeEnvironment.getApplication();
        // Clears any account bound by an earlier test so each test begins as a guest; the first
        // assertion of the user-info test depends on this.
        LoginFlowTest.unbind();
        app.startAccounts();
        // useClientTool 1 is what makes the viewer install the bridge that call() looks up;
        // WebAppViewerTest shows the interface is absent without it.
        Intent intent = new Intent(app, WebAppViewerActivity.class).putExtra("url", "https://rec.example/page").putExtra("useClientTool", 1);
        // The viewer's content fragment view is the WebView; the cast fails if that layout
        // changes.
        page = (WebView) Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("app.server.url");
        server.stop();
        LoginFlowTest.unbind();
    }

    @Test
    public void userInfoOpensForUsersWithAnIdNotForGuests() throws Exception {
        // As a guest the protocol starts nothing, so call() returns null.
        assertNull(call("CLIENT_OPEN_USERINFO", "{\"passportID\":\"77\",\"UserID\":\"7\"}"));
        login();
        // A passportID of a single space and an empty UserID both count as missing: nothing starts
        // and a toast explains why.
        assertNull(call("CLIENT_OPEN_USERINFO", "{\"passportID\":\" \",\"UserID\":\"\"}"));
        assertEquals("puid和uid不能同时为空", ShadowToast.getTextOfLatestToast());
        // source zhuanti sets showUnit to 1, which the info screen shows on its last line.
        Intent info = call("CLIENT_OPEN_USERINFO", "{\"passportID\":\"77\",\"UserID\":\"7\",\"source\":\"zhuanti\"}");
        assertEquals(1, info.getIntExtra("showUnit", 0));
        assertEquals("puid：77\nuid：7\n显示单位：是", text(start(LoginInfoActivity.class, info)));
        // With only a puid, the uid line is empty and the showUnit flag stays off.
        info = call("CLIENT_OPEN_USERINFO", "{\"passportID\":\"" + puid + "\"}");
        assertEquals("puid：" + puid + "\nuid：\n显示单位：否", text(start(LoginInfoActivity.class, info)));
    }

    @Test
    public void ownCollectionIsTheResourceScreenAnotherUsersTheCollectionPage() throws Exception {
        login();
        // resource() gives the entry the signed-in uid as owner, so it belongs to the current
        // user's own collection.
        ResourceDao.getInstance(app).insert(resource("{\"cataid\":\"100000001\",\"key\":\"k1\",\"content\":\"Mine\"}"));
        // The puid goes in unquoted, so the bridge reads it as a JSON number when it is numeric;
        // the user's own puid routes to ResourceActivity, which lists the stored entry.
        FragmentActivity own = start(ResourceActivity.class, call("CLIENT_OPEN_ABOUTUSER_COLLECTION", "{\"puid\":" + puid + "}"));
        assertEquals(View.VISIBLE, own.findViewById(R.id.btnBack).getVisibility());
        assertEquals("Mine", list(own).getAdapter().getItem(0));
        // In this routing the back button is visible and finishes the screen.
        own.findViewById(R.id.btnBack).performClick();
        assertTrue(own.isFinishing());

        // Another user's puid routes to ContainerFragmentActivity, which shows the realname
        // followed by the puid in brackets.
        Intent other = call("CLIENT_OPEN_ABOUTUSER_COLLECTION", "{\"puid\":\"88\",\"realname\":\"Bo\"}");
        FragmentActivity collection = start(ContainerFragmentActivity.class, other);
        assertEquals("收藏", collection.getTitle());
        assertEquals("Bo (88)", text(collection));
        // A puid that is not a number starts nothing.
        assertNull(call("CLIENT_OPEN_ABOUTUSER_COLLECTION", "{\"puid\":\"x\"}"));
    }

    @Test
    public void followsAndFollowersOpenTheAttentionScreenWithTheirType() throws Exception {
        login();
        Intent follows = call("CLIENT_OPEN_ABOUTUSER_FOCUS", "{\"puid\":" + puid + ",\"realname\":\"Me\"}");
        // Follows carry attentionType 1 and followers carry 2, and the attention screen picks its
        // title from them.
        assertEquals(1, follows.getIntExtra("attentionType", 0));
        assertEquals("我的关注", start(PersonAttentionActivity.class, follows).getTitle());
        Intent followers = call("CLIENT_OPEN_ABOUTUSER_FOCUSON", "{\"puid\":88,\"realname\":\"Bo\",\"sex\":1}");
        assertEquals(2, followers.getIntExtra("attentionType", 0));
        // The default passed here is true, so this proves the extra was written as false for a
        // user who is not the current one.
        assertFalse(followers.getBooleanExtra("isCurrentUser", true));
        FragmentActivity screen = start(PersonAttentionActivity.class, followers);
        assertEquals("Bo的粉丝", screen.getTitle());
        assertEquals("Bo (88)", text(screen));
    }

    @Test
    public void groupsAreTitledByOwnPuidElseBySex() throws Exception {
        login();
        // The two arrays pair up by index: index 0 is the user's own puid, so the first-person
        // title wins even though sex is 0; indexes 1 to 3 are puid 88 with sex 0, 1 and 2, which
        // pick the three other titles in that order.
        String[] titles = {"我加入的小组", "她加入的小组", "他加入的小组", "TA加入的小组"};
        String[] users = {puid + ",\"sex\":0", "88,\"sex\":0", "88,\"sex\":1", "88,\"sex\":2"};
        // After the loop this holds the Intent for the last pair (puid 88, sex 2), which the steps
        // below open.
        Intent groups = null;
        for (int i = 0; i < titles.length; i++) {
            groups = call("CLIENT_OPEN_ABOUTUSER_GROUPS", "{\"realname\":\"Bo\",\"puid\":" + users[i] + "}");
            assertEquals(titles[i], groups.getStringExtra("title"));
        }
        FragmentActivity screen = start(FragmentContainerActivity.class, groups);
        assertEquals("TA加入的小组", screen.getTitle());
        assertEquals("Bo：已加入 0 个小组", text(screen));
        // The started screen also receives an Account parcel for the viewed user.
        assertEquals("88", ((Account) groups.getParcelableExtra("userInfo")).getPuid());
    }

    @Test
    public void readTimePageOpensOnlyForTheCurrentUser() throws Exception {
        login();
        // The read-time page opens only for the current user's own puid; any other puid starts
        // nothing.
        assertNull(call("CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":88}"));
        Intent readTime = call("CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":" + puid + "}");
        // The read-time viewer keeps the bridge enabled.
        assertEquals(1, readTime.getIntExtra("useClientTool", 0));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, readTime).setup().get();
        WebView readTimePage = (WebView) viewer.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // The page is loaded from the configured server address plus /readtime.
        assertEquals(server.url() + "/readtime", shadowOf(readTimePage).getLastLoadedUrl());
    }

    @Test
    public void sharedNotesAreTitledAndNamed() throws Exception {
        login();
        Intent notes = call("CLIENT_OPEN_ABOUTUSER_SHARENOTES", "{\"puid\":88,\"realname\":\"Bo\",\"sex\":0}");
        assertEquals("Bo", notes.getStringExtra("aboutUserName"));
        FragmentActivity screen = start(FragmentContainerActivity.class, notes);
        assertEquals("她的笔记", screen.getTitle());
        assertEquals("Bo (88)", text(screen));
        // Without a realname, aboutUserName falls back to the puid, and the own puid gets the
        // first-person title.
        notes = call("CLIENT_OPEN_ABOUTUSER_SHARENOTES", "{\"puid\":" + puid + ",\"sex\":1}");
        assertEquals("我的笔记", notes.getStringExtra("title"));
        assertEquals(puid, notes.getStringExtra("aboutUserName"));
    }

    @Test
    public void subscriptionsAreTitledByPronounAndOwnOnesListed() throws Exception {
        login();
        Intent his = call("CLIENT_OPEN_ABOUTUSER_SUBRES", "{\"puid\":88,\"sex\":1}");
        FragmentActivity screen = start(FragmentContainerActivity.class, his);
        assertEquals("他的订阅", screen.getTitle());
        // For another user the list starts empty.
        assertEquals(0, list(screen).getCount());

        // Stored under the signed-in uid, so it appears only when the user's own subscriptions are
        // opened.
        ResourceDao.getInstance(app).insert(resource("{\"cataid\":\"100000002\",\"key\":\"k2\",\"content\":\"Sub\"}"));
        screen = start(FragmentContainerActivity.class, call("CLIENT_OPEN_ABOUTUSER_SUBRES", "{\"puid\":" + puid + "}"));
        assertEquals("我的订阅", screen.getTitle());
        assertEquals("Sub", list(screen).getAdapter().getItem(0));
    }

    /** The page's call of the JS entry; the screen it started, if any. */
    private Intent call(String protocol, String json) {
        ((JsProtocolDispatcher) shadowOf(page).getJavascriptInterface(JsProtocolDispatcher.NAME)).call(protocol, json, "cb");
        // The dispatcher's work may be posted to the main looper; idling runs it before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This takes the Intent off the queue and returns null when nothing was started, which the
        // assertNull checks rely on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static FragmentActivity start(Class<? extends FragmentActivity> type, Intent intent) {
        // Fails at once if the bridge routed to a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity screen) {
        // Expects the screen's first content child to be a TextView, as the screens opened here
        // show their data that way.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    private Resource resource(String json) throws Exception {
        // Needs a prior login, since the owner is taken from the current account's uid.
        Resource resource = ResourceParser.parse(new JSONObject(json));
        resource.setOwner(AccountManager.get().getAccount().getUid());
        return resource;
    }

    private void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etName)).setText("ann");
        ((EditText) login.findViewById(R.id.etPassword)).setText("pw");
        // Login finishes asynchronously after the click, so the loop below waits for it.
        login.findViewById(R.id.btnLogin).performClick();
        // Polls up to 200 times with 25 ms between tries, about 5 s in all, idling the main looper
        // each round so posted login callbacks run; it stops once the login is no longer in
        // progress and the account is not a guest.
        for (int i = 0; i < 200 && (AccountManager.get().isLogining() || AccountManager.get().isGuestAccount()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // If the loop timed out and the account is still a guest, the test fails here rather than
        // later with a null puid.
        if (AccountManager.get().isGuestAccount()) {
            fail("not logged in");
        }
        puid = AccountManager.get().getAccount().getPuid();
        // Drops the activities started during login so that the next call() sees only what the
        // bridge started.
        shadowOf(app).clearNextStartedActivities();
    }
}
