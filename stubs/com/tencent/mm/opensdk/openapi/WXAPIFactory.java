// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi): WeChat itself, on this device, with no network.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat takes every request and answers as the real app does: it starts the app's
 * {@code <package>.wxapi.WXEntryActivity} with an Intent that handleIntent turns into the answer
 * for the entry Activity's IWXAPIEventHandler. Login answers cancelled by the user unless a test
 * set an auth code; a share answers cancelled unless a test said it completes.
 */
public final class WXAPIFactory {
    private static final String EXTRA_COMMAND = "_stand_in_wxapi_command";
    private static final String EXTRA_ERR_CODE = "_stand_in_wxapi_err_code";
    private static final String EXTRA_ERR_STR = "_stand_in_wxapi_err_str";
    private static final String EXTRA_TRANSACTION = "_stand_in_wxapi_transaction";
    private static final String EXTRA_CODE = "_stand_in_wxapi_auth_code";
    private static final String EXTRA_STATE = "_stand_in_wxapi_auth_state";

    private static final Object LOCK = new Object();
    private static String testAuthCode;
    private static boolean testShareCompletes;
    private static final List<BaseReq> sentRequests = new ArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here; the WeChat SDK returns false when WeChat is not installed on
                // the device.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // No argument check runs here: the WeChat SDK first validates the request with its
                // own checkArgs and returns false when that fails.
                Intent answer = answer(req);
                if (answer == null) {
                    return false;
                }
                answer.setClassName(appContext.getPackageName(), appContext.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    appContext.startActivity(answer);
                } catch (ActivityNotFoundException e) {
                    // the app has no WeChat entry Activity: the answer reaches nobody
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(EXTRA_COMMAND, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }

            @Override
            public void detach() {
            }
        };
    }

    private static Intent answer(BaseReq req) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COMMAND, req.getType());
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        synchronized (LOCK) {
            sentRequests.add(req);
            if (req instanceof SendAuth.Req) {
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (testAuthCode == null) {
                    cancelled(intent);
                } else {
                    intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    intent.putExtra(EXTRA_CODE, testAuthCode);
                }
            } else if (req instanceof SendMessageToWX.Req) {
                if (testShareCompletes) {
                    intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    testShareCompletes = false;
                } else {
                    cancelled(intent);
                }
            } else {
                return null;
            }
        }
        return intent;
    }

    private static void cancelled(Intent intent) {
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        intent.putExtra(EXTRA_ERR_STR, "cancelled by the user");
    }

    // ---- for tests only ----

    /** Tests only: the auth code a WeChat login answers with; null for none (the user cancels). */
    public static void setTestAuthCode(String code) {
        synchronized (LOCK) {
            testAuthCode = code;
        }
    }

    /** Tests only: the next share completes; without it the user cancels. Used once. */
    public static void setTestShareCompletes() {
        synchronized (LOCK) {
            testShareCompletes = true;
        }
    }

    /** Tests only: every request sent to WeChat so far, oldest first. */
    public static List<BaseReq> getTestSentRequests() {
        synchronized (LOCK) {
            return new ArrayList<>(sentRequests);
        }
    }

    /** Tests only: forgets requests and the test settings. */
    public static void resetTestState() {
        synchronized (LOCK) {
            testAuthCode = null;
            testShareCompletes = false;
            sentRequests.clear();
        }
    }
}
