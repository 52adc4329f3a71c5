// Stand-in for the WeChat SDK's app content that WeChat hands back to the app.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
