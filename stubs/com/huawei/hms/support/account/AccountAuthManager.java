// Stand-in for Huawei HMS account (com.huawei.hms.support.account): builds the sign-in service and reads the sign-in screen's answer.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.StandInTask;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

/**
 * The sign-in screen (getSignInIntent) is started by the caller; whatever result the host hands
 * back, parseAuthResultFromIntent reads it as cancelled by the user unless a test set an account.
 */
public final class AccountAuthManager {
    static final int NOT_SIGNED_IN = 2001;
    static final int SIGN_IN_CANCELLED = 2012;

    private static volatile AuthAccount testAccount;

    private AccountAuthManager() {
    }

    /**
     * Both arguments are ignored in this stub; in HMS the params decide what the sign-in asks for.
     */
    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new StandInAccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AuthAccount account = testAccount;
        if (account == null) {
            return StandInTask.failure(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled by the user")));
        }
        return StandInTask.success(account);
    }

    static AuthAccount signedInAccount() {
        return testAccount;
    }

    /** Tests only: the account that signs in, by its id token; null for none. */
    public static void setTestAccount(String idToken) {
        testAccount = idToken == null ? null : new AuthAccount(idToken);
    }
}
