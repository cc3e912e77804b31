// Stand-in for the Getui push SDK's PushManager: gives this install a client id (kept in the
// SharedPreferences "getui_push", key "clientid") and starts the app's push services.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	public static final String PREFS_NAME = "getui_push";
	public static final String KEY_CLIENTID = "clientid";
	private static PushManager instance = null;

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context, Class<?> serviceClass) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp.getString(KEY_CLIENTID, null) == null) {
			// A random id made on the device; Getui's real id comes from registering with its
			// servers.
			String id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_CLIENTID, id).apply();
		}
		context.startService(new Intent(context, serviceClass));
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> cls) {
		context.startService(new Intent(context, cls).putExtra(KEY_CLIENTID, getClientid(context)));
	}

	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CLIENTID, null);
	}
}
