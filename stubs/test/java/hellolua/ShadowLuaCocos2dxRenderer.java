// Stand-in for the engine's native side of LuaCocos2dxRenderer. nativeOnKeyCodeBack answers 1,
// so Java handles the back key; nativeOnKeyCodeMenu answers 0.
package hellolua;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.albemex.jsqj.bd.LuaCocos2dxRenderer")
public class ShadowLuaCocos2dxRenderer {

	@Implementation
	protected static int nativeOnKeyCodeBack(String keyCode) {
		NativeEngine.record("nativeOnKeyCodeBack", keyCode);
		return 1;
	}

	@Implementation
	protected static int nativeOnKeyCodeMenu(String keyCode) {
		NativeEngine.record("nativeOnKeyCodeMenu", keyCode);
		return 0;
	}

	@Implementation
	protected static void nativeOnShareCallback(int result) {
		NativeEngine.record("nativeOnShareCallback", result);
	}

	@Implementation
	protected static void nativeLoginToWeChatCallback(String openId, String nickname, String headimgurl) {
		NativeEngine.record("nativeLoginToWeChatCallback", openId, nickname, headimgurl);
	}

	@Implementation
	protected static void nativeOnGetLocationCallback(String location) {
		NativeEngine.record("nativeOnGetLocationCallback", location);
	}

	@Implementation
	protected static void nativeOnExit(String response) {
		NativeEngine.record("nativeOnExit", response);
	}

	@Implementation
	protected static void nativeBuyTheDiamondCallback(int statusCode, String response) {
		NativeEngine.record("nativeBuyTheDiamondCallback", statusCode, response);
	}

	@Implementation
	protected static void nativeHandlePushData(String pushData) {
		NativeEngine.record("nativeHandlePushData", pushData);
	}

	@Implementation
	protected static void nativeHandlePushId(String pushId) {
		NativeEngine.record("nativeHandlePushId", pushId);
	}

	@Implementation
	protected static void nativeKeyboardEvent(int keyboardHeight, int screenHeight) {
		NativeEngine.record("nativeKeyboardEvent", keyboardHeight, screenHeight);
	}
}
