/*
 * Lets native Lua game code reach Java: static methods start sharing, purchasing and pausing, and
 * instance methods pass results back into native code through JNI. Purchase, pause and back-key
 * requests become Messages posted to HelloLua.mHandler, while share calls go straight to
 * HelloLua.sendToWeChat. The activity field is used only to reach the static mHandler.
 */
package com.albemex.jsqj.bd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxRenderer;

class LuaCocos2dxRenderer extends Cocos2dxRenderer {
	
	private static HelloLua activity;
	
	public LuaCocos2dxRenderer(Activity context) {
		// The cast throws ClassCastException for any context that is not a HelloLua.
		activity = (HelloLua)context;
	}
	
	public void callNativeOnShareCallback(int result) {
		nativeOnShareCallback(result);
	}
	
	public void callNativeLoginToWeChatCallback(String openId, String nickname, String headimgurl) {
		nativeLoginToWeChatCallback(openId, nickname, headimgurl);
	}
	
	public void callNativeOnGetLocationCallback(String location) {
		nativeOnGetLocationCallback(location);
    }

	public void callNativeBuyTheDiamondCallback(int statusCode,String response) {
		nativeBuyTheDiamondCallback(statusCode,response);
	}
	
	public void callKeycodeBack() { //处理返回键
	
    	// The native return value decides who handles the key: 1 posts KEYCODE_BACK so HelloLua
    	// starts the SDK exit flow, and any other value only writes a log line.
    	if( nativeOnKeyCodeBack("KEYCODE_BACK") == 1 ) {
    		Message msg = activity.mHandler.obtainMessage(R.string.KEYCODE_BACK);
    		activity.mHandler.sendMessage(msg); //发送到handler处理
    	}else{
    		Log.e("Lua call OnKeyCodeBack() ",  "Lua" );
    	}
    }
	
	public void callKeycodeMenu() { //处理菜单键
    	try {
    		// The native result is ignored, and exceptions are only printed.
    		nativeOnKeyCodeMenu("KEYCODE_MENU");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	//封装分享
	public static void sendToSceneSession(String title,String description,String url,String imgpath, int decrypt){//分享到朋友
		// Type 1 sends to a chat session; sendToTimeline below passes 0.
		HelloLua.sendToWeChat(title,description,url,imgpath, 1,decrypt);
	}
	
	public static void sendToTimeline(String title,String description,String url,String imgpath, int decrypt) {//分享到朋友圈
		HelloLua.sendToWeChat(title,description,url,imgpath, 0,decrypt);
	}
	
	public static void sendToWeChat(String title,String desc,String url,String imgpath, int type,int decrypt) {
		HelloLua.sendToWeChat(title,desc,url,imgpath, type,decrypt);
	}
	
	public static void buyTheDiamond(String id,String price,String name,String mmCode,String gid) {
		// Packs the arguments under the keys that mHandler's ON_BUY case reads, so the payment
		// starts on the handler's thread rather than on the caller's.
		Message msg = activity.mHandler.obtainMessage(R.string.ON_BUY); 		
		 
		Bundle bundle = new Bundle();
		bundle.putString("id",id);
		bundle.putString("price",price);
		bundle.putString("name",name);
		bundle.putString("mmCode",mmCode);
		bundle.putString("gid",gid);
		
		msg.setData(bundle);
		activity.mHandler.sendMessage(msg); 
	}
	   
	public static void onPauseInGame() {
		// Carries no data; the handler only asks the SDK to show its pause flow.
		Message msg = activity.mHandler.obtainMessage(R.string.ON_PAUSE_IN_GAME); 		
		 
		activity.mHandler.sendMessage(msg); 
	}
	
	public static void callNativeOnExit(String response){
		nativeOnExit(response);
	}
	
	public static void push_bind_alise(String alias){
		 
	 }
	 
	public static String push_get_id(){
		// Always returns "0".
		return "0";
	}
	
	public static void callNativeHandlePushData(String pushData){
		nativeHandlePushData(pushData);
	}

	public static void callNativeHandlePushId(String pushId){
		nativeHandlePushId(pushId);
	}
	
	/**
	 * Only the back-key result is used, by callKeycodeBack.
	 */
	private static native int nativeOnKeyCodeBack(String keyCode); //返回谁处理
    private static native int nativeOnKeyCodeMenu(String keyCode); //返回谁处理
    private static native void nativeOnShareCallback(int result);
    private static native void nativeLoginToWeChatCallback(String openId, String nickname, String headimgurl);
    private static native void nativeOnGetLocationCallback(String location);
    private static native void nativeOnExit(String response);
    private static native void nativeBuyTheDiamondCallback(int statusCode,String response);
    
	private static native void nativeHandlePushData(String pushData);
	private static native void nativeHandlePushId(String pushId);

	private static native void nativeKeyboardEvent(int keyboardHeight, int screenHeight);
	public static void callNativeKeyboardEvent(int keyboardHeight, int screenHeight) {
		// Passes the keyboard height and the screen height to native code unchanged.
		nativeKeyboardEvent(keyboardHeight, screenHeight);
	}

}
