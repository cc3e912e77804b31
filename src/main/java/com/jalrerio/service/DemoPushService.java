/*
 * onBind returns null, so clients can start this service but can never bind to it.
 */
package com.jalrerio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送SDK在此服务中运行
 */
public class DemoPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
