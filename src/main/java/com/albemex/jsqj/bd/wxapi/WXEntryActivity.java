/*
 * Receives WeChat SDK callbacks. WeChat starts this activity, and onCreate passes the intent to
 * IWXAPI, which calls back onReq or onResp on this handler. A login response (type 1) exchanges
 * the auth code for an openid and access token and fetches the nickname and avatar URL over HTTPS.
 * It then derives a stable id from the openid and passes the three strings to HelloLua. Any other
 * response is treated as a share, and its mapped result code goes to HelloLua. Every path finishes
 * the activity. isSupportTimeline shares the static api and creates it when needed.
 */
package com.albemex.jsqj.bd.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.albemex.jsqj.bd.HelloLua;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Replaced on every onCreate and created on first use by isSupportTimeline.
	 */
	private static IWXAPI api;
	/**
	 * Minimum getWXAppSupportAPI() value for which isSupportTimeline returns true.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Sent as the secret query parameter in getOpenId.
	 */
	public static String WeChat_AppSecret = "YOUR_WECHAT_APP_SECRET";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, HelloLua.WeChat_APP_ID, false);
		// handleIntent dispatches to onReq or onResp on this same object.
		api.handleIntent(getIntent(), this);
	}
	
	public static boolean isSupportTimeline() {
		// The engine may ask before WeChat has ever started this activity.
		if (api == null) api = WXAPIFactory.createWXAPI(HelloLua.mainActivityContext, HelloLua.WeChat_APP_ID, false);
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

	@Override
	public void onReq(BaseReq req) {
		// Only request types 3 and 4 are routed; the activity finishes whatever the type.
		switch (req.getType()) {
		case 3: // get message from WeChat
			goToGetMsg();		
			break;
		case 4: // show message from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("WXEntryActivity", "onResp");
		Log.e("WXEntryActivity", "resp.errCode : " +  resp.errCode);
		Log.e("WXEntryActivity", "resp.errStr : " +  resp.errStr);
		Log.e("WXEntryActivity", "resp.transaction : " +  resp.transaction);
		Log.e("WXEntryActivity", "resp.getType() : " +  resp.getType());
		
		int result = 0;
		
		// Maps WeChat error codes to the engine's codes: 0 for ok, 1 for user cancel, 2 for auth
		// denied, 3 for anything else. For example, ERR_USER_CANCEL yields 1.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = 2;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = 1;
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = 0;
			break;
		default:			
			result = 3;
			break;
		}
		
		Log.e("WXEntryActivity", "result : " +  result);
		//openAuth
		if(resp.getType() == 1){
			// The engine receives these empty strings when login fails at the code or token step.
			// If only the user-info request fails, bindId is set but nickname and headimgurl stay
			// empty.
			String bindId = "";
			String nickname = "";
			String headimgurl = "";
			
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){		
				SendAuth.Resp sp = (SendAuth.Resp) resp;
				// The token field carries the auth code, which getOpenId exchanges for an openid
				// and an access token.
				String  code = sp.token;
				String[] openid = getOpenId(code);
				if(openid != null){
					Log.e("WXEntryActivity", "openid : " +  openid[0]);
					// nameUUIDFromBytes builds an MD5-based UUID, so the same openid always yields
					// the same bindId. getBytes uses the platform default charset.
					UUID binduuid = UUID.nameUUIDFromBytes(openid[0].getBytes());
					bindId = binduuid.toString();	//unique key

					// getOpenId returns {openid, access_token}, matching getUserInfo's (openid,
					// token) order. getUserInfo returns {openid, nickname, headimgurl}, hence
					// indices 1 and 2.
					String[] userInfo = getUserInfo(openid[0], openid[1]);
					if(userInfo != null){
						nickname = userInfo[1];
						headimgurl = userInfo[2];
					}
				}
			}

			Log.e("WXEntryActivity", "callNative bindId : " +  bindId + "nickname : " + nickname + "headimgurl : " + headimgurl);
			// Login is reported by these strings, not by the result code above.
			HelloLua.callNativeLoginToWeChatCallback(bindId, nickname, headimgurl);
			
			finish();
		}
		//openShare
		else{		
			// Share outcome is one of 0 to 3 from the mapping above.
			HelloLua.callNativeOnShareCallback(result);

			finish();
		}
	}
	
	private void goToGetMsg() {
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
	}
	
	//https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
	private String[] getOpenId(String code){
		// Makes a blocking GET on the calling thread and returns {openid, access_token}. It
		// returns null on a non-200 status, an errcode in the body, a missing key, or any I/O or
		// JSON error.
		String access_token;
		String openid;
		
		String urlstr = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+HelloLua.WeChat_APP_ID+"&secret="+WeChat_AppSecret+"&code="+code+"&grant_type=authorization_code";				
	    HttpGet getMethod = new HttpGet(urlstr);
	    HttpClient  httpClient  = new DefaultHttpClient();
	    try {
			HttpResponse response = httpClient.execute(getMethod);
			int resCode = response.getStatusLine().getStatusCode();
			Log.e("WXEntryActivity", "resCode : " +  resCode);
			
			if(resCode != 200) return null;
			
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			
			JSONObject jsonObject = new JSONObject(result);		
		    // A 200 response can still carry an errcode field, and that case also returns null.
		    if(jsonObject.has("errcode")){
		    	return null;
		    }
			// getString and getInt throw JSONException for a missing key, which ends in the null
			// return below.
			access_token = jsonObject.getString("access_token");
			int expires_in = jsonObject.getInt("expires_in");
			String refresh_token = jsonObject.getString("refresh_token");
			openid = jsonObject.getString("openid");
			
			Log.e("WXEntryActivity", "expires_in : " +  expires_in);
			Log.e("WXEntryActivity", "openid : " +  openid);
			
			return new String[] {openid, access_token};
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns, so each call shuts down the client
			// it created.
			httpClient.getConnectionManager().shutdown();
		}
	    return null;
	}
	
	//https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
	private String[] getUserInfo(String openid, String token){
		// Follows the same steps as getOpenId against the user-info endpoint. It returns {openid,
		// nickname, headimgurl}, or null on a non-200 status, an errcode, a missing key, or an I/O
		// error.
		Log.e("WXEntryActivity", "getUserInfo openid : " +  openid);
		String headimgurl;
		
		String urlstr = "https://api.weixin.qq.com/sns/userinfo?access_token="+token+"&openid="+openid;				
	    HttpGet getMethod = new HttpGet(urlstr);
	    HttpClient  httpClient  = new DefaultHttpClient();
	    try {
			HttpResponse response = httpClient.execute(getMethod);
			int resCode = response.getStatusLine().getStatusCode();
			Log.e("WXEntryActivity", "resCode : " +  resCode);
			
			if(resCode != 200) return null;
			
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.e("WXEntryActivity", "result : " +  result);
			
			JSONObject jsonObject = new JSONObject(result);		
		    if(jsonObject.has("errcode")){
		    	return null;
		    }
		    
		    String nickname = jsonObject.getString("nickname");
		    // sex is required as well: if it is absent, getInt throws and the whole result is null
		    // even when nickname and headimgurl are present.
		    int sex = jsonObject.getInt("sex");
		    headimgurl = jsonObject.getString("headimgurl");
		    String openidBack = jsonObject.getString("openid");
			
			Log.e("WXEntryActivity", "nickname : " +  nickname);
			Log.e("WXEntryActivity", "sex : " +  sex);
			Log.e("WXEntryActivity", "headimgurl : " +  headimgurl);
			Log.e("WXEntryActivity", "openid Back : " +  openidBack);
			
			// The openid returned is the one read from the response body, not the argument.
			return new String[] {openidBack, nickname, headimgurl};
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	    return null;
	}
}
