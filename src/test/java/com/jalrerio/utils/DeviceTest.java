/*
 * Sends the game's JSON calls for device features through the bridge and checks each effect
 * through Robolectric's shadows. The effects checked are the scripts sent back, the vibration
 * pattern, started intents, wake locks, cache folders, the device info string, the unique id,
 * installed packages, the clipboard and the Wi-Fi address. One test polls Bugly's own
 * pending-report database, since a report is written there rather than sent as a script.
 */
package com.jalrerio.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11, 14, 23-30: the game's calls on the device. */
public class DeviceTest extends AppTestBase {

	@Test
	public void gameStartedHandsTheShareQuery() {
		// fucType 10 sends the query that was set before the call; key true labels it begin and
		// key false labels it again.
		Cont.shareQuery = "room=5";
		doJava("{\"fucType\":10,\"key\":true}");
		assertTrue(scripts().contains("callBack({\"result\":\"mwsdk\",\"query\":\"room=5\",\"key\":\"begin\"})"));
		// The query is handed once; with none set nothing goes out.
		int n = scripts().size();
		doJava("{\"fucType\":10,\"key\":true}");
		assertEquals(n, scripts().size());
		Cont.shareQuery = "room=6";
		doJava("{\"fucType\":10,\"key\":false}");
		assertTrue(scripts().contains("callBack({\"result\":\"mwsdk\",\"query\":\"room=6\",\"key\":\"again\"})"));
	}

	@Test
	public void vibrate() {
		// fucType 11 vibrates once in a fixed pattern. A Vibrator pattern starts with a wait, so
		// this is 100 ms off, 400 on, 100 off and 400 on, and repeat -1 means it plays a single
		// time.
		doJava("{\"fucType\":11}");
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] {100, 400, 100, 400}, shadowOf(v).getPattern());
		assertEquals(-1, shadowOf(v).getRepeat());
	}

	/** Whether Bugly's store of reports not yet sent (its database, table t_cr) holds a report with text. */
	private static boolean buglyHolds(String text) throws Exception {
		// Every field of class w whose type is a SQLiteOpenHelper is read as a static (get with
		// null), and its t_cr rows are scanned. With no such field the answer is false.
		for (Field f : Class.forName("com.tencent.bugly.proguard.w").getDeclaredFields()) {
			if (!SQLiteOpenHelper.class.isAssignableFrom(f.getType())) continue;
			f.setAccessible(true);
			Cursor c = ((SQLiteOpenHelper) f.get(null)).getReadableDatabase().rawQuery("select _dt from t_cr", null);
			try {
				while (c.moveToNext()) {
					// ISO-8859-1 maps each byte to exactly one char, so ASCII text stored in the
					// blob is found whatever the surrounding bytes are.
					if (new String(c.getBlob(0), StandardCharsets.ISO_8859_1).contains(text)) return true;
				}
			} finally {
				c.close();
			}
		}
		return false;
	}

	@Test
	public void exceptionIsReportedToBugly() throws Exception {
		// nanoTime makes the text unique, so no earlier report can satisfy the check.
		String info = "game error " + System.nanoTime();
		doJava("{\"fucType\":24,\"exInfo\":\"" + info + "\"}");
		// Bugly records the report on its own thread.
		long end = System.currentTimeMillis() + 20000;
		while (!buglyHolds(info) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(buglyHolds(info));
	}

	@Test
	public void callANumberAndOpenALink() {
		// fucType 60 dials its data as a tel: URI with ACTION_CALL; fucType 181 opens its data
		// with ACTION_VIEW.
		doJava("{\"fucType\":60,\"data\":\"tel:10086\"}");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());
		doJava("{\"fucType\":181,\"data\":\"http://127.0.0.1/news\"}");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), view.getData());
		// No app takes the call: a toast asks for the phone permission.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		doJava("{\"fucType\":60,\"data\":\"tel:10086\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("请打开电话权限", ShadowToast.getTextOfLatestToast());
	}

	private static int level(PowerManager.WakeLock lock) {
		// Reads the WakeLock's private mFlags, which holds the level the lock was created with,
		// through reflection.
		return ReflectionHelpers.<Integer>getField(lock, "mFlags").intValue();
	}

	@Test
	public void screenOnAndOffSwapTheWakeLock() {
		PowerManager.WakeLock partial = AppActivity.mWakeLock;
		// fucType 62 releases the held partial lock and stores a new screen-bright lock, held, in
		// AppActivity.mWakeLock; fucType 63 swaps back the same way.
		doJava("{\"fucType\":62}");
		PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
		assertFalse(partial.isHeld());
		assertSame(bright, AppActivity.mWakeLock);
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, level(bright));
		assertTrue(bright.isHeld());
		doJava("{\"fucType\":63}");
		PowerManager.WakeLock back = ShadowPowerManager.getLatestWakeLock();
		assertFalse(bright.isHeld());
		assertSame(back, AppActivity.mWakeLock);
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, level(back));
		assertTrue(back.isHeld());
		// While paused there is no lock and none is taken.
		AppActivity.mWakeLock = null;
		doJava("{\"fucType\":62}");
		assertNull(AppActivity.mWakeLock);
		// The latest wake lock is still back, which proves that no new lock was created.
		assertSame(back, ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void unknownTypeAndBadJson() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is captured to catch the MISMATCHING message, and finally restores it even
		// when an assert fails.
		System.setOut(new PrintStream(buf, true));
		try {
			assertFalse(doJava("{\"fucType\":999}"));
			assertTrue(buf.toString().contains("MISMATCHING"));
			buf.reset();
			assertEquals("nothing", getData("{\"fucType\":999}"));
			assertTrue(buf.toString().contains("MISMATCHING"));
		} finally {
			System.setOut(old);
		}
		// Bad JSON and a fucType 60 call without data both give false; getData gives the exception
		// text instead, for example No value for fucType for an empty object.
		assertFalse(doJava("not json"));
		assertFalse(doJava("{\"fucType\":60}"));
		assertTrue(getData("not json").startsWith("org.json.JSONException"));
		assertEquals("org.json.JSONException: No value for fucType", getData("{}"));
	}

	@Test
	public void cacheFolders() {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yycsmj";
		// fucType 120 returns the root path without creating it; fucType 151 returns the named
		// folder's path and creates that folder.
		assertEquals(root, getData("{\"fucType\":120}"));
		assertFalse(new File(root).exists());
		for (String name : new String[] {"propPic", "pic", "third", "vos"}) {
			assertEquals(root + "/" + name, getData("{\"fucType\":151,\"data\":\"" + name + "\"}"));
			assertTrue(name, new File(root, name).isDirectory());
		}
		// A name that isn't one of the folders, such as other, gives unfind.
		assertEquals("unfind", getData("{\"fucType\":151,\"data\":\"other\"}"));
	}

	@Test
	public void deviceInfo() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(tm).setDeviceId("860000011112222");
		shadowOf(tm).setSubscriberId("460031234567890");
		shadowOf(tm).setLine1Number("+8613812345678");
		// Over an LTE mobile connection with the first subscriber id, the reply is
		// brand|model|release|4|3|line number|device id.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		String device = Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
		assertEquals(device + "|4|3|+8613812345678|860000011112222", getData("{\"fucType\":152}"));
		// Wi-Fi, China Mobile, no line number.
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setLine1Number("");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Changing the network and the subscriber id turned 4|3 into 1|1, and the empty line
		// number leaves an empty field between the bars.
		assertEquals(device + "|1|1||860000011112222", getData("{\"fucType\":152}"));
	}

	@Test
	public void uniqueIdFromTheGuestFileOrTheHardware() throws Exception {
		String hardware = BoxUtils.getUniqueId();
		// With no guest file, fucType 153 returns the hardware id, a lowercase UUID string of
		// 8-4-4-4-12 hex digits.
		assertTrue(hardware.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertEquals(hardware, getData("{\"fucType\":153}"));
		File unique = new File(Environment.getExternalStorageDirectory(), "unique.txt");
		FileOutputStream out = new FileOutputStream(unique);
		out.write("guest-42\n".getBytes("UTF-8"));
		out.close();
		// A fixed time makes the stored value exactly comparable; the assert catches a file system
		// that refuses setLastModified.
		assertTrue(unique.setLastModified(1500000000000L));
		// The first read keeps the file's time; the same file later still gives its id.
		assertEquals("guest-42", getData("{\"fucType\":153}"));
		// The time is stored under the same preference file and key that FileUtil.saveKey writes.
		assertEquals("1500000000000", activity.getSharedPreferences("fyUnique", Context.MODE_PRIVATE)
				.getString("uniqueModifyTime", null));
		assertEquals("guest-42", getData("{\"fucType\":153}"));
		// A file changed since then is not trusted: the hardware id instead.
		assertTrue(unique.setLastModified(1600000000000L));
		assertEquals(hardware, getData("{\"fucType\":153}"));
	}

	@Test
	public void weChatInstalled() {
		assertEquals("0", getData("{\"fucType\":154}"));
		assertEquals(0, BoxUtils.isWxInstall());
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Installing a package named com.tencent.mm in the shadow package manager flips both the
		// string answer and the int answer from 0 to 1.
		shadowOf(activity.getPackageManager()).installPackage(wx);
		assertEquals("1", getData("{\"fucType\":154}"));
		assertEquals(1, BoxUtils.isWxInstall());
	}

	@Test
	public void clipboardAndLocalIp() throws Exception {
		// fucType 160 copies the text to the clipboard and replies nothing; idle lets any posted
		// copy finish before the clipboard is read.
		assertEquals("nothing", getData("{\"fucType\":160,\"text\":\"邀请码 A1B2\"}"));
		idle();
		ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 A1B2", cb.getPrimaryClip().getItemAt(0).getText().toString());
		// The Wi-Fi address is read when the activity is created.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// A second activity is built so that the address is read again with the new Wi-Fi info;
		// the static getLocalIpAddress then gives that value.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals("192.168.1.23", AppActivity.getLocalIpAddress());
	}
}
