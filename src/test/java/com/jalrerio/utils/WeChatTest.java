/*
 * Plays the WeChat app's side of login, share and pay. Requests the game makes through doJava are
 * read back from the started activity intent, and replies are delivered by starting the app's
 * reply activities with WeChat-style extras. What the game receives is read from the log through
 * scripts(), and take() clears the log so each check sees only what the latest replies caused.
 * Each case runs against both packages' reply activities; where WeChat's own addressing is
 * checked, the first class is resolved through the manifest instead of being named.
 */
package com.jalrerio.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15-17: WeChat login, share and pay, as the WeChat app answers them. */
public class WeChatTest extends AppTestBase {
	/**
	 * The state the login request carries; a reply with any other state reaches the game as an
	 * error.
	 */
	private static final String STATE = "wechat_sdk_miridor_texas";
	private static final List<Class<? extends Activity>> ENTRY = Arrays.<Class<? extends Activity>>asList(
			com.miridor.game.texas.wxapi.WXEntryActivity.class, com.sytedex.friends.qyqp.wxapi.WXEntryActivity.class);
	private static final List<Class<? extends Activity>> PAY = Arrays.<Class<? extends Activity>>asList(
			com.miridor.game.texas.wxapi.WXPayEntryActivity.class, com.sytedex.friends.qyqp.wxapi.WXPayEntryActivity.class);

	/** WeChat addresses its reply to {@code <the app's package>.wxapi.<name>}: the activity that name leads to. */
	private Class<? extends Activity> addressedByWeChat(String name) throws Exception {
		// Resolves the alias <package>.wxapi.<name>. targetActivity is null unless that name is an
		// activity-alias, and then the class lookup fails.
		String pkg = activity.getPackageName();
		ActivityInfo info = activity.getPackageManager().getActivityInfo(new ComponentName(pkg, pkg + ".wxapi." + name), 0);
		return Class.forName(info.targetActivity).asSubclass(Activity.class);
	}

	/** WeChat's reply: it starts the app's reply activity with this intent; the activity must finish. */
	private static void answer(Class<? extends Activity> cls, int type, int errCode, String state, String code) {
		Intent reply = new Intent().putExtra("wx_command_type", type).putExtra("wx_err_code", errCode)
				.putExtra("wx_auth_state", state).putExtra("wx_auth_code", code);
		// setup() runs create through resume, so the reply is handled before the finishing check.
		Activity a = Robolectric.buildActivity(cls, reply).setup().get();
		assertTrue(cls.getName(), a.isFinishing());
	}

	/** What the game is handed from this point on. */
	private static List<String> take() {
		// Clearing ShadowLog means the next take returns only what later replies send.
		List<String> out = scripts();
		ShadowLog.clear();
		return out;
	}

	private static void waitMs(long ms) {
		// Moves the main looper's clock forward by ms and runs what becomes due, so delayed
		// results can be timed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Intent sentToWeChat() {
		// Consumes the next started activity, which must be the request to WeChat carrying the
		// configured app id.
		Intent req = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm.action.SEND_REQ", req.getAction());
		assertEquals("com.tencent.mm", req.getPackage());
		assertEquals("wx_app_id_setting", req.getStringExtra("wx_app_id"));
		return req;
	}

	private static int[] size(byte[] image) {
		// decodeByteArray gives null for bytes that are no image, and that fails here with a
		// NullPointerException.
		Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
		return new int[] {b.getWidth(), b.getHeight()};
	}

	@Test
	public void loginHandsTheGameTheCode() throws Exception {
		doJava("{\"fucType\":25}");
		Intent req = sentToWeChat();
		// 1 is the auth command, the value of ConstantsAPI.COMMAND_SENDAUTH.
		assertEquals(1, req.getIntExtra("wx_command_type", 0));
		assertEquals("snsapi_userinfo", req.getStringExtra("wx_auth_scope"));
		assertEquals(STATE, req.getStringExtra("wx_auth_state"));
		// The first class is found as WeChat would address it; the second package's entry activity
		// is named directly.
		for (Class<? extends Activity> cls : Arrays.asList(addressedByWeChat("WXEntryActivity"), ENTRY.get(1))) {
			answer(cls, 1, 0, STATE, "CODE7");
			assertEquals(cls.getName(), Collections.singletonList("checkToken(\"CODE7\")"), take());
		}
	}

	@Test
	public void loginCancelWrongStateDenialAndNoCode() {
		for (Class<? extends Activity> cls : ENTRY) {
			// Cancel (-2) gives cancle; a foreign state, denial (-4) and an empty code each give
			// error.
			answer(cls, 1, -2, STATE, null);
			answer(cls, 1, 0, "someone_else", "CODE");
			answer(cls, 1, -4, STATE, null);
			answer(cls, 1, 0, STATE, "");
			assertEquals(cls.getName(), Arrays.asList("checkToken(\"cancle\")", "checkToken(\"error\")",
					"checkToken(\"error\")", "checkToken(\"error\")"), take());
		}
	}

	@Test
	public void shareWebPageToTimelineAndReplyAfterOneSecond() {
		// type 1 shares to the timeline (scene 1). An empty imgurl sends no image, only a
		// thumbnail.
		doJava("{\"fucType\":44,\"type\":1,\"title\":\"T1\",\"detail\":\"D1\",\"url\":\"http://127.0.0.1/s\","
				+ "\"imgurl\":\"\"}");
		Intent req = sentToWeChat();
		assertEquals(2, req.getIntExtra("wx_command_type", 0));
		assertEquals(1, req.getIntExtra("wx_scene", -1));
		assertEquals("T1", req.getStringExtra("wx_title"));
		assertEquals("D1", req.getStringExtra("wx_description"));
		assertEquals("http://127.0.0.1/s", req.getStringExtra("wx_webpage_url"));
		assertNull(req.getByteArrayExtra("wx_image_data"));
		assertTrue(Arrays.equals(new int[] {152, 152}, size(req.getByteArrayExtra("wx_thumb"))));

		for (Class<? extends Activity> cls : ENTRY) {
			answer(cls, 2, 0, null, null); // the activity's start takes a few ms of the second
			// The result comes one second after the reply: nothing at 900 ms, then the succeed
			// result after 100 ms more.
			waitMs(900);
			assertEquals(cls.getName(), Collections.emptyList(), take());
			waitMs(100);
			assertEquals(cls.getName(),
					Collections.singletonList("shareResult({\"platform\":\"wx\",\"result\":\"succeed\"})"), take());
		}
	}

	@Test
	public void shareImageToChat() throws Exception {
		File png = new File(activity.getCacheDir(), "share.png");
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// shareType 1 with type 0 sends the file as an image to a chat (scene 0), with no web
		// page.
		doJava("{\"fucType\":44,\"shareType\":1,\"type\":0,\"title\":\"T2\",\"detail\":\"D2\","
				+ "\"url\":\"http://127.0.0.1/s\",\"imgurl\":\"" + png.getAbsolutePath() + "\"}");
		Intent req = sentToWeChat();
		assertEquals(0, req.getIntExtra("wx_scene", -1));
		assertNull(req.getStringExtra("wx_webpage_url"));
		assertTrue(Arrays.equals(new int[] {40, 30}, size(req.getByteArrayExtra("wx_image_data"))));
		assertTrue(Arrays.equals(new int[] {189, 106}, size(req.getByteArrayExtra("wx_thumb"))));
	}

	@Test
	public void shareCancelDenialAndFailure() {
		for (Class<? extends Activity> cls : ENTRY) {
			// Each reply queues a delayed result; waiting 1000 ms lets all three arrive in order.
			answer(cls, 2, -2, null, null);
			answer(cls, 2, -4, null, null);
			answer(cls, 2, -3, null, null); // sending failed
			waitMs(1000);
			assertEquals(cls.getName(), Arrays.asList("shareResult({\"platform\":\"wx\",\"result\":\"cancle\"})",
					"shareResult({\"platform\":\"wx\",\"result\":\"error\"})",
					"shareResult({\"platform\":\"wx\",\"result\":\"error\"})"), take());
		}
	}

	@Test
	public void paySucceeds() throws Exception {
		for (Class<? extends Activity> cls : Arrays.asList(addressedByWeChat("WXPayEntryActivity"), PAY.get(1))) {
			// 5 is the pay command, and error code 0 means success.
			answer(cls, 5, 0, null, null);
			assertEquals(cls.getName(), Collections.singletonList("callBack(\"WXPayScs\")"), take());
		}
	}

	@Test
	public void payCancelDenialFailureAndOtherReplies() {
		for (Class<? extends Activity> cls : PAY) {
			answer(cls, 5, -2, null, null);
			answer(cls, 5, -4, null, null);
			answer(cls, 5, -1, null, null);
			// A reply of another type (1) at the pay activity is also reported as an error.
			answer(cls, 1, 0, null, null);
			assertEquals(cls.getName(), Arrays.asList("callBack(\"WXPayCnl\")", "callBack(\"WXPayCnl\")",
					"callBack(\"WXPayErr\")", "callBack(\"WXPayErr\")"), take());
		}
	}
}
