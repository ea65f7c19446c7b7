// Stand-in for Huawei HMS account (com.huawei.hms.support.account.request): builds sign-in parameters.
package com.huawei.hms.support.account.request;

/**
 * Only email and id token can be asked for; HMS also offers setAuthorizationCode.
 */
public class AccountAuthParamsHelper {
    private boolean email;
    private boolean idToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.email = params.email;
        this.idToken = params.idToken;
    }

    public AccountAuthParamsHelper setEmail() {
        email = true;
        return this;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(email, idToken);
    }
}
