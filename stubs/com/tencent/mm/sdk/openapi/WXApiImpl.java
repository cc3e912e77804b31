// Stand-in for the old WeChat SDK's IWXAPI implementation: sends requests to the WeChat app
// ("com.tencent.mm", action "com.tencent.mm.action.SEND_REQ") and reads its replies from intent extras.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApiImpl implements IWXAPI {
	static final String WX_PACKAGE = "com.tencent.mm";

	private Context context;
	private String appId;

	WXApiImpl(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/**
	 * This only stores the id, unlike the WeChat SDK, which also sends the WeChat app a
	 * registration broadcast.
	 */
	@Override
	public boolean registerApp(String id) {
		if (id == null || id.length() == 0) {
			return false;
		}
		appId = id;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		Bundle b = new Bundle();
		b.putString("wx_app_id", appId);
		// Nothing calls req.checkArgs() first, unlike the WeChat SDK, which returns false without
		// sending when that check fails.
		req.toBundle(b);
		Intent intent = new Intent("com.tencent.mm.action.SEND_REQ");
		intent.setPackage(WX_PACKAGE);
		intent.putExtras(b);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		int type = intent.getIntExtra("wx_command_type", 0);
		if (type == 0) {
			return false;
		}
		BaseResp resp;
		if (type == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.state = intent.getStringExtra("wx_auth_state");
			auth.code = intent.getStringExtra("wx_auth_code");
			resp = auth;
		} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			resp = new SendMessageToWX.Resp();
		} else {
			resp = new OtherResp(type);
		}
		resp.errCode = intent.getIntExtra("wx_err_code", 0);
		resp.errStr = intent.getStringExtra("wx_err_str");
		resp.transaction = intent.getStringExtra("wx_transaction");
		handler.onResp(resp);
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static class OtherResp extends BaseResp {
		private int type;

		OtherResp(int type) {
			this.type = type;
		}

		@Override
		public int getType() {
			return type;
		}
	}
}
