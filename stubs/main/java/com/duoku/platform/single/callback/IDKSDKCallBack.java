// Stand-in for the Duoku pay SDK's callback: the SDK answers with a JSON string.
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
	void onResponse(String response);
}
