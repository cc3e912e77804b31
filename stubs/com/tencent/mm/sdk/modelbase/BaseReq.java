// Stand-in for the old WeChat SDK's BaseReq: a request sent to the WeChat app, written into intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt("wx_command_type", getType());
		b.putString("wx_transaction", transaction);
	}
}
