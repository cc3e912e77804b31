// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the engine's saved values,
// kept in the SharedPreferences "Cocos2dxPrefsFile".
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
	public static final String PREFS_NAME = "Cocos2dxPrefsFile";

	public static String getStringForKey(String key, String defaultValue) {
		return Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(key, defaultValue);
	}
}
