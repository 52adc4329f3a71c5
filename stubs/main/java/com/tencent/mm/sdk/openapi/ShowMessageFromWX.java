// Stand-in for the WeChat SDK's request to show a message that WeChat hands to the app.
package com.tencent.mm.sdk.openapi;

public final class ShowMessageFromWX {
	public static final int TYPE = 4;

	public static class Req extends BaseReq {
		public WXMediaMessage message = new WXMediaMessage(new WXAppExtendObject());

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
