// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelbase): request and answer types.
package com.tencent.mm.opensdk.modelbase;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
