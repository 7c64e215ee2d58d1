/*
 * Holds the app-wide account state in a lazily created singleton: bindApplication builds it once
 * and runs a one-time migration of older account data and cookies, after which get() returns it.
 * Password, code, third-party and SSO certification logins are sent to PassportClient with result
 * handlers built around the proxy handlers held here. onLoginSuccess persists the account through
 * AccountStorage, clears the logining flag, notifies AccountListeners and runs any pending
 * Operable. Callbacks, listeners and pending operations are tied to a LifecycleOwner and dropped
 * on its ON_DESTROY. The current account is cached and falls back to a guest account when storage
 * holds none.
 */
package com.elnoren.study.account;

import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.MainThread;

import com.elnoren.library.json.JsonUtils;
import com.elnoren.library.network.cookie.CookieHelper;
import com.elnoren.library.util.PreferenceUtils;
import com.elnoren.library.util.StringUtils;
import com.elnoren.library.util.ThreadHelper;
import com.elnoren.library.util.ThrowableCallable;
import com.elnoren.library.util.ThrowableRunnable;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.elnoren.study.account.model.Controlinfo;
import com.elnoren.study.account.model.CxFanya;
import com.elnoren.study.account.model.CxOpac;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.account.old.CookieResetInfo;
import com.elnoren.study.account.old.OldAccountStorage;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@NBSInstrumented
public class AccountManager {
    /**
     * Guest identity values; isGuestAccount treats an account whose uid or puid equals these, or
     * is null, as a guest.
     */
    public static final String GUEST_PUID = "";
    public static final String GUEST_UID = "";
    public static final String GUEST_UNIT_ID = "";

    /**
     * Display name given to the in-memory guest account built by getGuestAccount.
     */
    public static final String GUEST_NAME = "guest";

    /**
     * Preference file shared by the migration flags below; SP_KEY_CLEAN5 marks the migration as
     * done, and SP_KEY_DELETE_COOKIES holds a JSON report of the cookie file deletion.
     */
    private static final String SP_CLEAR_OLD_ACCOUNT_DATA = "clearOldAccountData";
    private static final String SP_KEY_CLEAN5 = "clean5";
    private static final String SP_KEY_DELETE_COOKIES = "deleteCookies";

    /**
     * Set only inside bindApplication under the class lock; get() returns null until
     * bindApplication has run.
     */
    private static AccountManager sInstance;
    /**
     * These three handlers are passed to the result handlers given to PassportClient, so results
     * of network requests reach this manager through them.
     */
    private LoginCallbackProxy mLoginHandler;
    private RequestCodeCallbackProxy mRequestCodeHandler;
    private AccountCertificationCallback mCertificationHandler;
    /**
     * Cached login flag, set by isLoggedIn once the stored puid matches the stored account and
     * cleared by cleanLoggedInStatus.
     */
    private boolean mLoggedIn;
    /**
     * Guards against overlapping login or certification requests: set true before each
     * PassportClient request here and cleared in onLoginSuccess.
     */
    private boolean mLogining;
    /**
     * True when the migration found more than three old-version cookies and no new-version
     * account; continueCertification consumes it once.
     */
    private boolean mOldLoginStatus;
    /**
     * Only the most recent caller's callback is kept; a destroyed owner clears it only if it is
     * still the current one.
     */
    private LoginCallback mLoginCallback;
    private RequestCodeCallback mRequestCodeCallback;
    protected CertificationCallback mCertificationCallback;
    /**
     * Action waiting for a successful login; only one can be pending, and each new request that
     * sets or clears it replaces the previous one.
     */
    private Operable mOperable;
    private PassportClient mAccountRepository;
    private Application mApplication;
    private Account mAccount;
    private Account mGuestAccount;
    private AccountManagerCallback mAccountManagerCallback;
    /**
     * LinkedHashMap keeps notification in registration order; each owner holds at most one
     * listener, and re-adding replaces it.
     */
    private LinkedHashMap<LifecycleOwner, AccountListener> mAccountListenerMap = new LinkedHashMap<>();
    private LinkedHashMap<LifecycleOwner, DismissLoadingCallback> mDismissLoadingCallbackMap = new LinkedHashMap<>();
    /**
     * Plain HashMap, so property listeners are notified in no defined order.
     */
    private Map<LifecycleOwner, AccountPropertyListener> mAccountPropertyListenerMap = new HashMap<>();
    /**
     * Old-version cookies kept between the migration and injectOldCookies.
     */
    private List<String> mOldCookieList = new ArrayList<>();

    private AppBridge mAppBridge;
    /**
     * Only stored and returned by this class; other code decides what it means.
     */
    private boolean mCancelPromptContinueCertificationMessage;

    /**
     * Creates the proxy handlers and the PassportClient once; all later requests reuse them.
     */
    private AccountManager(Application application, AccountManagerCallback accountManagerCallback, AppBridge appBridge) {
        this.mApplication = application;
        this.mAccountManagerCallback = accountManagerCallback;
        this.mAppBridge = appBridge;
        mLoginHandler = new LoginCallbackProxy();
        mRequestCodeHandler = new RequestCodeCallbackProxy();
        mCertificationHandler = new AccountCertificationCallback();
        mAccountRepository = new PassportClient();
    }

    /**
     * Without an AppBridge the migration uses "1.0" as the first install version; "1.0" splits
     * into ["1","0"], 1 < 4, so checkVersionName returns true and the migration can run.
     */
    public static AccountManager bindApplication(Application application, AccountManagerCallback accountManagerCallback) {
        return bindApplication(application, accountManagerCallback, null);
    }

    /**
     * Double-checked creation under the class lock; later calls return the existing instance and
     * ignore their arguments.
     */
    public static AccountManager bindApplication(Application application, AccountManagerCallback accountManagerCallback, AppBridge appBridge) {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountManager(application, accountManagerCallback, appBridge);
                    // Runs the one-time migration as part of creating the singleton.
                    sInstance.clearOldAccountData();
                }
            }
        }
        return sInstance;
    }

    /**
     * 清除老版本用户数据，只执行一次
     */
    private synchronized void clearOldAccountData() {
        // 安装版本号判断
        boolean needClear = checkVersionName(mAppBridge != null ? mAppBridge.getFirstInstallVersionName() : "1.0");
        // Only installs whose first version is older than 4.1 are migrated; newer installs skip
        // everything below.
        if (!needClear)
            return;

        // 清除用户数据是否执行过
        if (PreferenceUtils.getBoolean(mApplication, SP_CLEAR_OLD_ACCOUNT_DATA, SP_KEY_CLEAN5, false))
            return;
        else
            PreferenceUtils.putBoolean(mApplication, SP_CLEAR_OLD_ACCOUNT_DATA, SP_KEY_CLEAN5, true);

        // Reset the transfer state before deciding what to keep from the old version.
        mOldCookieList.clear();
        this.mOldLoginStatus = false;

        // The WebView cookie files are deleted unless a new-version account exists together with
        // more than three SSO cookies.
        boolean shouldDeleteCookies = true;

        // 判断老用户是否已登录
        if (AccountStorage.getAccount(mApplication) != null) {
            // 已登录

            // 判断新版本cookie是否足够多
            if (CookieHelper.getCookies("https://sso.elnoren.com/").size() > 3)
                shouldDeleteCookies = false;
            else {
                // 清除新版本的用户数据
                AccountStorage.clearPuid(mApplication);
                // A stored account without enough SSO cookies has its puid and prefs cleared, so
                // isLoggedIn no longer finds a matching puid.
                AccountStorage.clearPrefs(mApplication);
            }
        } else {
            // 未登录
            // 判断老版本cookie是否足够多
            List<String> cookieList = OldAccountStorage.getCookies(mApplication);
            // More than three old cookies counts as a real old login: for example 4 cookies are
            // kept for injectOldCookies and the old login flag is set, while 3 are discarded.
            if (cookieList.size() > 3) {
                // 保存老版本Cookie
                mOldCookieList.addAll(cookieList);
                mOldLoginStatus = true;
            }
        }

        // 清除老版本的用户数据
        OldAccountStorage.clear(mApplication);

        // Returns only in the case of a stored account with enough new-version cookies; every
        // other path deletes the cookie files.
        if (!shouldDeleteCookies)
            return;

        // The report is filled step by step; if a step throws, the fields set so far are still
        // written in the finally block.
        CookieResetInfo cookieResetInfo = new CookieResetInfo();
        try {
            // WebView cookie database in the app's private data directory, followed by its journal
            // file.
            File cookieFile = new File("/data/data/com.elnoren.mobile/app_webview/Cookies");
            boolean cookieExist = cookieFile.exists();
            cookieResetInfo.setCookiesExist(cookieExist);
            cookieResetInfo.setCookiesCanRead(cookieFile.canRead());
            cookieResetInfo.setCookiesCanWrite(cookieFile.canWrite());

            File cookieJournalFile = new File("/data/data/com.elnoren.mobile/app_webview/Cookies-journal");
            boolean cookieJournalExist = cookieJournalFile.exists();
            cookieResetInfo.setCookiesJournalExist(cookieJournalExist);

            // Each file is deleted only when it existed, so the deleted flags stay at their
            // defaults otherwise.
            if (cookieExist)
                cookieResetInfo.setCookiesDeleted(cookieFile.delete());
            if (cookieJournalExist)
                cookieResetInfo.setCookiesJournalDeleted(cookieJournalFile.delete());

            long timeMillis = System.currentTimeMillis();

            cookieResetInfo.setTime(timeMillis);
            // Formats with the device's default locale and time zone.
            cookieResetInfo.setDate(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(timeMillis)));
        } catch (Throwable e) {
            // Any failure is only printed, so the migration never stops the singleton from being
            // created.
            e.printStackTrace();
        } finally {
            // Written in finally so a report is stored even when the file work failed.
            PreferenceUtils.putString(
                    mApplication,
                    SP_CLEAR_OLD_ACCOUNT_DATA,
                    SP_KEY_DELETE_COOKIES,
                    JsonUtils.toJson(cookieResetInfo)
            );
        }
    }

    /**
     * Returns true when the version is older than 4.1: major below 4, or major 4 with minor below
     * 1. Examples: "3.9.2" gives true, "4.0.5" gives true, "4.1" gives false, and "5" gives false
     * because it has one part. An empty or null name gives false, and false is the default passed
     * to callSafely.
     */
    private boolean checkVersionName(final String versionName) {
        if (StringUtils.isEmpty(versionName))
            return false;
        return ThreadHelper.callSafely(
                false,
                new ThrowableCallable<Boolean>() {
                    @Override
                    public Boolean call() throws Throwable {
                        // The regex escape makes split use a literal dot.
                        String versionSlice[] = versionName.split("\\.");
                        if (versionSlice.length >= 2) {
                            if (Integer.parseInt(versionSlice[0]) < 4) {
                                return true;
                            } else if (Integer.parseInt(versionSlice[0]) == 4 &&
                                    Integer.parseInt(versionSlice[1]) < 1) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
        );
    }

    /**
     * Copies and clears the list under the lock so the saved old cookies are injected into the SSO
     * host at most once; an empty list does nothing.
     */
    public synchronized void injectOldCookies() {
        List<String> list = new ArrayList<>();
        list.addAll(mOldCookieList);
        mOldCookieList.clear();

        if (!list.isEmpty()) {
            CookieHelper.setCookies("https://sso.elnoren.com/", list);
        }
    }

    /**
     * Returns null until bindApplication has been called.
     */
    public static AccountManager get() {
        return sInstance;
    }

    /**
     * Clears the stored puid and the cached flag, so isLoggedIn returns false afterwards; the
     * cached account object itself is left as is.
     */
    public void cleanLoggedInStatus() {
        AccountStorage.clearPuid(mApplication);
        mLoggedIn = false;
    }

    /**
     * 是否正在登录
     */
    public boolean isLogining() {
        return mLogining;
    }

    /**
     * Set by the login paths here and cleared in onLoginSuccess.
     */
    protected void setLogining(boolean logining) {
        mLogining = logining;
    }

    /**
     * 用户是否已登录。
     * 1.上次登录未过期。
     * 2.新进程打开，上次登录也未过期，说明用户已处于登录状态。
     */
    public boolean isLoggedIn() {
        // 登录状态未过期
        if (mLoggedIn)
            return true;

        // 新进程打开，登录未过期，说明用户处于登录状态
        // 1.正在登录，且Puid未清除。2.获取本地的Puid，并检验是否变更过。
        if (isLogining())
            return mLoggedIn;

        // Without a cached result, the user counts as logged in only when a non-empty stored puid
        // equals the puid of the stored account; once true, the result stays cached until
        // cleanLoggedInStatus.
        String puid = AccountStorage.getPuid(mApplication);
        if (StringUtils.isNotEmpty(puid)) {
            Account account = AccountStorage.getAccount(mApplication);
            if (account != null) {
                // Puid未变更
                if (Objects.equals(account.getPuid(), puid))
                    mLoggedIn = true;
            }
        }
        return mLoggedIn;
    }

    /**
     * 用户是否绑定该类型的账号。
     * 1.用户账号且绑定。
     */
    public boolean isBound(int accountType) {
        // accountType is a bit flag: boundaccount 3 (binary 11) with type 2 gives 3 & 2 = 2, so
        // bound; boundaccount 1 with type 2 gives 0, so not bound. Guests always get false.
        return !isGuestAccount() && (getAccount().getBoundaccount() & accountType) == accountType;
    }

    /**
     * 用户是否登录该类型的账号。
     * 1.用户账号且已登录。
     */
    public boolean isLoggedIn(int accountType) {
        // Same bit test as isBound, applied to the account's loginId.
        return !isGuestAccount() && (getAccount().getLoginId() & accountType) == accountType;
    }

    /**
     * 用户是否绑定OPAC
     * 1.用户账号且绑定。
     */
    public boolean isBoundOpac() {
        // Bit 1 stands for OPAC and bit 2 for Fanya, matching getAccountInfoByType and
        // getAccountTypeByKey.
        return isBound(1);
    }

    public boolean isBoundFanYa() {
        return isBound(2);
    }

    /**
     * 用户是否登录OPAC。
     * 1.用户账号且登录了OPAC。
     */
    public boolean isLoggedInOpac() {
        return isLoggedIn(1);
    }

    public boolean isLoggedInFanYa() {
        return isLoggedIn(2);
    }

    /**
     * 绑定OPAC
     */
    public void bindOpac() {
        // Does nothing without a manager callback; otherwise opens the open-id login page built
        // from the account's fid.
        if (mAccountManagerCallback != null) {
            mAccountManagerCallback.openWebpage(
                    null,
                    LoginUrls.buildOpenIdLoginUrl(
                            getAccount().getFid()
                    )
            );
        }
    }

    /**
     * 绑定Fanya
     */
    public void bindFanya() {
        if (mAccountManagerCallback != null) {
            mAccountManagerCallback.openWebpage(
                    null,
                    LoginUrls.buildBindUrl()
            );
        }
    }

    /**
     * Types other than 1 and 2 are ignored.
     */
    public void bindByAccountType(int accountType) {
        if (accountType == 1) {
            bindOpac();
        } else if (accountType == 2) {
            bindFanya();
        }
    }

    /**
     * Starts certification only when that type is not yet logged in and its info carries a
     * non-empty login URL; for a guest getAccountInfoByKey fills in nothing.
     */
    public void loginByAccountType(int accountType) {
        if (!isLoggedIn(accountType)) {
            String loginUrl = getAccountInfoByType(accountType).getLoginUrl();
            if (StringUtils.isNotEmpty(loginUrl)) {
                requestCertification(loginUrl);
            }
        }
    }

    /**
     * Runs the operation at once if the type is already logged in; otherwise requestCertification
     * stores it to run after login. Without a login URL the operation is neither run nor stored.
     */
    public void loginByAccountType(int accountType, LifecycleOwner lifecycleOwner, Operable operable) {
        if (isLoggedIn(accountType)) {
            operable.operate();
        } else {
            String loginUrl = getAccountInfoByType(accountType).getLoginUrl();
            if (StringUtils.isNotEmpty(loginUrl)) {
                requestCertification(loginUrl, lifecycleOwner, operable);
            }
        }
    }

    /**
     * Returns false unless the unit config has a mirror; the result then comes from
     * StringUtils.isNotEmpty over the six mirror domains.
     */
    public boolean isMirror() {
        UnitConfigInfo unitConfigInfo = getAccount().getUnitConfigInfo();
        if (unitConfigInfo != null) {
            Mirror mirror = unitConfigInfo.getMirror();
            if (unitConfigInfo.getMirror() != null) {
                return StringUtils.isNotEmpty(
                        mirror.getStatisticalWebDomain(),
                        mirror.getPassport2Domain(),
                        mirror.getCourseDomain(),
                        mirror.getFanyaAppDomain(),
                        mirror.getStudyStatisticalDomain(),
                        mirror.getMoocDomain()
                );
            }
        }
        return false;
    }

    /**
     * 用户信息，未登录时，返回guest。
     */
    public Account getAccount() {
        // Loads from storage on first use. Once the guest account is cached, storage is not read
        // again until resetAccount clears the cache.
        if (mAccount == null) {
            mAccount = AccountStorage.getAccount(mApplication);
        }
        if (mAccount == null) {
            mAccount = getGuestAccount();
        }
        return mAccount;
    }

    /**
     * Checks the cached account, so it reflects storage only as of the last getAccount load or
     * resetAccount.
     */
    public boolean isGuestAccount() {
        Account account = getAccount();
        return account.getUid() == null || account.getPuid() == null ||
                Objects.equals(account.getUid(), GUEST_UID) || Objects.equals(account.getPuid(), GUEST_PUID);
    }

    /**
     * Drops the cached account and reloads it, picking up whatever was just saved to or cleared
     * from storage.
     */
    private void resetAccount() {
        mAccount = null;
        mAccount = getAccount();
    }

    /**
     * Built once and reused, so every guest fallback returns the same instance.
     */
    private Account getGuestAccount() {
        if (mGuestAccount == null) {
            mGuestAccount = new Account();
            mGuestAccount.setUid(GUEST_UID);
            mGuestAccount.setPuid(GUEST_PUID);
            mGuestAccount.setFid(GUEST_UNIT_ID);
            mGuestAccount.setName(GUEST_NAME);
        }
        return mGuestAccount;
    }

    /**
     * 获取输入框的用户名
     */
    public String getInputAccount() {
        // Main type 1 returns the email and type 2 the phone, even when empty; other types take
        // the first non-empty of uname, email and phone. Guests and accounts with none of these
        // get an empty string.
        if (!isGuestAccount()) {
            Account account = getAccount();
            if (account.getMaintype() == 1) {
                return account.getEmail();
            } else if (account.getMaintype() == 2) {
                return account.getPhone();
            } else if (StringUtils.isNotEmpty(account.getUname())) {
                return account.getUname();
            } else if (StringUtils.isNotEmpty(account.getEmail())) {
                return account.getEmail();
            } else if (StringUtils.isNotEmpty(account.getPhone())) {
                return account.getPhone();
            }
        }
        return "";
    }

    /**
     * Type 1 maps to "cx_opac" and 2 to "cx_fanya"; any other type maps to the empty key, which
     * yields the whole account as JSON.
     */
    public AccountInfoMerge getAccountInfoByType(int accountType) {
        if (accountType == 1) {
            return getAccountInfoByKey("cx_opac");
        } else if (accountType == 2) {
            return getAccountInfoByKey("cx_fanya");
        } else {
            return getAccountInfoByKey("");
        }
    }

    /**
     * 获取AccountInfo
     */
    public AccountInfoMerge getAccountInfoByKey(String key) {
        // Never returns null: for guests, unknown keys or missing sub-info the fresh object is
        // returned with nothing set.
        AccountInfoMerge accountInfo = new AccountInfoMerge();

        if (!isGuestAccount()) {
            // An empty key serializes the whole account with Gson instead of one bound
            // sub-account.
            if (StringUtils.isEmpty(key)) {
                Gson gson = new Gson();
                Account account = getAccount();
                accountInfo.setJsonString(
                        NBSGsonInstrumentation.toJson(gson, account)
                );
            } else if (Objects.equals(key, "cx_opac")) {
                // OPAC
                AccountInfo info = getAccount().getAccountInfo();
                if (info != null) {
                    // 绑定后内有值
                    CxOpac opac = info.getCx_opac();
                    if (opac != null) {
                        accountInfo.setId(opac.getLoginId());
                        accountInfo.setBoundUrl(opac.getBoundUrl());
                        accountInfo.setLoginUrl(opac.getLoginUrl());
                        accountInfo.setTipTitle(opac.getTiptitle());
                        accountInfo.setTipUname(opac.getTipuname());
                        accountInfo.setTipPwd(opac.getTippwd());
                        accountInfo.setJsonString(JsonUtils.toJson(opac));
                    }
                }
            } else if (Objects.equals(key, "cx_fanya")) {
                // Fanya
                AccountInfo info = getAccount().getAccountInfo();
                if (info != null) {
                    // 绑定后内有值
                    CxFanya fanya = info.getCx_fanya();
                    if (fanya != null) {
                        accountInfo.setId(fanya.getLoginId());
                        accountInfo.setBoundUrl(fanya.getBoundUrl());
                        accountInfo.setLoginUrl(fanya.getLoginUrl());
                        accountInfo.setTipTitle(fanya.getTiptitle());
                        accountInfo.setTipUname(fanya.getTipuname());
                        accountInfo.setTipPwd(fanya.getTippwd());
                        Gson gson = new Gson();
                        accountInfo.setJsonString(
                                NBSGsonInstrumentation.toJson(gson, fanya)
                        );
                    }
                }
            }
        }

        return accountInfo;
    }

    /**
     * Inverse of getAccountKeyByType; unknown or null keys give 0.
     */
    public int getAccountTypeByKey(String key) {
        if (Objects.equals(key, "cx_opac")) {
            return 1;
        } else if (Objects.equals(key, "cx_fanya")) {
            return 2;
        }

        return 0;
    }

    /**
     * 添加用户监听
     */
    @MainThread
    public void addAccountListener(final LifecycleOwner owner, AccountListener accountListener) {
        // Null or destroyed owners and null listeners are ignored.
        if (owner == null ||
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED ||
                accountListener == null)
            return;

        // The destroy observer is added only for a new owner, so replacing a listener for the same
        // owner does not stack observers; on destroy the listener and the observer are both
        // removed.
        if (!mAccountListenerMap.containsKey(owner)) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeAccountListener(owner);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }

        mAccountListenerMap.put(owner, accountListener);
    }

    /**
     * 移除用户监听
     */
    @MainThread
    public void removeAccountListener(LifecycleOwner owner) {
        mAccountListenerMap.remove(owner);
    }

    /**
     * Calls listeners in registration order, skipping null entries, each through its own
     * ThreadHelper.runSafely call.
     */
    @MainThread
    void notifyLoginSuccess() {
        for (final AccountListener listener : mAccountListenerMap.values()) {
            if (listener != null)
                ThreadHelper.runSafely(new ThrowableRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onLoginSuccess();
                    }
                });
        }
    }

    /**
     * Called by logout before account data is cleared, so listeners still see the old account.
     */
    @MainThread
    void notifyLogoutBefore() {
        for (final AccountListener listener : mAccountListenerMap.values()) {
            if (listener != null)
                ThreadHelper.runSafely(new ThrowableRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onLogoutBefore();
                    }
                });
        }
    }

    /**
     * Called by logout after storage, the cached account and cookies have been cleared.
     */
    @MainThread
    void notifyLogoutComplete() {
        for (final AccountListener listener : mAccountListenerMap.values()) {
            if (listener != null)
                ThreadHelper.runSafely(new ThrowableRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onLogoutComplete();
                    }
                });
        }
    }

    /**
     * Method 1 sends a password and method 2 a verification code; both go to
     * PassportClient.registerOrLogin.
     */
    @MainThread
    public void login(LifecycleOwner owner, String username, String password, String geetest, LoginCallback callback) {
        login(owner, username, password, geetest, 1, callback);
    }

    @MainThread
    public void loginByCode(LifecycleOwner owner, String username, String code, String geetest, LoginCallback callback) {
        login(owner, username, code, geetest, 2, callback);
    }

    /**
     * Ignored when the owner is null or destroyed or a login is already running; in that case the
     * current callback is not replaced. The check, lock and recheck let only one caller start the
     * request: it notifies the proxy, sets the flag, removes all cookies so the new session starts
     * clean, and sends the request.
     */
    private void login(final LifecycleOwner owner, String username, String password, String geetest, int method, final LoginCallback callback) {
        // 生命周期判断
        if (owner == null ||
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED ||
                isLogining())
            return;

        mLoginCallback = callback;
        // 加回调
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Clears the callback only if no later login has replaced it.
                    if (mLoginCallback == callback)
                        mLoginCallback = null;
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });

        // 开始登录
        if (!isLogining()) {
            synchronized (AccountManager.class) {
                if (!isLogining()) {
                    mLoginHandler.onLoginBefore();
                    setLogining(true);
                    CookieHelper.removeAllCookies(null);
                    mAccountRepository.registerOrLogin(username, password, geetest, method, new PassportResultHandler(mApplication, mLoginHandler, username));
                }
            }
        }
    }

    /**
     * 请求验证码
     */
    public void requestCode(final LifecycleOwner owner, String geetest, String username, final RequestCodeCallback callback) {
        // 生命周期判断
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;

        mRequestCodeCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (mRequestCodeCallback == callback)
                        mRequestCodeCallback = null;
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });

        // 开始请求验证码
        mRequestCodeHandler.onRequestBefore();
        mAccountRepository.requestCaptcha(geetest, username, new RequestCodeResultHandler(mApplication, mRequestCodeHandler));
    }

    /**
     * 第三方登录
     */
    public void thirdPartLogin(final LifecycleOwner owner, Map<String, String> headParams, final LoginCallback callback) {
        // 生命周期判断
        if (owner == null ||
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED ||
                isLogining())
            return;

        mLoginCallback = callback;
        this.mOperable = null;
        // 加回调
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (mLoginCallback == callback)
                        mLoginCallback = null;
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });

        // 开始登录
        if (!isLogining()) {
            synchronized (AccountManager.class) {
                if (!isLogining()) {
                    mLoginHandler.onLoginBefore();
                    setLogining(true);
                    CookieHelper.removeAllCookies(null);
                    mAccountRepository.requestFanyaLogin(headParams, new PassportResultHandler(mApplication, mLoginHandler));
                }
            }
        }
    }

    /**
     * Drops any pending operation; when not logged in, asks the manager callback to continue
     * certification if one is set.
     */
    @MainThread
    public void requestLogin() {
        mOperable = null;
        if (isLoggedIn())
            return;

        if (mAccountManagerCallback != null)
            mAccountManagerCallback.requestContinueCertification();
    }

    /**
     * Runs the operation at once when logged in; otherwise stores it, ties it to the owner and
     * asks for continued certification, and onLoginSuccess runs it.
     */
    @MainThread
    public void withLogin(final LifecycleOwner owner, final Operable operable) {
        if (owner == null ||
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;

        if (isLoggedIn()) {
            this.mOperable = null;
            operable.operate();
            return;
        }

        mOperable = operable;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (mOperable == operable)
                        mOperable = null;
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });

        mAccountManagerCallback.requestContinueCertification();
    }

    /**
     * Proceeds only when a stored account exists or the migration flagged an old login, and
     * consumes that flag. For a first install older than 4.1 with at most three SSO cookies, for
     * example version "3.2" with 2 cookies, it goes to the login page instead.
     * onCertificationBefore is called even when a login is already running, but loginSso is sent
     * only when none is.
     */
    public void continueCertification() {
        // 读取老版本用户数据
        if (AccountStorage.getAccount(mApplication) != null || mOldLoginStatus) {
            mOldLoginStatus = false;

            // 判断大版本
            if (mAppBridge != null) {
                boolean checkOldVersion = checkVersionName(mAppBridge.getFirstInstallVersionName());
                if (checkOldVersion) {
                    // 获取cookie数量，不大于3，说明非正常登录，直接跳转登录页。
                    int cookieCount = CookieHelper.getCookies("https://sso.elnoren.com/").size();
                    if (cookieCount <= 3) {
                        mAccountManagerCallback.jumpToLoginPage();
                        return;
                    }
                }
            }

            mCertificationHandler.onCertificationBefore();

            // 开始认证
            if (!isLogining()) {
                synchronized (AccountManager.class) {
                    if (!isLogining()) {
                        setLogining(true);
                        mAccountRepository.loginSso(new CertificationResultHandler(mApplication, mCertificationHandler, LoginMethod.CONTINUE));
                    }
                }
            }
        }
    }

    /**
     * Drops any pending operation; an empty URL is ignored.
     */
    public void requestCertification(String url) {
        mOperable = null;
        if (StringUtils.isNotEmpty(url)) {
            mAccountManagerCallback.requestCertification(url);
        }
    }

    /**
     * Null or destroyed owners and empty URLs return before the operation is stored; otherwise the
     * operation waits for onLoginSuccess and is cleared if its owner is destroyed first.
     */
    public void requestCertification(String url, final LifecycleOwner owner, final Operable operable) {
        // 生命周期判断
        if (owner == null ||
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED ||
                StringUtils.isEmpty(url))
            return;

        this.mOperable = operable;
        // 加回调
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (mOperable == operable)
                        mOperable = null;
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });

        mAccountManagerCallback.requestCertification(url);
    }

    /**
     * Certifies with a token URL under the same single-request guard, tagging the handler with
     * URL_CERTIFICATION.
     */
    public void certification(String url) {
        mCertificationHandler.onCertificationBefore();
        if (!isLogining()) {
            synchronized (AccountManager.class) {
                if (!isLogining()) {
                    setLogining(true);
                    mAccountRepository.loginWithToken(url, new CertificationResultHandler(mApplication, mCertificationHandler, LoginMethod.URL_CERTIFICATION));
                }
            }
        }
    }

    /**
     * One callback per owner; unlike the listener maps, every call adds another destroy observer.
     */
    public void addDismissLoadingCallback(final LifecycleOwner owner, final DismissLoadingCallback callback) {
        if (owner == null || callback == null ||
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;

        mDismissLoadingCallbackMap.put(owner, callback);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mDismissLoadingCallbackMap.remove(owner);
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    /**
     * Calls each callback, skipping null entries, then clears the map, so registered callbacks are
     * used at most once.
     */
    public void dismissLoading() {
        for (final DismissLoadingCallback callback : mDismissLoadingCallbackMap.values()) {
            if (callback != null)
                ThreadHelper.runSafely(
                        new ThrowableRunnable() {
                            @Override
                            public void run() throws Throwable {
                                callback.dismiss();
                            }
                        }
                );
        }
        mDismissLoadingCallbackMap.clear();
    }

    /**
     * 认证后二次登录
     */
    protected void login(PassportResult result) {
        // Second step after certification: the session URL from the result goes to loginBySession
        // with a LoginResultHandler.
        mAccountRepository.loginBySession(result.getUrl(), new LoginResultHandler(mApplication, mLoginHandler));
    }

    /**
     * 登录成功
     */
    protected void onLoginSuccess(Account account) {
        // Hides loading indicators before any account work is done.
        AccountManager.get().dismissLoading();

        // Missing parts are filled with empty objects before saving, so the stored JSON always
        // contains them.
        if (account.getUnitConfigInfo() == null) {
            account.setUnitConfigInfo(new UnitConfigInfo());
        }

        if (account.getAccountInfo() == null) {
            account.setAccountInfo(new AccountInfo());
        }

        if (account.getAccountInfo().getCx_fanya() == null) {
            account.getAccountInfo().setCx_fanya(new CxFanya());
        }

        if (account.getControlinfo() == null) {
            account.setControlinfo(new Controlinfo());
        }

        // Both the JSON and the puid are saved because isLoggedIn needs them to match;
        // resetAccount then reloads the saved copy.
        AccountStorage.saveAccountJson(mApplication, JsonUtils.toJson(account));
        AccountStorage.savePuid(mApplication, account.getPuid());
        resetAccount();

        get().setLogining(false);
        // The flag is cleared before notifying, so listeners calling isLoggedIn get the fresh
        // result from storage.
        notifyLoginSuccess();

        // The pending operation runs after the listeners; it and the login callback are then
        // cleared so neither is used again.
        if (this.mOperable != null) {
            this.mOperable.operate();
        }

        this.mOperable = null;
        get().removeLoginCallback();
    }

    /**
     * Runs three steps in order, each through its own runSafely call: listeners before logout,
     * clearing the puid, prefs, cached account and cookies, then listeners after logout. Any
     * pending operation is dropped first.
     */
    public void logout() {
        mOperable = null;
        ThreadHelper.runSafely(new ThrowableRunnable() {
            @Override
            public void run() throws Throwable {
                notifyLogoutBefore();
            }
        });
        ThreadHelper.runSafely(new ThrowableRunnable() {
            @Override
            public void run() throws Throwable {
                cleanLoggedInStatus();
                AccountStorage.clearPrefs(mApplication);
                resetAccount();
                CookieHelper.removeAllCookies(null);
            }
        });
        ThreadHelper.runSafely(new ThrowableRunnable() {
            @Override
            public void run() throws Throwable {
                notifyLogoutComplete();
            }
        });
    }

    /**
     * The callback edits the current account and returns true when it changed something; only
     * then, and only for a non-guest account, is the account saved and are property listeners
     * notified. Changes to the guest account are never saved.
     */
    public void updateProperty(final UpdatePropertyCallback updatePropertyCallback) {
        ThreadHelper.runSafely(new ThrowableRunnable() {
            @Override
            public void run() throws Throwable {
                if (updatePropertyCallback != null)
                    if (updatePropertyCallback.updateProperty(getAccount()))
                        if (!isGuestAccount()) {
                            AccountStorage.saveAccountJson(
                                    mApplication,
                                    NBSGsonInstrumentation.toJson(new Gson(), getAccount())
                            );
                            notifyAccountPropertyChanged();
                        }
            }
        });
    }

    /**
     * 添加用户属性监听
     */
    @MainThread
    public void addAccountPropertyListener(final LifecycleOwner owner, AccountPropertyListener accountPropertyListener) {
        // Same registration rules as addAccountListener, applied to property listeners.
        if (owner == null ||
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED ||
                accountPropertyListener == null)
            return;

        if (!mAccountPropertyListenerMap.containsKey(owner)) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeAccountPropertyListener(owner);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }

        mAccountPropertyListenerMap.put(owner, accountPropertyListener);
    }

    /**
     * 移除用户属性监听
     */
    @MainThread
    public void removeAccountPropertyListener(LifecycleOwner owner) {
        mAccountPropertyListenerMap.remove(owner);
    }

    @MainThread
    private void notifyAccountPropertyChanged() {
        for (final AccountPropertyListener listener : mAccountPropertyListenerMap.values()) {
            if (listener != null)
                ThreadHelper.runSafely(new ThrowableRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onPropertyChanged();
                    }
                });
        }
    }

    /**
     * Used by the result handlers to reach the app-side manager callback.
     */
    protected AccountManagerCallback getAccountManagerCallback() {
        return this.mAccountManagerCallback;
    }

    protected LoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    /**
     * Drops both the login callback and the pending operation together.
     */
    protected void removeLoginCallback() {
        mLoginCallback = null;
        mOperable = null;
    }

    public RequestCodeCallback getRequestCodeCallback() {
        return mRequestCodeCallback;
    }

    public CertificationCallback getCertificationCallback() {
        return mCertificationCallback;
    }

    /**
     * Keeps a single certification callback; the observer clears and detaches itself only if its
     * callback is still the current one.
     */
    public void injectCertificationCallback(LifecycleOwner owner, final CertificationCallback callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;

        mCertificationCallback = callback;
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (mCertificationCallback == callback) {
                        mCertificationCallback = null;
                        source.getLifecycle().removeObserver(this);
                    }
                }
            }
        });
    }

    public void setCancelPromptContinueCertificationMessage(boolean cancel) {
        mCancelPromptContinueCertificationMessage = cancel;
    }

    public boolean isCancelPromptContinueCertificationMessage() {
        return mCancelPromptContinueCertificationMessage;
    }

    /**
     * Inverse of getAccountTypeByKey; other types give the empty key.
     */
    public String getAccountKeyByType(int accountType) {
        if (accountType == 1) {
            return "cx_opac";
        } else if (accountType == 2) {
            return "cx_fanya";
        } else {
            return "";
        }
    }

    /**
     * Tells CertificationResultHandler how certification began: CONTINUE comes from
     * continueCertification and URL_CERTIFICATION from certification; INPUT is not used by this
     * class.
     */
    enum LoginMethod {
        INPUT,
        CONTINUE,
        URL_CERTIFICATION
    }
}
