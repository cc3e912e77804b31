/*
 * Gives web page script access to the stored session value and to toast messages.
 */
package com.jalrerio.utils.webUtils;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxHelper;

public class WebJSInterface {
    public static String webSession = "0000-00-0000";
    private Context mContext;

    public WebJSInterface(Context context) {
        mContext = context;
    }

    
    @JavascriptInterface
    public static String getWebSession(){
    	// Reads the value saved under "texas_session" and returns "0" when the key is absent. The
    	// static webSession field set by setWebSession is not read here.
    	return Cocos2dxHelper.getStringForKey("texas_session", "0");
    }
    
    public static void setWebSession(String pSession){
    	webSession = pSession;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        // Shows the text using the context passed to the constructor.
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}
