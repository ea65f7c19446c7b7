// Stand-in for Huawei HMS IAP (com.huawei.hms.iap): an IAP error with its status.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    private final Status status;

    public IapApiException(Status status) {
        super(status);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
