/*
 * Object whose gotoLoginScene method is exposed to web page script, letting the page send the game
 * back to its login scene and close the activity that hosts it.
 */
package com.jalrerio.utils.webUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import org.cocos2dx.javascript.AppActivity;

public class UpdatePwdUtil {
    Context context;
    Activity activity;

    public Context getContext() {
        return context;
    }

    public UpdatePwdUtil(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void gotoLoginScene(final String data) {
        System.out.print("gotoLoginScene:" + data);
        // The Handler binds to the calling thread's Looper. The posted task calls
        // AppActivity.gotoLogin with the unchanged data and only then finishes the stored
        // activity.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                AppActivity.gotoLogin(data);
                activity.finish();
            }
        });

    }
}
