// Stand-in for the Getui push SDK's GTIntentService: the service the app extends to receive
// push events; a start intent carrying the extra "clientid" is handed to onReceiveClientId.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the client id callback is ever made here; the real SDK also delivers messages, the
		// pid and the online state.
		String id = intent == null ? null : intent.getStringExtra("clientid");
		if (id != null) {
			onReceiveClientId(this, id);
		}
		return START_NOT_STICKY;
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
