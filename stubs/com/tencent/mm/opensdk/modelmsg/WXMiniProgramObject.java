// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg): a mini program to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public String userName;
    public String path;
}
