/*
 * Drives QQ login (fucType 42) and share (fucType 43) through doJava. It checks both the intent
 * sent to the QQ app and the scripts the game gets once QQ's reply returns as an activity result.
 * sentToQQ takes and checks a captured start-for-result, and result feeds replies under any
 * request code. Login replies reach the game at once. Share reports are posted one second later,
 * so waitMs must advance the main looper before scripts() shows them.
 */
package com.jalrerio.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-19: QQ login and share, QQ's reply delivered as the activity result. */
public class QQTest extends AppTestBase {
	/**
	 * A share request with every field the share intent copies: title goes to "title", detail to
	 * "summary", url to "targetUrl" and imgurl to "imageUrl".
	 */
	private static final String SHARE = "{\"fucType\":43,\"title\":\"T\",\"detail\":\"D\",\"url\":\"http://127.0.0.1/u\","
			+ "\"imgurl\":\"http://127.0.0.1/i.png\"}";

	private static Intent qqSays(String response) {
		return new Intent().putExtra("qq_response", response);
	}

	private IntentForResult sentToQQ(String action, int requestCode) {
		// Takes the oldest recorded start, so successive calls check requests in start order; with
		// nothing pending this returns null and the next line fails.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals(action, started.intent.getAction());
		assertEquals("com.tencent.mobileqq", started.intent.getPackage());
		assertEquals("qq_app_id_setting", started.intent.getStringExtra("qq_app_id"));
		return started;
	}

	/** Android's onActivityResult for a request whose start the test does not hold. */
	private void result(int requestCode, int resultCode, Intent data) throws Exception {
		// onActivityResult is protected, so it is reached by reflection. This lets a reply come
		// under a code or data that no captured start matches. Anything it throws arrives wrapped
		// in InvocationTargetException.
		Method m = AppActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(activity, requestCode, resultCode, data);
	}

	private static void waitMs(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void loginHandsTheGameTheToken() throws Exception {
		doJava("{\"fucType\":42}");
		IntentForResult req = sentToQQ("com.tencent.mobileqq.action.LOGIN", 11101);
		assertEquals("all", req.intent.getStringExtra("qq_scope"));
		shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK,
				qqSays("{\"access_token\":\"TOKEN1\",\"openid\":\"OPEN1\",\"expires_in\":\"7776000\"}"));
		// the other request code of QQ's login
		result(10102, Activity.RESULT_OK, qqSays("{\"access_token\":\"TOKEN2\",\"openid\":\"O\",\"expires_in\":\"60\"}"));
		// Replies under both request codes hand the token to the game as checkToken, in arrival
		// order; openid and expires_in never appear in the script.
		assertEquals(Arrays.asList("checkToken(\"TOKEN1\")", "checkToken(\"TOKEN2\")"), scripts());
	}

	@Test
	public void loginCancelErrorAndIncompleteReplyTellTheGameNothing() throws Exception {
		doJava("{\"fucType\":42}");
		// Cancel, an error extra, an empty reply and a token without openid all send the game
		// nothing.
		result(11101, Activity.RESULT_CANCELED, null);
		result(11101, Activity.RESULT_OK, new Intent().putExtra("qq_error_code", -6).putExtra("qq_error_msg", "m"));
		result(11101, Activity.RESULT_OK, qqSays("{}"));
		result(11101, Activity.RESULT_OK, qqSays("{\"access_token\":\"T\",\"expires_in\":\"60\"}"));
		assertEquals(Collections.emptyList(), scripts());
	}

	@Test
	public void shareSendsThePageAndReportsAfterOneSecond() throws Exception {
		doJava(SHARE);
		IntentForResult req = sentToQQ("com.tencent.mobileqq.action.SHARE", 10103);
		assertEquals(1, req.intent.getIntExtra("req_type", 0));
		assertEquals("T", req.intent.getStringExtra("title"));
		assertEquals("D", req.intent.getStringExtra("summary"));
		assertEquals("http://127.0.0.1/u", req.intent.getStringExtra("targetUrl"));
		assertEquals("http://127.0.0.1/i.png", req.intent.getStringExtra("imageUrl"));
		assertEquals("Card Game", req.intent.getStringExtra("appName"));
		shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, qqSays("{\"ret\":0}"));
		// At 999 ms nothing has arrived; the one-second delay ends at the next millisecond.
		waitMs(999);
		assertEquals(Collections.emptyList(), scripts());
		waitMs(1);
		assertEquals(Collections.singletonList("shareResult({\"platform\":\"qq\",\"result\":\"succeed\"})"), scripts());
	}

	@Test
	public void shareEmptyReplyErrorCancelAndNoQQ() throws Exception {
		doJava(SHARE);
		// The replies map to "error", "error" and "cancle" (null data) in turn. A share whose
		// start to QQ fails also reports "error", all after the same one-second delay.
		result(10103, Activity.RESULT_OK, qqSays("{}"));
		result(10103, Activity.RESULT_OK, new Intent().putExtra("qq_error_code", -6));
		result(10103, Activity.RESULT_OK, null);
		shadowOf(activity.getApplication()).checkActivities(true); // QQ is not installed
		doJava(SHARE);
		waitMs(1000);
		String r = "shareResult({\"platform\":\"qq\",\"result\":\"%s\"})";
		assertEquals(Arrays.asList(String.format(r, "error"), String.format(r, "error"), String.format(r, "cancle"),
				String.format(r, "error")), scripts());
	}
}
