// Stand-in for the WeChat SDK's login request and answer; the answer's token is the login code.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public String token;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
