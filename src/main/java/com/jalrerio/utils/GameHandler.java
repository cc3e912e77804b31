/*
 * Receives Android messages and turns them into web-view and back-button calls on the current
 * AppActivity. handleMessage switches on msg.what among six codes and hands the message to one
 * method. For the web-view codes, msg.obj must be a Map<String, String>, whose string values each
 * method parses into the url, title, ratio or flags that its webUtil call takes.
 * closeWebActivityScene sits outside that dispatch and sends a closeWeb callback to JS on the GL
 * thread.
 */
package com.jalrerio.utils;

import android.os.Handler;
import android.os.Message;

import com.jalrerio.utils.webUtils.webUtil;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class GameHandler extends Handler {

	/**
	 * These are the msg.what values handleMessage switches on; a code without a case falls to
	 * default and is ignored.
	 */
	public static final int HANDLER_ADD_BACKBTN = -2;
	public static final int HANDLER_SAFE_CLOSE_BACKBTN = -5;
	public static final int HANDLER_SHOW_PORTRAITWEB = 4;
	public static final int HANDLER_SHOW_PARTIALTWEB = 5;
	public static final int HANDLER_SHOW_LANDSCAPEWEB = 6;
	public static final int HANDLER_SHOW_PORTRAITWEB_BY_POST = 7;
	public static final int HANDLER_SHOW_UPPAY = 21;
	public static final int HANDLER_SHOW_ALIPAY = 0x1f;
	public static final int HANDLER_ALIPAY_RESULT = 0x20;

	private static final int SDK_PAY_FLAG = 0x22;
	private static final int SDK_CHECK_FLAG = 0x23;

	@Override
	public void handleMessage(Message msg) {

		// Messages that arrive while no activity is available are dropped, because every handler
		// below passes AppActivity.getActivity() to webUtil.
		if (AppActivity.getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case HANDLER_SAFE_CLOSE_BACKBTN: {
			removeBackBtn();
		}
			break;
		case HANDLER_ADD_BACKBTN: {
			addBackBtn(msg);
		}
			break;
		case HANDLER_SHOW_PORTRAITWEB: {
			showPortraitWeb(msg);
		}
			break;
		case HANDLER_SHOW_LANDSCAPEWEB: {
			showLandScapeWeb(msg);
		}
			break;
		case HANDLER_SHOW_PARTIALTWEB: {
			showPartialWeb(msg);
		}
			break;
		case HANDLER_SHOW_PORTRAITWEB_BY_POST: {
			showPortraitWebByPost(msg);
		}
			break;
		default:
			break;
		}

	}

	public void showPartialWeb(Message msg) {
		// heightRate must be present and numeric, since Float.parseFloat throws on null or on text
		// such as "abc"; a heightRate of "0.5" gives a ratio of 0.5, while a missing isHidden
		// parses to false.
		Map<String, String> paramsDict = (Map<String, String>) msg.obj;
		float ratio = Float.parseFloat(paramsDict.get("heightRate"));
		String url = paramsDict.get("url");
		String isHiden = paramsDict.get("isHidden");
		boolean bHiden = Boolean.parseBoolean(isHiden);
		webUtil.addPartialWebView(AppActivity.getActivity(), url, ratio, bHiden);

		System.out.println("showPartialWeb complete");
	}

	public void showLandScapeWeb(Message msg) {
		Map<String, String> paramsDict = (Map<String, String>) msg.obj;
		String title = paramsDict.get("title");
		String url = paramsDict.get("url");
		// Boolean.parseBoolean is true only for "true" in any letter case, so an absent or
		// misspelled flag gives false.
		boolean isShowRefreshBtn = Boolean.parseBoolean(paramsDict.get("isShowRefreshBtn"));
		boolean isLandScape = Boolean.parseBoolean(paramsDict.get("isLandScape"));
		webUtil.gotoLandScapeWebView(AppActivity.getActivity(), url,
				title, isShowRefreshBtn, isLandScape);
	}

	public void showPortraitWeb(Message msg) {
		Map<String, String> paramsDict = (Map<String, String>) msg.obj;
		String title = paramsDict.get("title");
		String url = paramsDict.get("url");
		boolean isShowRefreshBtn = Boolean.parseBoolean(paramsDict.get("isShowRefreshBtn"));
		webUtil.gotoPortraitWebView(AppActivity.getActivity(), url,
				title, isShowRefreshBtn);
	}

	public void closeWebActivityScene() {
		((Cocos2dxActivity) AppActivity.getActivity()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				BoxUtils.callJS("callBack", "closeWeb");
			}
		});
	}
	public void addBackBtn(Message msg) {
		webUtil.safeAddBackBtn(AppActivity.getActivity());
	}

	public void removeBackBtn() {
		webUtil.safeRemoveBackBtn(AppActivity.getActivity());
	}

	public void showPortraitWebByPost(Message msg) {
		// Unlike showPortraitWeb, this takes a path and a params string, which are passed on in
		// title, path, params order.
		Map<String, String> paramsDict = (Map<String, String>) msg.obj;
		String title = paramsDict.get("title");
		String path = paramsDict.get("path");
		String params = paramsDict.get("params");
		webUtil.gotoPortraitWebViewByPost(AppActivity.getActivity(), title,
				path, params);
	}

	public void showUppay(Message msg) {

	}

	public void showAlixPay(Message msg) {
		final String paramsDict = (String) msg.obj;

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void didAlixPayFinsh(Message msg) {

		switch (msg.what) {
		default:
			break;
		}
	}
}
