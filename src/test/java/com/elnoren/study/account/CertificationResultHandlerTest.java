/*
 * Runs a certification handler's success path under Robolectric and checks that the manager's
 * logging-in flag is cleared and that no toast appears. The handler uses a result of 1, the
 * CONTINUE login method and the cancel-prompt flag.
 */
package com.elnoren.study.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.MobileApplication;
import com.elnoren.mobile.login.LoginFlowTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificationResultHandlerTest {
    @Test
    public void silentReloginWithoutAccountEndsTheLoginWithoutPrompt() throws Exception {
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        // Called at both ends so the test starts and finishes with the binding undone, whatever
        // ran before it.
        LoginFlowTest.unbind();
        app.startAccounts();
        AccountManager manager = AccountManager.get();
        // Both flags are set before the handler runs. The assertions then check that onSuccess
        // reset the second flag and, with the first flag set, showed no toast.
        manager.setCancelPromptContinueCertificationMessage(true);
        manager.setLogining(true);

        new CertificationResultHandler(app, new AccountCertificationCallback(), AccountManager.LoginMethod.CONTINUE)
                .onSuccess(new Gson().fromJson("{\"result\":1}", LoginResult.class));

        assertFalse(manager.isLogining());
        assertNull(ShadowToast.getTextOfLatestToast());
        LoginFlowTest.unbind();
    }
}
