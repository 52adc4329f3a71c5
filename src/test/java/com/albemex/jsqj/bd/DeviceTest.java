/*
 * Robolectric tests of the device queries that DeviceIdentifier and HelloLua expose as statics:
 * identifiers and their hashes, settings, SIM state, the group link, and the forwards to the
 * native engine. Each test first clears the cached statics and the NativeEngine call list, and
 * most then build HelloLua before calling the statics. Expected values are rebuilt independently
 * from UUID name hashes, /proc files and the shadowed telephony and settings.
 */
package com.albemex.jsqj.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tendcloud.tenddata.TalkingDataGA;

import hellolua.NativeEngine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private Application app;
	private ShadowTelephonyManager telephony;
	private ContentResolver resolver;

	/**
	 * Statics outlive each test within one JVM, so without this reset a value cached by one test
	 * would be seen by the next.
	 */
	@Before
	public void newProcess() {
		// A new process starts with DeviceIdentifier's and HelloLua's statics unset.
		for (String field : new String[] { "sID", "uuid", "uuid2", "info" }) {
			ReflectionHelpers.setStaticField(DeviceIdentifier.class, field, null);
		}
		ReflectionHelpers.setStaticField(HelloLua.class, "glSurfaceView", null);
		app = RuntimeEnvironment.getApplication();
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		resolver = app.getContentResolver();
		NativeEngine.calls.clear();
	}

	/**
	 * Gives the same name-based MD5 UUID that the identifiers are compared against. getBytes uses
	 * the platform charset, which is enough for these ASCII inputs.
	 */
	private static String uuidOf(String s) {
		return UUID.nameUUIDFromBytes(s.getBytes()).toString();
	}

	@Test
	public void identityComesFromTheDeviceAndIsKept() throws Exception {
		telephony.setDeviceId("860000000000001");
		Settings.System.putString(resolver, Settings.System.ANDROID_ID, "a1b2c3d4");
		HelloLua activity = Robolectric.buildActivity(HelloLua.class).setup().get();

		// The first identifier is the name UUID of the telephony device id alone.
		assertEquals(uuidOf("860000000000001"), DeviceIdentifier.getDeviceIdnetifier());
		String installation = DeviceIdentifier.genUUID();
		// The installation id is written to files/INSTALLATION, and a second call returns the same
		// value, so it persists.
		assertEquals(installation, new String(Files.readAllBytes(new File(activity.getFilesDir(), "INSTALLATION").toPath())));
		assertEquals(installation, DeviceIdentifier.genUUID());
		String cpu = DeviceIdentifier.getCPUSerial();
		// The second identifier hashes the device id, ANDROID_ID, CPU serial, model and
		// TalkingData device id joined by underscores, e.g.
		// "860000000000001_a1b2c3d4_<serial>_<model>_<tdid>".
		assertEquals(uuidOf("860000000000001_a1b2c3d4_" + cpu + "_" + Build.MODEL + "_" + TalkingDataGA.getDeviceId(activity)),
				DeviceIdentifier.getDeviceIdnetifier2());
		// The TalkingData id must be stable across calls, or the expected hash above could not be
		// reproduced.
		assertEquals(TalkingDataGA.getDeviceId(activity), TalkingDataGA.getDeviceId(activity));

		assertEquals("a1b2c3d4", DeviceIdentifier.getAndroidId());
		assertEquals(Build.MODEL + ", Android, " + Build.VERSION.RELEASE, DeviceIdentifier.getDeviceInfo());
		// The kernel version is the third space-separated word of /proc/version, the word after
		// "Linux version".
		assertEquals(new String(Files.readAllBytes(Paths.get("/proc/version"))).split(" ")[2], DeviceIdentifier.getKernelVersion());
		// The CPU serial is expected to fall back to sixteen zeros when /proc/cpuinfo has no
		// Serial line.
		String serial = "0000000000000000";
		for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
			if (line.contains("Serial")) {
				serial = line.substring(line.indexOf(':') + 1).trim();
				break;
			}
		}
		assertEquals(serial, cpu);
		File wlan0 = new File("/sys/class/net/wlan0/address");
		// Without a wlan0 address file, getMACSerial must give null rather than an empty string.
		assertEquals(wlan0.exists() ? new String(Files.readAllBytes(wlan0.toPath())).trim() : null, DeviceIdentifier.getMACSerial());
		// Only the format is checked (lowercase hex pairs joined by colons), because the host's
		// interfaces differ.
		assertTrue(DeviceIdentifier.getLinuxMac().matches("([0-9a-f]{2}:)*[0-9a-f]{2}"));
		assertEquals("duoku", DeviceIdentifier.getChannel());
		assertEquals("1.0", HelloLua.getAndroidVersion());
	}

	@Test
	public void withoutADeviceIdTheFirstIdentifierIsNull() {
		Robolectric.buildActivity(HelloLua.class).setup();
		// With no device id set, the identifier is null rather than a hash of some placeholder.
		assertNull(DeviceIdentifier.getDeviceIdnetifier());
	}

	@Test
	public void airplaneModeIsReadAndTheSettingsOpenOnlyWhenItIsOn() {
		Robolectric.buildActivity(HelloLua.class).setup();
		// The setting is written to Settings.System, and getDeviceAirPlaneSetting reads it back as
		// an int.
		Settings.System.putString(resolver, Settings.System.AIRPLANE_MODE_ON, "0");
		assertEquals(0, DeviceIdentifier.getDeviceAirPlaneSetting());
		DeviceIdentifier.setDeviceAirPlaneSetting();
		assertNull(shadowOf(app).getNextStartedActivity());

		Settings.System.putString(resolver, Settings.System.AIRPLANE_MODE_ON, "1");
		assertEquals(1, DeviceIdentifier.getDeviceAirPlaneSetting());
		DeviceIdentifier.setDeviceAirPlaneSetting();
		// Only when the setting is on does the call open the wireless settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void simStateFollowsTheOperator() {
		Robolectric.buildActivity(HelloLua.class).setup();
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// An absent SIM gives -1 whatever the operator is.
		assertEquals(-1, DeviceIdentifier.getSimState());

		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		// With a ready SIM, the first three codes give 1, "46001" gives 2, "46003" gives 3, and
		// any other code gives 0. The code doubles as the assertion message, so a failure names
		// its case.
		String[] operators = { "46000", "46002", "46007", "46001", "46003", "310260" };
		int[] flags = { 1, 1, 1, 2, 3, 0 };
		for (int i = 0; i < operators.length; i++) {
			telephony.setSimOperator(operators[i]);
			assertEquals(operators[i], flags[i], DeviceIdentifier.getSimState());
		}
	}

	@Test
	public void joinQQGroupOpensTheGroupLink() {
		Robolectric.buildActivity(HelloLua.class).setup();
		assertTrue(DeviceIdentifier.joinQQGroup("groupkey"));
		Intent started = shadowOf(app).getNextStartedActivity();
		// The key sits inside the percent-encoded url parameter, where "&k=groupkey" reads
		// "%26k%3Dgroupkey".
		assertTrue(started.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
		assertTrue(started.getDataString().endsWith("%26k%3Dgroupkey"));
	}

	@Test
	public void forwardsReachTheEngineAndAPushIdBeforeTheViewIsDropped() {
		// Before HelloLua is set up, glSurfaceView is null and this push id does not reach the
		// engine.
		HelloLua.callNativeHandlePushId("early");
		assertFalse(NativeEngine.calls.contains(Arrays.asList("nativeHandlePushId", "early")));

		Robolectric.buildActivity(HelloLua.class).setup();
		// Cleared after setup so that only the forwards below are compared, and in this exact
		// order.
		NativeEngine.calls.clear();
		HelloLua.callNativeHandlePushData("data");
		HelloLua.callNativeHandlePushId("push-id");
		HelloLua.callNativeOnGetLocationCallback("location");
		LuaCocos2dxRenderer.callNativeHandlePushData("data2");
		LuaCocos2dxRenderer.callNativeHandlePushId("push-id2");
		assertEquals(Arrays.asList(Arrays.asList("nativeHandlePushData", "data"), Arrays.asList("nativeHandlePushId", "push-id"),
				Arrays.asList("nativeOnGetLocationCallback", "location"), Arrays.asList("nativeHandlePushData", "data2"),
				Arrays.asList("nativeHandlePushId", "push-id2")), NativeEngine.calls);

		// The LuaGLSurfaceView setter is expected to pass its value through to the Cocos2dx
		// static.
		LuaGLSurfaceView.setMultiTouchMode(2);
		assertEquals(2, Cocos2dxGLSurfaceView.getMultiTouchMode());
	}
}
