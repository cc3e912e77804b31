/*
 * Receives WeChat payment results: onCreate passes the launching intent to a new API object, and
 * onResp turns the outcome into WXPayScs, WXPayCnl or WXPayErr. It then sends that result to the
 * script side as callBack and finishes.
 */
package com.miridor.game.texas.wxapi;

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
		
		// Stays WXPayErr for any non-payment response type and for error codes not listed below.
		String errCode = "WXPayErr";
		if(resp.getType()==(ConstantsAPI.COMMAND_PAY_BY_WX)){
			System.out.println("resp.errCode:"+resp.errCode);
			switch (resp.errCode) {
			// A denied authorization is reported the same way as a user cancel.
			case BaseResp.ErrCode.ERR_AUTH_DENIED: {//用户拒绝授权
				System.out.println("WeiXin pay auth denied");
				errCode = "WXPayCnl";
				break; 
			}
			case BaseResp.ErrCode.ERR_OK: {//用户同意
				System.out.println("WeiXin pay success");
				errCode = "WXPayScs";
				break; 
			}
			
			case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
				System.out.println("WeiXin pay cancle");
				errCode = "WXPayCnl";
		        break;
		    
			default: {
				System.out.println("WeiXin pay error");
				
				 break;
			}
			}
		}
		
		// Called for every response, payment or not, so the script always gets a result.
		BoxUtils.callJS("callBack", errCode);
		
		finish();
	}
	
}
