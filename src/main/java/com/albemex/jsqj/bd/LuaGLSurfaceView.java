/*
 * Hosts the cocos2d-x GL view and forwards platform events into the LuaCocos2dxRenderer:
 * soft-keyboard layout changes, the Back and Menu keys, and results from purchase, location,
 * share, WeChat login, exit and push handling. Every forward goes through queueEvent, so the
 * renderer method runs on the GL thread and not on the thread that raised the event. mRender is
 * only set by setCocos2dxRenderer, so that call must come before any queued runnable runs.
 */
package com.albemex.jsqj.bd;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	/**
	 * Every queued runnable below calls through this field, so it must be set by
	 * setCocos2dxRenderer before those runnables run.
	 */
	private LuaCocos2dxRenderer mRender;
	/**
	 * Written on the UI thread in onGlobalLayout and read when the queued runnable runs, so the
	 * runnable reports whatever the latest layout pass stored.
	 */
	private int keyboardHeight;
	private int screenHeight;
	private Activity activity;

	public LuaGLSurfaceView(Activity context) {
		super(context);
		this.activity = context;

		// Report the soft keyboard height to native code whenever the layout changes
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						getInstance()
								.getWindowVisibleDisplayFrame(r);
						screenHeight = getInstance()
								.getRootView()
								.getHeight();
						// Height hidden from the window is the root view height minus the visible
						// frame height. For example, a root of 1920 with a frame from 0 to 1200
						// gives 720. Anything else that shrinks the visible frame also counts
						// toward this value.
						keyboardHeight = screenHeight
								- (r.bottom - r.top);
						Log.d("Keyboard Size", "Keyboard height: "
								+ keyboardHeight + ", screen height:"
								+ screenHeight);
						getInstance().queueEvent(new Runnable() {

										@Override
										public void run() {
											mRender
													.callNativeKeyboardEvent(
															keyboardHeight,
															screenHeight);
										}
									});
					}
				});
	}

	@Override
	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		// A renderer that is not a LuaCocos2dxRenderer throws ClassCastException here, before the
		// superclass receives it.
		mRender = (LuaCocos2dxRenderer) renderer;
		super.setCocos2dxRenderer(renderer);
	}

	@Override
	public boolean onKeyDown(final int pKeyCode, KeyEvent e) {
		// Returning true consumes Back and Menu so they are not passed on. Every other key returns
		// false without calling the superclass.
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					mRender.callKeycodeBack();
				}
			});
			return true;
		case KeyEvent.KEYCODE_MENU:
			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					mRender.callKeycodeMenu();
				}
			});
			return true;
		default:
			return false;
		}
	}

	public void callNativeBuyTheDiamondCallback(final int ret,
			final String callBackData) {
		// ret and callBackData are final so the anonymous Runnable can capture them for the GL
		// thread.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.callNativeBuyTheDiamondCallback(ret, callBackData);
			}
		});
	}

	public void callNativeOnGetLocationCallback(final String data) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.callNativeOnGetLocationCallback(data);
			}
		});
	}

	public void callNativeOnShareCallback(final int data) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.callNativeOnShareCallback(data);
			}
		});
	}

	public void callNativeLoginToWeChatCallback(final String openId,
			final String nickname, final String headimgurl) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.callNativeLoginToWeChatCallback(openId, nickname, headimgurl);
			}
		});
	}

	public void callNativeOnExit(final String data) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.callNativeOnExit(data);
			}
		});
	}

	public void callNativeHandlePushData(final String data) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.callNativeHandlePushData(data);
			}
		});
	}

	public void callNativeHandlePushId(final String data) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRender.callNativeHandlePushId(data);
			}
		});
	}

	/**
	 * Static method, so it writes a static field shared by every instance of the view class.
	 */
	public static void setMultiTouchMode(int mode) {
		mMultiTouchMode = mode;
	}

}
