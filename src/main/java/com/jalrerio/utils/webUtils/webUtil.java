/*
 * Static helpers that open web pages for the game, either by launching PortraitWebActivity with
 * the page settings as intent extras or by overlaying one WebView on AppActivity's mFrameLayout.
 * The overlay, its back button, its image-blocking flag and its loading dialog are static fields
 * shared by all calls, so at most one of each exists. addPartialWebView closes any earlier overlay
 * before building a new one. Page-load events drive the dialog by sending message 0 (show) or 1
 * (hide) to wvHandler, and removing the back button also tears the overlay down.
 */
package com.jalrerio.utils.webUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galtario.game.yycsmj.R;
import com.jalrerio.utils.BoxUtils;
import com.jalrerio.utils.FileUtil;
import com.jalrerio.utils.MyLogger;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class webUtil {
	public static final String  ACTION  =  "com.android.broadcast.RECEIVER_ACTION"; 
	private static WebView wv = null;
	private static ImageButton wvBackBtn = null;
	/**
	 * True from overlay creation until the first load reaches progress 100, while network images
	 * are blocked.
	 */
	private static boolean wvBlockLoadingNetworkImage = false;
	/**
	 * Created only for visible overlays. Because wvHandler ignores messages while this is null,
	 * hidden overlays never show a dialog.
	 */
	public static FollowDialog wvPd = null;

	/**
	 * Passes url, title and isShowRefreshBtn as extras, and applies the push_out/push_in
	 * transition after starting the activity.
	 */
	public static void gotoPortraitWebView(Activity act, String url,
			String title, boolean isShowRefreshBtn) {

		Intent intent = new Intent(act, PortraitWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isShowRefreshBtn", isShowRefreshBtn);
		MyLogger.jLog().i("url = " + url);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.push_out, R.anim.push_in);
	}

	/**
	 * The argument order is title then url, the reverse of gotoPortraitWebView. It sends a params
	 * extra instead of isShowRefreshBtn.
	 */
	public static void gotoPortraitWebViewByPost(Activity act, String title,
			String url, String params) {

		Intent intent = new Intent(act, PortraitWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("params", params);
		MyLogger.jLog().i("url = " + url);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.push_out, R.anim.push_in);
	}

	/**
	 * Clears every stored cookie before opening the same PortraitWebActivity with an extra
	 * isLandScape flag.
	 */
	public static void gotoLandScapeWebView(Activity act, String url,
			String title, boolean isShowRefreshBtn, boolean isLandScape) {
		CookieSyncManager.createInstance(act);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		Intent intent = new Intent(act, PortraitWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isShowRefreshBtn", isShowRefreshBtn);
		intent.putExtra("isLandScape", isLandScape);
		MyLogger.jLog().i("url = " + url);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.push_out, R.anim.push_in);
	}

	@SuppressWarnings("deprecation")
	public static void addPartialWebView(Activity act, String url,
			float heightRate, boolean isHiden) {
		if (act == null) {
			return;
		}
		// act must be an AppActivity; any other Activity makes this cast throw ClassCastException.
		AppActivity app = (AppActivity) act;
		if (app.mFrameLayout == null) {
			return;
		}

		// Destroys any previous overlay and dialog first, so the static wv always refers to the
		// only overlay.
		safeClosePartialWebView(act);
		wv = new WebView(act);
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full screen width and a fraction of the height: 1920 px with heightRate 0.5 gives a 960
		// px view anchored to the top.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dm.widthPixels,(int) (dm.heightPixels * heightRate));
		lp.gravity = Gravity.TOP;
		app.mFrameLayout.addView(wv,lp);

		System.out.println("addPartialWebView url:" + url);
		// Loads an empty document before the settings are applied and the real URL is loaded.
		wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		wvBlockLoadingNetworkImage = true;
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.getSettings().setBlockNetworkImage(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setAllowFileAccess(true);

		// mkdir creates only the last directory level and returns false if a parent is missing.
		File webFile = new File(FileUtil.getWebCache());
		if (!webFile.exists() || !webFile.isDirectory()) {
			webFile.mkdir();
		}
		String cacheDirPath= FileUtil.getWebCache();
		wv.getSettings().setDatabasePath(cacheDirPath);
		wv.getSettings().setAppCachePath(cacheDirPath);

		System.out.println("getDatabasePath:"
				+ wv.getSettings().getDatabasePath());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);

		// Every link is loaded inside this same view, and the loading dialog is shown again for
		// it.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("-------- url:" + url);
				wvHandler.sendEmptyMessage(0);
				view.loadUrl(url);
				return true;
			}
		});
		// At progress 100 this hides the dialog, then turns network images back on only once per
		// overlay.
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					wvHandler.sendEmptyMessage(1);
					if (wvBlockLoadingNetworkImage) {
						if (wv != null) {
							wv.getSettings().setBlockNetworkImage(false);
						}
						wvBlockLoadingNetworkImage = false;
					}

				}
				super.onProgressChanged(view, progress);
			}
		});
		if (isHiden)
			wv.setVisibility(View.GONE);
		else
			wvPd = new FollowDialog(act,  "数据载入中,请稍候!");

		wv.loadUrl(url);

		System.out.println("-------- url:" + url);
		// Shows the dialog for the first load; nothing happens when the overlay is hidden, because
		// wvPd is null.
		wvHandler.sendEmptyMessage(0);

		System.out.println("wv.getSettings().getCacheMode():"
				+ wv.getSettings().getCacheMode());

		// Keeps an existing back button above the newly added WebView.
		if (wvBackBtn != null) {
			app.mFrameLayout.bringChildToFront(wvBackBtn);
		}
	}

	/**
	 * Dismisses the dialog, removes and destroys the view, and clears wv even when act is null. It
	 * is safe to call when nothing is open.
	 */
	public static void safeClosePartialWebView(Activity act) {
		if (wvPd != null) {
			wvPd.dismiss();
			wvPd = null;
		}

		if (act != null) {
			AppActivity app = (AppActivity) act;
			if (app.mFrameLayout != null && wv != null) {
				app.mFrameLayout.removeView(wv);
				wv.destroy();
			}
		}
		wv = null;
	}

	/**
	 * Creates at most one button; repeated calls do nothing while wvBackBtn is set.
	 */
	public static void safeAddBackBtn(Activity act) {
		System.out.println("add android back-btn!!!!!!!!");
		if (wvBackBtn == null && act != null) {
			AppActivity app = (AppActivity) act;
			if (app.mFrameLayout != null) {
				System.out.println("wvBackBtn creating!!!!!!!!");
				wvBackBtn = new ImageButton(act);
				RelativeLayout.LayoutParams vLay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				vLay.setMargins(10, 15, 10, 15);
				vLay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				vLay.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				wvBackBtn.setLayoutParams(vLay);
				// Looks up the "back_btn" drawable by name in the app's own package.
				wvBackBtn.setImageResource(act.getResources()
						.getIdentifier("back_btn", "drawable", act.getPackageName()));
				wvBackBtn.getBackground().setAlpha(0);
				wvBackBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the current AppActivity rather than the act captured at creation.
						// It removes the button and overlay, then notifies script with "closeWeb".
						Cocos2dxActivity act = (Cocos2dxActivity) AppActivity
								.getActivity();
						if (act != null) {
							webUtil.safeRemoveBackBtn(act);
							BoxUtils.callJS("callBack", "closeWeb");
						}
					}
				});

				app.mFrameLayout.addView(wvBackBtn);
			}
		}
	}

	/**
	 * Always closes the overlay, even when no back button exists.
	 */
	public static void safeRemoveBackBtn(Activity act) {
		if (wvBackBtn != null) {
			if (act != null) {
				AppActivity app = (AppActivity) act;
				if (app.mFrameLayout != null) {
					app.mFrameLayout.removeView(wvBackBtn);
				}
			}
			wvBackBtn = null;
		}
		safeClosePartialWebView(act);
	}

	/**
	 * Bound to the Looper of the thread that first initializes webUtil. Messages other than 0 and
	 * 1 are ignored, and exceptions from the dialog are printed rather than thrown.
	 */
	private static Handler wvHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (wvPd != null) {
				try {
					if (!Thread.currentThread().isInterrupted()) {
						switch (msg.what) {
						case 0:
							wvPd.show();
							break;
						case 1:
							wvPd.hide();
							break;
						}
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
