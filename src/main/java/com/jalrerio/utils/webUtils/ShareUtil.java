/*
 * Bridge object for page JavaScript, registered by PortraitWebActivity under the name share.
 * ShareToThird posts the given string to AppActivity.shareToThirdPart on the main thread. The
 * stored context is never used by the share call.
 */
package com.jalrerio.utils.webUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.cocos2dx.javascript.AppActivity;

public class ShareUtil {
	Context context;
	
	public Context getContext() {
		return context;
	}

	public ShareUtil(Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void ShareToThird(final String str) {
		System.out.print("ShareToThird:" + str);
		// JS接口在没有Looper的线程上调用，需投递到主线程执行
		Handler handle = new Handler(Looper.getMainLooper());
		handle.post(new Runnable() {

			@Override
			public void run() {
				AppActivity.shareToThirdPart(str);
				System.out.print("ShareToThird end:");

			}
		});

	}
}
