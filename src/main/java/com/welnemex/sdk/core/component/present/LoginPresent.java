/*
 * Runs every account flow behind the login screen: credential login, UID login, registration,
 * guest login, guest binding, and login or binding through seven third-party providers. Each
 * public do* method builds a LoginUserEntity request. It does so either at once or after the
 * provider's callback returns an id, then passes the request to executeLogin. executeLogin shows
 * loading if asked and runs a new LoginModel with this object as its listener. The model answers
 * through onModelSuccess or onModelFail, which inform LoginControl and then the attached view
 * under request code 1. A volatile perform flag, shared by all flows, lets only one request run at
 * a time; attachView must come before any login.
 */
package com.welnemex.sdk.core.component.present;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.base.BasePresent;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.component.model.LoginModel;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.LoginUserEntity;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.hms.HmsApi;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class LoginPresent implements BasePresent {
	private final String TAG = "LoginPresent";
	/**
	 * Receives the loading and result callbacks. It is null after detachView, and every view call
	 * in this class checks isViewAttached first.
	 */
	private BaseView mBaseView;
	/**
	 * Model of the latest request. executeLogin replaces it each time, and the only other use is
	 * letting cancelTask stop it.
	 */
	private LoginModel mLoginModel;
	private final Context mCtx;
	/**
	 * Credentials of the last credential-based request, passed to LoginControl.onLoginSuccess.
	 * Third-party and guest flows never touch them, so they keep whatever an earlier credential
	 * flow or doAutoSdkLogin stored.
	 */
	private String sdkAccount;
	private String sdkPassword;
    /**
     * Handed to LoginControl.onLoginFail on each model failure that has an attached view. It stays
     * true unless the two-argument constructor sets it.
     */
    private boolean mIsClearUserInfoByModelFail = true;

	public LoginPresent(Context c) {
		this.mCtx = c;
	}

	@Override
	public void attachView(BaseView view) {
		mBaseView = view;
	}

	@Override
	public void detachView(BaseView view) {
		mBaseView = null;
	}

	@Override
	public boolean isViewAttached() {
		return mBaseView != null;
	}

	/**
	 * Clears perform before checking the view, so a new login can start even after the view is
	 * gone. With a view attached, the response is cast to LoginUserResponse, so the model must
	 * deliver that type here. LoginControl records the login before the view is told.
	 */
	@Override
	public void onModelSuccess(BaseEntity.Response result) {
		BlackLog.showLogD(TAG, " LoginPresent onModelSuccess");
		perform = false;
		if(isViewAttached()) {
			LoginUserEntity.LoginUserResponse r = (LoginUserEntity.LoginUserResponse)result;
			LoginControl.onLoginSuccess(mCtx,r,sdkAccount,sdkPassword);

			mBaseView.dismissLoading();
			mBaseView.onPresentSuccess(1,result);
		}
	}

	/**
	 * Shared failure path for model errors and for every provider callback; the callbacks pass a
	 * null request. Only with an attached view does it notify LoginControl and the view, clear a
	 * third-party token and report the error. Without a view it only clears perform.
	 */
	@Override
	public void onModelFail(BaseEntity.Request request, ErrorInfo errorInfo) {
		BlackLog.showLogD(TAG, " LoginPresent onModelFail");
		perform = false;
		if(isViewAttached()) {
			BlackLog.showLogD(TAG, " LoginPresent isViewAttached ");

			LoginControl.onLoginFail(mIsClearUserInfoByModelFail);
			mBaseView.dismissLoading();
			mBaseView.onPresentError(1,errorInfo);

			// Only a third-party request carries an open type, so callbacks with a null request
			// skip this. Any exception while clearing the token is swallowed, so the error report
			// below still runs.
			try {
				if(request instanceof LoginUserEntity.ThirdLoginRequestData) {
					String openType = ((LoginUserEntity.ThirdLoginRequestData) request).getOpenType();
					WebLoginControl.clearAccessTokenBy(mCtx, openType);
				}
			}catch (Exception e){}

			// These two states are the Google errors that doGoogleLogin, doGoogleBinding and
			// doAutoGoogleLogin pass through with their own state instead of wrapping. They are
			// left out of the login error report, and every other state is reported.
			if(errorInfo.getState() != SdkError.ERR_GP_LOGIN_CURRENTLY_IN_PROGRESS.getState()
					&& SdkError.ERR_GP_LOGIN_RESULT_NULL.getState() != errorInfo.getState()) {
				LogReportControl.reportLoginError(mCtx,errorInfo);
			}

		}
	}

	/**
	 * Stops the running model if there is one and tells LoginControl. It then reports
	 * ERR_TASK_CANCEL to the view under the caller's request code s rather than 1. perform is
	 * cleared first, so a new request may start straight after.
	 */
	@Override
	public void cancelTask(int s) {
		perform = false;
		BlackLog.showLogD(TAG, "user cancel the task of the LoginPresent");
		if(mLoginModel != null) {
			mLoginModel.cancelTask();
		}
        LoginControl.onLoginCancel();

		if(isViewAttached()) {
			mBaseView.dismissLoading();
			mBaseView.onPresentError(s,SdkError.ERR_TASK_CANCEL);
		}
	}

	/**
	 * Stores the credentials before sending the request, so that onModelSuccess can give them to
	 * LoginControl. The UID, register and both binding methods below follow the same pattern with
	 * another request type.
	 */
	public void doSdkLogin(String uid, String pwd) {
		BlackLog.showLogD(TAG, "doSdkLogin() is called");
		sdkAccount = uid;
		sdkPassword = pwd;
		executeLoginWithLoading(new LoginUserEntity.PlatformLoginRequest(mCtx,uid,pwd));
	}

	/**
	 * Same as doSdkLogin but sends a UidLoginRequest. doAutoSdkLogin chooses between the two with
	 * CheckUtil.checkUID.
	 */
	public void doUidLogin(String uid, String pwd) {
		BlackLog.showLogD(TAG, "doUidLogin() is called");
		sdkAccount = uid;
		sdkPassword = pwd;
		executeLoginWithLoading(new LoginUserEntity.UidLoginRequest(mCtx,uid,pwd));
	}

	public void doSdkRegister(String uid, String pwd) {
		BlackLog.showLogD(TAG, "doSdkRegister() is called");
		sdkAccount = uid;
		sdkPassword = pwd;
		executeLoginWithLoading(new LoginUserEntity.PlatformRegisterRequest(mCtx,uid,pwd));
	}

	/**
	 * Sends account, password and the caller's code together as a GuestBindingSignUpRequest. The
	 * stored credentials reach LoginControl on success just as in a plain login.
	 */
	public void doSignUpBinding(String account, String password,String code) {
		BlackLog.showLogD(TAG, "doSignUpBinding() is called");
		sdkAccount = account;
		sdkPassword = password;
		LoginUserEntity.GuestBindingSignUpRequest r = new LoginUserEntity.GuestBindingSignUpRequest(mCtx,account,password,code);
		executeLoginWithLoading(r);
	}

	public void doSdkBinding(String account, String password, String code) {
		BlackLog.showLogD(TAG, "doSdkBinding() is called");
		sdkAccount = account;
		sdkPassword = password;
		executeLoginWithLoading(new LoginUserEntity.GuestBindingRequest(mCtx,account,password,code));
	}

	/**
	 * Sends the id returned by the provider as a "facebook" third-party request with loading
	 * shown. Every Facebook error or cancel reaches onModelFail with state -1003 and, for errors,
	 * the provider error's toString text or "Null".
	 */
	public void doFacebookLogin(Activity act) {
		BlackLog.showLogD(TAG, "doFacebookLogin() is called");
		FacebookApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String uid) {
				executeLoginWithLoading(new LoginUserEntity.ThirdLoginRequestData(act, "facebook", uid));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1003,errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {

				// Still logged in: log out, then retry the login after a short delay
				if(FacebookApi.getInstance().isLogin(act)){
					FacebookApi.getInstance().logOut(act);

					// The one-second wait runs on a new thread, so the UI thread is not blocked.
					// runOnUiThread brings the retry back to the activity's UI thread. An
					// interrupt during the sleep drops the retry, so neither a second login nor a
					// failure follows.
					new Thread(new Runnable() {
						@Override
						public void run() {

							try {
								Thread.sleep(1000);

								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										doFacebookLogin(act);
									}
								});

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}).start();

				}else {

					// Only a cancel with no remaining session reaches the caller as a failure. The
					// provider name is formatted into the message, giving "User cancels Facebook
					// login".
					String msg = String.format("User cancels %1$s login","Facebook");
					onModelFail(null, new ErrorInfo(-1003,msg));
				}
			}
		});
	}

	/**
	 * Uses quickLogin instead of startLogin and runs the request without the loading indicator.
	 * Every doAuto* method in this class has this shape, and each keeps its provider's error
	 * state.
	 */
	public void doAutoFacebookLogin(Activity act) {
		BlackLog.showLogD(TAG, "doAutoFacebookLogin() is called");
		FacebookApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String openid) {
				executeLogin(new LoginUserEntity.ThirdLoginRequestData(mCtx, "facebook", openid),false);
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Facebook");
				onModelFail(null, new ErrorInfo(-1003,msg));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1003,errorInfo != null ? errorInfo.toString() : "Null"));
			}
		});
	}

	/**
	 * Ends any current provider session before startLogin. The returned id is then sent with
	 * guest_token as a GuestBindingThirdRequest. Unlike doFacebookLogin, a cancel here is reported
	 * at once, with no retry.
	 */
	public void doFacebookBinding(Activity act,String guest_token) {
		BlackLog.showLogD(TAG, "doFacebookBinding() is called");

		FacebookApi.getInstance().logOut(act);
		FacebookApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String uid) {
				executeLoginWithLoading(new LoginUserEntity.GuestBindingThirdRequest(mCtx, "facebook", uid, guest_token));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1003,errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {

				String msg = String.format("User cancels %1$s login","Facebook");
				onModelFail(null, new ErrorInfo(-1003,msg));
			}
		});
	}

	/**
	 * Logs out first, as the binding flows do. An error keeps its own state when that state is
	 * ERR_GP_LOGIN_CURRENTLY_IN_PROGRESS, and onModelFail then leaves it out of the error report.
	 * Any other error, including null, is wrapped with state -1004.
	 */
	public void doGoogleLogin(Activity act) {
		BlackLog.showLogD(TAG, "doGoogleLogin() is called");
		GoogleApi.getInstance().logOut(act);
		GoogleApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String uid) {
				executeLoginWithLoading(new LoginUserEntity.ThirdLoginRequestData(mCtx, "google",uid));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				if(errorInfo != null && errorInfo.getState() == SdkError.ERR_GP_LOGIN_CURRENTLY_IN_PROGRESS.getState()){
					onModelFail(null, errorInfo);
				}else {
					onModelFail(null, new ErrorInfo(-1004,errorInfo != null ? errorInfo.toString() : "Null"));
				}
			}

			@Override
			public void onCancel() {
					String msg = String.format("User cancels %1$s login","Google");
					onModelFail(null, new ErrorInfo(-1004, msg));
			}
		});
	}

	/**
	 * Here the state passed through unchanged is ERR_GP_LOGIN_RESULT_NULL, the other state
	 * onModelFail does not report. Every other error is wrapped with -1004.
	 */
	public void doAutoGoogleLogin(Activity act) {
		BlackLog.showLogD(TAG, "doAutoGoogleLogin() is called");
		GoogleApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {

			@Override
			public void onSuccess(String openid) {
				executeLogin(new LoginUserEntity.ThirdLoginRequestData(mCtx, "google", openid),false);
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Google");
				onModelFail(null, new ErrorInfo(-1004, msg));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {

				if(errorInfo != null && errorInfo.getState() == SdkError.ERR_GP_LOGIN_RESULT_NULL.getState()) {
					onModelFail(null, errorInfo);
				}else {
					onModelFail(null, new ErrorInfo(-1004, errorInfo != null ? errorInfo.toString() : "Null"));
				}
			}
		});
	}

	/**
	 * Error handling matches doGoogleLogin, and the guest token is added to the request.
	 */
	public void doGoogleBinding(Activity act,String guestToken) {
		BlackLog.showLogD(TAG, "doGoogleBinding() is called");
		GoogleApi.getInstance().logOut(act);
		GoogleApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String uid) {
				executeLoginWithLoading(new LoginUserEntity.GuestBindingThirdRequest(mCtx,"google", uid,guestToken));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				if(errorInfo != null && errorInfo.getState() == SdkError.ERR_GP_LOGIN_CURRENTLY_IN_PROGRESS.getState()){
					onModelFail(null, errorInfo);
				}else {
					onModelFail(null, new ErrorInfo(-1004,errorInfo != null ? errorInfo.toString() : "Null"));
				}
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Google");
				onModelFail(null, new ErrorInfo(-1004, msg));
			}
		});
	}

	/**
	 * The guest request is built from the context alone, with no provider id or credentials, and
	 * the stored credentials are left as they were.
	 */
	public void doGuestLogin() {
		BlackLog.showLogD(TAG, "doGuestLogin() is called");
		executeLoginWithLoading(new LoginUserEntity.ThirdLoginRequestData(mCtx));
	}

	public void doAutoGuestLogin() {
		BlackLog.showLogD(TAG, "doAutoGuestLogin() is called");
		executeLogin(new LoginUserEntity.ThirdLoginRequestData(mCtx),false);
	}

	/**
	 * Reloads the last successful account and password from AccountInfoControl into the stored
	 * fields. It sends a UidLoginRequest when CheckUtil.checkUID accepts the account, and a
	 * PlatformLoginRequest otherwise. Neither shows loading.
	 */
	public void doAutoSdkLogin() {
		BlackLog.showLogD(TAG, "doAutoSdkLogin() is called");
		sdkAccount = AccountInfoControl.getLastLoginSuccessAccount(mCtx);
		sdkPassword = AccountInfoControl.getLastLoginSuccessPwd(mCtx);

		BaseEntity.Request r = null;
		boolean uidEligible = CheckUtil.checkUID(sdkAccount);
		if(uidEligible){
			r = new LoginUserEntity.UidLoginRequest(mCtx,sdkAccount,sdkPassword);
			executeLogin(r,false);
		}else {
			r = new LoginUserEntity.PlatformLoginRequest(mCtx,sdkAccount,sdkPassword);
			executeLogin(r,false);
		}


	}

	/**
	 * The hms flows use the ERR_LOGIN_HMS_FAILE state for both errors and cancels. When the
	 * provider error is null, that same SdkError supplies the message instead of "Null".
	 */
	public void doHmsLogin(Activity activity) {
		BlackLog.showLogD(TAG, "doHmsLogin() is called");

		HmsApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLoginWithLoading(new LoginUserEntity.ThirdLoginRequestData(mCtx,"hms", params));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(SdkError.ERR_LOGIN_HMS_FAILE.getState(), errorInfo != null ? errorInfo.toString() : SdkError.ERR_LOGIN_HMS_FAILE.getMsg()));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","hms");
				onModelFail(null, new ErrorInfo(SdkError.ERR_LOGIN_HMS_FAILE.getState(), msg));
			}
		});
	}

	/**
	 * Silent hms login, sent with no loading indicator. It uses the same error state as
	 * doHmsLogin.
	 */
	public void doAutoHmsLogin(Activity activity) {
		BlackLog.showLogD(TAG, "doAutoHmsLogin() is called");

		HmsApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLogin(new LoginUserEntity.ThirdLoginRequestData(mCtx,"hms", params),false);
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(SdkError.ERR_LOGIN_HMS_FAILE.getState(), errorInfo != null ? errorInfo.toString() : SdkError.ERR_LOGIN_HMS_FAILE.getMsg()));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","hms");
				onModelFail(null, new ErrorInfo(SdkError.ERR_LOGIN_HMS_FAILE.getState(), msg));
			}
		});
	}

	/**
	 * Logs out of hms before startLogin, then binds the returned params to guestToken.
	 */
	public void doHmsBinding(Activity activity,String guestToken) {
		BlackLog.showLogD(TAG, "doHmsBinding() is called");

		HmsApi.getInstance().logOut(activity);
		HmsApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLoginWithLoading(new LoginUserEntity.GuestBindingThirdRequest(mCtx,"hms", params, guestToken));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(SdkError.ERR_LOGIN_HMS_FAILE.getState(), errorInfo != null ? errorInfo.toString() : SdkError.ERR_LOGIN_HMS_FAILE.getMsg()));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","hms");
				onModelFail(null, new ErrorInfo(SdkError.ERR_LOGIN_HMS_FAILE.getState(), msg));
			}
		});
	}

		/**
		 * This provider has only a login flow here, and its errors and cancels carry -1005. Like
		 * doFacebookLogin, the request is built with the activity rather than mCtx.
		 */
		public void doWechatLogin(Activity act) {
		BlackLog.showLogD(TAG, "doWechatLogin() is called");
		WechatApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLoginWithLoading(new LoginUserEntity.ThirdLoginRequestData(act, "wechat", params));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1005, errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Wechat");
				onModelFail(null, new ErrorInfo(-1005, msg));
			}
		});
	}

	/**
	 * The naver login, auto and binding flows all report errors and cancels with state -1008. The
	 * cancel message formats "Naver" into it.
	 */
	public void doNaverLogin(Activity act) {
		BlackLog.showLogD(TAG, "doNaverLogin() is called");
		NaverApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLoginWithLoading(new LoginUserEntity.ThirdLoginRequestData(mCtx, "naver", params));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1008, errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Naver");
				onModelFail(null, new ErrorInfo(-1008, msg));
			}
		});
	}

	public void doAutoNaverLogin(Activity act) {
		BlackLog.showLogD(TAG, "doAutoNaverLogin() is called");
		NaverApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLogin(new LoginUserEntity.ThirdLoginRequestData(mCtx, "naver", params), false);
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1008, errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
                String msg = String.format("User cancels %1$s login","Naver");
				onModelFail(null, new ErrorInfo(-1008, msg));
			}
		});
	}

	/**
	 * Logs out of naver before startLogin, so binding begins without an earlier provider session.
	 */
	public void doNaverBinding(Activity act,String guestToken) {
		BlackLog.showLogD(TAG, "doNaverBinding() is called");
		NaverApi.getInstance().logOut(act);
		NaverApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLoginWithLoading(new LoginUserEntity.GuestBindingThirdRequest(mCtx,"naver", params, guestToken));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1008, errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
                String msg = String.format("User cancels %1$s login","Naver");

				onModelFail(null, new ErrorInfo(-1008,msg));
			}
		});
	}

	/**
	 * The twitter login, auto and binding flows all report errors and cancels with state -1007.
	 */
	public void doTwitterLogin(Activity act) {
		BlackLog.showLogD(TAG, "doTwitterLogin() is called");
		TwitterApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String uid) {
				executeLoginWithLoading(new LoginUserEntity.ThirdLoginRequestData(mCtx,"twitter", uid));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1007,errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Twitter");
				onModelFail(null, new ErrorInfo(-1007,msg));
			}
		});
	}

	public void doAutoTwitterLogin(Activity act) {
		BlackLog.showLogD(TAG, "doAutoTwitterLogin() is called");
		TwitterApi.getInstance().quickLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLogin(new LoginUserEntity.ThirdLoginRequestData(mCtx, "twitter", params), false);
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1007,errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Twitter");
				onModelFail(null, new ErrorInfo(-1007,msg));
			}
		});
	}

	/**
	 * Builds the binding request with the activity as its context. The other binding flows use
	 * mCtx.
	 */
	public void doTwitterBinding(Activity act,String guestToken) {
		BlackLog.showLogD(TAG, "doTwitterBinding() is called");
		TwitterApi.getInstance().logOut(act);
		TwitterApi.getInstance().startLogin(act, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String uid) {
				executeLoginWithLoading(new LoginUserEntity.GuestBindingThirdRequest(act,"twitter", uid, guestToken));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1007,errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Twitter");
				onModelFail(null, new ErrorInfo(-1007,msg));
			}
		});
	}

	/**
	 * The amazon login, auto and binding flows all report errors and cancels with state -1006.
	 */
	public void doAmazonLogin(Activity activity) {
		BlackLog.showLogD(TAG, "doAmazonLogin() is called");

		AmazonApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(final String params) {
				executeLoginWithLoading(new LoginUserEntity.ThirdLoginRequestData(mCtx, "amazon", params));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1006,errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
                String msg = String.format("User cancels %1$s login","Amazon");
				onModelFail(null, new ErrorInfo(-1006, msg));
			}
		});
	}

	/**
	 * Logs out of amazon first, then sends the returned params with guestToken as a binding
	 * request.
	 */
	public void doAmazonBinding(Activity activity, String guestToken) {
		BlackLog.showLogD(TAG, "doAmazonBinding() is called");
		AmazonApi.getInstance().logOut(activity);
		AmazonApi.getInstance().startLogin(activity, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(String params) {
				executeLoginWithLoading(new LoginUserEntity.GuestBindingThirdRequest(mCtx, "amazon", params, guestToken));
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1006,errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
                String msg = String.format("User cancels %1$s login","Amazon");
				onModelFail(null, new ErrorInfo(-1006, msg));
			}
		});
	}

	/**
	 * Quick login without loading, with the same -1006 error mapping as doAmazonLogin.
	 */
	public void doAutoAmazonLogin(final Activity activity) {
		BlackLog.showLogD(TAG, "doAutoAmazonLogin() is called");
		AmazonApi.getInstance().quickLogin(activity, new ISDK.Callback<String>() {
			@Override
			public void onSuccess(final String params) {
				executeLogin(new LoginUserEntity.ThirdLoginRequestData(mCtx, "amazon", params), false);
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				onModelFail(null, new ErrorInfo(-1006, errorInfo != null ? errorInfo.toString() : "Null"));
			}

			@Override
			public void onCancel() {
				String msg = String.format("User cancels %1$s login","Amazon");
				onModelFail(null, new ErrorInfo(-1006, msg));
			}
		});
	}

	/**
	 * Set when a request starts. It is cleared by onModelSuccess, onModelFail and cancelTask.
	 * While it is set, new requests are dropped with no callback at all.
	 */
	private volatile boolean perform = false;
	/**
	 * Entry used by the manual login, register and binding flows. It always shows loading.
	 */
	final void executeLoginWithLoading(BaseEntity.Request r) {
		executeLogin(r,true);
	}
	/**
	 * Example: a second tap on a login button while the first request runs returns here at once,
	 * so only the first request's model runs. With no view attached, perform is set and then
	 * cleared by onModelFail, which reports nothing because its own view check fails too.
	 */
	private void executeLogin(BaseEntity.Request r,boolean loading) {
		BlackLog.showLogD(TAG, "executeLogin() is called");
		if(perform) {
			return;
		}
		BlackLog.showLogD(TAG, "executeLogin() is called 2");
		perform = true;
		if(isViewAttached()) {
			if(loading) {
				mBaseView.showLoading();
			}
			// A fresh model for each request. The reference is kept only so cancelTask can stop
			// it.
			mLoginModel = new LoginModel(this, r);
			mLoginModel.executeTask();
		} else {
			onModelFail(r, SdkError.ERR_VIEW_UNATTACHED);
		}
	}


	/**
	 * Sets the flag that onModelFail hands to LoginControl.onLoginFail. The one-argument
	 * constructor leaves it true.
	 */
	public LoginPresent(Context c , boolean isClear) {
		this(c);
		mIsClearUserInfoByModelFail = isClear;
	}
}
