// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg): music to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicLowBandUrl;
}
