/*
 * EventRequest returns an EventEntity instead of a plain RequestParamsMap, so callers get the
 * narrower type. It copies in the base parameters, then adds the user id, token, and game, server
 * and role details from the info singletons. Its URL is whatever event page address FloatBallInfo
 * holds when it is asked.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * 活动、红包网页的签名参数。本身就是参数表，由 EventRequest.buildRequestParams 生成。
 */
public class EventEntity extends BaseEntity.Request.RequestParamsMap {

    private static final long serialVersionUID = 3326195816094735163L;

    /**
     * 不单独发送，参数拼接在活动页地址后
     */
    public static class EventRequest extends BaseEntity.Request {

        public EventRequest(Context context) {
            super(context);
        }

        @Override
        public EventEntity buildRequestParams() {
            // A fresh EventEntity is created and the base parameters are copied into it with
            // putAll, because super returns the parent map type, not this subclass.
            EventEntity params = new EventEntity();
            params.putAll(super.buildRequestParams());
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
            // The address is read from FloatBallInfo on each call, so it reflects the latest value
            // stored there.
            return FloatBallInfo.getInstance().getEventPageUrl();
        }
    }
}
