// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge: there is no script engine,
// so each script the app hands the game is logged (tag "Cocos2dxJavascriptJavaBridge", the script as message).
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static final String TAG = "Cocos2dxJavascriptJavaBridge";

	public static void evalString(String script) {
		Log.d(TAG, script);
	}
}
