/*
 * Gathers device and install identifiers for the game: a random per-install UUID kept in a private
 * file, raw telephony, settings, MAC and CPU serial values, and two name-based UUIDs hashed from
 * those values. Each UUID is cached in a static field once built. It also reports device info, the
 * kernel version, the channel read from the ext_id asset, airplane-mode and SIM operator state,
 * and it can open the wireless settings screen or a group-join URI. Nearly every method reads
 * HelloLua.mainActivityContext, and many return null, an empty string or -1 when it is unset.
 */
package com.albemex.jsqj.bd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdentifier {
	/**
	 * Cached contents of the INSTALLATION file, read at most once per process by genUUID.
	 */
	private static String sID = null;
	private static final String INSTALLATION = "INSTALLATION";
	
	private static String uuid = null;
	private static String uuid2 = null; // derived from deviceId + androidId + cpuId + model + TalkingData id
	
	/**
	 * On first use, creates the INSTALLATION file in the app's files directory holding a random
	 * UUID, then reads it back, so the value stays the same across launches while the file
	 * remains. The method is static synchronized, so two first calls in one process cannot both
	 * write the file. Any I/O failure is rethrown as a RuntimeException.
	 */
	public static synchronized String genUUID() {
		Context context = HelloLua.mainActivityContext;
		if (context == null)
			return null;
		
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	public static String getLinuxMac() {
		// The native method's library must already be loaded, or this call throws
		// UnsatisfiedLinkError.
		return nativeGetMacAddress();
	}

	public static String getAndroidId() {
		Context context = HelloLua.mainActivityContext;
		if (context == null)
			return null;
		
		String android_id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		return android_id;
	}
	
	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The buffer is sized from the file length and the bytes are decoded with the default
		// charset, the same charset writeInstallationFile used to encode them.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
	
	
	/**
	 * Runs cat on the wlan0 address file and keeps the first line, trimmed. It returns null if the
	 * command prints nothing or the exec or read fails.
	 */
	public static String getMACSerial() {
		String str = "";
		String macSerial = null;
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");// 终端命令
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;	
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}	

	/**
	 * Scans at most 99 lines of /proc/cpuinfo for one containing "Serial" and returns the trimmed
	 * text after its first colon, so "Serial : 00ab" gives "00ab". With no such line it returns
	 * sixteen zeros, which getDeviceIdnetifier2 logs as invalid.
	 */
	public static String getCPUSerial() {
		String str = "", strCPU = "", cpuAddress = "0000000000000000";
		try {
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (int i = 1; i < 100; i++) {
				str = input.readLine();
				if (str != null) {
					// 查找到序列号所在行
					if (str.indexOf("Serial") > -1) {
						// 提取序列号
						strCPU = str.substring(str.indexOf(":") + 1,
								str.length());
						cpuAddress = strCPU.trim();// 去空格
						break;
					}
				} else {
					break;	
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return cpuAddress;
	}
	
	/*
	 * 获得设备的deviceId
	 */
	public static String getDeviceId() {
		// Unlike most methods here, this one does not check for a missing context before using it.
		TelephonyManager tm = (TelephonyManager) HelloLua.mainActivityContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId;
	}
	
	// Reads the kernel version from /proc/version
	public static String getKernelVersion() {
		String kernelVersion = "";
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream("/proc/version");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return kernelVersion;
		}
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8 * 1024);
		String info = "";
		String line = "";
		try {
			// Lines are joined with no separator, so the search below runs over one string.
			while ((line = bufferedReader.readLine()) != null)
				info += line;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedReader.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// Takes the word that follows the first "version "; for example, "Linux version 3.4.0
			// (gcc ...)" yields "3.4.0". If an index falls out of range, the exception is caught
			// and an empty string is returned.
			if (info != "") {
				final String keyword = "version ";
				int index = info.indexOf(keyword);
				line = info.substring(index + keyword.length());
				index = line.indexOf(" ");
				return line.substring(0, index);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return kernelVersion;
	}
	
	/**
	 * Returns the first line of the ext_id asset, or an empty string when the asset is empty,
	 * missing or unreadable.
	 */
	public static String getChannel() {
		String channel = "";
		Context context  = HelloLua.mainActivityContext;
		try {
			
	        InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open("ext_id"));
	        BufferedReader bufReader  = new BufferedReader(inputReader);	  
	        channel = bufReader.readLine();
	        if (channel == null) channel = "";	// an empty ext_id
	        bufReader.close();
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return channel;
	}
	
	private static native String nativeGetMacAddress();
	
	// uuid derived from the telephony device id
	public static String getDeviceIdnetifier() {
		// generate uuid by deviceId, instead of INSTALLATION file
		Context context = HelloLua.mainActivityContext;
		if (context == null)
			return null;
		
		// Cached after the first success; while getDeviceId returns null, uuid stays null and the
		// lookup runs again on the next call.
		if (uuid == null) {
			String deviceId = getDeviceId(); 
			if (null != deviceId) {
				// nameUUIDFromBytes makes a version-3 (MD5) UUID, so the same device id always
				// gives the same result.
				UUID uuidv3 = UUID.nameUUIDFromBytes(deviceId.getBytes());
				uuid = uuidv3.toString(); 
			}
		}
		return uuid;
	}
	
	// uuid derived from deviceId + androidId + cpuId + model + TalkingData id
	public static String getDeviceIdnetifier2() {
		Context context = HelloLua.mainActivityContext;
		if (context == null)
			return "";
		
		// The validity checks below only log. Every value, including null or placeholder ones,
		// still goes into the joined string, where a null becomes the text "null".
		if (uuid2 == null) {
			String deviceId = getDeviceId();
			if (null == deviceId || 
					deviceId.equals("0")
					|| deviceId.equals("")
					|| deviceId.equals("*")
					|| deviceId.equals("null"))
				Log.d("DeviceIdentifier", "invalid deviceId : " + deviceId);
			else
				Log.d("DeviceIdentifier", "valid deviceId : " + deviceId);

			String androidId = getAndroidId();
			if (null == androidId 
					|| androidId.equals("9774d56d682e549c")
					|| androidId.equals("0")
					|| androidId.equals("")
					|| androidId.equals("*")
					|| androidId.equals("null")) {
				Log.d("DeviceIdentifier", "invalid androidId : " + androidId);
			}
			else if (androidId.equals(deviceId)) {
				Log.d("DeviceIdentifier", "invalid, androidId and deviceId are the same: " + androidId);
			} else
				Log.d("DeviceIdentifier", "valid androidId : " + androidId);

			String cpuId = getCPUSerial();
			if (null == cpuId 
					|| cpuId.equals("0000000000000000")
					|| cpuId.equals("0")
					|| cpuId.equals("")
					|| cpuId.equals("*")
					|| cpuId.equals("null"))
				Log.d("DeviceIdentifier", "invalid cpuId : " + cpuId);
	        else
				Log.d("DeviceIdentifier", "valid cpuId : " + cpuId);

			String model = Build.MODEL;
			Log.d("DeviceIdentifier", "model : " + model);
			
			String tdId = TalkingDataGA.getDeviceId(context);
			Log.d("DeviceIdentifier", "tdid : " + tdId);
			
			String channel = getChannel();
			Log.d("DeviceIdentifier", "channel : " + channel + ", len : " + channel.length());

			// Parts are joined with underscores in a fixed order, as in "d_a_c_m_t", so a change
			// in any one of them, such as the TalkingData id, gives a different uuid2. The channel
			// is logged above but is not part of this string.
			String indID = deviceId + "_" + androidId + "_" + cpuId + "_" + model + "_" + tdId;
			
			UUID uuidv3 = UUID.nameUUIDFromBytes(indID.getBytes());
			uuid2 = uuidv3.toString(); 
			Log.d("DeviceIdentifier", "concating string : " + indID);
			Log.d("DeviceIdentifier", "uuid2 : " + uuid2);
		}
		return uuid2;
	}
	

	/**
	 * Holds "model, Android, release", built on the first getDeviceInfo call and reused
	 * afterwards.
	 */
	private static String info = null;
	
	public static String getDeviceInfo()
	{
		if (info == null)
        {
        	String model = Build.MODEL;
        	String platform = "Android";
        	String os_version = Build.VERSION.RELEASE;
        	info = model + ", " + platform + ", " + os_version;
        }
        
        return info;
	}
	
	/*
	 * Whether device Air plane setting is turned on. 
	 * Returns -1 with no context, 0 for off and 1 for on.
	 */
	public static int getDeviceAirPlaneSetting() {
		Context context = HelloLua.mainActivityContext;
		if (context == null)
			return -1;
		
        String status =  
            Settings.System.getString(context.getContentResolver(),  
            		Settings.System.AIRPLANE_MODE_ON);  
        // Any value other than "0" counts as on.
        return status.equals("0") ? 0 : 1;
	}
	
	/*
	 * If Airplane setting is turned on, prompt the user to turn it off. Returns
	 * void.
	 */
	public static void setDeviceAirPlaneSetting() {
		Context context = HelloLua.mainActivityContext;
		if (context == null)
			return;
		
		String status =  
	            Settings.System.getString(context.getContentResolver(),  
	            		Settings.System.AIRPLANE_MODE_ON);  
	        // Only exactly "1" opens the settings screen; FLAG_ACTIVITY_NEW_TASK lets
	        // startActivity work even from a non-activity context.
	        if (status.equals("1")) {
	        	// open the wireless settings screen
	        	Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	context.startActivity(intent);
	        }
	}
	
	// open qq group chat
	public static boolean joinQQGroup(final String key) {
		boolean res = false;
		final Context context = HelloLua.mainActivityContext;
		if (context != null) {
			// Builds a URI whose last query value is key and starts whatever activity handles it.
			// The method returns false when there is no context or startActivity throws, for
			// example when no app handles the scheme.
			Intent intent = new Intent();
			intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
			try{
				context.startActivity(intent);
				res = true;
			}catch (Exception e) {  
				
	        }
		}
		
		return res;
	}
	
	/**
	 * Returns -1 when there is no context, the SIM is not SIM_STATE_READY, or the operator is
	 * null. Otherwise it returns 1, 2 or 3 for the operator codes listed below and 0 for any other
	 * code.
	 */
	public static int getSimState() {
		int flag = 0;
		
		final Context context = HelloLua.mainActivityContext;
		if (context == null) {
			return -1;
		}

		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simStateNum = telManager.getSimState();
		Log.d("DeviceIdentifier", "getSimState simStateNum: " + simStateNum);
		
		if( simStateNum != TelephonyManager.SIM_STATE_READY ){
			//期望返回TelephonyManager.SIM_STATE_READY
			Log.d("DeviceIdentifier", "sim don't exists or sim is not avaliable\uff01");
			return -1;
		}
		
		String operator = telManager.getSimOperator();
		Log.d("DeviceIdentifier", "getSimState operator: " + operator);
		if (operator != null) {
			// Three different operator codes all map to flag 1.
			if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {	//中国移动	
				flag = 1;
				Log.d("DeviceIdentifier", "China Mobile");
			} else if (operator.equals("46001")) {//中国联通
				flag = 2;
				Log.d("DeviceIdentifier", "China Unicom");
			} else if (operator.equals("46003")) {//中国电信
				flag = 3;
				Log.d("DeviceIdentifier", "China Telecom");
			} else {
				flag = 0;
				Log.d("DeviceIdentifier", "Other");
			} 
		} else {
			flag = -1;
		}
		
		return flag;
	}
}
