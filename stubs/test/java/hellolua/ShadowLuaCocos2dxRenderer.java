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
	protected static void nativeOnGetLocationCallback(String paramString) {
		NativeEngine.record("nativeOnGetLocationCallback", paramString);
	}

	@Implementation
	protected static void nativeOnExit(String paramString) {
		NativeEngine.record("nativeOnExit", paramString);
	}

	@Implementation
	protected static void nativeBuyTheDiamondCallback(int statusCode, String paramString) {
		NativeEngine.record("nativeBuyTheDiamondCallback", statusCode, paramString);
	}

	@Implementation
	protected static void nativeHandlePushData(String paramString) {
		NativeEngine.record("nativeHandlePushData", paramString);
	}

	@Implementation
	protected static void nativeHandlePushId(String paramString) {
		NativeEngine.record("nativeHandlePushId", paramString);
	}

	@Implementation
	protected static void nativeKeyboardEvent(int keyboardHeigth, int screenHeight) {
		NativeEngine.record("nativeKeyboardEvent", keyboardHeigth, screenHeight);
	}
}
