/* Stand-in for the WeChat OpenSDK: the text part of a shared message. */
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
