/*
 * Builds the role VIP-level query. It reuses the parameter set of ReportLogEntity.LogRequest and
 * adds the current game, server and role fields, read from the GameRoleInfo singleton.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.core.data.info.GameRoleInfo;

/**
 * 游戏角色相关请求
 */
public class GameRoleEntity {

    /**
     * 查询角色是否达到贵宾等级，成功即达标
     */
    public static class RoleVipRequest extends ReportLogEntity.LogRequest {

        public RoleVipRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // The role fields are read when parameters are built, not when the request is
            // constructed, since the constructor takes only a context. Role info set between
            // construction and building is therefore what gets sent.
            RequestParamsMap params = super.buildRequestParams();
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
            return ApiUrls.getGuibinUrl();
        }
    }
}
