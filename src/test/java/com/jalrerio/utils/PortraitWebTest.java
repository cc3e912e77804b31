/*
 * Opens web pages from the game's JSON calls 52, 53 and 7 and checks the intent each call starts.
 * It then builds PortraitWebActivity from that intent and inspects the layout, the WebView's
 * loads, link handling, the JavaScript interfaces and the file chooser. started and page chain a
 * bridge call into a live page. PostWebView is installed through @Config only for the POST test.
 */
package com.jalrerio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galtario.game.yycsmj.R;
import com.jalrerio.utils.webUtils.PortraitWebActivity;
import com.jalrerio.utils.webUtils.ShareUtil;
import com.jalrerio.utils.webUtils.UpdatePwdUtil;
import com.jalrerio.utils.webUtils.WebJSInterface;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the portrait/landscape web page (52, 53, 7 by POST) in PortraitWebActivity. */
public class PortraitWebTest extends AppTestBase {

	/** ShadowWebView keeps no POST; this one also records postUrl. */
	@Implements(WebView.class)
	public static class PostWebView extends ShadowWebView {
		/**
		 * Both fields stay null unless postUrl ran, so a page loaded only by GET leaves them
		 * empty.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/**
	 * Runs a bridge call, drains the main looper and returns the activity it started, which must
	 * be PortraitWebActivity; a call that starts nothing fails with a NullPointerException.
	 */
	private Intent started(String json) {
		doJava(json);
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PortraitWebActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Opens a portrait page with a title and a refresh button through fucType 52. url and title
	 * are pasted into the JSON unescaped, so they must not contain quotes.
	 */
	private PortraitWebActivity page(String url, String title) {
		return Robolectric.buildActivity(PortraitWebActivity.class, started("{\"fucType\":52,\"data\":{\"url\":\""
				+ url + "\",\"title\":\"" + title + "\",\"isShowRefreshBtn\":\"true\"}}")).setup().get();
	}

	private static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.wv);
	}

	@Test
	public void portraitPageWithTitleRefreshAndReturn() {
		Intent intent = started("{\"fucType\":52,\"data\":{\"url\":\"http://127.0.0.1/p\",\"title\":\"Help\",\"isShowRefreshBtn\":\"true\"}}");
		// The url travels as an intent extra, and with no isLandScape field the flag is false.
		assertEquals("http://127.0.0.1/p", intent.getStringExtra("url"));
		assertFalse(intent.getBooleanExtra("isLandScape", false));
		PortraitWebActivity page = Robolectric.buildActivity(PortraitWebActivity.class, intent).setup().get();
		TextView title = (TextView) page.findViewById(R.id.tv_title);
		assertEquals("Help", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility()); // layout web
		WebView wv = web(page);
		assertEquals("http://127.0.0.1/p", shadowOf(wv).getLastLoadedUrl());
		View refresh = page.findViewById(R.id.bt_refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// Refresh reloads the same WebView once and leaves the page open; return finishes the
		// page.
		refresh.performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.bt_return).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void landscapePageClearsCookiesAndBackKeyFinishes() {
		// A cookie set first shows that fucType 53 clears cookies before the page starts.
		CookieManager.getInstance().setCookie("http://127.0.0.1/", "sid=1");
		Intent intent = started("{\"fucType\":53,\"data\":{\"url\":\"http://127.0.0.1/l\",\"title\":\"\","
				+ "\"isShowRefreshBtn\":\"false\",\"isLandScape\":\"true\"}}");
		assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
		PortraitWebActivity page = Robolectric.buildActivity(PortraitWebActivity.class, intent).setup().get();
		// isLandScape "true" fixes sensor landscape, the empty title picks the layout without a
		// title, and isShowRefreshBtn "false" hides refresh.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
		assertEquals(View.GONE, page.findViewById(R.id.tv_title).getVisibility()); // layout web_no_title
		assertEquals(View.INVISIBLE, page.findViewById(R.id.bt_refresh).getVisibility());
		assertEquals("http://127.0.0.1/l", shadowOf(web(page)).getLastLoadedUrl());
		// The back key is consumed, so the call returns true, and the page finishes.
		assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(page.isFinishing());
	}

	@Test
	@Config(shadows = PostWebView.class)
	public void postPage() {
		// fucType 7 takes the address from path and passes params on as an extra.
		Intent intent = started("{\"fucType\":7,\"data\":{\"title\":\"Pay\",\"path\":\"http://127.0.0.1/post\",\"params\":\"a=1&b=2\"}}");
		assertEquals("a=1&b=2", intent.getStringExtra("params"));
		PortraitWebActivity page = Robolectric.buildActivity(PortraitWebActivity.class, intent).setup().get();
		assertEquals("Pay", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// The shadow of the page's WebView is the PostWebView that @Config installed.
		PostWebView shadow = Shadow.extract(web(page));
		assertEquals("http://127.0.0.1/post", shadow.postedUrl);
		assertEquals("a=1&b=2", new String(shadow.postedData));
		// The POST replaces any GET load, and with no isShowRefreshBtn field the button stays
		// hidden.
		assertNull(shadow.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.bt_refresh).getVisibility());
	}

	@Test
	public void linksToOutsideApps() {
		// Each scheme gets a fresh page, since the page before it has finished.
		for (String link : new String[] { "weixin://wap/pay?p=1", "alipays://platformapi/x", "alipayqr://platformapi/y" }) {
			PortraitWebActivity page = page("http://127.0.0.1/pay", "Pay");
			WebView wv = web(page);
			// true means the WebView doesn't load the link; instead the page starts an ACTION_VIEW
			// intent for it under request code 100.
			assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
			ShadowActivity.IntentForResult out = shadowOf(page).getNextStartedActivityForResult();
			assertEquals(100, out.requestCode);
			assertEquals(Intent.ACTION_VIEW, out.intent.getAction());
			assertEquals(Uri.parse(link), out.intent.getData());
			assertFalse(page.isFinishing());
			// Any result coming back from the outside app closes the page.
			shadowOf(page).receiveResult(out.intent, Activity.RESULT_OK, null); // back from the app
			assertTrue(link, page.isFinishing());
		}

		// no app for the link: a toast and the page closes
		shadowOf(activity.getApplication()).checkActivities(true);
		PortraitWebActivity page = page("http://127.0.0.1/pay", "Pay");
		WebView wv = web(page);
		// With checkActivities on, the unresolved link makes the start throw, which ends in the
		// toast and a finished page.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "weixin://wap/pay?p=2");
		assertEquals("请检查是否安装客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void returnLinkAndOtherLinks() {
		PortraitWebActivity page = page("http://127.0.0.1/pay", "Pay");
		WebView wv = web(page);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://127.0.0.1/next"));
		assertEquals("http://127.0.0.1/next", shadowOf(wv).getLastLoadedUrl());
		// another site opens in the browser, away from the page's native interfaces
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://localhost/other"));
		assertEquals("http://127.0.0.1/next", shadowOf(wv).getLastLoadedUrl());
		Intent out = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(Uri.parse("http://localhost/other"), out.getData());
		assertFalse(page.isFinishing());
		// A link whose path is /payment/returnapp/returnapp finishes the page, whatever its query.
		client.shouldOverrideUrlLoading(wv, "http://127.0.0.1/payment/returnapp/returnapp?ok=1");
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageJavascriptInterfaces() {
		// The page reads its session from Cocos2dxPrefsFile under texas_session, so the value is
		// set before the page opens.
		activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("texas_session", "S-42").commit();
		PortraitWebActivity page = page("http://127.0.0.1/page", "Page");
		ShadowWebView wv = shadowOf(web(page));

		((ShareUtil) wv.getJavascriptInterface("share")).ShareToThird("abc");
		assertTrue(scripts().contains("callBack({\"result\":\"shareToThird\",\"data\":\"abc\"})"));

		WebJSInterface js = (WebJSInterface) wv.getJavascriptInterface("webJSInterface");
		assertEquals("S-42", js.getWebSession());
		js.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		((UpdatePwdUtil) wv.getJavascriptInterface("gotologin")).gotoLoginScene("u1");
		assertTrue(scripts().contains("callBack({\"result\":\"gotoLogin\",\"data\":\"u1\"})"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void fileChooserResult() throws Exception {
		PortraitWebActivity page = page("http://127.0.0.1/upload", "Upload");
		WebChromeClient chrome = shadowOf(web(page)).getWebChromeClient();
		final Uri[] got = new Uri[1];
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				got[0] = value;
			}
		};
		// getMethod finds the public openFileChooser on the client's own class; setAccessible is
		// needed because that class itself may not be public.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		open.invoke(chrome, callback);

		ShadowActivity.IntentForResult out = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(1, out.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, out.intent.getAction());
		Intent pick = out.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked uri reaches the callback given to openFileChooser unchanged.
		shadowOf(page).receiveResult(out.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, got[0]);
	}
}
