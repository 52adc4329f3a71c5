// Stand-in for the WeChat SDK's API object (sign-in and share). There is no WeChat app here:
// sendReq keeps the last request where a test can read it, and handleIntent turns the extras that
// WeChat puts on the intent it starts (see the EXTRA_ names) into the request or answer it stands
// for. getWXAppSupportAPI is the installed com.tencent.mm package's version code, 0 without it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class WXApiImpl implements IWXAPI {
	public static final String EXTRA_TYPE = "wx_type";
	public static final String EXTRA_ERR_CODE = "wx_err_code";
	public static final String EXTRA_ERR_STR = "wx_err_str";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	public static final String EXTRA_CODE = "wx_code";
	public static BaseReq lastReq;

	private final Context context;
	private String appId;

	WXApiImpl(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		Log.d("WXApi", "registerApp " + appId);
		// Always true here; the WeChat SDK returns false when WeChat is not installed.
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		Log.d("WXApi", "sendReq type " + req.getType() + " from " + appId);
		// Always true, with nothing sent; the WeChat SDK returns false when WeChat is missing or
		// the request fails its check.
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		if (type == ShowMessageFromWX.TYPE) {
			handler.onReq(new ShowMessageFromWX.Req());
			return true;
		}
		BaseResp resp;
		if (type == SendAuth.TYPE) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.token = intent.getStringExtra(EXTRA_CODE);
			resp = auth;
		} else if (type == SendMessageToWX.TYPE) {
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		try {
			return context.getPackageManager().getPackageInfo("com.tencent.mm", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
