/*
 * Builds the game initialization request, which keeps the inherited base parameters unchanged and
 * only points the request at the user init address from ApiUrls.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.cache.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * 游戏初始化请求，返回的 data.uuid 由 GameControl 直接读取
 */
public class GameEntity {

    public static class InitRequest extends BaseEntity.Request {

        public InitRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getUserInitUrl();
        }
    }
}
