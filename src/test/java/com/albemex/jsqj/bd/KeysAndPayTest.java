/*
 * Tests the key and payment paths of HelloLua against DKPlatform, whose calls appear in the
 * "DKPlatform" log. A key press is dispatched to the activity and the main looper idled, then the
 * engine's recorded calls and the log are compared. Pay answers are decoded into the status codes
 * handed to nativeBuyTheDiamondCallback, with the answer text passed beside them.
 */
package com.albemex.jsqj.bd;

import static com.albemex.jsqj.bd.StartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import hellolua.NativeEngine;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeysAndPayTest {
	private HelloLua activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(HelloLua.class).setup().get();
		NativeEngine.calls.clear();
	}

	private void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Idling makes sure anything posted to the main thread by the key handling has run before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backKeyRunsDuokuExitAndHandsItsAnswerToTheEngine() {
		press(KeyEvent.KEYCODE_BACK);

		// Back reaches the engine first; then bdgameExit is asked, and its answer JSON is
		// forwarded unchanged as nativeOnExit.
		assertEquals(Arrays.asList("nativeOnKeyCodeBack", "KEYCODE_BACK"), NativeEngine.calls.get(0));
		assertTrue(logged("DKPlatform").contains("bdgameExit"));
		assertEquals(Arrays.asList("nativeOnExit", "{\"function_code\":0,\"call\":\"bdgameExit\"}"),
				NativeEngine.calls.get(1));

		// doExit is the call that finishes the activity.
		HelloLua.doExit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuKeyReachesTheEngine() {
		press(KeyEvent.KEYCODE_MENU);

		assertEquals(Arrays.asList(Arrays.asList("nativeOnKeyCodeMenu", "KEYCODE_MENU")), NativeEngine.calls);
	}

	@Test
	public void buyingAnItemOpensThePayCenterAndHandsItsAnswerToTheEngine() throws Exception {
		LuaCocos2dxRenderer.buyTheDiamond("101", "6", "gems", "mm1", "0");
		LuaCocos2dxRenderer.buyTheDiamond("102", "12", "more gems", "mm2", "30000");
		shadowOf(Looper.getMainLooper()).idle();

		// Entries 0 to 2 are the setup calls (init SDK_PAY, bdgameInit and
		// resumeBaiduMobileStatistic), so the two purchases are entries 3 and 4. A "0" last
		// argument gives no GB data (null); any other value is passed as the GB code.
		assertEquals(Arrays.asList("invokePayCenterActivity 101 gb null", "invokePayCenterActivity 102 gb 30000"),
				logged("DKPlatform").subList(3, 5));
		List<Object> call = NativeEngine.last("nativeBuyTheDiamondCallback");
		// 3 is the engine code for status 3011. The answer read here is the last purchase's, item
		// 102 at price 12.
		assertEquals(3, call.get(1));
		JSONObject answer = new JSONObject((String) call.get(2));
		assertEquals(3011, answer.getInt("function_status_code"));
		assertEquals("102", answer.getString("bd_order_product_id"));
		assertEquals("12", answer.getString("bd_order_price"));
	}

	@Test
	public void pauseInGamePausesDuoku() {
		LuaCocos2dxRenderer.onPauseInGame();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(logged("DKPlatform").contains("bdgamePause"));
		// The pause answer's line is expected as the third message under the GameMainActivity tag.
		assertEquals(Arrays.asList("bggamePause success"), logged("GameMainActivity").subList(2, 3));
	}

	@Test
	public void payAnswersReachTheEngineAsTheirCodes() {
		String[] answers = {
				"{\"function_status_code\":3010,\"bd_order_price\":\"6\"}", "{\"function_status_code\":3011}",
				"{\"function_status_code\":3012}", "{\"function_status_code\":3013}",
				"{\"function_status_code\":3014}", "{\"function_status_code\":3015}",
				"{\"function_status_code\":3999}", "not json" };
		// Statuses 3010 to 3015 map to 0, 3, 5, 4, 2, 1. Any other status gives 6, and text that
		// is not JSON gives 7.
		int[] codes = { 0, 3, 5, 4, 2, 1, 6, 7 };
		for (int i = 0; i < answers.length; i++) {
			HelloLua.RechargeCallback.onResponse(answers[i]);
			assertEquals(answers[i], Arrays.asList("nativeBuyTheDiamondCallback", codes[i], answers[i]),
					NativeEngine.last("nativeBuyTheDiamondCallback"));
		}
	}
}
