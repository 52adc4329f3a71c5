// Stand-in for the Duoku pay SDK (billing): only what the app calls. Every call is logged under
// the tag "DKPlatform". init answers function_code 5001, the ads init, pause and exit answer at
// once, and the pay center always answers unpaid (status 3011) with the item asked for.
package com.duoku.platform.single;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.DKCMGBData;
import com.duoku.platform.single.item.DKCMMMData;
import com.duoku.platform.single.item.GamePropsInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DKPlatform {
	private static final String TAG = "DKPlatform";
	private static final DKPlatform instance = new DKPlatform();
	private int orders;

	public static DKPlatform getInstance() {
		return instance;
	}

	public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode,
			DKCMMMData mmData, DKCMGBData gbData, IDKSDKCallBack listener) {
		Log.d(TAG, "init " + mode);
		listener.onResponse("{\"function_code\":5001}");
	}

	public void bdgameInit(Activity activity, IDKSDKCallBack listener) {
		answer("bdgameInit", listener);
	}

	public void bdgamePause(Activity activity, IDKSDKCallBack listener) {
		answer("bdgamePause", listener);
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack listener) {
		answer("bdgameExit", listener);
	}

	private void answer(String call, IDKSDKCallBack listener) {
		Log.d(TAG, call);
		listener.onResponse("{\"function_code\":0,\"call\":\"" + call + "\"}");
	}

	public void resumeBaiduMobileStatistic(Context context) {
		Log.d(TAG, "resumeBaiduMobileStatistic");
	}

	public void pauseBaiduMobileStatistic(Context context) {
		Log.d(TAG, "pauseBaiduMobileStatistic");
	}

	public void stopSuspenstionService(Context context) {
		Log.d(TAG, "stopSuspenstionService");
	}

	/**
	 * Unlike the SDK, no pay screen opens and no payment is taken: the callback runs at once, on
	 * the calling thread, before this method returns.
	 */
	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object userData,
			DKCMMMData mmData, DKCMGBData gbData, Object extra, IDKSDKCallBack callback) {
		Log.d(TAG, "invokePayCenterActivity " + props.getPropsId() + " gb " + (gbData == null ? null : gbData.getCode()));
		JSONObject answer = new JSONObject();
		try {
			answer.put("function_status_code", 3011);
			// Order ids count up from order1 in the one shared instance, so the second purchase in
			// a run gets order2, and no pay service issues them.
			answer.put("bd_order_id", "order" + ++orders);
			answer.put("bd_order_status", "0");
			answer.put("bd_order_product_id", props.getPropsId());
			answer.put("bd_order_price", props.getPrice());
			answer.put("bd_order_pay_channel", "0");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		callback.onResponse(answer.toString());
	}
}
