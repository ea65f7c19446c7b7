/*
 * Fetches login and payment status, titles, tips and a jump URL from the server and shows a tip
 * dialog of a given type. init starts an asynchronous POST through RequestControl. On a non-null
 * success body, the response is parsed and its fields are copied into the SoloOutInfo singleton,
 * while cancel and error only log. Since init only starts the request, SoloOutInfo keeps its
 * earlier values until that callback runs.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.core.data.info.SoloOutInfo;
import com.welnemex.sdk.core.ui.dialog.TipDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class SoloOutControl {
    /**
     * Type codes passed as the type argument of showSoloOutDialogPopUp, which hands them to
     * TipDialog.create.
     */
    public static final int LOGIN_SOLOOUT_TIP = 0;
    public static final int PAY_SOLOOUT_TIP = 1;

    private static void requestSoloOutData(Context context) {
        ConfigInfoEntity.SoloOutRequest solooutRequest = new ConfigInfoEntity.SoloOutRequest(context);
        BlackLog.showLogD("requestSoloOutData is called");
        RequestControl.getInstance().doPost(solooutRequest, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                BlackLog.showLogD("requestSoloOutData cancel");

            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogD("requestSoloOutData:" + errorInfo.getMsg());
            }

            @Override
            public void onSuccess(String s) {
                // A null body is ignored and leaves SoloOutInfo unchanged, the same as on cancel
                // or error.
                if (s == null) {
                    return;
                }
                BlackLog.showLogD("requestSoloOutData data:" + s);
				
	
                ConfigInfoEntity.SoloOutResponse response = new ConfigInfoEntity.SoloOutResponse(s);
                SoloOutInfo pInfo = SoloOutInfo.getInstance();
                pInfo.setLoginStatus(response.getLoginStatus());
                pInfo.setLoginTitle(response.getLoginTitle());
                pInfo.setLoginTip(response.getLoginTip());
                pInfo.setPayStatus(response.getPayStatus());
                pInfo.setPayTitle(response.getPayTitle());
                pInfo.setPayTip(response.getPayTip());
                pInfo.setJumpUrl(response.getJumpUrl());

            }
        });
    }

    public static void init(Context context) {
        requestSoloOutData(context);
    }

    /**
     * Builds and shows a new TipDialog on each call; type is expected to be LOGIN_SOLOOUT_TIP or
     * PAY_SOLOOUT_TIP.
     */
    public static void  showSoloOutDialogPopUp(Activity activity, int type){
        TipDialog.create(activity,type).showPage().show();
    }

}
