// Stand-in for Huawei HMS push (com.huawei.hms.aaid): the push token. With no push server here there is no token unless a test set one.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class HmsInstanceId {
    private static volatile String testToken;

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        String token = testToken;
        if (token == null) {
            throw new ApiException(new Status(-1, "no push server reachable"));
        }
        return token;
    }

    /** Tests only: the token getToken answers; null for none. */
    public static void setTestToken(String token) {
        testToken = token;
    }
}
