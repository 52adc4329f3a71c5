/*
 * Tests WeChat sharing, login and presence through WXApiImpl, which keeps the last request sent,
 * and an OAuthServer opened for each test with a keystore and stopped after it. answer() plays
 * WeChat's reply: it starts WXEntryActivity with type, error code and auth code extras, then idles
 * the main looper so the entry activity has forwarded the result to the engine. Assertions compare
 * the request fields and the last engine call of each name.
 */
package com.albemex.jsqj.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.albemex.jsqj.bd.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import hellolua.NativeEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import wechat.OAuthServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	private HelloLua activity;
	private OAuthServer server;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(HelloLua.class).setup().get();
		NativeEngine.calls.clear();
		// A fresh server for each test, opened with the keystore under target and its password;
		// stopServer closes it after every test.
		server = new OAuthServer("target/wechat.jks", "changeit");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** WeChat starts WXEntryActivity with its answer of the given type. */
	private static WXEntryActivity answer(int type, int errCode, String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WXApiImpl.EXTRA_TYPE, type).putExtra(WXApiImpl.EXTRA_ERR_CODE, errCode)
				.putExtra(WXApiImpl.EXTRA_CODE, code);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return entry;
	}

	private static Bitmap decode(byte[] png) {
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void shareSendsTheImageAndItsThumbnailAndTheAnswerReachesTheEngine() {
		activity.setSharedImageSize(30, 20);
		// An empty URL and the icon's resource id in hex as the image make an image share to the
		// chat session.
		LuaCocos2dxRenderer.sendToSceneSession("title", "desc", "", Integer.toHexString(R.drawable.icon), 0);

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImpl.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.transaction.startsWith("img"));
		Bitmap image = decode(((WXImageObject) req.message.mediaObject).imageData);
		// The image is sent at its own 48 by 48, while the thumbnail takes exactly the size set by
		// setSharedImageSize, 30 by 20.
		assertEquals(Arrays.asList(48, 48), Arrays.asList(image.getWidth(), image.getHeight()));
		Bitmap thumb = decode(req.message.thumbData);
		assertEquals(Arrays.asList(30, 20), Arrays.asList(thumb.getWidth(), thumb.getHeight()));

		// A share answer finishes the entry activity and passes the result code on.
		assertTrue(answer(SendMessageToWX.TYPE, 0, null).isFinishing());
		assertEquals(Arrays.asList("nativeOnShareCallback", 0), NativeEngine.last("nativeOnShareCallback"));
	}

	@Test
	public void shareAnswersReachTheEngineAsResultCodes() {
		// Pairs of WeChat error code and engine result: 0 gives 0, -2 gives 1, -4 gives 2, and -1
		// gives 3.
		int[][] codes = { { 0, 0 }, { -2, 1 }, { -4, 2 }, { -1, 3 } };
		for (int[] code : codes) {
			answer(SendMessageToWX.TYPE, code[0], null);
			assertEquals(Arrays.asList("nativeOnShareCallback", code[1]), NativeEngine.last("nativeOnShareCallback"));
		}
	}

	@Test
	public void shareWithAUrlSendsAWebpageToTheTimelineAndAFileIsReadThroughTheEngine() throws Exception {
		File file = File.createTempFile("share", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real PNG on disk gives the share an image file to read.
			Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LuaCocos2dxRenderer.sendToTimeline("title", "desc", "http://example.invalid/game", file.getPath(), 1);

		// An image given as a file path is handed to nativeDecryptionFile along with the path and
		// the last argument, 1.
		assertEquals(Arrays.asList("nativeDecryptionFile", file.getPath(), 1), NativeEngine.last("nativeDecryptionFile"));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImpl.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://example.invalid/game", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("title", req.message.title);
		assertEquals("desc", req.message.description);
		// Only checks that a thumbnail decodes, not its size.
		assertTrue(decode(req.message.thumbData).getWidth() > 0);
	}

	@Test
	public void loginAsksTheOAuthServerAndHandsTheUserToTheEngine() throws Exception {
		// The server will exchange auth code "code-1" for this user.
		server.addUser("code-1", "openid-1", "Nick", 1, "http://example.invalid/1.png");
		HelloLua.loginToWeChat();
		// Login asks for the user info scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXApiImpl.lastReq).scope);

		answer(SendAuth.TYPE, 0, "code-1");
		// The openid reaches the engine only as its name UUID, followed by nickname and avatar
		// URL.
		assertEquals(Arrays.asList("nativeLoginToWeChatCallback", UUID.nameUUIDFromBytes("openid-1".getBytes()).toString(),
				"Nick", "http://example.invalid/1.png"), NativeEngine.last("nativeLoginToWeChatCallback"));
	}

	@Test
	public void aFailedLoginHandsOnEmptyStrings() throws Exception {
		server.addUser("code-2", "openid-2", "Nick", 1, "http://example.invalid/2.png");
		// A failed login forwards three empty strings rather than nulls. That holds for error -4,
		// for -2, and for success with a code the server does not know.
		List<Object> empty = Arrays.asList("nativeLoginToWeChatCallback", "", "", "");
		answer(SendAuth.TYPE, -4, "code-2");
		assertEquals(empty, NativeEngine.last("nativeLoginToWeChatCallback"));
		answer(SendAuth.TYPE, -2, "code-2");
		assertEquals(empty, NativeEngine.last("nativeLoginToWeChatCallback"));
		answer(SendAuth.TYPE, 0, "unknown-code");
		assertEquals(empty, NativeEngine.last("nativeLoginToWeChatCallback"));
	}

	@Test
	public void presenceFollowsTheInstalledWeChat() {
		// As in a new process, before WeChat has ever answered.
		ReflectionHelpers.setStaticField(WXEntryActivity.class, "api", null);
		// With no WeChat package installed, both checks fail; presence is reported as the int 0 or
		// 1.
		assertEquals(0, HelloLua.isWeChatAvilible());
		assertFalse(WXEntryActivity.isSupportTimeline());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.versionCode = 0x21020001;
		// Timeline support depends on the installed version code: this one passes and the one just
		// below it fails.
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		assertEquals(1, HelloLua.isWeChatAvilible());
		assertTrue(WXEntryActivity.isSupportTimeline());

		weChat.versionCode = 0x21020000;
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		assertFalse(WXEntryActivity.isSupportTimeline());
	}
}
