// Stand-in for the old WeChat SDK's WXAPIFactory: makes the IWXAPI that talks to the WeChat app through intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	/**
	 * checkSignature is ignored here, unlike the WeChat SDK, which then checks the WeChat app's
	 * signing certificate.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImpl(context, appId);
	}
}
