// Stand-in for the Naver login SDK (com.nhn.android.naverlogin): the answer of a login.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
