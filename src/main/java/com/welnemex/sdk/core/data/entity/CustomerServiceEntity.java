/*
 * Builds the signed parameter set for the customer service web page. CheckTokenRequest starts from
 * the base parameters and adds the current user's id and token plus game, server and role details.
 * All of these are read from the SdkUserInfo and GameRoleInfo singletons at the moment
 * buildRequestParams runs.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * 客服页面参数
 */
public class CustomerServiceEntity {

    /**
     * 只用于生成网页链接后的签名参数（getUrlSuffix），不单独发送
     */
    public static class CheckTokenRequest extends BaseEntity.Request {

        public CheckTokenRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // Base parameters are taken first so the user and role entries are added on top of
            // them. Calling this before login or role data are set sends whatever those objects
            // hold at that time.
            RequestParamsMap params = super.buildRequestParams();
            params.put(_USER_ID, SdkUserInfo.getInstance().getUserId());
            params.put(_TOKEN, SdkUserInfo.getInstance().getUserToken());
            params.put(_GAME_NAME, GameRoleInfo.getInstance().getGameName());
            params.put(_SERVER_ID, GameRoleInfo.getInstance().getServerId());
            params.put(_SERVER_NAME, GameRoleInfo.getInstance().getServerName());
            params.put(_ROLE_ID, GameRoleInfo.getInstance().getRoleId());
            params.put(_ROLE_NAME, GameRoleInfo.getInstance().getRoleName());
            params.put(_ROLE_LEVEL, GameRoleInfo.getInstance().getRoleLevel());
            return params;
        }

        @Override
        public String getRequestUrl() {
            // The endpoint name checkToken is appended to the user method prefix from ApiUrls.
            return ApiUrls.getUserMethodPrefixUrl() + "checkToken";
        }
    }
}
