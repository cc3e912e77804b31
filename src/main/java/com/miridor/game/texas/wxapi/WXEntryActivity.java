/*
 * Receives WeChat SDK callbacks for login and sharing: onCreate builds the API object with the app
 * id from AppActivity and hands it the launching intent, which the SDK dispatches to onReq or
 * onResp. onResp maps the response code and type to a result. It sends share outcomes through
 * BoxUtils.sendShareResult and login outcomes to the script side as checkToken, then closes the
 * activity.
 */
package com.miridor.game.texas.wxapi;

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
	 * Static and reassigned on every onCreate, so it holds the most recently created instance.
	 */
	public static IWXAPI api;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, AppActivity.wxApid, false);
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		System.out.println("WeiXin onReq!!!!!!!");
		
		switch (req.getType()) {

		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("WeiXin onResp!!!!!!!");
		
		// Defaults used when no branch overrides them: a login failure reported as "error" through
		// checkToken.
		String errCode = "error";
		String cbName = "checkToken";
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED: {//用户拒绝授权
			if(resp.getType()==(ConstantsAPI.COMMAND_SENDAUTH)){
				System.out.println("WeiXin login define");
				errCode = "error";
			}
			else if(resp.getType()==(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)){
				cbName = "shareResult";
				BoxUtils.sendShareResult("wx", "error");
			}
			
			break; 
		}
		case BaseResp.ErrCode.ERR_OK: {//用户同意
			System.out.println("WeiXin login success:"+resp.getType());
			
			if(resp.getType()==(ConstantsAPI.COMMAND_SENDAUTH)){
				SendAuth.Resp sendResp= (SendAuth.Resp)(resp);
				// Only a response whose state string matches the one expected here is accepted; a
				// mismatch leaves errCode as "error".
				if (sendResp.state.compareTo("wechat_sdk_miridor_texas") == 0) {
					System.out.println("WeiXin login state correct");
					if (true == sendResp.checkArgs()) {
						 System.out.println("authResp.code:" + sendResp.code);
						 // On success the auth code itself becomes the result, so the script
						 // receives that code string in place of a status word.
						 errCode = sendResp.code;
					}
					else {
						 System.out.println("checkArgs error");
					}
				}
				else {
					System.out.println("state error");
				}
			}
			else if(resp.getType()==(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)){
				cbName = "shareResult";
				BoxUtils.sendShareResult("wx", "succeed");
			}
			
			break; 
		}
		
		case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
			if(resp.getType()==(ConstantsAPI.COMMAND_SENDAUTH)){
				System.out.println("WeiXin login cancle");
				errCode = "cancle";
			}
			else if(resp.getType()==(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)){
				cbName = "shareResult";
				BoxUtils.sendShareResult("wx", "cancle");
			}
			
	        break;
	        
	    // Code 100 reports WXPayUnb through checkToken whatever the response type, because cbName
	    // is left unchanged.
	    case 100: {//不支持
			System.out.println("WeiXin login version out");
			errCode = "WXPayUnb";
	        break;
	    }
		default: {
			System.out.println("WeiXin login error");
			if(resp.getType()==(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)){
				cbName = "shareResult";
				BoxUtils.sendShareResult("wx", "error");
			}
			 break;
		}
		}

		// Share responses switched cbName and were already reported, so only login paths reach the
		// script call here.
		if(cbName.equals("checkToken")){
			BoxUtils.callJS(cbName, errCode);
		}
		
		// Closes the activity after every response, whichever branch ran.
		finish();
	}
}
