/*
 * Schedules and cancels game reminder notifications in two ways: an in-process path that posts a
 * notification after a delay through a main-looper Handler, and an AlarmManager path that
 * broadcasts an intent with action GAME_ALARM_NAME carrying the notice's fields as extras.
 * addNoticfy packs its arguments into JSON for alarmNotify, which sets an alarm whose
 * PendingIntent request code is the notice id; GameBroadcastReceiver later reads those extras and
 * calls doNotify. Cancelling rebuilds the same action and request code, so an alarm can only be
 * found again by the id it was set with. Most entry points read HelloLua.mainActivityContext,
 * which must be set before they are called.
 */
package com.albemex.jsqj.bd;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmNotification {
	/**
	 * Every PendingIntent built or looked up here wraps an Intent carrying only this action, so
	 * alarms differ from one another by request code alone.
	 */
	public static final String GAME_ALARM_NAME = "com.albemex.jsqj.bd.alarm";
	// Holds each local notification until its delay has passed; the message's what is the notice's id.
	private static final Handler pendingNotices = new Handler(Looper.getMainLooper());
	/**
	 * Builds the notification now but hands it to pendingNotices, so it appears only after delay
	 * seconds and only while this process lives. Setting the message's what to id lets
	 * cancelNotification drop it before it fires. The notification's when is set to now plus delay
	 * seconds, so a delay of 60 gives a timestamp one minute ahead.
	 */
	public static void localNotification(final int id, final String title, final String content, final int delay)
	{
		Log.d("TalkingDataCocos2dx", "localNotification id:" + Integer.toString(id) + ", " + title + ", " + content + ", " 
		+ Integer.toString(delay));
		Context context  = HelloLua.mainActivityContext;
		NotificationManager notificationManager = 
	    	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    
		final Notification notification = new Notification(R.drawable.icon,
	    		"StaminaNotification", System.currentTimeMillis() + delay * 1000);
	        
	    Intent notificationIntent = new Intent(context, HelloLua.class); 
	    // Request code 0 with no flags, so every notice from this method shares one PendingIntent
	    // that opens HelloLua.
	    PendingIntent contentIntent =PendingIntent.getActivity(context, 0,notificationIntent, 0);
	    notification.setLatestEventInfo(context, title, content, contentIntent); 
	    notification.defaults = Notification.DEFAULT_SOUND; 
	    
	    // Message.obtain with a Runnable makes the handler run it as the message callback; the
	    // notification and manager are captured from this call.
	    Message post = Message.obtain(pendingNotices, new Runnable() {
	    	public void run() {
	    		notificationManager.notify(id, notification);
	    	}
	    });
	    post.what = id;
	    // The long literal keeps the millisecond delay from overflowing int; a delay of 0 posts
	    // the notice on the next loop pass.
	    pendingNotices.sendMessageDelayed(post, delay * 1000L);
	    
	}
	 
	/**
	 * Drops any still-queued message with this id before cancelling the shown notification, which
	 * covers both a notice not yet posted and one already on screen. AlarmManager alarms are not
	 * touched here; cancelNotify handles those.
	 */
	public static void cancelNotification(int id)
	{
		Log.d("TalkingDataCocos2dx", "cancelNotification id :" + Integer.toString(id));
		Context context  = HelloLua.mainActivityContext;		
		
		NotificationManager notificationManager = 
			    	(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		    
		pendingNotices.removeMessages(id);
		notificationManager.cancel(id);
	}
	
	/**
	 * Parses a JSON scheduling request and sets an RTC alarm that broadcasts GAME_ALARM_NAME with
	 * id, packageName, ticker, title and text as extras. The times in the JSON are seconds and are
	 * scaled to milliseconds below. If the JSON cannot be parsed, the exception is swallowed and
	 * no alarm is set.
	 */
	public static void alarmNotify(Context context, String jsonData)
	{
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		  
		

		try {
			final JSONObject jo = new JSONObject(jsonData);			
			
			// doNotify passes this value to Class.forName, so callers supply a fully qualified
			// activity class name, as addNoticfy does.
			String packageName = jo.optString("packageName", context.getPackageName());
			
			String tickerText = jo.optString("ticker", "null");
			String tickerTitle = jo.optString("title", "null");
			String tickerContent = jo.optString("text", "null");
			
			String countType = jo.optString("tag", "noonce");
			
			// Despite the key's name, this value is read as seconds. It defaults to the current
			// time in seconds, so after scaling the alarm base is now unless a value is given.
			long countTime = jo.optLong("triggerAtMillis", System.currentTimeMillis()/1000);
			long startTime = jo.optLong("triggerOffset", 0);
			long sleepTime = jo.optLong("intervalAtMillis", 0);
			
			jo.optString("countTimeType", "rtc");
			int rtcType = AlarmManager.RTC;
			
			int notifyId = jo.optInt("id", 0);
			
			
			// All three values go from seconds to milliseconds; for example, a triggerOffset of
			// 3600 becomes 3600000.
			countTime *= 1000;
			startTime *= 1000;
			sleepTime *= 1000;

			// The first firing is the base plus the offset when the offset is positive; a base of
			// T ms with a triggerOffset of 60 gives T + 60000.
			long firstTime = countTime;	
			if(startTime > 0)
			{
				if(countTime == 0)
					firstTime += startTime;
				else
					firstTime += startTime;
			}			

			Intent intent = new Intent(GAME_ALARM_NAME);	
			Bundle bundle = new Bundle();
			bundle.putInt("id", notifyId);
			bundle.putString("packageName", packageName);
			bundle.putString("ticker", tickerText);
			bundle.putString("title", tickerTitle);
			bundle.putString("text", tickerContent);
			intent.putExtras(bundle);


			// Request code notifyId with FLAG_UPDATE_CURRENT means a later call with the same id
			// reuses this PendingIntent and replaces its extras. Setting the alarm again with it
			// replaces the earlier alarm for that id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent,   PendingIntent.FLAG_UPDATE_CURRENT);
			// Only the tag "once" makes a one-shot alarm; the default "noonce" and any other tag
			// repeat.
			if(countType.equals("once"))
			{
				alarmManager.set(rtcType, firstTime, pendingIntent);
				
				Log.v("StaminaNotification", "alarmManager id :" + notifyId + " set : " + System.currentTimeMillis() + ", final time : " + firstTime);
			}
			else
			{
				// The repeat interval is intervalAtMillis in seconds scaled to ms, and it is 0
				// when that key is absent.
				alarmManager.setRepeating(rtcType, firstTime, sleepTime, pendingIntent);					

			}
		} catch (JSONException e) {
		}		
	}
	
	/**
	 * Removes the shown notification first, then looks up the alarm's PendingIntent with the same
	 * action and request code using FLAG_NO_CREATE. A null result means no alarm exists for this
	 * id, so the method returns early.
	 */
	public static void cancelNotify(Context context, int id)
	{			
		Log.v("StaminaNotification", "cancelNotify id: " + id);
	   NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	   
	   Log.v("StaminaNotification", "cancelNotify 1");
	   
	   notificationManager.cancel(id);
	   
	   Log.v("StaminaNotification", "cancelNotify 2");
	   
	   AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	   PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(AlarmNotification.GAME_ALARM_NAME), PendingIntent.FLAG_NO_CREATE);

	   if(pendingIntent == null)
	   {
		   Log.v("StaminaNotification", "cancelNotify return 3");
		   return;
	   }
	   
	   Log.v("StaminaNotification", "cancelNotify cancel 4");
	   
	   alarmManager.cancel(pendingIntent);
	   
	   Log.v("StaminaNotification", "cancelNotify cancel 5");
	}
  
	/**
	 * Cancels the alarm for every id in the "piids" array and skips ids with no matching
	 * PendingIntent; shown notifications are left as they are.
	 */
	public static void cancelNotify(Context context, String json)
	{
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		try {
			final JSONObject jo = new JSONObject(json);

			final JSONArray array = jo.optJSONArray("piids");
			for(int i = 0; i < array.length(); i++)
			{
				final int pid = array.getInt(i);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pid, new Intent(AlarmNotification.GAME_ALARM_NAME), PendingIntent.FLAG_NO_CREATE);
				if(pendingIntent != null)
					alarmManager.cancel(pendingIntent);
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Cancels by key using the main activity context; it always returns 1.
	 */
	public static int cancelNotify(int key)
	{
		Log.v("StaminaNotification", "cancelNotify key : " + key);
		Context context = HelloLua.mainActivityContext;
		
		cancelNotify(context, key);
		
		return 1;
	}
	
	/**
	 * Turns its arguments into alarmNotify's JSON. A circle of 0 or less tags the notice "once",
	 * while a positive circle becomes the repeat interval in seconds and leaves the tag at its
	 * repeating default. With no triggerAtMillis, the first firing is delay seconds from now; for
	 * example, delay 300 with circle 0 fires once five minutes later. It always returns 1.
	 */
	public static int addNoticfy(int key, String title, String content, int delay, int circle)
	{
		Context context = HelloLua.mainActivityContext;
		
		final JSONObject json = new JSONObject();
		try {
			json.put("ticker", content);
			json.put("title", title);
			json.put("text", content);
			if(circle <= 0)
				json.put("tag", "once");
			else
				json.put("intervalAtMillis", circle);
			
			json.put("triggerOffset", delay);
			json.put("id", key);
			json.put("packageName", "com.albemex.jsqj.bd.HelloLua");
			
			AlarmNotification.alarmNotify(context, json.toString());
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 1;
	}

	/**
	 * Posts the notification for a fired alarm, using the drawable resource named icon and a tap
	 * action that opens the class named by packageName. If that class can't be loaded, the stack
	 * trace is printed and no notification is shown.
	 */
	public static void doNotify(final Context context, final String packageName, final String ticker, final String title, final String text, final int id)
	{
		Log.v("! StaminaNotification", "doNotify id : " + id + " title : " + title + " text : " + text);
		int resourceId =  context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
		Log.v("!! StaminaNotification", "doNotify id : " + id + " title : " + title + " text : " + text);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );  
		Log.v("!!! StaminaNotification", "doNotify id : " + id + " title : " + title + " text : " + text);
		try {
			Log.v("StaminaNotification", "doNotify !!!!!!!!" + packageName + "id : " + id);
			// Class.forName in this log line already throws on a missing class, before any
			// notification is built.
			Log.v("StaminaNotification", "doNotify !!!!!!!!" + Class.forName(packageName).toString() + "id : " + id);
			Notification notification = new Notification(resourceId, title, System.currentTimeMillis());  
		    Intent notificationIntent = new Intent(context, Class.forName(packageName)); //这里是用来标示点击notification后要打开的Activity  
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);  
		    notification.setLatestEventInfo(context, title, text, pendingIntent);  
		    notification.defaults = Notification.DEFAULT_SOUND;//发声提示    
		    notificationManager.notify(id , notification);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
}
