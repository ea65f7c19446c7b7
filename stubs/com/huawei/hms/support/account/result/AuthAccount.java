// Stand-in for Huawei HMS account (com.huawei.hms.support.account.result): a signed-in account.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String idToken;

    public AuthAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
