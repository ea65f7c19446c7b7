/*
 * Runs the account take-over features: linking and unlinking a third-party login channel, reading
 * the link state, registering a take-over account with a password, and importing an account either
 * by username and password or through a channel login. Every server call goes through
 * executeRequest, which uses the shared requestUrlList to refuse a second call to the same request
 * URL while the first is still pending, and turns a response that parses as unsuccessful into an
 * error. Channel logins are dispatched by loginType to OuterLoginClient. For the channel flows,
 * the channel login must succeed first; its user ID then goes into the take-over request.
 */
package com.welnemex.sdk.core.component.client;

import android.app.Activity;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.BulletinControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.data.entity.TakeOverEntity;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * TakeOverClient
 * 账号接管管理类
 */
public class TakeOverClient extends com.welnemex.sdk.component.TakeOverClient {

    private static final String TAG = "TakeOverClient";
    /**
     * Single shared instance, created on the first getInstance call and never cleared here.
     */
    private static TakeOverClient SINGLETON;
    /**
     * Used by every request and channel login; it is replaced on each later getInstance call, so
     * work started afterwards uses the most recently passed Activity.
     */
    private Activity activity;
    /**
     * URLs of requests whose doPost has not yet reported back; created lazily in executeRequest,
     * and each entry is removed on cancel, error or success.
     */
    private List<String> requestUrlList;

    private TakeOverClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Obtain the singleton capabilities of TakeOverClient.
     *
     * @param activity The current Activity
     * @return TakeOverClient's singleton
     */
    public static TakeOverClient getInstance(Activity activity) {
        // The first call creates the instance with the given Activity; every later call keeps the
        // instance and only swaps its Activity.
        if (SINGLETON == null) {
            synchronized (TakeOverClient.class) {
                if (SINGLETON == null) {
                    SINGLETON = new TakeOverClient(activity);
                }
            }
        } else {
            SINGLETON.activity = activity;
        }
        return SINGLETON;
    }

    /**
     * 连接第三方渠道
     *
     * @param loginType 登录类型  login
     * @param callback  回调参数
     */
    @Override
    public void connectOuter(String loginType, final ISDK.Callback<String> callback) {
        // Two stages: the channel login runs first, and only its onSuccess sends
        // TakeOverOuterConnectRequest with the returned user ID; cancel or error from the login is
        // forwarded unchanged.
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.connectOuter -> loginType:" + loginType);

        // 渠道登录回调
        ISDK.Callback<String> loginCallback = new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                BlackLog.showLogW(TAG, "connectOuter onCancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                BlackLog.showLogE(TAG, "connectOuter onError -> ErrorInfo:" + (info == null ? "Null" : info.toString()));
                if (callback != null) {
                    callback.onError(info);
                }
            }

            @Override
            public void onSuccess(String userID) {
                // 接口请求
                TakeOverEntity.TakeOverOuterConnectRequest takeOverOuterConnectRequest = new TakeOverEntity.
                        TakeOverOuterConnectRequest(activity, loginType, userID);
                executeRequest(takeOverOuterConnectRequest, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        BlackLog.showLogW(TAG, "connectOuter onCancel");
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogE(TAG, "connectOuter onError -> ErrorInfo:" + (errorInfo == null ? "Null" : errorInfo.toString()));
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                        // Runs after the caller has received the error, logging the channel out
                        // when the server refuses the link.
                        LoginControl.logout(activity, loginType);
                    }

                    @Override
                    public void onSuccess(String userID) {
                        BlackLog.showLogI(TAG, "connectOuter onSuccess -> " + userID);
                        if (callback != null) {
                            // The caller receives the loginType it passed, not the server's data.
                            callback.onSuccess(loginType);
                        }
                    }
                });
            }
        };

        // Each case builds a fresh OuterLoginClient. A loginType matching no case starts nothing,
        // so neither callback is ever called; a null loginType throws NullPointerException, as
        // switching on a null String does.
        switch (loginType) {
            case "amazon":
                new OuterLoginClient().doAmazonLogin(activity, loginCallback);
                break;
            case "facebook":
                new OuterLoginClient().doFacebookLogin(activity, loginCallback);
                break;
            case "google":
                new OuterLoginClient().doGoogleLogin(activity, loginCallback);
                break;
            case "naver":
                new OuterLoginClient().doNaverLogin(activity, loginCallback);
                break;
            case "twitter":
                new OuterLoginClient().doTwitterLogin(activity, loginCallback);
                break;
            case "wechat":
                new OuterLoginClient().doWechatLogin(activity, loginCallback);
                break;
        }
    }

    /**
     * 断开第三方渠道
     *
     * @param loginType 登录类型  login
     * @param callback  回调参数
     */
    @Override
    public void disConnectOuter(String loginType, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.disConnectOuter -> loginType:" + loginType);
        // No channel login is needed to unlink; only the server request is sent, with the channel
        // named by loginType.
        TakeOverEntity.TakeOverOuterDisConnectRequest takeOverOuterDisConnectRequest = new TakeOverEntity.
                TakeOverOuterDisConnectRequest(activity, loginType);
        executeRequest(takeOverOuterDisConnectRequest, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                BlackLog.showLogW(TAG, "disConnectOuter onCancel");
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(TAG, "disConnectOuter onError -> ErrorInfo:" + (errorInfo == null ? "Null" : errorInfo.toString()));
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onSuccess(String userID) {
                BlackLog.showLogI(TAG, "disConnectOuter onSuccess -> " + userID);
                if (callback != null) {
                    callback.onSuccess(loginType);
                }
                // The local channel session is logged out only after a successful unlink, and
                // after the caller's onSuccess has run.
                LoginControl.logout(activity, loginType);
            }
        });
    }

    /**
     * 获取账号接管连接状态
     *
     * @param callback 回调参数
     */
    @Override
    public void getConnectionState(final ISDK.Callback<com.welnemex.sdk.component.TakeOverClient.TakeOverConnectionState> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.getConnectionState ");
        // The callback must be non-null: unlike connectOuter, every outcome is forwarded to it
        // without a check.
        TakeOverEntity.TakeOverConnectionStateRequest takeOverConnectionStateRequest = new TakeOverEntity.
                TakeOverConnectionStateRequest(activity);
        executeRequest(takeOverConnectionStateRequest, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(String data) {
                // Only the take-over user name and the Twitter-link flag are copied from the
                // parsed response into the public state object.
                TakeOverEntity.TakeOverConnectionStateResponse response = new TakeOverEntity.TakeOverConnectionStateResponse(data);
                String takeOverUserName = response.getTakeOverUserName();
                boolean isConnectTwitter = response.isConnectTwitter();

                com.welnemex.sdk.component.TakeOverClient.TakeOverConnectionState takeOverConnectionState = new com.welnemex.sdk.component.TakeOverClient.TakeOverConnectionState();
                takeOverConnectionState.setTakeOverUserName(takeOverUserName);
                takeOverConnectionState.setConnectTwitter(isConnectTwitter);

                BlackLog.showLogI(TAG, "getConnectionState -> takeOverUserName:" + takeOverUserName + " isConnectTwitter:" + isConnectTwitter);
                callback.onSuccess(takeOverConnectionState);
            }
        });
    }

    /**
     * 账号接管注册
     *
     * @param password 密码
     * @param callback 回调参数
     */
    @Override
    public void getTakeOverAccount(final String password, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.getTakeOverAccount -> password:******");
        // The password is checked locally before any request. On failure the caller gets code -1
        // with the localized format message, and nothing is sent.
        if (!CheckUtil.checkLoginPwd(password)) {
            String msg = activity.getString(R.string.vsdk_login_password_format_error);
            CustomLog.showLogW(TAG, msg);
            callback.onError(new ErrorInfo(-1, msg));
            return;
        }
        TakeOverEntity.TakeOverAccountRegisterRequest takeOverAccountRegisterRequest = new TakeOverEntity.
                TakeOverAccountRegisterRequest(activity, password);
        executeRequest(takeOverAccountRegisterRequest, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(String data) {
                // A server success is accepted only if the parsed response matches the password
                // entered here. On a mismatch the caller gets code -2 instead of the user name.
                TakeOverEntity.TakeOverAccountRegisterResponse response = new TakeOverEntity.TakeOverAccountRegisterResponse(data);
                /* 判断密码是否一致 */
                boolean isEqualsOfPassword = response.isEqualsOfPassword(password);
                if (isEqualsOfPassword) {
                    callback.onSuccess(response.getUserName());
                } else {
                    String error = "Password checksum does not pass";
                    BlackLog.showLogE(TAG, "getTakeOverAccount -> " + error);
                    callback.onError(new ErrorInfo(-2, error));
                }
            }
        });
    }

    @Override
    public void useAccountImport(String username, String password, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.useAccountImport -> username:" + username + " password:******");
        // These resets run before the request and regardless of its outcome, so game and role data
        // are already cleared even if the import later fails or is refused as a duplicate.
        LogReportControl.reportActive(activity);     // 上报激活事件
        GamInfo.getInstance().clearGamInfo();        // 清空GamInfo
        GameRoleInfo.getInstance().clearRoleData();  // 清空游戏角色信息
        LogReportControl.stopRoleOnlineHelper(activity);
        TakeOverEntity.TakeOverAccountImportRequest takeOverAccountImportRequest = new TakeOverEntity.
                TakeOverAccountImportRequest(activity, username, password);
        executeRequest(takeOverAccountImportRequest, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                // Cancel and failure are both reported to LoginControl before the caller is told,
                // the same order used in useOuterImport.
                LoginControl.onLoginCancel();
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // 导入失败
                LoginControl.onLoginFail(false);
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(String data) {
                // 导入成功
                LoginControl.onLoginSuccess(activity, new LoginUserEntity.LoginUserResponse(data), null, null);

                TakeOverEntity.TakeOverAccountImportUserResponse response = new TakeOverEntity.
                        TakeOverAccountImportUserResponse(data);
                String appOpenId = response.getAppOpenId();
                String token = response.getToken();

                // The result of updateAppOpenId is only logged; the token is passed to the caller
                // whether or not the update succeeded.
                boolean isUpdateAppOpenIdSuccess = GuestUidControl.updateAppOpenId(activity, appOpenId);

                BlackLog.showLogI(TAG, "token:****** appOpenId:" + appOpenId + " updateAppOpenId:" + isUpdateAppOpenIdSuccess);
                // The caller's onSuccess runs before the float ball and bulletin steps below, so
                // those start only after the caller has returned.
                callback.onSuccess(token);

                // 登录成功后的相关逻辑处理
                FloatBallControl.afterLogin();
                BulletinControl.getBulletinConfigInfo(activity);
            }
        });
    }

    @Override
    public void useOuterImport(final String loginType, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "CoreInterface TakeOverClient.useOuterImport -> loginType:" + loginType);
        // As in useAccountImport, activation is reported and the game and role data are cleared
        // before any login. The channel is also logged out first, so the channel login below
        // begins after a logout.
        LogReportControl.reportActive(activity);     // 上报激活事件
        LoginControl.logout(activity, loginType);    // 登出渠道登录信息
        GamInfo.getInstance().clearGamInfo();        // 清空GamInfo
        GameRoleInfo.getInstance().clearRoleData();  // 清空游戏角色信息
        LogReportControl.stopRoleOnlineHelper(activity);

        // 渠道登录回调
        ISDK.Callback<String> loginCallback = new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                // Channel-login cancel and error go straight to the caller, without the
                // LoginControl cancel and fail handling used for the server stage.
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(String userID) {
                // TakeOver接口请求
                TakeOverEntity.TakeOverOuterImportRequest takeOverOuterImportRequest = new TakeOverEntity.
                        TakeOverOuterImportRequest(activity, loginType, userID);
                // Sends the channel user ID to the server to import the account tied to that
                // channel login.
                executeRequest(takeOverOuterImportRequest, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        BlackLog.showLogI(TAG, "TakeOverOuterImportRequest -> onCancel");

                        // 取消登录处理
                        LoginControl.onLoginCancel();

                        callback.onCancel();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        BlackLog.showLogI(TAG, "TakeOverOuterImportRequest -> onError error:" + errorInfo.toString());

                        // 登录失败处理
                        LoginControl.onLoginFail(false);

                        callback.onError(errorInfo);
                        // The channel is logged out again after a failed import, following
                        // LoginControl.onLoginFail and the caller's onError.
                        LoginControl.logout(activity, loginType);
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The full response body is logged here, while the token is masked in the
                        // log below.
                        BlackLog.showLogI(TAG, "TakeOverOuterImportRequest -> onSuccess data:" + data);

                        // 导入成功
                        LoginControl.onLoginSuccess(activity, new LoginUserEntity.LoginUserResponse(data), null, null);

                        TakeOverEntity.TakeOverAccountImportUserResponse response = new TakeOverEntity.
                                TakeOverAccountImportUserResponse(data);
                        String appOpenId = response.getAppOpenId();
                        String token = response.getToken();

                        boolean isUpdateAppOpenIdSuccess = GuestUidControl.updateAppOpenId(activity, appOpenId);

                        BlackLog.showLogI(TAG, "useOuterImport -> token:****** appOpenId:" + appOpenId + " updateAppOpenId:" + isUpdateAppOpenIdSuccess);
                        callback.onSuccess(token);

                        // 登录成功后的相关逻辑处理
                        FloatBallControl.afterLogin();
                        BulletinControl.getBulletinConfigInfo(activity);
                    }
                });
            }
        };

        // The same dispatch as connectOuter. An unmatched loginType leaves the resets and logout
        // above in effect, and no callback is called.
        switch (loginType) {
            case "amazon":
                new OuterLoginClient().doAmazonLogin(activity, loginCallback);
                break;
            case "facebook":
                new OuterLoginClient().doFacebookLogin(activity, loginCallback);
                break;
            case "google":
                new OuterLoginClient().doGoogleLogin(activity, loginCallback);
                break;
            case "naver":
                new OuterLoginClient().doNaverLogin(activity, loginCallback);
                break;
            case "twitter":
                new OuterLoginClient().doTwitterLogin(activity, loginCallback);
                break;
            case "wechat":
                new OuterLoginClient().doWechatLogin(activity, loginCallback);
                break;
        }
    }

    // 同一接口在上一次请求返回前不允许重复调用
    private void executeRequest(BaseEntity.Request request, final ISDK.Callback<String> callback) {
        BlackLog.showLogD(TAG, "executeRequest() is called");
        // Created on first use, so the list exists only once some request has been made.
        if (requestUrlList == null) {
            requestUrlList = new ArrayList<>();
        }
        final String requestUrl = request.getRequestUrl();
        // Duplicates are detected by URL alone, so two requests with the same URL but different
        // parameters also block each other. For example, calling getConnectionState twice before
        // the first reply: the second call gets code -1 at once, and the first goes on. This error
        // is sent without a null check on callback.
        if (requestUrlList.contains(requestUrl)) {
            callback.onError(new ErrorInfo(-1, "Interface cannot be called repeatedly," +
                    " Please call the new request after the previous interface responds."));
            return;
        }
        // Recorded before doPost starts, so each of the three outcomes below can remove it and
        // free the URL for the next call.
        requestUrlList.add(requestUrl);
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                // Removal comes first in each outcome, so a caller that retries from inside its
                // callback is not rejected as a duplicate.
                requestUrlList.remove(requestUrl);
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                requestUrlList.remove(requestUrl);
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onSuccess(String data) {
                requestUrlList.remove(requestUrl);
                // A response that reaches onSuccess can still be a failure at the business level;
                // isSuccess decides, and otherwise the error parsed from the body is forwarded as
                // onError.
                BaseEntity.Response response = new BaseEntity.Response(data);
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getError());
                    }
                }
            }
        });
    }

    /**
     * Wraps each channel's login API behind one callback shape. For most channels it calls
     * quickLogin when LoginControl.isAutoLogin, given that channel's number, returns true, and
     * startLogin otherwise; WeChat always uses startLogin.
     */
    static class OuterLoginClient {

        private final String TAG = "OuterLoginClient";

        /**
         * The constructor is private, yet the outer class can still create instances, because Java
         * gives an enclosing class access to the private members of its nested classes.
         */
        private OuterLoginClient() {
        }

        public void doFacebookLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doFacebookLogin() is called");
            // The auto-login check decides between quickLogin, which gets the caller's callback
            // directly, and the interactive startLogin path below.
            if (LoginControl.isAutoLogin(activity, 2)) {
                FacebookApi.getInstance().quickLogin(activity, callback);
            } else {
                // Only startLogin's cancel is intercepted; error and success pass straight through
                // to the caller.
                FacebookApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
                    @Override
                    public void onCancel() {
                        // 已登录时先登出，延时后重新发起登录
                        if (FacebookApi.getInstance().isLogin(activity)) {
                            // A cancel while Facebook still reports a logged-in session is treated
                            // as stale. The session is logged out, and after a one-second sleep on
                            // a background thread the whole doFacebookLogin is rerun on the UI
                            // thread, including the auto-login check. If the sleep is interrupted,
                            // the retry is skipped and the callback receives nothing.
                            FacebookApi.getInstance().logOut(activity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                doFacebookLogin(activity, callback);
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            // A cancel with no Facebook session is a real user cancel and is
                            // forwarded.
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        callback.onError(errorInfo);
                    }

                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess(data);
                    }
                });
            }
        }

        public void doTwitterLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doTwitterLogin() is called");
            // Picks between Twitter's quick login and interactive login; both paths get the
            // caller's callback directly.
            if (LoginControl.isAutoLogin(activity, 5)) {
                TwitterApi.getInstance().quickLogin(activity, callback);
            } else {
                TwitterApi.getInstance().startLogin(activity, callback);
            }
        }

        public void doGoogleLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doGoogleLogin() is called");
            // Picks between Google's quick login and interactive login; both paths get the
            // caller's callback directly.
            if (LoginControl.isAutoLogin(activity, 3)) {
                GoogleApi.getInstance().quickLogin(activity, callback);
            } else {
                GoogleApi.getInstance().startLogin(activity, callback);
            }
        }

        public void doWechatLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doWechatLogin() is called");
            // There is no quick-login branch for WeChat; each outcome of startLogin is forwarded
            // unchanged.
            WechatApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    callback.onError(errorInfo);
                }

                @Override
                public void onSuccess(String data) {
                    callback.onSuccess(data);
                }
            });
        }

        public void doAmazonLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doAmazonLogin() is called");
            // Picks between Amazon's quick login and interactive login; both paths get the
            // caller's callback directly.
            if (LoginControl.isAutoLogin(activity, 7)) {
                AmazonApi.getInstance().quickLogin(activity, callback);
            } else {
                AmazonApi.getInstance().startLogin(activity, callback);
            }
        }

        public void doNaverLogin(final Activity activity, final ISDK.Callback<String> callback) {
            BlackLog.showLogD(TAG, "doNaverLogin() is called");
            // Picks between Naver's quick login and interactive login; both paths get the caller's
            // callback directly.
            if (LoginControl.isAutoLogin(activity, 9)) {
                NaverApi.getInstance().quickLogin(activity, callback);
            } else {
                NaverApi.getInstance().startLogin(activity, callback);
            }
        }
    }
}
