// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg): a video to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
