/*
 * Checks the screen and web jobs sent through doJava. fucType 1 and 2 switch orientation and
 * full-screen flags, 3 and 4 add and remove a back button, and 51 places a partial WebView over
 * the game. Added views are found by scanning the direct children of the activity's mFrameLayout.
 * idle() follows doJava so work posted to the main looper has run before views are checked. Tests
 * also read webUtil.wvPd, the loading dialog of a visible page, and wait for that dialog's
 * "Timer-" thread to end after removal.
 */
package com.jalrerio.utils;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galtario.game.yycsmj.R;
import com.jalrerio.utils.webUtils.FollowDialog;
import com.jalrerio.utils.webUtils.webUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 9: orientation, the back button over the game and the partial web view. */
public class ScreenWebTest extends AppTestBase {

	/**
	 * Only direct children of mFrameLayout are returned, in child order; views nested deeper are
	 * never found.
	 */
	private <T extends View> List<T> children(Class<T> cls) {
		List<T> out = new ArrayList<T>();
		for (int i = 0; i < activity.mFrameLayout.getChildCount(); i++) {
			View v = activity.mFrameLayout.getChildAt(i);
			if (cls.isInstance(v)) {
				out.add(cls.cast(v));
			}
		}
		return out;
	}

	private int windowFlags() {
		return activity.getWindow().getAttributes().flags;
	}

	@Test
	public void orientationAndFullScreen() {
		doJava("{\"fucType\":1}");
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		// Landscape sets both FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, and portrait clears both.
		assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((windowFlags() & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);

		doJava("{\"fucType\":2}");
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(0, windowFlags() & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Test
	public void screenTurnKeepsTheGameAndItsOrientation() {
		doJava("{\"fucType\":1}");
		idle();
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Swaps the dp sizes as a real turn would. The original width is read from the unchanged
		// resources configuration because turned's height field was already overwritten.
		turned.screenWidthDp = turned.screenHeightDp;
		turned.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(turned);
		// Getting the same instance back means the activity handled the change itself instead of
		// being recreated.
		assertSame(activity, controller.get());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void backButtonClickClosesWeb() {
		doJava("{\"fucType\":3}");
		doJava("{\"fucType\":3}"); // a second add keeps the one button
		idle();
		List<ImageButton> buttons = children(ImageButton.class);
		assertEquals(1, buttons.size());
		ImageButton back = buttons.get(0);
		// getCreatedFromResId identifies the drawable by the resource it was loaded from.
		assertEquals(R.drawable.back_btn, shadowOf(back.getDrawable()).getCreatedFromResId());

		assertTrue(back.performClick());
		assertTrue(children(ImageButton.class).isEmpty());
		// A click removes the button and tells the game closeWeb; removal through fucType 4 sends
		// no closeWeb, as removeTakesButtonAndPartialWeb checks.
		assertTrue(scripts().contains("callBack(\"closeWeb\")"));
	}

	private static Set<Thread> timers() {
		Set<Thread> out = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer threads with default names start with "Timer-", so this collects
			// every such timer in the JVM.
			if (t.getName().startsWith("Timer-")) {
				out.add(t);
			}
		}
		return out;
	}

	@Test
	public void removeTakesButtonAndPartialWeb() throws Exception {
		// A snapshot taken before the dialog exists, so the later difference holds only threads
		// started since.
		Set<Thread> timers = timers();
		doJava("{\"fucType\":3}");
		doJava("{\"fucType\":51,\"data\":{\"url\":\"http://127.0.0.1/a\",\"heightRate\":\"0.5\",\"isHidden\":\"false\"}}");
		idle();
		Set<Thread> dialogTimer = timers();
		dialogTimer.removeAll(timers); // the loading dialog's animation timer
		assertEquals(1, children(ImageButton.class).size());
		assertEquals(1, children(WebView.class).size());
		FollowDialog pd = webUtil.wvPd;
		assertTrue(pd.isShowing());

		doJava("{\"fucType\":4}");
		idle();
		assertTrue(children(ImageButton.class).isEmpty());
		assertTrue(children(WebView.class).isEmpty());
		assertFalse(pd.isShowing());
		assertFalse(scripts().contains("callBack(\"closeWeb\")"));
		assertEquals(1, dialogTimer.size());
		Thread timer = dialogTimer.iterator().next();
		// Waits up to 2 s for the timer thread to exit; the check after it fails if removing the
		// page leaves the timer running.
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void partialWebViewAtHeightRate() {
		doJava("{\"fucType\":51,\"data\":{\"url\":\"http://127.0.0.1/a\",\"heightRate\":\"0.4\",\"isHidden\":\"false\"}}");
		idle();
		List<WebView> webs = children(WebView.class);
		assertEquals(1, webs.size());
		WebView wv = webs.get(0);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wv.getLayoutParams();
		assertEquals(dm.widthPixels, lp.width);
		// Height is heightRate times the screen height, truncated: at 0.4 a 1000-pixel screen
		// gives 400 pixels, at full width and pinned to the top.
		assertEquals((int) (dm.heightPixels * 0.4f), lp.height);
		assertEquals(Gravity.TOP, lp.gravity);
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals("http://127.0.0.1/a", shadowOf(wv).getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		FollowDialog pd = webUtil.wvPd;
		assertSame(pd, ShadowDialog.getLatestDialog());
		assertTrue(pd.isShowing());

		// a hidden page replaces the first one, with no loading dialog
		doJava("{\"fucType\":51,\"data\":{\"url\":\"http://127.0.0.1/b\",\"heightRate\":\"0.4\",\"isHidden\":\"true\"}}");
		idle();
		webs = children(WebView.class);
		assertEquals(1, webs.size());
		assertNotSame(wv, webs.get(0));
		// isHidden "true" leaves the new page GONE with no loading dialog and wvPd set to null,
		// and the previous page's dialog is dismissed.
		assertEquals(View.GONE, webs.get(0).getVisibility());
		assertEquals("http://127.0.0.1/b", shadowOf(webs.get(0)).getLastLoadedUrl());
		assertFalse(pd.isShowing());
		assertNull(webUtil.wvPd);
	}
}
