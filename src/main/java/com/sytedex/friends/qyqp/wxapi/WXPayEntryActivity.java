/*
 * Receives WeChat payment results and forwards a status string to script through BoxUtils.callJS
 * under "callBack", then closes. onCreate builds the API object from AppActivity.wxApid, and
 * handleIntent routes the launching intent to onResp.
 */
package com.sytedex.friends.qyqp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalrerio.utils.BoxUtils;

import org.cocos2dx.javascript.AppActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	public static IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, AppActivity.wxApid, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("WXPayEntryActivity---onResp"+resp.getType()+"  "+resp.errCode);
		// "WXPayErr" is sent for non-payment response types and for any unlisted error code.
		String res = "WXPayErr";
		// 类型 5 为微信支付
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX)
		{
			System.out.println("resp.errCode:"+resp.errCode);
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				System.out.println("WeiXin pay success");
				res = "WXPayScs";
				break;
			// Denied and cancelled payments both map to "WXPayCnl"; success maps to "WXPayScs".
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
                System.out.println("WeiXin pay auth denied");
                res = "WXPayCnl";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                System.out.println("WeiXin pay cancle");
                res = "WXPayCnl";
                break;
			default:
				System.out.println("WeiXin pay error");
				break;
			}
		}
        // callBack runs for every response, before the activity finishes.
        BoxUtils.callJS("callBack", res);
        finish();
	}
}
