/*
 * Drives the app's version update end to end under Robolectric: a game request (fucType 56) makes
 * the app ask for VersionUpService, and the test then creates and starts that service itself. The
 * service downloads from a local HttpServer that serves the built APK. Flags and latches set on
 * the test thread steer the server threads: holding the unranged request, stopping a ranged answer
 * half way, or leaving out the length. That lets progress and errors be checked at fixed points.
 * Every test ends in stopServer, which opens both latches and waits for the service's download
 * pool before stopping the server, so no download thread outlives its test.
 */
package com.jalrerio.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.galtario.game.yycsmj.R;
import com.belvira.game.texas.DownLoadActivity;
import com.jalrerio.service.VersionUpService;
import com.jalrerio.sqlCtrl.DBHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: version update (fucType 56) against an HTTP server on 127.0.0.1 serving the APK aapt built. */
public class VersionUpdateTest extends AppTestBase {
	/**
	 * NET is the network-error question expected in AppActivity.netErrorDialog. BAD is the
	 * bad-package message, and its positive button deletes the file and starts the update again.
	 */
	private static final String NET = "下载网络出现问题，是否继续下载?";
	private static final String BAD = "安装包出现错误或签名不一致，需要删除后重新下载！";
	/**
	 * body starts equal to apk. A test may swap in other bytes before the download, and the
	 * handler reads the field once per request.
	 */
	private byte[] apk, body; // the APK aapt built; what the server serves
	/**
	 * Holds the Range header of each ranged request; unranged requests are not recorded. Server
	 * threads add to it while the test thread reads it, hence the synchronized list.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/** When holdLength is set, plain (unranged) requests wait for lengthGate; with holdBody a ranged answer waits half way for bodyGate. */
	private final CountDownLatch lengthGate = new CountDownLatch(1), bodyGate = new CountDownLatch(1);
	/**
	 * Volatile because the test thread sets these while server threads read them.
	 */
	private volatile boolean holdLength, holdBody, noLength;
	/**
	 * A cached pool gives each request its own thread, so a handler blocked on a latch never holds
	 * up another request.
	 */
	private final ExecutorService serverPool = Executors.newCachedThreadPool();
	private HttpServer server;
	private VersionUpService service;
	private Application app;
	private File apkFile;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		body = apk = Files.readAllBytes(Paths.get("target/update.apk"));
		// This is where the download is expected to end up; some tests fill it beforehand to stand
		// for a partial or complete earlier download.
		apkFile = new File(FileUtil.getAppBagCache(), "update_2.apk");
		// Port 0 takes a free port, and base() reads it back from the started server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(serverPool);
		// HttpServer matches contexts by path prefix, so this one handler answers both paths.
		server.createContext("/media/update", ex -> { // also /media/update.apk
			String range = ex.getRequestHeaders().getFirst("Range");
			byte[] b = body;
			// Only the digits of the header are kept, so an open-ended range such as bytes=3000-
			// gives from = 3000. With no header, from is 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			try {
				// Only the unranged request is held, so a test can see what the app shows before
				// the length is known.
				if (range == null && holdLength)
					lengthGate.await(20, TimeUnit.SECONDS);
				if (range != null) {
					ranges.add(range);
					// For example, from 3000 of 9000 bytes gives "bytes 3000-8999/9000".
					ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
				}
				// A range gets 206 with the remaining length; otherwise the answer is 200 with the
				// whole length.
				ex.sendResponseHeaders(range == null ? 200 : 206, noLength ? 0 : b.length - from); // 0: chunked, no length
				try (OutputStream out = ex.getResponseBody()) {
					// With holdBody, half the remaining bytes go first. For example, 10001 bytes
					// from 0 gives half = 5000, so the client's progress stops at exactly
					// apk.length / 2 until bodyGate opens.
					int half = range != null && holdBody ? (b.length - from) / 2 : 0;
					out.write(b, from, half);
					// Flushed so the first half reaches the client before the wait.
					out.flush();
					if (half > 0)
						bodyGate.await(20, TimeUnit.SECONDS);
					out.write(b, from + half, b.length - from - half);
				}
			} catch (InterruptedException e) {
				// shutdownNow in stopServer interrupts a handler still waiting. The flag is set
				// again, and the rest of the body is never written.
				Thread.currentThread().interrupt();
			}
		});
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		// The latches open first: a handler still waiting would keep the download thread blocked
		// and could make awaitDownload time out.
		lengthGate.countDown();
		bodyGate.countDown();
		if (service != null) // the download thread is done before the next test
			awaitDownload();
		server.stop(0);
		serverPool.shutdownNow();
		// The test that builds DownLoadActivity reads these statics; clearing them keeps the next
		// test from seeing its views.
		DownLoadActivity.pbDownload = null;
		DownLoadActivity.pro = null;
	}

	@Test
	public void downloadsWithProgressAndHandsApkToInstaller() throws Exception {
		String closed = "127.0.0.1:" + closedPort() + "/update.apk", url = base() + "/media/update.apk";
		Intent start = update(closed, base());
		assertArrayEquals(new String[] { "http://" + closed, url }, Cont.fullPaths);
		// Set after update() but before the service runs, so the first download request is the one
		// held.
		holdLength = holdBody = true;
		Robolectric.buildActivity(DownLoadActivity.class).setup(); // opened from the notification
		runService(start, url);
		// The title first (held apart: Robolectric hands receivers the very Intent DoDownLoad then reuses).
		waitFor(() -> activity.pBar.isShowing() ? true : null);
		assertEquals("正在下载update_2.apk,请稍候，完成后会自动跳转到安装界面", shadowOf(activity.pBar).getMessage());
		// Lets the unranged request answer; the ranged download then stops half way on bodyGate.
		lengthGate.countDown();

		// Half the APK has come: the progress reaches the dialog and the notification.
		int half = apk.length / 2;
		// Example: a 10001-byte APK gives half 5000, and 5000 * 100.0 / 10001 = 49.995 truncates
		// to 49, so the text ends in 49%.
		String shown = "已下载" + (int) (half * 100.0 / apk.length) + "%";
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// pBar counts bytes (its max is apk.length), while the notification, DownLoadActivity.pro
		// and pbDownload show the whole percent.
		waitFor(() -> activity.pBar.getProgress() == half && shown.equals(notified(nm, service.notificationId))
				&& shown.equals(DownLoadActivity.pro.getText().toString()) ? true : null);
		assertEquals(shown, "已下载" + DownLoadActivity.pbDownload.getProgress() + "%");
		assertEquals(apk.length, activity.pBar.getMax());

		bodyGate.countDown();
		// Once the rest arrives, the app hands the file to the installer as a view intent with the
		// APK MIME type and the file's Uri.
		Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apkFile), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
		assertEquals(Collections.singletonList("bytes=0-"), ranges);
		assertFalse(activity.pBar.isShowing());
	}

	@Test
	public void resumesFromTheLengthKeptInSqlite() throws Exception {
		String url = base() + "/media/update.apk";
		// Example: 9000 bytes gives part 3000. The row says 3000 of 9000 are done, so the service
		// must ask for bytes=3000- and append the remaining 6000.
		int part = apk.length / 3;
		FileUtil.creadFyFile();
		Files.write(apkFile.toPath(), Arrays.copyOf(apk, part));
		SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
		db.execSQL("INSERT INTO fileDownloading(name, appid, downloadUrl, savePath,"
				+ " fileName, downloadBytes, totalBytes, downloadStatus) values(?,?,?,?,?,?,?,?)",
				new Object[] { app.getString(R.string.app_name), "", url, "", apkFile.getName(), part, apk.length, 1 });
		db.close();
		runService(update("127.0.0.1:" + closedPort() + "/update.apk", base()), url);
		Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Uri.fromFile(apkFile), install.getData());
		assertEquals(Collections.singletonList("bytes=" + part + "-"), ranges);
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
	}

	@Test
	public void completeApkAlreadyThereGoesToTheInstallerOnce() throws Exception {
		FileUtil.creadFyFile();
		Files.write(apkFile.toPath(), apk);
		String url = base() + "/media/update.apk";
		runService(update("127.0.0.1:" + closedPort() + "/update.apk", base()), url);
		assertEquals(Uri.fromFile(apkFile), waitFor(() -> shadowOf(app).getNextStartedActivity()).getData());
		// Waiting for the download pool and idling lets any late second start show up before the
		// check.
		awaitDownload();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(Collections.emptyList(), ranges);
	}

	@Test
	public void urlWhoseLastPartHasNoDot() throws Exception {
		// Same request as update(), but with url "update", so the service is sent to
		// /media/update, which the prefix context also answers; the saved file is still
		// update_2.apk.
		doJava("{\"fucType\":56,\"data\":{\"url\":\"update\",\"version\":\"2\",\"fullUrl\":\"127.0.0.1:"
				+ closedPort() + "/update\",\"webUrl\":\"" + base() + "\"}}");
		runService(nextUpdateService(), base() + "/media/update");
		assertEquals(Uri.fromFile(apkFile), waitFor(() -> shadowOf(app).getNextStartedActivity()).getData());
		assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
	}

	@Test
	public void noContentLengthShowsNetworkDialogAndDownloadsNothing() throws Exception {
		// The server answers chunked with no length; the test expects the network question and no
		// ranged request afterwards.
		noLength = true;
		String url = base() + "/media/update.apk";
		runService(update(url.substring("http://".length()), "127.0.0.1:" + closedPort()), url);
		waitFor(() -> NET.equals(message(AppActivity.netErrorDialog)) && AppActivity.netErrorDialog.isShowing() ? true : null);
		awaitDownload();
		idle();
		assertEquals(Collections.emptyList(), ranges);
		assertNull(AppActivity.ioErrordialog);
	}

	@Test
	public void otherAppsCannotDriveTheUpdate() throws Exception {
		// A second installed package with its own context, so its broadcasts come from a sender
		// other than the app.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		Context sender = app.createPackageContext(other.packageName, 0);
		// Both the install branch and the dialog branch of updateBroad are tried; neither may
		// start an activity or show a dialog.
		sender.sendBroadcast(new Intent("updateBroad").putExtra("normal", true).putExtra("downFile", apkFile));
		sender.sendBroadcast(new Intent("updateBroad").putExtra("normal", false).putExtra("type", 1));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void badPackageIsDeletedAndUrlCheckedAgain() throws Exception {
		// Random bytes of the APK's length with a fixed seed, so every run gets the same bytes:
		// the download completes, but the result is no valid package.
		body = new byte[apk.length];
		new Random(7).nextBytes(body);
		String url = base() + "/media/update.apk";
		runService(update("127.0.0.1:" + closedPort() + "/update.apk", base()), url);
		AlertDialog dialog = waitFor(() -> BAD.equals(message(ShadowAlertDialog.getLatestAlertDialog()))
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		// The file is kept until the user answers the dialog.
		assertTrue(apkFile.exists());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(apkFile.exists());
		// The positive button deletes the file and starts VersionUpService again with the same
		// url.
		assertEquals(url, nextUpdateService().getStringExtra("url"));
		assertNull(shadowOf(app).getNextStartedActivity()); // nothing went to the installer
	}

	@Test
	public void unreachableUrlShowsNetworkDialog() throws Exception {
		String closed = "127.0.0.1:" + closedPort();
		runService(update(closed + "/update.apk", closed), "http://" + closed + "/update.apk");
		waitFor(() -> NET.equals(message(AppActivity.netErrorDialog)) && AppActivity.netErrorDialog.isShowing() ? true : null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadCodesAndMissingUrlShowTheirDialogs() throws Exception {
		// Each pair is a type extra and the message its dialog must show.
		String[][] codes = { { "-5", "无下载地址，请重试！" }, { "1", NET }, { "0", BAD }, { "4", "内存卡空间不足，请清理后再下载" },
				{ "5", "文件创建失败或无内存卡，请重试" }, { "2", "安装包签名不一致，需要手动卸载程序后安装！" } };
		for (String[] code : codes) {
			app.sendBroadcast(new Intent("updateBroad").putExtra("normal", false)
					.putExtra("type", Integer.parseInt(code[0])).putExtra("downFile", apkFile));
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The code is the failure message, so a mismatch names the type.
			assertEquals(code[0], code[1], message(dialog));
			assertTrue(dialog.isShowing());
			dialog.dismiss();
		}
	}

	/** The game's fucType 56 with these addresses; answers the service start the app asked for. */
	private Intent update(String fullUrl, String webUrl) throws Exception {
		// version is sent as the string 2, and runService expects it back as the int extra 2.
		doJava("{\"fucType\":56,\"data\":{\"url\":\"update.apk\",\"version\":\"2\",\"fullUrl\":\"" + fullUrl
				+ "\",\"webUrl\":\"" + webUrl + "\"}}");
		return nextUpdateService();
	}

	/** The next start of VersionUpService (push services started at launch are passed over). */
	private Intent nextUpdateService() throws InterruptedException {
		return waitFor(() -> {
			// getNextStartedService consumes each start, so services started at launch are dropped
			// while polling.
			Intent i = shadowOf(app).getNextStartedService();
			return i != null && VersionUpService.class.getName().equals(i.getComponent().getClassName()) ? i : null;
		});
	}

	private VersionUpService runService(Intent start, String url) {
		assertEquals(url, start.getStringExtra("url"));
		assertEquals(2, start.getIntExtra("version", 0));
		// Kept in the field so stopServer waits for this download. startCommand runs
		// onStartCommand with flags 0 and start id 1.
		return service = Robolectric.buildService(VersionUpService.class, start).create().startCommand(0, 1).get();
	}

	private void awaitDownload() throws Exception {
		// The service's download executor is private, so it is read by reflection.
		java.lang.reflect.Field f = VersionUpService.class.getDeclaredField("pool");
		f.setAccessible(true);
		ExecutorService pool = (ExecutorService) f.get(service);
		// shutdown lets the running and queued work finish but accepts no new tasks, so this suits
		// only the point where the test needs nothing more from this service.
		pool.shutdown();
		assertTrue(pool.awaitTermination(20, TimeUnit.SECONDS));
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static int closedPort() throws Exception {
		// Binds a free port and closes it at once. Afterwards nothing listens there, so
		// connections are refused unless another socket takes the port meanwhile.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	private static String message(Dialog d) {
		// Gives null for null or any non-AlertDialog, which keeps waitFor polling until the dialog
		// exists.
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
	}

	private String notified(NotificationManager nm, int id) {
		android.app.Notification n = shadowOf(nm).getNotification(id);
		// Renders the notification's RemoteViews to read the progress text; gives null while no
		// notification with this id is posted.
		View v = n == null ? null : n.contentView.apply(app, null);
		return v == null ? null : ((TextView) v.findViewById(R.id.tvProcess)).getText().toString();
	}

	/** Idles the main looper until what() answers non-null, at most 20 s. */
	private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
		// Each round idles the main looper so work posted from the download thread runs on the
		// test thread, then sleeps 10 ms. After 20 s the assertion fails with "timed out".
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(10)) {
			idle();
			T t = what.get();
			if (t != null)
				return t;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}
}
