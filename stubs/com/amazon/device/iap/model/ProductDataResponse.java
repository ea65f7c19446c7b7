// Stand-in for Amazon Appstore IAP (com.amazon.device.iap.model): the answer to a product query.
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final Set<String> unavailableSkus;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, Set<String> unavailableSkus, RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.unavailableSkus = unavailableSkus;
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
