/*
 * Receives the alarm broadcasts that AlarmNotification schedules, as well as the HelloLua restart
 * broadcast. For GAME_ALARM_NAME it passes the extras written by alarmNotify to doNotify, and when
 * the keyguard restricts input it also starts WindowDialogActivity with the title and text. For
 * RESTART_ALARM_NAME it relaunches the app through its launch intent.
 */
package com.albemex.jsqj.bd;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GameBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("StaminaNotification", "GameBroadcastReceiver onReceive action : " + intent.getAction());
		if (intent.getAction().equals(AlarmNotification.GAME_ALARM_NAME)) 
		{
			Log.v("StaminaNotification", "GameBroadcastReceiver onReceive");

	        Bundle bundle = intent.getExtras();
	        int flag = bundle.getInt ("flag");
	        String packageName = bundle.getString("packageName");
	        String tickerContent = bundle.getString("ticker");
	        String tickerTitle = bundle.getString("title");
	        String tickerText = bundle.getString("text");
	        int pid = bundle.getInt("id");
	        
			Log.v("StaminaNotification", "GameBroadcastReceiver onReceive2  title : " + tickerTitle + "text : " + tickerText);
			Log.v("StaminaNotification", "GameBroadcastReceiver onReceive2  packageName : " + packageName + "id : " + pid);

			// Arguments are positional; the second is the class name alarmNotify stored under
			// packageName, which doNotify loads with Class.forName.
			AlarmNotification.doNotify(context, packageName, tickerContent, tickerTitle, tickerText, pid);
			
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);  
			boolean inKeyguard = km.inKeyguardRestrictedInputMode();
			
			if ( inKeyguard ) {	
				Log.v("StaminaNotification", "inKeyguardRestrictedInputMode show lock screen tip");
				
				Intent windowDialogIntent = new Intent(context, WindowDialogActivity.class);
				windowDialogIntent.putExtra("title", tickerTitle);
				windowDialogIntent.putExtra("content", tickerText);
				
				windowDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(windowDialogIntent);
			}
			else {
				Log.v("StaminaNotification", "not inKeyguardRestrictedInputMode");	
			}
		}
		else if ( HelloLua.RESTART_ALARM_NAME.equals(intent.getAction()) )
		{
			// The launch intent is looked up by a fixed package name; a receiver context needs
			// FLAG_ACTIVITY_NEW_TASK to start an activity.
			Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage("com.albemex.jsqj.bd");  
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(restartIntent);
		}
		
	}

}
