// Stand-in for the Cocos2d-x engine's Java activity: only what the app calls. It builds the game
// view from onCreateView, hands it the renderer from onCreateRender and shows it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxGLSurfaceView view = onCreateView();
		view.setCocos2dxRenderer(onCreateRender());
		setContentView(view);
		view.requestFocus();
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	public abstract Cocos2dxRenderer onCreateRender();
}
