/*
 * Translates a Google Play Billing response code into a log line and a call to one handler method,
 * so callers override only the outcomes they care about. Subclasses must supply callOK and
 * setDefaultResponse. Every other per-code method falls back to setDefaultResponse unless it is
 * overridden. runBillingResponseCode is the entry point: it picks the method by code, logs under
 * the caller's tag with msgHeader as a prefix, and passes the handler only the user-facing text
 * after that prefix.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.ixbevia.tools.log.BlackLog;

/**
 * Abstract with package-private methods, so handlers can only be built inside this package, as
 * anonymous classes or as subclasses such as PurchaseResponseHandler.
 */
abstract class BillingResponseHandler {

    /**
     * Called only for code 0 and has no default, so each handler must decide what success means
     * for its step.
     */
    abstract void callOK(String msg);

    void callSERVICE_DISCONNECTED(String msg) {
        setDefaultResponse(msg);
    }

    void callUSER_CANCELED(String msg) {
        setDefaultResponse(msg);
    }

    void callSERVICE_UNAVAILABLE(String msg) {
        setDefaultResponse(msg);
    }

    void callBILLING_UNAVAILABLE(String msg) {
        setDefaultResponse(msg);
    }

    void callITEM_UNAVAILABLE(String msg) {
        setDefaultResponse(msg);
    }

    void callDEVELOPER_ERROR(String msg) {
        setDefaultResponse(msg);
    }

    void callERROR(String msg) {
        setDefaultResponse(msg);
    }

    void callITEM_ALREADY_OWNED(String msg) {
        setDefaultResponse(msg);
    }

    void callITEM_NOT_OWNED(String msg) {
        setDefaultResponse(msg);
    }

    void callSERVICE_TIMEOUT(String msg) {
        setDefaultResponse(msg);
    }

    void callFEATURE_NOT_SUPPORTED(String msg) {
        setDefaultResponse(msg);
    }


    /**
     * Fallback for every non-OK method that is not overridden, so one override covers all failure
     * codes at once.
     */
    abstract void setDefaultResponse(String msg);


    /**
     * Runs synchronously on the caller's thread and calls exactly one handler method for each
     * invocation; tag and msgHeader only affect logging. For example, responseCode 1 logs
     * "<msgHeader> -> [USER_CANCELED], User cancels in-app purchase." and calls callUSER_CANCELED
     * with the text after the arrow.
     */
    static void runBillingResponseCode(String tag, String msgHeader, int responseCode, BillingResponseHandler billingResponseHandler) {
        switch (responseCode) {
            case -3:
                BlackLog.showLogE(tag, msgHeader + " -> [SERVICE_TIMEOUT], Developer error, please contact customer service, thanks~");
                billingResponseHandler.callSERVICE_TIMEOUT("[SERVICE_TIMEOUT], Developer error, please contact customer service, thanks~");
                break;
            case -2:
                BlackLog.showLogE(tag, msgHeader + " -> [FEATURE_NOT_SUPPORTED], Developer error, please contact customer service, thanks~");
                billingResponseHandler.callFEATURE_NOT_SUPPORTED("[FEATURE_NOT_SUPPORTED], Developer error, please contact customer service, thanks~");
                break;
            case -1:
                BlackLog.showLogE(tag, msgHeader + " -> [SERVICE_DISCONNECTED], Service has been disconnected, please reconnect.");
                billingResponseHandler.callSERVICE_DISCONNECTED("[SERVICE_DISCONNECTED], Service has been disconnected, please reconnect.");
                break;
            case 0:
                BlackLog.showLogE(tag, msgHeader + " -> [OK].");
                billingResponseHandler.callOK("[OK].");
                break;
            case 1:
                BlackLog.showLogE(tag, msgHeader + " -> [USER_CANCELED], User cancels in-app purchase.");
                billingResponseHandler.callUSER_CANCELED("[USER_CANCELED], User cancels in-app purchase.");
                break;
            case 2:
                BlackLog.showLogE(tag, msgHeader + " -> [SERVICE_UNAVAILABLE], The service is unavailable, please check the equipment environment and network conditions~");
                billingResponseHandler.callSERVICE_UNAVAILABLE("[SERVICE_UNAVAILABLE], The service is unavailable, please check the equipment environment and network conditions~");
                break;
            case 3:
                BlackLog.showLogE(tag, msgHeader + " -> [BILLING_UNAVAILABLE], Exception error, unable to generate bill, please try again later.");
                billingResponseHandler.callBILLING_UNAVAILABLE("[BILLING_UNAVAILABLE], Exception error, unable to generate bill, please try again later.");
                break;
            // Code 4 calls callITEM_UNAVAILABLE without writing a log line.
            case 4:
                billingResponseHandler.callITEM_UNAVAILABLE("[ITEM_UNAVAILABLE], The Product ID / SKU ID unavailable.");
                break;
            case 5:
                BlackLog.showLogE(tag, msgHeader + " -> [DEVELOPER_ERROR], Developer error, please contact customer service, thanks~");
                billingResponseHandler.callDEVELOPER_ERROR("[DEVELOPER_ERROR], Developer error, please contact customer service, thanks~");
                break;
            case 6:
                BlackLog.showLogE(tag, msgHeader + " -> [ERROR], Sorry for an unknown error, please restart or restart the application.");
                billingResponseHandler.callERROR("[ERROR], Sorry for an unknown error, please restart or restart the application.");
                break;
            // Code 7 is logged at debug level rather than error level.
            case 7:
                BlackLog.showLogD(tag, msgHeader + " -> [ITEM_ALREADY_OWNED] You already own the current product ID / SKU ID.");
                billingResponseHandler.callITEM_ALREADY_OWNED("[ITEM_ALREADY_OWNED] You already own the current product ID / SKU ID.");
                break;
            case 8:
                BlackLog.showLogE(tag, msgHeader + " -> [ITEM_NOT_OWNED], Product ID / SKUID does not exist.");
                billingResponseHandler.callITEM_NOT_OWNED("[ITEM_NOT_OWNED], Product ID / SKUID does not exist.");
                break;
            // Any code outside -3..8 goes to callERROR with a generic message, so an override of
            // callERROR also receives unknown codes.
            default:
                BlackLog.showLogE(tag, msgHeader + " -> [Unknown Error]");
                billingResponseHandler.callERROR("[Unknown Error]");
        }
    }

}
