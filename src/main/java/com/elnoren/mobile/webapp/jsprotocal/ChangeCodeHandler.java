/*
 * Handles invite code actions from a web page: it either shows the invite code input or checks a
 * code with the server and acts on the result. handle parses the request inside
 * ThreadHelper.execute, and checkCode reports back through an Observer. handleResult then branches
 * on the result code to update the account, save configuration, bind another account, log out or
 * ask for login. When a home config is activated or a new account is bound, refreshAndFinish posts
 * a MainRefreshEvent and closes the host activity unless it is MainTabActivity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.util.StringUtils;
import com.elnoren.library.util.ThreadHelper;
import com.elnoren.library.util.ThrowableRunnable;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.UpdatePropertyCallback;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.elnoren.mobile.main.Model.MainRefreshEvent;

@JsProtocol(value = "CLIENT_CHANGE_CODE")
public class ChangeCodeHandler extends BaseProtocolHandler {
    /**
     * Kept so that refreshAndFinish can finish the activity hosting the page and so that toasts
     * have a context.
     */
    private Activity currentActivity;

    public ChangeCodeHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.currentActivity = activity;
    }


    @Override
    public void handle(String params) {
        ThreadHelper.execute(new ThrowableRunnable() {
            @Override
            public void run() throws Throwable {
                // Parse errors are thrown out of run rather than caught here, which leaves them to
                // ThreadHelper.
                JSONObject jsonObject = new JSONObject(params);
                String inviteCode = jsonObject.optString("incode");
                int type = jsonObject.optInt("type");
                int showInput = jsonObject.optInt("showInput");
                // A showInput of 1 wins over any incode in the same message. Otherwise a non-empty
                // incode is checked, and an empty one only shows a toast.
                if (showInput == 1) {
                    InviteCodeManager.getInstance().showInput(getContext());
                } else if (StringUtils.isNotEmpty(inviteCode)) {
                    InviteCodeManager.getInstance().checkCode(getFragment(), inviteCode,
                            -1,
                            type,
                            0,
                            new Observer<ApiResponse<InviteCodeResult>>() {
                                @Override
                                public void onChanged(@Nullable ApiResponse<InviteCodeResult> response) {
                                    handleResponse(response);
                                }

                                public void handleResponse(@Nullable ApiResponse<InviteCodeResult> rsp) {
                                    // Only successful responses reach handleResult; failed ones
                                    // are dropped without telling the user.
                                    if (rsp.isSuccessful()) {
                                        handleResult(inviteCode, rsp.data);
                                    }
                                }

                            });
                } else {
                    ToastUtils.show(currentActivity, "邀请码为空");
                }

            }
        });
    }

    private void handleResult(String inviteCode, InviteCodeResult result) {
        // Result codes not listed here, for example 5, pass through the switch with no effect.
        switch (result.getResult()) {

            case 1:
                // The account's invite code is set to the dwcode of the returned home config, and
                // then the server's message is shown.
                InviteCode code = result.getData().getHomeConfig();
                AccountManager.get().updateProperty(new UpdatePropertyCallback() {
                    @Override
                    public boolean updateProperty(Account account) {
                        account.setInvitecode(code.getDwcode());
                        return true;
                    }
                });

                Toaster.showToast(getFragment().getContext(), result.getMsg());
                break;
            case 2:
                InviteCode homeConfig = result.getData().getHomeConfig();

                // An inactive home config is neither saved nor acted on.
                if (homeConfig.getIsActive() == 1) {
                    InviteCodeManager.getInstance().saveHomeConfig(getFragment().getContext(), homeConfig);
                    refreshAndFinish();
                }
                break;
            case 0:
                int errorType = result.getErrorCode();
                // For -2, a bare Account holding only the new fid, dxfid and school name is built.
                // It goes with the login id and the code to bindNewAccount, whose outcome comes
                // back through onActivityResult.
                if (errorType == -2) {
                    Account account = new Account();
                    account.setFid("" + result.getData().getNewfid());
                    account.setDxfid(result.getData().getNewdxfid());
                    account.setSchoolname(result.getData().getNewfname());
                    InviteCodeManager.getInstance().bindNewAccount(getContext(), account,
                            result.getData().getLoginid(), inviteCode);
                } else if (errorType == -3) {
                    Toaster.showToast(getFragment().getContext(), result.getErrorMsg());
                    AccountManager.get().logout();

                } else if (errorType == -4) {
                    Toaster.showToast(getFragment().getContext(), result.getErrorMsg());
                } else {
                    // Other error codes show the server's error message, or a fixed text when that
                    // message is null.
                    String errorMsg = result.getErrorMsg() != null ? result.getErrorMsg() : "邀请码验证失败";
                    Toaster.showToast(getFragment().getContext(), errorMsg);
                }
                break;
            case 3:
                AccountManager.get().requestLogin();
                break;
            case 4:
                //save data
                InviteCodeManager.getInstance().saveConfig(getContext(), result.getData());
                break;
        }

    }

    private void refreshAndFinish() {
        EventBus.getDefault().post(new MainRefreshEvent());
        finishIfNotMain();
    }

    private void finishIfNotMain() {
        // The main tab screen is left open, and any other host activity is finished after the
        // refresh event is posted.
        if (!(currentActivity instanceof MainTabActivity)) {
            currentActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Completes the -2 branch: only RESULT_OK from the bind-new-account request triggers the
        // refresh and close.
        if (requestCode == InviteCodeManager.REQUEST_BIND_NEW_ACCOUNT && resultCode == Activity.RESULT_OK) {
            refreshAndFinish();
        }
    }

}
