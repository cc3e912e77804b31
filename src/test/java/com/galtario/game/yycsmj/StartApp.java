/*
 * Boots the whole app and takes the launcher activity from the package manager rather than naming
 * it, so the run follows whatever the manifest declares.
 */
package com.galtario.game.yycsmj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, under Robolectric (its host here): the manifest's Application is
 * created, then its launcher activity is launched. Prints the start-up and what the app handed the
 * game's script. Asserts nothing: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Bugly reports to this machine only, where nothing listens.
		CrashReport.setServerUrl("http://127.0.0.1:9/");
		Context app = RuntimeEnvironment.getApplication();
		// This is null when the manifest declares no launcher activity, and the next line then
		// throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// Passing the launch intent hands the activity the same intent Android would; setup takes
		// it through create, start and resume.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Runs what start-up posted to the main looper, so its scripts are logged before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("started: " + app.getClass().getName() + ", " + activity.getClass().getName()
				+ " showing " + activity.getWindow().getDecorView().findViewById(android.R.id.content));
		// Scripts reach the log under the bridge's tag and are printed in the order they were
		// logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
			System.out.println("to the game: " + item.msg);
		}
	}
}
