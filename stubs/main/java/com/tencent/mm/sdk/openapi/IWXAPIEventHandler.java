// Stand-in for the WeChat SDK's answer handler: WeChat's requests and answers reach the app here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
