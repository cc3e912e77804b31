// Stand-in for the old WeChat SDK's SendMessageToWX: the share request and its reply.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}

		/**
		 * Nothing is checked here, unlike the WeChat SDK, which rejects a missing media object or
		 * a thumbnail over 32 KB.
		 */
		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt("wx_scene", scene);
			if (message != null) {
				b.putString("wx_title", message.title);
				b.putString("wx_description", message.description);
				b.putByteArray("wx_thumb", message.thumbData);
				if (message.mediaObject != null) {
					message.mediaObject.toBundle(b);
				}
			}
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}
