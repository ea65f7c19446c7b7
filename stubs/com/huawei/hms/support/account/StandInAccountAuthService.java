// Stand-in for Huawei HMS account (com.huawei.hms.support.account): the sign-in service; silent sign-in works only for an account a test set.
package com.huawei.hms.support.account;

import android.content.Intent;

import com.huawei.hmf.tasks.StandInTask;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

class StandInAccountAuthService implements AccountAuthService {

    static final String ACTION_SIGN_IN = "com.huawei.hms.support.account.STAND_IN_SIGN_IN";

    @Override
    public Task<Void> signOut() {
        return StandInTask.success(null);
    }

    @Override
    public Task<AuthAccount> silentSignIn() {
        AuthAccount account = AccountAuthManager.signedInAccount();
        if (account == null) {
            return StandInTask.failure(new ApiException(new Status(AccountAuthManager.NOT_SIGNED_IN, "not signed in")));
        }
        return StandInTask.success(account);
    }

    @Override
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    @Override
    public Task<Void> cancelAuthorization() {
        // Succeeds without revoking anything, so silentSignIn still returns the test account
        // afterwards; HMS revokes the app's authorization.
        return StandInTask.success(null);
    }
}
