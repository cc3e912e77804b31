// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: hosts the game view in a FrameLayout;
// the engine's GL thread is the main looper here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	private static Handler sGLHandler = null;
	public FrameLayout mFrameLayout;

	public static Context getContext() {
		return sContext;
	}

	/**
	 * This only records the context and builds the view, unlike Cocos2d-x, whose onCreate also
	 * loads the native game library and starts the engine's helpers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		init();
	}

	public void init() {
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.addView(onCreateView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable pRunnable) {
		if (sGLHandler == null) {
			sGLHandler = Handler.createAsync(Looper.getMainLooper());
		}
		sGLHandler.post(pRunnable);
	}
}
