// Stand-in for the old WeChat SDK's SendAuth: the sign-in request and its reply.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		/**
		 * The keys are this stub's own; the WeChat SDK writes prefixed keys such as
		 * _wxapi_sendauth_req_scope.
		 */
		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putString("wx_auth_scope", scope);
			b.putString("wx_auth_state", state);
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		public boolean checkArgs() {
			return code != null && code.length() > 0;
		}
	}
}
