/*
 * Tests HelloLua's startup: the SDK inits and lifecycle calls seen in the per-tag logs, the
 * content view, and the keyboard event sent after layout. logged() collects the messages under one
 * tag and is shared with KeysAndPayTest. The engine call list is cleared before each test.
 */
package com.albemex.jsqj.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hellolua.NativeEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void clearEngine() {
		NativeEngine.calls.clear();
	}

	/**
	 * ShadowLog keeps everything logged during the test, so the list runs in order from setup
	 * onward.
	 */
	static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startInitsTheSdksAndTheLifecycleReachesThem() {
		ActivityController<HelloLua> controller = Robolectric.buildActivity(HelloLua.class).setup();
		HelloLua activity = controller.get();

		// Order matters: pay init first, then game init, then the statistics resume.
		assertEquals(Arrays.asList("init SDK_PAY", "bdgameInit", "resumeBaiduMobileStatistic"), logged("DKPlatform"));
		assertEquals(Arrays.asList("registerApp " + HelloLua.WeChat_APP_ID), logged("WXApi"));
		assertEquals(Arrays.asList("init YOUR_TALKINGDATA_APP_ID duoku platform 1", "onResume"), logged("TalkingDataGA"));
		assertTrue(logged("DeviceIdentifier").contains("uuid22 : " + DeviceIdentifier.getDeviceIdnetifier2()));
		assertTrue(shadowOf(activity).getContentView() instanceof LuaGLSurfaceView);

		// Pausing through destroying adds pauseBaiduMobileStatistic and stopSuspenstionService in
		// that order, and TalkingData logs onPause as its third entry, after init and onResume.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("init SDK_PAY", "bdgameInit", "resumeBaiduMobileStatistic",
				"pauseBaiduMobileStatistic", "stopSuspenstionService"), logged("DKPlatform"));
		assertEquals("onPause", logged("TalkingDataGA").get(2));
	}

	@Test
	public void layoutHandsKeyboardAndScreenHeightToTheEngine() {
		HelloLua activity = Robolectric.buildActivity(HelloLua.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		int screenHeight = activity.getWindow().getDecorView().getHeight();
		assertTrue(screenHeight > 0);
		// Once laid out, the engine gets 0 and the decor view's height.
		assertEquals(Arrays.asList("nativeKeyboardEvent", 0, screenHeight), NativeEngine.last("nativeKeyboardEvent"));
	}
}
