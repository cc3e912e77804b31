/*
 * Checks what launch sets up and how the app reacts afterwards. Launch stores the configured ids,
 * takes a partial wake lock, registers receivers, starts the push services, adds the game view and
 * starts location. Battery broadcasts feed the fucType 158/159 queries, and the push client id
 * reaches DemoIntentService and fucType 161. Hooks installs itself as ExFramework's instance to
 * log which life-cycle hooks a second AppActivity calls, and must be uninstalled in a finally
 * block. printed captures System.out while a Runnable runs.
 */
package com.jalrerio.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.baidu.location.LocationClient;
import com.belvira.game.texas.Application;
import com.fy.game.exframework.ExFramework;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.jalrerio.service.DemoIntentService;
import com.jalrerio.service.DemoPushService;
import com.reyun.sdk.ReYunGame;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-5: the launch and life cycle, location, battery, push and ExFramework. */
public class StartTest extends AppTestBase {
	/**
	 * The position text before any fix: Double.MIN_VALUE for latitude and longitude and null for
	 * the city, joined by "|" like a real "31.25|121.5|Shanghai".
	 */
	private static final String NO_FIX = Double.MIN_VALUE + "|" + Double.MIN_VALUE + "|null";

	/** Records the life-cycle hooks AppActivity calls. */
	static class Hooks extends ExFramework {
		final List<String> calls = new ArrayList<String>();

		Hooks() {
			// Setting ms_instance makes this object the one ExFramework.getInstance() returns
			// until uninstall clears it.
			ms_instance = this;
		}

		static void uninstall() {
			ms_instance = null;
		}

		/**
		 * Only create also calls the super hook, so ExFramework's own create work still runs; the
		 * others merely record.
		 */
		@Override public void onMACreate(Activity a, RunOnGLThread t) { calls.add("create"); super.onMACreate(a, t); }
		@Override public void onMAStart(Activity a) { calls.add("start"); }
		@Override public void onMAResume(Activity a) { calls.add("resume"); }
		@Override public void onMAPause(Activity a) { calls.add("pause"); }
		@Override public void onMAStop(Activity a) { calls.add("stop"); }
		@Override public void onMADestroy(Activity a) { calls.add("destroy"); }
		@Override public void onMAFinish(Activity a) { calls.add("finish"); }
	}

	static boolean registered(String action) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(action)) return true;
		}
		return false;
	}

	static String printed(Runnable r) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush puts all printed text in buf before it is read, and finally restores
		// System.out even if r throws.
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void launchSetsUpTheAppAndItsLifeCycle() {
		// Application.onCreate started location: its first delivery has reached the listener.
		assertSame(Application.getApplication(), RuntimeEnvironment.getApplication());
		assertNotEquals("", BoxUtils.getPositionData());
		assertEquals("wx_app_id_setting", AppActivity.wxApid);
		assertEquals("qq_app_id_setting", AppActivity.tencentApid);
		assertEquals("wx_partner_id_setting", AppActivity.wxPartner);
		assertEquals("900034763", CrashReport.getAppID());
		assertSame(activity, ExFramework.getInstance().getMainActivity());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		PowerManager.WakeLock lock = AppActivity.mWakeLock;
		assertTrue(lock.isHeld());
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, ReflectionHelpers.<Integer>getField(lock, "mFlags").intValue());
		assertEquals("XYTEST", shadowOf(lock).getTag());
		assertNotNull(AppActivity.mTencent);
		assertNotNull(AppActivity.wxApi);
		assertTrue(registered("updateBroad"));
		assertTrue(registered(Intent.ACTION_BATTERY_CHANGED));
		// getNextStartedService takes started services one at a time, so these two checks must
		// keep this order.
		assertEquals(DemoPushService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(DemoIntentService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.mFrameLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals("started with channel 555", ShadowLog.getLogsForTag(ReYunGame.TAG).get(0).msg);
		// The back key is swallowed.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());

		// The life cycle reaches ExFramework's hooks; pause lets the wake lock go, resume takes a new one.
		Hooks hooks = new Hooks();
		try {
			// A second AppActivity is built so Hooks sees its whole life cycle from create; the
			// first was created before Hooks existed.
			ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
			PowerManager.WakeLock first = AppActivity.mWakeLock;
			c.pause();
			assertFalse(first.isHeld());
			assertNull(AppActivity.mWakeLock);
			c.resume();
			assertTrue(AppActivity.mWakeLock.isHeld());
			c.get().finish();
			// After finish() the finish hook runs before pause. Destroy leaves no wake lock, as
			// the assertions show.
			c.pause().stop().destroy();
			assertNull(AppActivity.mWakeLock);
			assertEquals("[create, start, resume, pause, resume, finish, pause, stop, destroy]", hooks.calls.toString());
		} finally {
			Hooks.uninstall();
		}
	}

	@Test
	public void locationAnswersTheFixAndStops() throws Exception {
		// The first delivery had no fix; the client asks again after its 10-minute scan span.
		assertEquals(NO_FIX, BoxUtils.getPositionData());
		LocationManager lm = (LocationManager) activity.getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address city = new Address(Locale.CHINA);
		city.setLocality("Shanghai");
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		// The geocoder inside the location client is reached by reflection so the city lookup
		// returns Shanghai.
		shadowOf((Geocoder) geocoder.get(Application.getApplication().mLocationClient))
				.setFromLocation(Collections.singletonList(city));
		// Nine minutes leave the value unchanged and the tenth brings the fix, so the next request
		// waits the full scan span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
		assertEquals(NO_FIX, BoxUtils.getPositionData());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("31.25|121.5|Shanghai", BoxUtils.getPositionData());
		// With a fix the client is stopped: a later location is not delivered.
		Location later = new Location(LocationManager.GPS_PROVIDER);
		later.setLatitude(22.5);
		later.setLongitude(114.0);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, later);
		// Thirty more minutes would cover further scans, yet the value stays, showing the client
		// stopped once it had a fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertEquals("31.25|121.5|Shanghai", BoxUtils.getPositionData());
	}

	private void battery(int level, int status) {
		Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status);
		// A negative level sends no level or scale extras, so the previous charge is kept.
		if (level >= 0) i.putExtra("level", level).putExtra("scale", 100);
		activity.sendBroadcast(i);
		idle();
	}

	@Test
	public void batteryLevelAndState() {
		battery(45, BatteryManager.BATTERY_STATUS_CHARGING);
		// Level 45 of scale 100 gives "0.45 ", with its trailing space; charging maps to "2" and
		// full to "3".
		assertEquals("0.45 ", getData("{\"fucType\":158}"));
		assertEquals("2", getData("{\"fucType\":159}"));
		battery(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals("1.0 ", getData("{\"fucType\":158}"));
		assertEquals("3", getData("{\"fucType\":159}"));
		// No level: the charge is kept; discharging and not charging are both "1", unknown "0".
		battery(-1, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("1.0 ", getData("{\"fucType\":158}"));
		assertEquals("1", getData("{\"fucType\":159}"));
		battery(-1, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertEquals("1", getData("{\"fucType\":159}"));
		battery(-1, BatteryManager.BATTERY_STATUS_UNKNOWN);
		assertEquals("0", getData("{\"fucType\":159}"));
	}

	@Test
	public void pushClientIdReachesTheServiceAndTheGame() throws Exception {
		String clientId = PushManager.getInstance().getClientid(activity);
		assertNotNull(clientId);
		shadowOf(activity.getApplication()).getNextStartedService(); // DemoPushService
		final Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(DemoIntentService.class.getName(), started.getComponent().getClassName());
		String out = printed(new Runnable() {
			public void run() {
				// Building the service from the captured intent and starting it makes it print the
				// client id to System.out.
				Robolectric.buildService(DemoIntentService.class, started).create().startCommand(0, 1);
			}
		});
		assertTrue(out, out.contains("onReceiveClientId -> clientid = " + clientId));
		// fucType 161 answers with JSON holding the configured push appId and the same clientId.
		JSONObject push = new JSONObject(getData("{\"fucType\":161}"));
		assertEquals("push_app_id_setting", push.getString("appId"));
		assertEquals(clientId, push.getString("clientId"));
	}

	@Test
	public void exFrameworkLogoutAndPay() {
		String logout = "callBack({\"result\":\"ExPlatformLogout\",\"code\":0,\"msg\":\"\"})";
		ExFramework.getInstance().logout();
		// Posted to the Cocos thread: nothing reaches the game until it runs.
		assertTrue(ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).isEmpty());
		// By the time scripts() returns, the posted logout callback, with code 0 and an empty msg,
		// has reached the game.
		assertTrue(scripts().contains(logout));
		// pay parses its JSON into PayData (no other effect): well-formed passes, malformed is refused.
		ExFramework.getInstance().pay("{\"sdkOrderId\":\"o1\",\"price\":\"6\",\"name\":\"chips\"}");
		try {
			// Truncated JSON makes pay throw Gson's JsonSyntaxException; reaching fail means it
			// parsed.
			ExFramework.getInstance().pay("{\"price\":");
			fail("malformed pay JSON parsed");
		} catch (JsonSyntaxException expected) {
		}
	}
}
