// Stand-in for the TalkingData analytics SDK: calls are logged under the tag "TalkingDataGA", and
// getDeviceId makes one id per install, kept in the app's preferences.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class TalkingDataGA {
	private static final String TAG = "TalkingDataGA";
	public static int sPlatformType;

	public static void init(Context context, String appId, String channel) {
		// Only logs in this stub; the TalkingData SDK starts collecting and reporting here.
		Log.d(TAG, "init " + appId + " " + channel + " platform " + sPlatformType);
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("talkingdata", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
