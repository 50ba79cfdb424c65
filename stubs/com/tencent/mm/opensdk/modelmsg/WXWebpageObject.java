/* Stand-in for the WeChat OpenSDK: the webpage part of a shared message. */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
