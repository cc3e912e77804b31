/*
 * Runs an update download in the background and mirrors its progress in a notification.
 * onStartCommand builds the notification. When the start intent carries a url, it passes it to
 * downNewFile, which records a DoDownLoad in the shared Cont.mapTask and submits it to the thread
 * pool, unless Cont.listUrl already holds that url. Progress and status come back as "updateBroad"
 * broadcasts to HandlerBroad, which redraws or removes the notification. onDestroy unregisters the
 * receiver, tells every recorded task to stop and shuts the pool down at once.
 */
package com.jalrerio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.galtario.game.yycsmj.R;
import com.jalrerio.updata.DoDownLoad;
import com.jalrerio.utils.Cont;
import com.belvira.game.texas.DownLoadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VersionUpService extends Service {
	
	/**
	 * Holds one name/url map per distinct request made while the service lives. A new download
	 * receives the last entry.
	 */
	private ArrayList<HashMap<String, String>> datas;

	public NotificationManager nm;
    public Notification notification;
	public RemoteViews views;
	public int download_precent = 0; // 初始进度为0
	/**
	 * Every notify and cancel call uses this id, so each update replaces the single shown
	 * notification.
	 */
	public int notificationId = 1234;
	private File tempFile = null;

	private boolean cancelUpdate = false;
	
	public int version;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The guard registers the receiver only once. Only senders holding Cont.UPDATE_PERMISSION
		// get their broadcasts delivered.
		if (updatebroad == null) {
			updatebroad = new HandlerBroad();
			IntentFilter filter = new IntentFilter();
			filter.addAction("updateBroad");
			registerReceiver(updatebroad, filter, Cont.UPDATE_PERMISSION, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 版本更新相关
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A new notification is built on every start command; because the id is the same, it
        // replaces the one already shown.
        notification = new Notification();
        //通知栏 icon
		notification.icon = android.R.drawable.stat_sys_download;   
        notification.tickerText = getString(R.string.app_name) + "更新";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		views = new RemoteViews(this.getPackageName(), R.layout.update);
		notification.contentView = views;
        // Tapping the notification opens DownLoadActivity.
        PendingIntent contentIntent = PendingIntent
                .getActivity(this, 0, new Intent(VersionUpService.this,
                		DownLoadActivity.class), 0);
        notification.setLatestEventInfo(this, "", "",
                contentIntent);
        nm.notify(notificationId, notification);
		if (pool == null) {// 再次启动时沿用原来的线程池, onDestroy才能停掉它的下载
			pool = Executors.newCachedThreadPool();
		}
		// The version is read before downNewFile because the task is created with it.
		if (intent != null && intent.getStringExtra("url") != null) {
			version = intent.getIntExtra("version", 0);
			downNewFile(intent.getStringExtra("url"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	ExecutorService pool;
	private void downNewFile(String url) {
		if (datas == null) {
			datas = new ArrayList<HashMap<String, String>>();
		}
		HashMap<String, String> map = new HashMap<String, String>();
	    String name = getResources().getString(R.string.app_name);
		map.put("name", name );
		// The stored url has every '#' replaced by '&', so "a?x=1#y=2" becomes "a?x=1&y=2". The
		// task and Cont.mapTask use the raw url.
		map.put("url", url.replaceAll("#","&"));
		// HashMap equality compares entries, so repeating a request with the same url adds no
		// second map.
		if (!datas.contains(map))
			datas.add(map);

		boolean isHas = false;
		// If a url in Cont.listUrl matches, ignoring case, no new task starts.
		for (String str : Cont.listUrl) {
			if (url.equalsIgnoreCase(str)) {
				System.out.println("检测到有任务");
				isHas = true;
				break;
			}
		}
		if (!isHas) {
			DoDownLoad downLoad = new DoDownLoad(url, version + "");
				downLoad.setDataMap(datas.get(datas.size() - 1));
				downLoad.setContext(this);
				Cont.mapTask.put(url, downLoad);
				System.out.println("检测到无任务");
				// A pool shut down by an earlier broadcast is replaced, so a later request can
				// still run.
				if (pool != null && pool.isShutdown()) {
					pool = Executors.newCachedThreadPool();
				}
				pool.submit(downLoad);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updatebroad != null) {
			unregisterReceiver(updatebroad);
		}
		nm.cancel(notificationId); // 取消Notification
		Iterator<Map.Entry<String, DoDownLoad>> iter = Cont.mapTask
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, DoDownLoad> entry = iter.next();
			String key = entry.getKey();
			DoDownLoad val = entry.getValue();
			if (val != null) {
				// Each task is stopped by its url key and its database is closed before
				// shutdownNow interrupts the pool's threads.
				val.removeTask(key);// 移除底层正在下载的任务
				val.CloseDb();
				val.strUrl = null;
			}
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		System.out.println("这里停止服务");
	}

	HandlerBroad updatebroad;

	class HandlerBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When "normal" is true, the download counts as finished: the notification is removed.
			boolean normal = intent.getExtras().getBoolean("normal");
			if (normal == true) {
				nm.cancel(notificationId); // 取消Notification
				if (pool != null)
					pool.shutdown();
			} else {
				int type = intent.getExtras().getInt("type", 0);
				// A progress value of 40, for example, shows "已下载40%" and fills the bar to 40 of
				// 100.
				if (type == Cont.LOADING_RATE) {
					int progress = intent.getIntExtra("progress", 0);
					// 通知栏更新
					views.setTextViewText(R.id.tvProcess, "已下载" + progress + "%");
					views.setProgressBar(R.id.pbDownload, 100, progress, false);
					notification.contentView = views;
					nm.notify(notificationId, notification);
				}else if (type != Cont.LOADED_DONE && type != Cont.LOADING_TITLE && type != Cont.LOADMAX_NUM && type != Cont.LOAD_BEGIN && type != Cont.LOAD_BAG_LOSE) {
					// 取消notification
					nm.cancel(notificationId);
					if (pool != null)
						pool.shutdown();
				}
			}
			// Shutdown runs after every broadcast, progress included. Tasks already submitted keep
			// running, but new ones are refused until downNewFile replaces the pool.
			if (pool != null)
				pool.shutdown();
		}
	}
}
