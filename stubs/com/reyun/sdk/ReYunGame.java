// Stand-in for the ReYun game analytics SDK's ReYunGame: only logs that it was started.
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

public class ReYunGame {
	public static final String TAG = "ReYunGame";

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		Log.d(TAG, "started with channel " + channelId);
	}
}
