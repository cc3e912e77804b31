// Stand-in for the RongCloud IM kit's RongIM: connect() checks init, token and network and answers
// on the main looper; startConversation() opens rong://<package>/conversation/<type>?targetId=..&title=..
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {
	private static RongIM instance = null;
	private static Context appContext = null;

	public static void init(Context context) {
		appContext = context;
		for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
			if (m instanceof DefaultExtensionModule) {
				return;
			}
		}
		RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
	}

	public static RongIM getInstance() {
		if (instance == null) {
			instance = new RongIM();
		}
		return instance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback cb) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (appContext == null) {
					cb.onError(RongIMClient.ErrorCode.NOT_INIT);
				} else if (token == null || token.isEmpty() || token.matches(".*\\s.*")) {
					cb.onTokenIncorrect();
				} else if (!isOnline()) {
					cb.onError(RongIMClient.ErrorCode.NETWORK_UNAVAILABLE);
				} else {
					// onSuccess gets the token's text before its first '@', or the whole token
					// when there is none, so "u1@x" gives "u1". The RongCloud SDK gets the user id
					// from its server instead.
					int at = token.indexOf('@');
					cb.onSuccess(at >= 0 ? token.substring(0, at) : token);
				}
			}
		});
	}

	private static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
