// Stand-in for the QQ SDK's Tencent: starts the QQ app ("com.tencent.mobileqq") for sign-in and share,
// and turns its reply intents into IUiListener calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * These fields are static, so every Tencent made here shares one session whatever its appId,
	 * unlike the QQ SDK, which keeps the token in each instance.
	 */
	private static String accessToken;
	private static long expiresAt;

	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && SystemClock.elapsedRealtime() < expiresAt;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent("com.tencent.mobileqq.action.LOGIN");
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra("qq_app_id", appId);
		intent.putExtra("qq_scope", scope);
		return start(activity, intent, 11101, listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent("com.tencent.mobileqq.action.SHARE");
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra("qq_app_id", appId);
		intent.putExtras(params);
		start(activity, intent, 10103, listener);
	}

	private static int start(Activity activity, Intent intent, int requestCode, IUiListener listener) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-1, "QQ not installed", e.getMessage()));
			return -1;
		}
		return 0;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (listener == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			listener.onCancel();
			return true;
		}
		if (data.hasExtra("qq_error_code")) {
			listener.onError(new UiError(data.getIntExtra("qq_error_code", -1),
					data.getStringExtra("qq_error_msg"), data.getStringExtra("qq_error_detail")));
			return true;
		}
		String text = data.getStringExtra("qq_response");
		if (text == null) {
			return false;
		}
		JSONObject json;
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad response", text));
			return true;
		}
		if (requestCode == 11101 || requestCode == 10102) {
			String token = json.optString("access_token", "");
			long expires = json.optLong("expires_in", 0);
			if (token.length() > 0 && expires > 0) {
				accessToken = token;
				expiresAt = SystemClock.elapsedRealtime() + expires * 1000;
			}
		}
		listener.onComplete(json);
		return true;
	}
}
