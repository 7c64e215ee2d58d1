/*
 * Drives account sign-in end to end through LoginActivity and the process-wide AccountManager,
 * with the app pointed by the app.server.url system property at a StandInServer opened on a free
 * port. Each test starts from a freshly bound manager: setUp opens the server, sets the property
 * and calls restart, which clears the manager's static instance by reflection, has the application
 * bind a new one and waits until no login is in progress. Listener callbacks and gated actions
 * append to the shared events list, so their order is checked as one string. tearDown clears the
 * property, stops the server and unbinds, so the next test's start-up binds its own manager.
 */
package com.elnoren.mobile.login;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elnoren.library.json.JsonUtils;
import com.elnoren.library.network.cookie.CookieHelper;
import com.elnoren.mobile.MobileApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The account jobs through the login screen and the AccountManager the app binds, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Opened fresh in each setUp; its log holds the requests and sent codes (such as "GET
     * /api/sso" or "SMS <phone> <code>") that the tests search and count.
     */
    private StandInServer server;
    private MobileApplication app;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, so the address is read back through url() rather than
        // assumed.
        server = StandInServer.start(0);
        // Must be set before restart(), since the start-up it runs may already call the server for
        // a silent sign-in.
        System.setProperty("app.server.url", server.url());
        app = (MobileApplication) RuntimeEnvironment.getApplication();
        restart();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before the server stops so no later test reads this test's address.
        System.clearProperty("app.server.url");
        server.stop();
        // Unbinding last leaves no manager holding listeners or account state from this test.
        unbind();
    }

    @Test
    public void passwordLoginStoresAccountAndRunsPendingAction() throws Exception {
        // Registering the listener makes onLoginSuccess show up as "login" in events.
        FragmentActivity owner = owner();
        // For a guest the action is not run here: LoginActivity is started and the action waits
        // until the login succeeds.
        AccountManager.get().withLogin(owner, () -> events.add("operate"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent so the screen gets whatever extras withLogin put on it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.etName, "alice");
        type(login, R.id.etPassword, "secret");
        clickAndWait(login, R.id.btnLogin);

        // The order shows that listeners hear onLoginSuccess before the pending action runs.
        assertEquals("[login, operate]", events.toString());
        assertTrue(login.isFinishing());
        assertTrue(AccountManager.get().isLoggedIn());
        assertEquals("alice", AccountStorage.getAccount(app).getName());
        // Mode 0 is Context.MODE_PRIVATE; this file must mirror the signed-in uid and name under
        // the two keys checked.
        SharedPreferences notes = app.getSharedPreferences("elnoren_userinfo_share_prefrence", 0);
        assertEquals(AccountManager.get().getAccount().getUid(), notes.getString("login_user_id", null));
        assertEquals("alice", notes.getString("login_user_personal_name", null));

        // Logged in: the gate runs the action at once.
        AccountManager.get().withLogin(owner, () -> events.add("operate"));
        assertEquals("[login, operate, operate]", events.toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldIsRefused() throws Exception {
        // A first login with "right" succeeds (login asserts the name), and logout returns to a
        // guest account before the failing try.
        login("bob", "right");
        AccountManager.get().logout();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etName, "bob");
        type(login, R.id.etPassword, "wrong");
        clickAndWait(login, R.id.btnLogin);
        // The toast carries the server's own message text, not a string resource.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the manager on the guest account.
        assertTrue(AccountManager.get().isGuestAccount());

        // An empty password must be refused on the device, so the request count taken here may not
        // grow.
        int requests = server.log.size();
        type(login, R.id.etPassword, "");
        // A plain click without waiting, since no login is expected to start.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.login_input_password), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.log.size());
    }

    @Test
    public void smsCodeLoginRefusesBadCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etName, "13800000000");
        login.findViewById(R.id.btnRequestCode).performClick();
        // Waits on the toast that confirms sending, because asking for a code starts no login to
        // wait on.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = null;
        // Each code the server sends is logged as "SMS 13800000000 <code>"; the prefix is 4 + 11 +
        // 1 = 16 characters, so substring(16) is the code, and the last matching line wins.
        for (String line : server.log) {
            if (line.startsWith("SMS 13800000000 ")) {
                code = line.substring(16);
            }
        }

        // An extra digit makes a code that cannot match; the right code then still works on the
        // same screen.
        type(login, R.id.etCode, code + "9");
        clickAndWait(login, R.id.btnCodeLogin);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.get().isGuestAccount());

        type(login, R.id.etCode, code);
        clickAndWait(login, R.id.btnCodeLogin);
        // A code login names the account after its phone number.
        assertEquals("13800000000", AccountManager.get().getAccount().getName());
    }

    @Test
    public void startSignsInSilentlyOrOpensLoginWhenSessionExpired() throws Exception {
        login("carol", "pw");
        // Cleared after the password login so the log holds only what the restart requests.
        server.log.clear();
        restart();
        // The new manager checks the saved session with the sso endpoint, restores carol and opens
        // no screen.
        assertTrue(server.log.contains("GET /api/sso"));
        assertEquals("carol", AccountManager.get().getAccount().getName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With all cookies gone the saved account has no session, so the next start-up's check
        // fails, a toast asks for a new login and LoginActivity opens.
        CookieHelper.removeAllCookies(null);
        restart();
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outsideAccountOpensBindPageAndCertifiesByUrl() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The outside-account button opens a web page instead of signing in, so the account stays
        // guest.
        clickAndWait(login, R.id.btnThirdPart);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
        // The page's URL travels inside a serialized WebViewerParams extra under
        // "webViewerParams".
        Uri bindUrl = Uri.parse(((WebViewerParams) page.getSerializableExtra("webViewerParams")).getUrl());
        assertEquals("bind", bindUrl.getQueryParameter("status"));
        assertTrue(AccountManager.get().isGuestAccount());

        // The page goes on unbound, as its CLIENT_BIND_XUEHAO call does.
        String ignoreUrl = bindUrl.getQueryParameter("ignoreUrl");
        // Certifying by the page's ignoreUrl signs in the outside user that the server returns,
        // without binding.
        AccountManager.get().requestCertification(ignoreUrl);
        await(() -> !AccountManager.get().isLogining());
        assertTrue(AccountManager.get().isLoggedInFanYa());
        assertEquals("standin-outside-user", AccountManager.get().getAccount().getName());

        // A spent link is interrupted: the bind page opens again.
        AccountManager.get().requestCertification(ignoreUrl);
        await(() -> !AccountManager.get().isLogining());
        // Read from the application's started list, not the login activity's, as the reopened page
        // is checked there.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals("bind", Uri.parse(((WebViewerParams) again.getSerializableExtra("webViewerParams")).getUrl()).getQueryParameter("status"));
    }

    @Test
    public void logoutClearsAccountCookiesAndTellsListeners() throws Exception {
        // Called only to register the listener that records the logout events.
        owner();
        login("dave", "pw");
        // A login leaves cookies for the server's sso path, which logout has to remove.
        assertFalse(CookieHelper.getCookies(server.url() + "/api/sso").isEmpty());

        AccountManager.get().logout();
        // Listeners hear onLogoutBefore before onLogoutComplete.
        assertEquals("[login, logoutBefore, logoutComplete]", events.toString());
        assertTrue(AccountManager.get().isGuestAccount());
        assertFalse(AccountManager.get().isLoggedIn());
        assertNull(AccountStorage.getAccount(app));
        assertTrue(CookieHelper.getCookies(server.url() + "/api/sso").isEmpty());
        assertFalse(app.getSharedPreferences("elnoren_userinfo_share_prefrence", 0).contains("login_user_id"));
    }

    @Test
    public void updatePropertySavesAndTellsListenersExceptForGuest() throws Exception {
        FragmentActivity owner = owner();
        AccountManager.get().addAccountPropertyListener(owner, () -> events.add("changed"));
        // On a guest account the update tells no listener, so events stays empty.
        AccountManager.get().updateProperty(account -> {
            account.setInvitecode("GUEST1");
            return true;
        });
        assertEquals("[]", events.toString());

        login("erin", "pw");
        AccountManager.get().updateProperty(account -> {
            account.setInvitecode("CODE2");
            return true;
        });
        // After login one update gives exactly one "changed", and the stored account JSON holds
        // the new code.
        assertEquals("[login, changed]", events.toString());
        assertTrue(JsonUtils.toJson(AccountStorage.getAccount(app)).contains("\"invitecode\":\"CODE2\""));
    }

    /** A new process: the account manager is bound afresh by the app's start-up, which may sign in silently. */
    private void restart() throws Exception {
        // Unbinding first makes startAccounts bind a new manager; the wait then covers a silent
        // sign-in started by that start-up.
        unbind();
        app.startAccounts();
        await(() -> !AccountManager.get().isLogining());
    }

    /** Drops the process-wide manager, so the next start-up (this test's or the next test's app) binds its own. */
    public static void unbind() throws Exception {
        // The private static sInstance is set to null; getDeclaredField throws
        // NoSuchFieldException if AccountManager has no field of that name.
        Field instance = AccountManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** An activity whose account events are recorded. */
    private FragmentActivity owner() {
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Tied to the activity owner; each callback appends its own word to events.
        AccountManager.get().addAccountListener(owner, new AccountListener() {
            @Override
            public void onLoginSuccess() {
                events.add("login");
            }

            @Override
            public void onLogoutBefore() {
                events.add("logoutBefore");
            }

            @Override
            public void onLogoutComplete() {
                events.add("logoutComplete");
            }
        });
        return owner;
    }

    /**
     * Password login through a fresh LoginActivity; the assert lets callers rely on being signed
     * in as name afterwards.
     */
    private void login(String name, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etName, name);
        type(login, R.id.etPassword, password);
        clickAndWait(login, R.id.btnLogin);
        assertEquals(name, AccountManager.get().getAccount().getName());
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Waits until the manager reports no login in progress; a click that starts none returns as
     * soon as the condition is checked.
     */
    private static void clickAndWait(LoginActivity login, int id) throws Exception {
        login.findViewById(id).performClick();
        await(() -> !AccountManager.get().isLogining());
    }

}
