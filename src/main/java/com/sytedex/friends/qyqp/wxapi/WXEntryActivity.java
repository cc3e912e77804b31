/*
 * Receives the results the WeChat SDK returns for login and share requests. onCreate builds the
 * API object from AppActivity.wxApid, and handleIntent passes the launching intent back to onReq
 * or onResp. onResp sends login outcomes to script through BoxUtils.callJS under "checkToken" and
 * reports share outcomes through BoxUtils.sendShareResult. The activity then finishes.
 */
package com.sytedex.friends.qyqp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalrerio.utils.BoxUtils;

import org.cocos2dx.javascript.AppActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Each onCreate replaces the static api object.
	 */
	public static IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppActivity.wxApid, false);
        api.handleIntent(getIntent(), this);
    }

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Requests are only logged; no request type is handled.
		System.out.println("WeiXin onReq!!!!!!!");
		switch (req.getType()) {
        default:
            break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	// 响应类型 1 为登录授权，2 为分享
	@Override
	public void onResp(BaseResp resp) {
		// Unless a branch changes them, a result reaches script as "error" under "checkToken".
		String res = "error";
		String netMethod = "checkToken";
		System.out.println("WeiXin onResp!!!!!!!");
        switch (resp.errCode) {
			// An errCode of 100 sends "WXPayUnb" through checkToken whatever the response type.
			case 100:
				System.out.println("WeiXin login version out");
				res = "WXPayUnb";
				break;
            // A denied login sends "error". A denied share switches netMethod to "shareResult", so
            // the callJS at the end is skipped and only sendShareResult reports it.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    System.out.println("WeiXin login define");
                    res = "error";
                } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    netMethod = "shareResult";
                    BoxUtils.sendShareResult("wx", "error");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    System.out.println("WeiXin login cancle");
                    res = "cancle";
                } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    netMethod = "shareResult";
                    BoxUtils.sendShareResult("wx", "cancle");
                }
                break;
			case BaseResp.ErrCode.ERR_OK:
				System.out.println("WeiXin login success:" + resp.getType());
                // 用户同意
				if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
	                // The cast relies on the COMMAND_SENDAUTH check above.
	                SendAuth.Resp sendResp = (SendAuth.Resp)resp;
	                // The returned state must equal the fixed string exactly and checkArgs must
	                // pass before the auth code replaces "error".
	                if (sendResp.state.compareTo("wechat_sdk_miridor_texas")==0) {
	                	System.out.println("WeiXin login state correct");
	                	if (sendResp.checkArgs()) {
	                		System.out.println("authResp.code:" + sendResp.code);
	                		res = sendResp.code;
	                	} else {
	                		System.out.println("checkArgs error");
	                	}
					} else {
						System.out.println("state error");
					}
				} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
					netMethod = "shareResult";
					BoxUtils.sendShareResult("wx", "succeed");
				}
                break;
        default:
            //未知的返回类型
            System.out.println("WeiXin login error");
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                netMethod = "shareResult";
                BoxUtils.sendShareResult("wx", "error");
            }
            break;
        }
		// Only login results, and unknown types, reach callJS here, because share results were
		// already reported.
		if (netMethod.equals("checkToken")) {
	        BoxUtils.callJS(netMethod, res);
		}
		// Every path closes the activity.
		finish();
	}
}
