/*
 * Hosts the Cocos2d-x Lua game as an Android activity and links the native game to the DKPlatform
 * payment SDK, the WeChat SDK, TalkingData analytics and Android system services. onCreate fills
 * the static context, activity and api fields that the static methods read later, so those methods
 * must not run before the activity is created. Purchase, pause and back-key requests from
 * LuaCocos2dxRenderer arrive as messages on mHandler, which runs the SDK work. Results go back to
 * native code through glSurfaceView's callNative methods, such as the purchase status that
 * RechargeCallback computes.
 */
package com.albemex.jsqj.bd;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.DKCMGBData;
import com.duoku.platform.single.item.DKCMMMData;
import com.duoku.platform.single.item.GamePropsInfo;
import com.albemex.jsqj.bd.wxapi.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;

public class HelloLua extends Cocos2dxActivity {
	/**
	 * Action of the broadcast that setRestartAlarmTimer schedules and cancelRestartAlarmTimer
	 * cancels; both build the same intent, and the cancel only matches because of that.
	 */
	public static final String RESTART_ALARM_NAME = "com.albemex.jsqj.bd.restart";// 闹钟广播id
	
	 static {
		// Loads the hellolua library once, when the class is loaded, before any native method in
		// this file or in LuaCocos2dxRenderer is called.
		try {
			System.loadLibrary("hellolua");
	    }catch(Exception e) {
	    	Log.e("loadLibrary", "fail"); 
	    }
	 }
	 
	 /**
	  * Both stay null until onCreate: STATIC_REF holds the application context, and
	  * mainActivityContext holds the activity, which is used for starting activities, system
	  * services and resources.
	  */
	 public static Context STATIC_REF = null;
	 public static Context mainActivityContext = null;
	 
	 public static Context getContext() {
		 return STATIC_REF;
	 }
	
	 /**
	  * Set in onCreateView. Every forwarder except callNativeHandlePushId dereferences it with no
	  * null check, so those forwarders must run after the view exists.
	  */
	 private static LuaGLSurfaceView glSurfaceView = null;
	 
	 private static IWXAPI api;
	 private static final int THUMB_SIZE = 150;
	 /**
	  * Bounds for the share thumbnail that sendToWeChat passes to Util.extractThumbNail; 150x150
	  * until setSharedImageSize changes them.
	  */
	 private static int img_width = THUMB_SIZE;
	 private static int img_height = THUMB_SIZE;
	 public static String WeChat_APP_ID = "YOUR_WECHAT_APP_ID";
	 
	 /**
	  * The same instance as mainActivityContext. The SDK calls, doExit and getAndroidVersion use
	  * it.
	  */
	 private static Activity activity ;
	
	 private final String Channel = "duoku";

	 /**
	  * Dispatches on msg.what using R.string ids as message codes; LuaCocos2dxRenderer obtains
	  * messages with the same ids.
	  */
	 public static Handler mHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            // Opens the SDK exit flow and passes the SDK's response string unchanged to native
            // code.
            case R.string.KEYCODE_BACK:
            	try {
                	DKPlatform.getInstance().bdgameExit(activity, new IDKSDKCallBack() {                    	
                        @Override
                        public void onResponse(String response) {
                        	HelloLua.glSurfaceView.callNativeOnExit(response);
                        }
                    });
                } catch (Exception e) {
                	e.printStackTrace();
                }
                break;
            case R.string.ON_SHARE:
            	// The bundle keys must match the ones the sender puts; type 0 shares to the
            	// timeline, and any other value shares to a chat session.
            	Bundle bundle = msg.getData();  
            	String title = bundle.getString("title");
            	String desc = bundle.getString("desc");
            	String url = bundle.getString("url");
            	String imgpath = bundle.getString("imgpath");
            	int type = bundle.getInt("type");
            	int decrypt = bundle.getInt("decrypt");
            	sendToWeChat(title,desc,url,imgpath, type,decrypt);
            	break;
            case R.string.ON_BUY:
            	// Keys match those that LuaCocos2dxRenderer.buyTheDiamond fills; gid becomes the
            	// gdCode parameter.
            	bundle = msg.getData();  
            	String id = bundle.getString("id");
            	String price = bundle.getString("price");
            	String name = bundle.getString("name");
            	
            	String mmCode = bundle.getString("mmCode");
            	String gid = bundle.getString("gid");
            	buyTheDiamond(id,price,name,mmCode,gid);
            	break;
            case R.string.ON_PAUSE_IN_GAME:
            	// The pause result is only logged, and nothing is reported to native code.
            	DKPlatform.getInstance().bdgamePause(activity, new IDKSDKCallBack() {
                    
                     @Override
                     public void onResponse(String response) {
                     	    Log.d("GameMainActivity", "bggamePause success");
                     }
                 });
            	 
            	break;
            default:
               break;
             }
         }
     };

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 // The static fields are set before the SDK init because the SDK callbacks and the static
		 // methods read them.
		 STATIC_REF = getApplicationContext(); 
		 mainActivityContext = this;

		 activity = this;
		 init_duoku_sdk();
		 
		 // api must exist before sendToWeChat or loginToWeChat is called, since both call sendReq
		 // on it.
		 api = WXAPIFactory.createWXAPI(this, WeChat_APP_ID, true);
		 api.registerApp(WeChat_APP_ID);
		 
		 TalkingDataGA.sPlatformType = 1; //on android
		 TalkingDataGA.init( this, "YOUR_TALKINGDATA_APP_ID", Channel );
	     Log.d("TalkingDataCocos2dx","TalkingData android init " + Channel);
	     
	     // These calls only log the values DeviceIdentifier produces; nothing is stored.
	     String uuid1 = DeviceIdentifier.getDeviceIdnetifier();
	     Log.d("DeviceIdentifier","uuid1 : " + uuid1);
	     String genuuid2 = DeviceIdentifier.genUUID();
	     Log.d("DeviceIdentifier","genuuid2 : " + genuuid2);
	     
	     DeviceIdentifier.getDeviceIdnetifier2();
	     String uuid22 = DeviceIdentifier.getDeviceIdnetifier2();
	     Log.d("DeviceIdentifier","uuid22 : " + uuid22);
	     String uuid23 = DeviceIdentifier.getDeviceIdnetifier2();
	     Log.d("DeviceIdentifier","uuid23 : " + uuid23);
	     
	     String kernelVersion = DeviceIdentifier.getKernelVersion();
	     Log.d("DeviceIdentifier","kernelVersion : " + kernelVersion);
	     
	     
	 }
	
	 @Override
	 protected void onDestroy() {
		 // Stops the SDK's floating service before the activity is torn down.
		 DKPlatform.getInstance().stopSuspenstionService(this);
	     super.onDestroy();
	 }

	 @Override
	 public Cocos2dxRenderer onCreateRender() {
		 return new LuaCocos2dxRenderer(this);
	 }

	 @Override
	 public Cocos2dxGLSurfaceView onCreateView() {
		 glSurfaceView = new LuaGLSurfaceView(this);
		 // should create stencil buffer
		 glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		 return glSurfaceView;
	 }
	 
	 public static void doExit() {
		 // Finishes the activity and then kills this process outright.
		 activity.finish();
		 android.os.Process.killProcess(android.os.Process.myPid());
	 }
	 
	 private void init_duoku_sdk(){ //多酷
		 // Parses the JSON response; initAds runs only when function_code equals 5001. Parse
		 // errors are printed, and the ads init is skipped.
		 IDKSDKCallBack initcompletelistener = new IDKSDKCallBack() {
         @Override
		 public void onResponse(String response) {
             Log.d("GameMainActivity", response);
             int func_code = 0;
             try {
                 JSONObject jsRet = new JSONObject(response);
                 func_code = jsRet.getInt("function_code");
                 if (func_code == 5001) {
                	 initAds();
                 }
         
             } catch (Exception e) {
                 e.printStackTrace();
             }
		 	}
		 };
	
		 //应用初始化接口
		 DKCMGBData gbData =new  DKCMGBData();
		 // Starts the SDK in pay mode with an empty DKCMGBData; the listener above receives the
		 // result asynchronously.
		 DKPlatform.getInstance().init(this, false, DKPlatformSettings.SdkMode.SDK_PAY, null, gbData, initcompletelistener);
	 }
	 
	 private void initAds() //多酷
	 {
		 DKPlatform.getInstance().bdgameInit(this, new IDKSDKCallBack() {
             @Override
             public void onResponse(String response) {
            	 Log.d("GameMainActivity", "bggameInit success");
             }
         });
	 }
	 
	 private static boolean isNumber(String str){ 
	    // Matches digits only; the * also makes "" return true, while "12a" returns false.
	    Pattern pattern = Pattern.compile("^[0-9]*$"); 
	    Matcher match=pattern.matcher(str); 
	    return match.matches(); 
	 }
	
	 //充值回调
	 static IDKSDKCallBack RechargeCallback = new IDKSDKCallBack() {
		 @Override
		 public void onResponse(String response) {
			 Log.e("RechargeCallback", response);
			 
			 // 充值结果响应码
		     int function_status_code = 0;
		     try {
		    	 JSONObject json = new JSONObject(response);
			     String order_id = null;
			     String order_sts = null;
			     String order_prdtid = null;
			     String order_price = null;
			     String order_paychnl = null;
			     int status_code = json.getInt("function_status_code");
			     if (status_code == 3015) {
			    	function_status_code = 1;
			    	Log.e("用户透传数据不合法", response);
			     } else if (status_code == 3014) {
			    	function_status_code = 2;
			    	Log.e("玩家手动关闭支付中心", response);
			     } else {
			    	//充值完成，请通过查询服务器来确认订单是否充值成功。
				    if (json.has("bd_order_id"))  {
				       // Each order field is read only if present and stays null otherwise; only
				       // order_price is used, in the success log.
				       order_id = json.getString("bd_order_id");
				    }
				    if (json.has("bd_order_status")) {
				       order_sts = json.getString("bd_order_status");
				    }
				    if (json.has("bd_order_product_id")) {
				       order_prdtid = json.getString("bd_order_product_id");
				    }
				    if (json.has("bd_order_price")) {
				       order_price = json.getString("bd_order_price");
				    }
				    if (json.has("bd_order_pay_channel")) {
				       order_paychnl = json.getString("bd_order_pay_channel");
				    }
				    if (status_code == 3010) {
				    	Log.e("道具购买成功!\n" + "金额:" +order_price+"元",response);
				    } else{
				    	if (status_code == 3011){
					    	function_status_code = 3;
					    	Log.e("购买失败",response);
					    }else if (status_code == 3013){
					    	function_status_code = 4;
					    	Log.e("购买出现异常",response);
					    }else if (status_code == 3012){
					    	function_status_code = 5;
					    	Log.e("玩家取消支付",response);
					    }else{
					    	function_status_code = 6;
					    	Log.e("未知情况",response);
					    }
				    }
			     }
		     }catch (Exception e) {
		    	 e.printStackTrace();
		    	 function_status_code = 7;
		     }
		     
		     // Runs on every path, including the exception path, and always forwards the raw
		     // response with the code.
		     glSurfaceView.callNativeBuyTheDiamondCallback(function_status_code,response);				 
		 }
	 };
	
	 /**
	   * 购买道具
	   */
	 public static void buyTheDiamond(String id,String price,String name,String mmCode,String gdCode) {//多酷
		 
		 Log.e("java","in java buyTheDiamond id="+id+" price="+price+" name="+name+" mmCode="+mmCode+" gdCode="+gdCode); 
		 
		 DKCMMMData mmData = null;
		
		 DKCMGBData gbData = null;
		 // A gdCode of "0" means no DKCMGBData is passed, and any other value, such as "12", is
		 // wrapped in one. gdCode must not be null.
		 if(!gdCode.equals("0")) {
			 gbData = new DKCMGBData(gdCode); 
		 }
		
		 GamePropsInfo propsFirst = new GamePropsInfo(id, price, name, id);
	
		 // The pay-center result arrives later in RechargeCallback; mmCode is only logged and
		 // mmData stays null.
		 DKPlatform.getInstance().invokePayCenterActivity(activity, propsFirst, null, mmData, gbData, null, RechargeCallback);
		 
	 }
	 
	 /**
	   * 打开链接并结束当前进程
	   */
	 public static void callURL(String URL) {
		 Uri uri = Uri.parse(URL);
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 // The view intent goes to the system first, and then the process is killed at once.
		 mainActivityContext.startActivity(intent);
		 android.os.Process.killProcess(android.os.Process.myPid());
		 
	 }
	 
	 /**
	   * 重启APP
	   */
	 public static void restartAPP(int reserve) {
		 //通过闹钟来重启app
		 setRestartAlarmTimer(1000);
		 //关闭当前的APP
		 android.os.Process.killProcess(android.os.Process.myPid());
	 }
	 
	 /**
	   * 设置重启的闹钟
	   */
	 private static void setRestartAlarmTimer(long timeInMillis){
		 //获取闹钟管理的实例
		 AlarmManager am = (AlarmManager)mainActivityContext.getSystemService(Context.ALARM_SERVICE);
		 // The alarm uses RTC wall-clock time, so with restartAPP's 1000 ms the broadcast is due
		 // one second after the call. FLAG_CANCEL_CURRENT replaces any pending intent that has
		 // request code 0 and this action.
		 Intent intent = new Intent(RESTART_ALARM_NAME);
		 PendingIntent sender = PendingIntent.getBroadcast(mainActivityContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		 //开始时间
		 long firstime = System.currentTimeMillis();
		 //进行闹铃注册
		 am.set(AlarmManager.RTC, firstime + timeInMillis, sender);
	 }
	 
	 /**
	   * 取消重启的闹钟
	   */
	 public static void cancelRestartAlarmTimer(){
		 
		 AlarmManager am = (AlarmManager)mainActivityContext.getSystemService(Context.ALARM_SERVICE);
		 Intent i = new Intent(RESTART_ALARM_NAME);
		 // Builds an intent equal to the one setRestartAlarmTimer uses; am.cancel matches on
		 // intent equality, so the scheduled alarm is removed even though the PendingIntent is
		 // recreated.
		 PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivityContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		 am.cancel(pendingIntent);
		 
	 }
	 
	 public static void startLocation() {

	 }
	 
	 public static void stopLocation() {
	 }

	 public static void setLocationOpt(int _LocationMode, String _coorType, int _scanSpan, int _address) {
	 }
	 
	 private static void fetchLocation() {
	 }

	 public static int isWeChatAvilible(){
		 // Scans every installed package for the WeChat package name; returns 1 when it is found
		 // and 0 otherwise, including when the list is null.
		 String packageName = "com.tencent.mm";
		 final PackageManager packageManager = mainActivityContext.getPackageManager();// 获取packagemanager
		 List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		 if(pinfo != null){
			 for(int i = 0; i < pinfo.size(); i++){
				 String pn = pinfo.get(i).packageName;
				 if(packageName.equals(pn)){
					 return 1;
				 }
			 }
		 }
		 return 0;
	 }

	 private static String buildTransaction(final String type) { 
		 // For example, "img" with a clock of 12345 ms gives "img12345"; null gives only the
		 // millisecond digits.
		 return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	 } 
	
	 /**
	  * An instance method that writes static fields, so the new size applies to every later share.
	  */
	 public void setSharedImageSize(int width,int height){
		 img_width = width;
		 img_height = height;
	 }
	
	 /** 
	   * 发送到微信
	   * @param title
	   * @param desc
	   * @param url
	   * @param imgpath
	   * @param type 0 timeline 1 session
	   * @param decrypt 解密标志
	   */
	 public static void sendToWeChat(String title,String desc,String url,String imgpath, int type,int decrypt) {
		 Bitmap bm = null;
		 WXMediaMessage msg = new WXMediaMessage();
		 InputStream is = null;
		 
		 int R_drawable_id = 0;
		 // Tries imgpath as a hexadecimal resource id, so "ff" gives 255. A path such as
		 // "share.png" throws, the error is swallowed, and the id stays 0.
		 try {
			 R_drawable_id = Integer.valueOf(imgpath,16);
		 } catch (Exception e) {
			 
		 }
		 
		 try {
			 if( R_drawable_id != 0 ) {
				 // The resource bitmap is re-encoded as PNG into memory, so both branches end with
				 // an InputStream over image bytes.
				 Bitmap bmp = BitmapFactory.decodeResource(mainActivityContext.getResources(), R_drawable_id);
				 if( bmp != null ) {
					 ByteArrayOutputStream baos = new ByteArrayOutputStream();
					 bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);			            
					 bmp.recycle();
					 is = new ByteArrayInputStream(baos.toByteArray());
				 }
			 }
			 
			 if( is == null ) {
				 // Fallback when no resource id worked: native code returns the file's bytes,
				 // using the decrypt flag.
				 byte[] data = nativeDecryptionFile(imgpath,decrypt);	
				 Log.e("nativeDecryptionFile","size=" + data.length);
				 is = new ByteArrayInputStream(data);
			 }
			 
			 BitmapFactory.Options options = new BitmapFactory.Options(); 
			 // A sample size of 1 decodes at full size; bm is the image sent when no url is given.
			 options.inSampleSize = 1;
			 bm = BitmapFactory.decodeStream(is,null,options); 
			 // Rewinds the in-memory stream to its start so the thumbnail decode reads the same
			 // bytes again instead of starting at the end.
			 is.reset();
			 
			 //设置缩略图
			 Bitmap bmNail = Util.extractThumbNail(is, imgpath, img_width, img_height, true);
			 
			 msg.setThumbImage(bmNail);
			 
		 } catch (Exception e) {
			 // Any failure above is printed and the message is sent without a thumbnail; bm may
			 // then be null.
			 e.printStackTrace();
		 }
		
		 String sendStr = "";
		 // url must not be null. A non-empty url sends a webpage card with title and description;
		 // "" sends the full image instead.
		 if( !url.equals("")) {			
			WXWebpageObject webpageObject = new WXWebpageObject();  
			webpageObject.webpageUrl = url;  
			msg.mediaObject = webpageObject;
	
			msg.title = title;  
			msg.description = desc;
			
			sendStr = "webpage";
		 }
		 else {
			 WXImageObject imageObject = new WXImageObject(bm);
			 msg.mediaObject = imageObject;
			 
			 sendStr = "img";
		 }
		 
		 SendMessageToWX.Req req = new SendMessageToWX.Req();
		 req.transaction = buildTransaction(sendStr);
		 req.message = msg;
		 // type 0 picks the timeline, and any other value picks a chat session.
		 req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	
		 api.sendReq(req);
	 }

	 /**
	   * 登录到微信
	   * authLogin
	   */
	 public static void loginToWeChat() {
		 
		 final SendAuth.Req req = new SendAuth.Req();
		 // Requests user-info authorization; the state string is sent with the request. The reply
		 // arrives asynchronously, and callNativeLoginToWeChatCallback is the path that passes a
		 // login result into native code.
		 req.scope = "snsapi_userinfo";
		 req.state = "comhifunttmmx";
		 api.sendReq(req);
		 
	 }

	 public static String getAndroidVersion(){
		 
		 // Returns this app's versionName from its package info, or "" when the lookup fails.
		 PackageManager manager = activity.getPackageManager();
		 String version = "";
		 try {
			 PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			 version = info.versionName;
		 } catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		 }
		 return version;
	 }
	 
	 
	 public static void callNativeOnGetLocationCallback(String param) {
		 // These forwarders pass results from Java to native code through the current
		 // glSurfaceView.
		 glSurfaceView.callNativeOnGetLocationCallback(param);
     }
	  
	 public static void callNativeOnShareCallback(int param) {
		 glSurfaceView.callNativeOnShareCallback(param);
     }
	 
	 public static void callNativeLoginToWeChatCallback(String openId, String nickname, String headimgurl) {
		 glSurfaceView.callNativeLoginToWeChatCallback(openId, nickname, headimgurl);
	 }
	 
	 public static void callNativeHandlePushData(String param) {
		 glSurfaceView.callNativeHandlePushData(param);
	 }

	 public static void callNativeHandlePushId(String param) {
		 // When glSurfaceView does not exist yet, the push id is dropped without any notice.
		 if(glSurfaceView != null){
			 glSurfaceView.callNativeHandlePushId(param);
		 }
	 }

	 @Override
	 protected void onResume() {
		 super.onResume();
		 Log.d("TalkingDataCocos2dx","onResume");
		 // Paired with onPause so the SDK and TalkingData see matching resume and pause events,
		 // each after the superclass call.
		 DKPlatform.getInstance().resumeBaiduMobileStatistic(this);
		 TalkingDataGA.onResume(this);
	 }
	 
	 @Override  
     protected void onPause() {  
		 super.onPause();
		 Log.d("TalkingDataCocos2dx","onPause");
		 DKPlatform.getInstance().pauseBaiduMobileStatistic(this);
		 TalkingDataGA.onPause(this);
     }
	 
	 //JNI处理各种回调的方法
	 private static native byte[] nativeDecryptionFile(String encryptionFile,int decrypt);
	 /**
	  * Native methods that JNI resolves from the hellolua library loaded in the static block.
	  */
	 private static native byte[] nativeDecryptionData(byte[] data);
	 
	 private static native void nativeOnFetchLocationCallback(double latitude,double longitude, String address);
	 private static native void nativeOnStartLocationCallback();
	
 }
