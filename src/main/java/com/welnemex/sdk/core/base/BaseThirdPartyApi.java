package com.welnemex.sdk.core.base;

import com.ixbevia.tools.log.BlackLog;

/**
 * Base of the third-party wrappers. Each subclass passes the library classes it needs to
 * isClassRun, and a missing class refuses the call instead of crashing.
 */
public abstract class BaseThirdPartyApi {
    private static final String TAG = "BaseThirdPartyApi";

    protected BaseThirdPartyApi() {
    }

    public void init() {
        init(true);
    }

    /**
     * The base only logs; init() passes true, and subclasses do their real setup here.
     */
    public void init(boolean flag) {
        BlackLog.showLogD(TAG, getClass().getSimpleName() + " init -> " + flag);
    }

    /**
     * True when every given class is present. The caller frame names the refused call in the log.
     */
    public boolean isClassRun(StackTraceElement caller, Class... classes) {
        // A null or empty list passes, so a call that needs no library class is never refused.
        if (classes != null) {
            for (Class clazz : classes) {
                // One null entry refuses the whole call and logs the caller's class and method.
                if (clazz == null) {
                    BlackLog.showLogW(TAG, "isClassRun -> refused " + caller.getClassName() + "." + caller.getMethodName() + "()");
                    return false;
                }
            }
        }
        return true;
    }
}
