/*
 * Each test gets a fresh AppActivity after the statics an earlier test could leave behind are
 * reset. The test then drives the app through the game's JSON entry points and reads back the
 * scripts the app sent. Subclasses use doJava, getData, idle and scripts; the state between those
 * calls lives in the app's statics and in the log.
 */
package com.jalrerio.utils;

import android.os.Looper;

import com.jalrerio.utils.webUtils.webUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the start does (the manifest's Application, then AppActivity, Bugly pointed at
 * this machine) and lets a test call the game's bridge and read what the app told the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void startApp() throws Exception {
		// Set before the activity is built, so it covers every report from start-up on.
		CrashReport.setServerUrl("http://127.0.0.1:9/");
		// Statics outlive a test; these hold an earlier test's activity or state.
		clearStatics(AppActivity.class, "wxApi", "mTencent", "netErrorDialog", "noSpaceErrorDialog", "ioErrordialog");
		clearStatics(webUtil.class, "wv", "wvBackBtn", "wvPd");
		clearStatics(com.jalrerio.sqlCtrl.DBHelper.class, "instance");
		clearStatics(com.jalrerio.utils.RongCloud.RongCloudCustomerService.class, "instance", "isConnect");
		clearStatics(com.jalrerio.utils.RecordUtil.RecordControl.class, "mState");
		clearStatics(com.jalrerio.utils.RecordUtil.AudioRecordFunc.class, "mInstance");
		// Cont's own statics are reset too, so a share query or a download left from an earlier
		// test can't reach this one.
		Cont.shareQuery = null;
		Cont.fullPaths = null;
		Cont.listUrl.clear();
		Cont.mapTask.clear();
		// setup runs create, start and resume, and idle then runs the tasks they posted, so each
		// test begins after start-up is done.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * A false from BoxUtils.doJavaFunction also covers bad JSON, an unknown fucType and a missing
	 * field, as DeviceTest shows.
	 */
	protected static boolean doJava(String json) {
		return BoxUtils.doJavaFunction(json);
	}

	protected static String getData(String json) {
		return BoxUtils.getJavaData(json);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The scripts the app handed the game, after the Cocos thread (main looper) has run. */
	protected static List<String> scripts() {
		// The list holds every script logged since the test began, so callers check it with
		// contains or read from an index saved before the call.
		idle();
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
			out.add(item.msg);
		}
		return out;
	}

	protected static void clearStatics(Class<?> c, String... names) throws Exception {
		for (String name : names) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// A primitive boolean can't be set to null, because Field.set would throw, so it gets
			// false and every other field gets null. A misspelt name throws NoSuchFieldException
			// and fails the set-up.
			f.set(null, f.getType() == boolean.class ? (Object) false : null);
		}
	}
}
