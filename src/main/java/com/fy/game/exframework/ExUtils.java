/*
 * Tells the game's script that the platform logged out: code and msg go into a JSON object with
 * result ExPlatformLogout, which is passed to callBack. A JSON error is only printed.
 */
package com.fy.game.exframework;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ExUtils {

	// 通知游戏平台已登出
	public static void postExPlatformLogout(int code, String msg) {
		try {
			JSONObject json = new JSONObject();
			json.put("result", "ExPlatformLogout");
			json.put("code", code);
			json.put("msg", msg);
			Cocos2dxJavascriptJavaBridge.evalString("callBack(" + json.toString() + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
