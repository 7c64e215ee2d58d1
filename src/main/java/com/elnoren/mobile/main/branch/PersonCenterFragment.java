/*
 * Builds the signed-in user's personal-center screen: a header with avatar, name, score and flower
 * statistics, a scrollable list of menu rows, and a top bar whose opacity follows the scroll
 * position. The lifecycle sets up shared state in order: onAttach creates the loader, flower
 * manager and first scroll threshold, onCreateView binds views and registers for EventBus, and
 * onActivityCreated registers account listeners and, for non-guests, starts the flower, score and
 * profile loads. Every clickable row routes to the single onClick dispatcher, which opens an
 * activity or web page, mostly behind AccountManager.withLogin. Login, logout and property changes
 * re-run refreshAccountInfo and the loads, and onDestroyView undoes both registrations.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.download.MyAsyncTask;
import com.elnoren.library.log.CLog;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.ServerSetting;
import com.elnoren.library.network.converter.ResponseParser;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.branch.BranchHelper;
import com.elnoren.mobile.group.util.PhotoUrlUtils;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.login.ui.QrCodeDialog;
import com.elnoren.mobile.main.PurseHelper;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.ui.BorrowingInformationLoading;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.resource.CourseHelper;
import com.elnoren.mobile.resource.CreateSubjectActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceListActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerManager;
import com.elnoren.mobile.study.event.UpdateConfigEvent;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountPropertyListener;
import com.elnoren.study.account.Operable;
import com.elnoren.study.account.SimpleAccountListener;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.fanzhou.AppConfig;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ContextUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtils;
import com.fanzhou.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PersonCenterFragment extends BaseFragment implements OnClickListener {

    /**
     * Format for the organisation login page opened from the borrowing row; the single %S receives
     * the account's fid, and the uppercase S makes String.format upper-case the inserted text.
     */
    private static final String LOGIN_URL_FORMAT = "https://passport-api.example/v5/login?fid=%S&status=openid4&type=2";
    /**
     * Request code for the profile screen, passed to the fragment's own startActivityForResult so
     * the result comes back to this fragment.
     */
    public static final int REQUEST_PERSON_PROFILE = 0xef01;
    /**
     * Request code for the login web page; it is passed to the activity's startActivityForResult,
     * so the result goes to the hosting activity, not to this fragment.
     */
    private static final int REQUEST_LOGIN = 0xff04;
    /**
     * 要调用的Activity
     */
    private Activity activity;
    /**
     * Taken in onAttach and handed to ProfileLoader for every profile load.
     */
    protected LoaderManager loaderManager;
    /**
     * Created in onAttach; both the QR dialog path and loadProfileIfNeeded load through this one
     * instance.
     */
    private ProfileLoader dataLoader;
    /**
     * Cached profile: once a load returns a non-null profile it is kept, so loadProfileIfNeeded
     * and showProfileDialog stop reloading and reuse it.
     */
    private UserProfile userProfile;
    private RelativeLayout topLayout;
    private ImageView qrCodeView;
    private RelativeLayout learnRecordLayout, interactToolLayout, subscripLayout, branchLayout, groupLayout, createToolLayout, purseLayout, scheduleLayout;
    private RelativeLayout yunPanLayout, settingLayout, videoMeetingLayout, moreLayout, noteLayout, commonToolLayout, courseLayout, borrowLayout;
    private RelativeLayout gridItem1Layout, gridItem2Layout, gridItem3Layout;
    private GradationScrollView contentScrollView;
    private TextView titleView, unreadCountView;
    private RelativeLayout topBarLayout;
    /**
     * Scroll distance in pixels over which the top bar fades in; it starts at 90dp from onAttach
     * and is replaced with the header height on each global layout pass.
     */
    private int scrollThreshold;
    private CircleImageView photoView;
    private TextView nameView, scoreView;
    /**
     * Created lazily on first use and then reused for every later QR-code display.
     */
    private QrCodeDialog profileDialog;
    private StatisUserDataView statisView;

    private RelativeLayout resourceLayout, createSubjectLayout;
    private UserFlowerManager flowerManager;

    public PersonCenterFragment() {
    }

    public static PersonCenterFragment newInstance() {
        return new PersonCenterFragment();
    }

    /**
     * Runs before onCreateView, so everything the views and listeners need (loader, flower
     * manager, threshold) exists before initViews runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        dataLoader = new ProfileLoader();
        flowerManager = UserFlowerManager.getInstance();
        scrollThreshold = DisplayUtils.dp2px(activity, 90.0F);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout parameters from the XML are not
        // applied against the container.
        View root = inflater.inflate(R.layout.layout_person_center_new, null);
        initViews(root);
        // Registration happens with the view; onDestroyView unregisters, so onBackTop and
        // onUpdateConfig only arrive while the views exist.
        EventBus.getDefault().register(this);
        return root;
    }

    /**
     * Binds all views by id, then fills the menu rows and attaches the scroll listener; fields
     * used by refreshAccountInfo must be found before initMenuItems runs.
     */
    private void initViews(View root) {

        topLayout = (RelativeLayout) root.findViewById(R.id.rlTop);
        photoView = (CircleImageView) root.findViewById(R.id.ivPhoto);
        nameView = (TextView) root.findViewById(R.id.tvName);
        statisView = (StatisUserDataView) root.findViewById(R.id.statisView);
        qrCodeView = (ImageView) root.findViewById(R.id.ivQRCode);
        subscripLayout = (RelativeLayout) root.findViewById(R.id.mySubscrip);
        groupLayout = (RelativeLayout) root.findViewById(R.id.myGroup);
        purseLayout = (RelativeLayout) root.findViewById(R.id.myPurse);
        createSubjectLayout = (RelativeLayout) root.findViewById(R.id.createSubject);
        yunPanLayout = (RelativeLayout) root.findViewById(R.id.yunPan);
        settingLayout = (RelativeLayout) root.findViewById(R.id.setting);
        interactToolLayout = (RelativeLayout) root.findViewById(R.id.interactTool);
        learnRecordLayout = (RelativeLayout) root.findViewById(R.id.learnRecord);
        contentScrollView = (GradationScrollView) root.findViewById(R.id.svContent);
        topBarLayout = (RelativeLayout) root.findViewById(R.id.topBar);
        // The title and left button are searched inside the top bar, not the whole root, because
        // menu rows reuse the same tvTitle id.
        titleView = (TextView) topBarLayout.findViewById(R.id.tvTitle);
        topBarLayout.findViewById(R.id.btnLeft).setVisibility(View.GONE);
        videoMeetingLayout = (RelativeLayout) root.findViewById(R.id.videoMeeting);
        moreLayout = (RelativeLayout) root.findViewById(R.id.more);
        scheduleLayout = (RelativeLayout) root.findViewById(R.id.mySchedule);
        createToolLayout = (RelativeLayout) root.findViewById(R.id.createTool);
        noteLayout = (RelativeLayout) root.findViewById(R.id.note);
        commonToolLayout = (RelativeLayout) root.findViewById(R.id.commonTool);
        courseLayout = (RelativeLayout) root.findViewById(R.id.myCourse);
        borrowLayout = (RelativeLayout) root.findViewById(R.id.myBorrow);
        titleView.setText(R.string.tab_my);

        gridItem1Layout = (RelativeLayout) root.findViewById(R.id.rlGridItem1);
        gridItem2Layout = (RelativeLayout) root.findViewById(R.id.rlGridItem2);
        gridItem3Layout = (RelativeLayout) root.findViewById(R.id.rlGridItem3);
        // scoreView has to be assigned here, before initMenuItems, because refreshAccountInfo
        // inside it sets its visibility.
        scoreView = (TextView) root.findViewById(R.id.tvScore);
        scoreView.setOnClickListener(this);
        initMenuItems();
        setupScrollListener();
    }

    /**
     * Refreshes the header and configures every menu row; it can run more than once
     * (onUpdateConfig calls it again), and re-running only resets texts, icons, visibility and the
     * same click listener.
     */
    private void initMenuItems() {
        refreshAccountInfo();

        // 日程
        setupScheduleItem();

        // 我的课程
        setupItem(courseLayout, R.drawable.ic_my_course, getString(R.string.mine_course), null, View.VISIBLE);

        // 我的借阅
        setupItem(borrowLayout, R.drawable.ic_jieyue, "", null, View.VISIBLE);

        // 我的订阅
        setupItem(subscripLayout, R.drawable.ic_my_subscrip,
                getString(R.string.mine_title), null, View.VISIBLE);

        // 我的群聊
        if (AppConfig.SHOW_GROUP) {
            // The group row is shown or hidden by the AppConfig.SHOW_GROUP flag each time this
            // runs, so a config update can switch it either way.
            groupLayout.setVisibility(View.VISIBLE);
            setupItem(groupLayout, R.drawable.ic_my_group,
                    getString(R.string.mine_group), null, View.VISIBLE);
        } else {
            groupLayout.setVisibility(View.GONE);
        }

        // 我的网盘
        setupItem(yunPanLayout, R.drawable.ic_my_yunpan,
                getString(R.string.mine_header_clond), null, View.GONE);

        // 学习记录
        setupItem(learnRecordLayout, R.drawable.ic_my_learnrecord,
                getString(R.string.mine_learnrecod), null, View.GONE);

        // 我的笔记
        setupItem(noteLayout, R.drawable.ic_my_note,
                getString(R.string.mine_title_booknote), null, View.VISIBLE);


        // 设置
        setupItem(settingLayout, R.drawable.ic_my_setting, getString(R.string.setting), null, View.GONE);

        // The header and QR icon share the fragment as listener; onClick tells them apart by
        // reference.
        qrCodeView.setOnClickListener(this);
        topLayout.setOnClickListener(this);
    }

    /**
     * Fills three grid cells with icon and title and gives each its own listener that calls
     * openCourse, openGroup or openResource directly, bypassing the fast-click guard in onClick.
     */
    private void initGridItems() {
        ImageView imageView1 = (ImageView) gridItem1Layout.findViewById(R.id.ivItem1);
        TextView titleView1 = (TextView) gridItem1Layout.findViewById(R.id.tvItem1);
        imageView1.setImageResource(R.drawable.ic_my_course);
        titleView1.setText(R.string.mine_course);
        gridItem1Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter/exit pair wraps each click so the exit call always follows the
                // handler.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openCourse();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ImageView imageView2 = (ImageView) gridItem2Layout.findViewById(R.id.ivItem2);
        TextView titleView2 = (TextView) gridItem2Layout.findViewById(R.id.tvItem2);
        imageView2.setImageResource(R.drawable.ic_my_group);
        titleView2.setText(R.string.mine_group);
        gridItem2Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openGroup();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ImageView imageView3 = (ImageView) gridItem3Layout.findViewById(R.id.ivItem3);
        TextView titleView3 = (TextView) gridItem3Layout.findViewById(R.id.tvItem3);
        imageView3.setImageResource(R.drawable.ic_my_subscrip);
        titleView3.setText(R.string.mine_title);
        gridItem3Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openResource();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Sets one menu row: icon from resId, optional title and arrow text, visibility of the vLine
     * child, and the fragment as click listener. An empty title or arrow leaves the text from the
     * layout in place; the borrowing row passes "" for exactly that reason.
     */
    private void setupItem(RelativeLayout itemLayout, int resId, final String title, String arrow, int lineVisibility) {
        ImageView imageView = (ImageView) itemLayout.findViewById(R.id.ivTag);
        TextView titleView = (TextView) itemLayout.findViewById(R.id.tvTitle);
        TextView arrowView = (TextView) itemLayout.findViewById(R.id.tvArrow);
        View line = itemLayout.findViewById(R.id.vLine);
        imageView.setImageResource(resId);
        // Only non-empty values overwrite the layout text, so passing null or "" keeps whatever
        // the XML defined.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!StringUtils.isEmpty(arrow)) {
            arrowView.setText(arrow);
        }
        // Callers pass View.VISIBLE or View.GONE to show or hide this row's vLine child.
        line.setVisibility(lineVisibility);
        itemLayout.setOnClickListener(this);
    }

    /**
     * Puts the header into the state that matches the current account: both the QR icon and score
     * start hidden; a real account gets its name, photo and a visible score, a guest gets the
     * not-logged-in text and the default portrait.
     */
    private void refreshAccountInfo() {
        // The QR icon is hidden on every call and never shown again here, whichever account is
        // active.
        qrCodeView.setVisibility(View.GONE);
        scoreView.setVisibility(View.GONE);
        if (!AccountManager.get().isGuestAccount()) {
            nameView.setText(AccountManager.get().getAccount().getName());
            loadPhoto(AccountManager.get().getAccount().getPic());
            if (!AccountManager.get().isGuestAccount()) {
                scoreView.setVisibility(View.VISIBLE);
            }
        } else {
            nameView.setText(R.string.unlogin);
            loadPhoto("");
        }
    }

    /**
     * 加载用户头像
     */
    protected void loadPhoto(String pic) {
        // Null, empty or whitespace-only addresses show the bundled default portrait and skip any
        // network load.
        if (pic == null || pic.trim().equals("")) {
            photoView.setImageResource(R.drawable.icon_user_head_portrait);
            return;
        }
        String photoPath;
        // Addresses containing this marker are rewritten through PhotoUrlUtils.getPhotoUrl before
        // loading; any other non-blank value is loaded as given.
        if (pic.contains("photo.example")) {
            photoPath = PhotoUrlUtils.getPhotoUrl(activity, pic);
        } else {
            photoPath = pic;
        }
        // The default portrait is also passed to ContextUtils.loadImage as its fallback image.
        ContextUtils.loadImage(activity, photoPath, photoView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Couples the top bar's opacity to the scroll offset, using the header's measured height as
     * the fade distance.
     */
    private void setupScrollListener() {
        // The listener is never removed, so the threshold tracks the header height after every
        // layout pass, including changes in header height.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before the first layout pass this value is still the 90dp default set in
                // onAttach.
                scrollThreshold = topLayout.getHeight();
            }
        });

        // Opacity is a linear ramp: 0 at the top, growing with y up to the threshold, then fully
        // opaque.
        contentScrollView.setScrollViewListener(new GradationScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
                // A zero or negative offset (overscroll) keeps the bar fully transparent.
                if (y <= 0) {
                    topBarLayout.setAlpha(0);
                } else if (y > 0 && y <= scrollThreshold) {
                    // Example: with a threshold of 300px and y = 150 the bar gets alpha 0.5; at y
                    // = 300 it reaches 1.0.
                    float scale = (float) y / scrollThreshold;
                    topBarLayout.setAlpha(scale);
                } else {
                    topBarLayout.setAlpha(1);
                }
            }
        });
    }

    /**
     * Prepares the schedule row separately from setupItem because it also needs the unread badge
     * view, which updateUnreadCount uses later.
     */
    private void setupScheduleItem() {
        ImageView imageView = (ImageView) scheduleLayout.findViewById(R.id.ivTag);
        TextView titleView = (TextView) scheduleLayout.findViewById(R.id.tvTitle);
        // Stored as a field so onResume can refresh the badge each time the fragment becomes
        // active.
        unreadCountView = (TextView) scheduleLayout.findViewById(R.id.tvUnreadCount);
        imageView.setImageResource(0);
        titleView.setText(R.string.mine_schedule);
        imageView.setImageResource(R.drawable.ic_my_schedule);
        scheduleLayout.setOnClickListener(this);
    }

    /**
     * After a login it refreshes the header and starts the flower, score and profile loads; after
     * logout it resets the header and hides the flower statistics.
     */
    private AccountListener accountListener = new SimpleAccountListener() {
        @Override
        public void onLoginSuccess() {
            refreshAccountInfo();
            loadFlowerData();
            loadScore();
            loadProfileIfNeeded();
        }

        @Override
        public void onLogoutComplete() {
            CLog.info("person center logout complete");
            refreshAccountInfo();
            updateStatisView(null);
        }
    };

    /**
     * Any change to account properties (for example name or picture) only re-runs
     * refreshAccountInfo; no reload is triggered.
     */
    private AccountPropertyListener accountPropertyListener = new AccountPropertyListener() {

        @Override
        public void onPropertyChanged() {
            refreshAccountInfo();
        }

    };

    /**
     * Listeners are registered here with the fragment as key and removed with the same key in
     * onDestroyView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guests skip the initial loads; they start later from onLoginSuccess or
        // onLoginStateChanged.
        AccountManager.get().addAccountListener(this, accountListener);
        AccountManager.get().addAccountPropertyListener(this, accountPropertyListener);
        if (!AccountManager.get().isGuestAccount()) {
            loadFlowerData();
            loadScore();
            loadProfileIfNeeded();
        }
    }

    /**
     * The badge is recalculated on every resume so a count changed on the schedule screen shows
     * when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUnreadCount();
    }

    /**
     * A count above zero is shown as its decimal text; zero or a negative count hides the badge.
     */
    private void updateUnreadCount() {
        int unreadCount = ScheduleHelper.getUnreadCount(getContext());
        if (unreadCount > 0) {
            unreadCountView.setText(unreadCount + "");
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Single dispatcher for the header, QR icon, score and menu rows; it compares the clicked view
     * by reference with each field and opens the matching destination.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // When CommonUtils.isFastClick(500) reports a repeat click, the click is dropped; the exit
        // call still runs before returning so enter and exit stay paired.
        if (CommonUtils.isFastClick(500)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Comparisons are by identity, so a field that is still null never matches a real clicked
        // view.
        if (v == topLayout) {
            openPersonProfile();
        } else if (v == qrCodeView) {
            showProfileDialog();
        } else if (v == purseLayout) {
            openMainTool();
        } else if (v == resourceLayout) {
            openResourceList();
        } else if (v == createSubjectLayout) {
            openToolbarResource();
        } else if (v == yunPanLayout) {
            openCloudDisk();
        } else if (v == settingLayout) {
            openSettings();
        } else if (v == interactToolLayout) {
            openWebViewer(ApiUrls.getTeachToolUrl(), getString(R.string.mine_teachtool));
        } else if (v == learnRecordLayout) {
            openUrl(ApiUrls.getLearnRecordUrl());
        } else if (v == branchLayout) {
            openBranch();
        } else if (v == videoMeetingLayout) {
            openUrl(ApiUrls.getVideoMeetingUrl());
        } else if (v == moreLayout) {
            openUrl(ApiUrls.getMoreUrl());
        } else if (v == scheduleLayout) {
            openSchedule();
        } else if (v == createToolLayout) {
            openWebViewer(ApiUrls.getCreateToolUrl(), getString(R.string.mine_createTool));
        } else if (v == commonToolLayout) {
            openWebViewer(ApiUrls.getCommonToolUrl(), getString(R.string.mine_common_tool));
        } else if (v == noteLayout) {
            openNote();
        } else if (v == subscripLayout) {
            openResource();
        } else if (v == groupLayout) {
            openGroup();
        } else if (v == scoreView) {
            // Opens whatever page address the last successful score load stored; until then
            // scoreUrl is the empty string.
            openUrl(scoreUrl);
        } else if (v == borrowLayout) {
            // The borrowing row goes through the bound-account check in openLoginUrl, not straight
            // to the borrowing screen.
            openLoginUrl();
        } else if (v == courseLayout) {
            openCourse();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 打开借阅信息，账号未绑定时打开机构登录页面
     */
    public void openLoginUrl() {
        // Guests are only asked to log in; nothing is opened on this click.
        if (AccountManager.get().isGuestAccount()) {
            AccountManager.get().requestLogin();
            return;
        }
        // Bit 0 of boundaccount marks the bound organisation account; for example a value of 3
        // passes the (boundaccount & 1) == 1 test and 2 fails it.
        int boundaccount = AccountManager.get().getAccount().getBoundaccount();
        // Looks up the account info stored under the key for type 1 and takes its login address,
        // leaving url empty when none is stored.
        AccountInfoMerge loginAccount = AccountManager.get().getAccountInfoByKey(AccountManager.get().getAccountKeyByType(1));
        String url = "";
        if (loginAccount != null) {
            url = loginAccount.getLoginUrl();
        }
        // The background check runs only when the bit is set and a login address exists; otherwise
        // the organisation login page opens at once.
        if ((boundaccount & 1) == 1 && !StringUtils.isBlank(url)) {
            // The network work runs in doInBackground and the result is acted on in onPostExecute
            // on the UI thread.
            new MyAsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String url = params[0];
                    if (!StringUtils.isBlank(url)) {
                        try {
                            // The stored address is first resolved to its final location after
                            // redirects, and that page's content is fetched; any exception is
                            // printed and the task returns null.
                            String resolveUrl = resolveRedirectUrl(url);
                            return HttpUtils.getContent(resolveUrl, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A JSON reply with result equal to 1 opens the borrowing screen; a blank
                    // reply, a parse error or any other result value falls through to the login
                    // page below.
                    if (!StringUtils.isBlank(result)) {
                        try {
                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                            // optInt returns 0 when the result key is missing, which counts as not
                            // logged in.
                            if (jsonObject.optInt("result") == 1) {
                                openBorrowing();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Fallback for the asynchronous path, using the same login page as the
                    // synchronous branch.
                    openWebPage(String.format(LOGIN_URL_FORMAT, AccountManager.get().getAccount().getFid()));
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
            }.execute(url);
        } else {
            // Reached when the account bit is clear or no login address is stored.
            openWebPage(String.format(LOGIN_URL_FORMAT, AccountManager.get().getAccount().getFid()));
        }
    }

    /**
     * Opens a web page in the soft-key variant of the web viewer, titled with the organisation
     * login string, with scaling off and client tools on.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(activity, WebAppViewerShowSoftKeyActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(R.string.loginpage_invid_org));
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        // Started through the hosting activity, so REQUEST_LOGIN's result is delivered to the
        // activity.
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Returns the address a request ends up at after following redirects, or null if an
     * IOException occurs; a malformed address is thrown on to the caller.
     */
    public String resolveRedirectUrl(String hiddenUrl) throws MalformedURLException {
        String realUrl = null;
        URL url;

        HttpURLConnection conn = null;
        try {
            // The given address is passed through ServerSetting.resolve before a connection is
            // opened.
            url = new URL(ServerSetting.resolve(hiddenUrl));
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestProperty("User-Agent", HttpUtils.USER_AGENT);
            // Following redirects is enabled so the connection's final URL reflects the last hop.
            conn.setInstanceFollowRedirects(true);
            // Asking for the response code makes the request actually run; the body is never read,
            // only the final URL is kept.
            conn.getResponseCode();
            // After redirects, HttpURLConnection.getURL reports the address that was finally
            // reached.
            realUrl = conn.getURL().toString();
        } catch (MalformedURLException e) {
            // Rethrown so the caller sees a bad address, unlike I/O errors, which only yield a
            // null result.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is closed whether the request succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return realUrl;
    }

    /**
     * Launched through the activity with MainTabActivity.REQUEST_BORROWING, so the result goes to
     * the tab activity, and uses a fade-in transition.
     */
    private void openBorrowing() {
        Intent intent = new Intent(activity, BorrowingInformationLoading.class);
        activity.startActivityForResult(intent, MainTabActivity.REQUEST_BORROWING);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.hold);
    }

    /**
     * Shows the QR-code dialog once a profile is cached; if none is cached it loads the profile
     * with autoShow set, and the callback calls this method again, which then shows the dialog.
     */
    private void showProfileDialog() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                // No dialog is shown here; display waits for ProfileCallback.onProfileLoaded.
                if (userProfile == null) {
                    dataLoader.loadProfile(activity, loaderManager, new ProfileCallback(true));
                } else {
                    // The dialog is built once and reused; its profile is refreshed on every
                    // display.
                    if (profileDialog == null) {
                        profileDialog = new QrCodeDialog(activity);
                    }
                    profileDialog.setUserProfile(userProfile);
                    // Guards against calling show on a dialog that is already on screen.
                    if (!profileDialog.isShowing()) {
                        profileDialog.show();
                    }
                }
            }
        });

    }

    /**
     * Guests are asked to log in; other users open the profile screen with the cached profile,
     * which can still be null if it has not loaded yet.
     */
    private void openPersonProfile() {
        if (AccountManager.get().isGuestAccount()) {
            AccountManager.get().requestLogin();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, PersonProfileActivity.class);
        // Passes the cached profile under the qrcodeinfo key.
        intent.putExtra("qrcodeinfo", userProfile);
        // Uses the fragment's startActivityForResult so the result for REQUEST_PERSON_PROFILE
        // comes back to this fragment.
        startActivityForResult(intent, REQUEST_PERSON_PROFILE);
    }

    private void openCourse() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                CourseHelper.openCourse(getActivity(), 0);
            }
        });
    }

    /**
     * Opens the resource screen with isShowBackBtn set, wrapped in an args bundle; no login is
     * required.
     */
    private void openResource() {
        Intent intent = new Intent(activity, ResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    private void openMainTool() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                PurseHelper.openPurse(activity);
            }
        });

    }

    /**
     * Guests go through AccountManager.withLogin before the note list; logged-in users open it
     * directly.
     */
    private void openNote() {
        if (AccountManager.get().isGuestAccount()) {
            AccountManager.get().withLogin(this, new Operable() {
                @Override
                public void operate() {
                    openNoteFragment();
                }
            });
        } else {
            openNoteFragment();
        }
    }

    /**
     * Hosts NoteListFragment inside the swipe-back container, which receives the fragment class
     * name under the fragment key.
     */
    private void openNoteFragment() {
        Intent intent = new Intent(activity, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListFragment.class.getName());
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Starts ResourceListActivity through ActivityLauncher once login is satisfied.
     */
    private void openResourceList() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                Intent intent = new Intent(getActivity(), ResourceListActivity.class);
                ActivityLauncher.start(getContext(), intent);
            }
        });
    }

    private void openToolbarResource() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("toolBar", 1);
                intent.putExtras(bundle);
                ActivityLauncher.start(getContext(), intent);
            }
        });
    }

    private void openCloudDisk() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                CloudFileListActivity.start(getActivity(), -1);
            }
        });
    }

    private void openBookShelf() {
        BookShelf.launch(activity);
    }

    /**
     * Opens the settings screen and, when a profile is cached, passes its invite code under
     * myInviteCode inside the args bundle.
     */
    private void openSettings() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                Intent intent = new Intent(activity, AppSettingActivity.class);
                Bundle bundle = new Bundle();
                // Without a cached profile the args bundle is sent empty.
                if (userProfile != null) {
                    bundle.putString("myInviteCode", userProfile.getInviteCode());
                }
                intent.putExtra("args", bundle);
                activity.startActivity(intent);
            }
        });

    }


    private void openGroup() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                Intent intent = new Intent(activity, HomeGroupContainerActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    private void openBranch() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                BranchHelper.openBranch(activity, "", "", null);
            }
        });
    }

    /**
     * Opens an address in the web viewer without a title.
     */
    private void openUrl(final String url) {
        openWebViewer(url, "");
    }

    /**
     * Opens any address in WebAppViewerActivity after the login check, with toolbar type 2; an
     * empty title keeps the viewer's default.
     */
    private void openWebViewer(final String url, final String title) {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                WebViewerParams params = new WebViewerParams();
                if (!StringUtils.isEmpty(title)) {
                    params.setTitle(title);
                }
                // Every page opened through this helper uses toolbar type 2, unlike openWebPage,
                // which sets no toolbar type.
                params.setToolbarType(2);
                params.setUrl(url);
                Intent intent = new Intent(activity, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                activity.startActivity(intent);
            }
        });
    }

    private void openSchedule() {
        AccountManager.get().withLogin(this, new Operable() {
            @Override
            public void operate() {
                ScheduleHelper.openSchedule(getContext());
            }
        });
    }

    /**
     * Failed flower loads counted by this fragment instance; the count carries across all calls to
     * loadFlowerData.
     */
    int flowerLoadRetryCount = 0;

    /**
     * Loads the user's flower statistics with the user's own uid for both uid arguments; the first
     * entry of a non-empty list fills the statistics view and then sets the header layout.
     */
    private void loadFlowerData() {
        // Guests have no uid, so no request is made.
        if (AccountManager.get().isGuestAccount()) {
            return;
        }
        flowerManager.loadUserFlowers(getActivity(), getLoaderManager(),
                AccountManager.get().getAccount().getUid(), AccountManager.get().getAccount().getUid(), "", new UserFlowerManager.FlowerCallback() {

                    @Override
                    public void onSuccess(List<UserFlower> list) {
                        // A null or empty list leaves the statistics view as it was.
                        if (list != null && !list.isEmpty()) {
                            UserFlower userFlower = list.get(0);
                            updateStatisView(userFlower.getCount());
                            adjustNameLayout();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // The check comes before the increment: failures with the count at 0, 1
                        // and 2 each retry, so at most three retries happen and the fourth failure
                        // stops.
                        if (flowerLoadRetryCount < 3) {
                            loadFlowerData();
                        }
                        flowerLoadRetryCount++;
                    }

                });
    }

    /**
     * Hides the statistics for null data and also when bindData reports 0 for the data and current
     * account; any other return value shows it.
     */
    private void updateStatisView(UserFlowerData userFlowerData) {
        if (userFlowerData == null) {
            statisView.setVisibility(View.GONE);
        } else {
            if (statisView.bindData(userFlowerData, AccountManager.get().getAccount()) == 0) {
                statisView.setVisibility(View.GONE);
            } else {
                statisView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Decides whether the flower statistics fit to the right of the name or must go below it, from
     * the natural widths of both views and the space the avatar, QR icon and margins leave.
     */
    private void adjustNameLayout() {
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        int nameWidth = measureWidth(nameView);
        int statisWidth = measureWidth(statisView);

        // Fixed widths for the avatar and QR icon plus 15dp margins on both sides make up the
        // space that is taken.
        int photoWidth = DisplayUtils.dp2px(activity, 52.0F);
        int qrWidth = DisplayUtils.dp2px(activity, 42.0F);

        int margin = DisplayUtils.dp2px(activity, 15.0F) * 2;

        int used = photoWidth + qrWidth + margin;

        int remain = screenWidth - used;

        // Example at density 3 on a 1080px screen: 156 + 126 + 90 = 372px used, 708px left; a
        // 400px name with a 350px statistics view needs 750px, so the statistics go below the
        // name.
        if (remain < (nameWidth + statisWidth)) {
            RelativeLayout.LayoutParams nameLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameView.setLayoutParams(nameLP);
            RelativeLayout.LayoutParams flowerLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Stacked layout: the statistics go below the name and overlap it by 5px through the
            // negative top margin.
            flowerLP.addRule(RelativeLayout.BELOW, nameView.getId());
            // Value in pixels, not dp, so the overlap looks smaller on denser screens.
            flowerLP.topMargin = -5;
            statisView.setLayoutParams(flowerLP);
        } else {
            RelativeLayout.LayoutParams flowerLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Side-by-side layout: right of the name and centred vertically in the parent.
            flowerLP.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
            flowerLP.addRule(RelativeLayout.CENTER_VERTICAL, nameView.getId());
            flowerLP.topMargin = 0;
            statisView.setLayoutParams(flowerLP);
        }
    }

    /**
     * Returns the view's natural width by measuring with no size limit; it overwrites the view's
     * previous measurement.
     */
    private int measureWidth(View view) {
        // UNSPECIFIED lets the view report its preferred size regardless of its parent's width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth();
    }


    /**
     * Re-runs the flower and score loads for a real account and then refreshes the header; the
     * profile is not reloaded here.
     */
    @Override
    public void onLoginStateChanged(boolean success) {
        // Ignored while the fragment is finishing, so no views are updated during teardown.
        if (isFinishing())
            return;
        if (!AccountManager.get().isGuestAccount()) {
            loadFlowerData();
            loadScore();
        }
        refreshAccountInfo();

    }

    /**
     * Loads only when no profile is cached, with autoShow off, so the result is just stored.
     */
    private void loadProfileIfNeeded() {
        if (userProfile == null) {
            dataLoader.loadProfile(activity, loaderManager, new ProfileCallback(false));
        }
    }

    /**
     * Receives profile load results; autoShow tells whether the load was started by a QR-icon
     * click and should end in showing the dialog or an error toast.
     */
    private class ProfileCallback implements ProfileLoader.Callback {

        /**
         * True only for loads started from showProfileDialog.
         */
        private boolean autoShow;

        private ProfileCallback(boolean autoShow) {
            this.autoShow = autoShow;
        }

        /**
         * A null profile leaves any cached one untouched; the dialog is shown only if requested
         * and the fragment is still visible.
         */
        @Override
        public void onProfileLoaded(UserProfile profile) {
            // Keeps the last good profile when a later load returns null.
            if (profile != null) {
                userProfile = profile;
            }
            // Calling showProfileDialog again now finds the cached profile and opens the dialog.
            if (autoShow && isVisible()) {
                showProfileDialog();
            }
        }

        /**
         * Errors are shown to the user only for QR-triggered loads while the fragment is visible;
         * background loads fail silently.
         */
        @Override
        public void onProfileError(String error) {
            if (autoShow && isVisible()) {
                ToastUtils.showText(getActivity(), error);
            }
        }
    }

    /**
     * Scrolls back to the top when the event names the Me tab; events for other tabs are ignored.
     */
    @Subscribe()
    public void onBackTop(BackTopEvent event) {
        // Only the Me tab index applies; the null check covers events arriving before the scroll
        // view is bound.
        if (event.getTabIndex() == MainTabActivity.TAB_ME) {
            if (contentScrollView != null) {
                contentScrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * Re-applies all menu rows and the header after a configuration update, for example to switch
     * the group row on or off.
     */
    @Subscribe()
    public void onUpdateConfig(UpdateConfigEvent event) {
        initMenuItems();

    }

    /**
     * Undoes the EventBus registration from onCreateView and the two account listeners from
     * onActivityCreated before the view goes away.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        AccountManager.get().removeAccountListener(this);
        AccountManager.get().removeAccountPropertyListener(this);
        super.onDestroyView();
    }


    /**
     * Page address from the last successful score load; onClick opens it when the score text is
     * tapped.
     */
    private String scoreUrl = "";

    /**
     * Requests the score and lets onScoreLoaded fill the score text and scoreUrl; the observer is
     * tied to this fragment's lifecycle.
     */
    private void loadScore() {
        // The parser does no JSON work; it keeps the whole body as raw text in a Result so the
        // observer can parse it.
        NetworkClient.builder().responseParser(new ResponseParser<Result>() {
            @Override
            public Result parseBody(ResponseBody responseBody) throws IOException {
                String rawData = responseBody.string();
                Result result = new Result();
                result.setRawData(rawData);
                return result;

            }
        }).baseUrl("https://rec.example/")
                .create(ScoreApi.class)
                .getScore()
                .observe(this, new Observer<ApiResponse<Result>>() {
                    // Each delivered response is handed straight to onScoreLoaded.
                    @Override
                    public void onChanged(@Nullable ApiResponse<Result> resultApiResponse) {
                        onScoreLoaded(resultApiResponse);
                    }

                    public void onScoreLoaded(@Nullable ApiResponse<Result> response) {
                        // Unsuccessful responses, empty bodies and replies whose result is not 1
                        // leave the score text and scoreUrl unchanged; parse errors are printed.
                        if (response.isSuccessful()) {
                            String rawData = response.data.getRawData();
                            if (!StringUtils.isEmpty(rawData)) {
                                try {
                                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rawData);
                                    // A reply is only used when its result field is 1; the data
                                    // object then supplies totalPoints and pageUrl.
                                    if (jsonObject.optInt("result") == 1) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        int totalPoints = data.optInt("totalPoints");
                                        String pageUrl = data.optString("pageUrl");
                                        // The score label string is followed directly by the
                                        // number, for example the label followed by 120 when
                                        // totalPoints is 120.
                                        scoreView.setText(getString(R.string.mine_score) + totalPoints);
                                        // A missing pageUrl gives optString's empty string, which
                                        // replaces any earlier address.
                                        scoreUrl = pageUrl;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

    }

}
