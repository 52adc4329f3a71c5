// Stand-in for the Cocos2d-x engine's GL view: only what the app calls. There is no GL thread
// here, so queueEvent runs the event at once; the view takes key focus as the engine's does.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	protected static int mMultiTouchMode;
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
		setFocusableInTouchMode(true);
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	public static int getMultiTouchMode() {
		return mMultiTouchMode;
	}

	/**
	 * Ignored here; the engine's view passes the renderer to setRenderer.
	 */
	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}
}
