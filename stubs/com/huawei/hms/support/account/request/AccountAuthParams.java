// Stand-in for Huawei HMS account (com.huawei.hms.support.account.request): what a sign-in asks for.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false);

    final boolean email;
    final boolean idToken;

    AccountAuthParams(boolean email, boolean idToken) {
        this.email = email;
        this.idToken = idToken;
    }
}
