package com.jalrerio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.jalrerio.utils.RongCloud.MyExtensionModule;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20 (share by SMS) and job 21 (customer service over RongCloud). */
public class ShareServiceTest extends AppTestBase {

	@Test
	public void smsOpensTheMessageScreenWithTheText() {
		doJava("{\"fucType\":45,\"text\":\"come and play\"}");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertEquals("come and play", sms.getStringExtra("sms_body"));
		// No toast at all confirms the success path shows none.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsWithoutAnAppShowsAToast() {
		// With activity checks on, no installed app resolves SENDTO, so the start fails and the
		// toast path runs.
		shadowOf(activity.getApplication()).checkActivities(true);
		doJava("{\"fucType\":45,\"text\":\"x\"}");
		assertEquals("短信界面打开失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerServiceConnectsThenOpensTheConversation() {
		doJava("{\"fucType\":29,\"token\":\"user1@appkey\"}");
		assertNull(shadowOf(activity).getNextStartedActivity()); // connect answers later
		List<String> js = scripts();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		Uri uri = chat.getData();
		// The query is cleared to compare scheme, package and path alone; targetId and title are
		// checked as separate parameters.
		assertEquals("rong://" + activity.getPackageName() + "/conversation/private", uri.buildUpon().clearQuery()
				.build().toString());
		assertEquals("rongcloud_customerserver_id_setting", uri.getQueryParameter("targetId"));
		assertEquals("在线客服", uri.getQueryParameter("title"));
		// A successful connect sends the game no script.
		assertTrue(js.isEmpty());

		// connected: a second call opens it at once
		doJava("{\"fucType\":29,\"token\":\"user1@appkey\"}");
		assertEquals(uri, shadowOf(activity).getNextStartedActivity().getData());

		boolean mine = false;
		// The registered modules must include MyExtensionModule and no DefaultExtensionModule, so
		// the default module is replaced, not joined.
		for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
			assertFalse(m instanceof DefaultExtensionModule);
			mine |= m instanceof MyExtensionModule;
		}
		assertTrue(mine);
	}

	@Test
	public void customerServiceBadTokenAndNoNetworkReportRongCloudError() throws Exception {
		// A malformed token fails with Token_Incorrect. After the active network is removed, the
		// next connect fails with code 30002 and no conversation opens.
		doJava("{\"fucType\":29,\"token\":\"not a token\"}");
		idle();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		doJava("{\"fucType\":29,\"token\":\"user1@appkey\"}");
		List<String> js = scripts();
		assertEquals(2, js.size());
		JSONObject bad = json(js.get(0));
		assertEquals("RongCloudError", bad.getString("result"));
		assertEquals("Token_Incorrect", bad.getString("msg"));
		JSONObject offline = json(js.get(1));
		assertEquals("RongCloudError", offline.getString("result"));
		assertEquals(30002, offline.getInt("code"));
		assertEquals("The network is unavailable.", offline.getString("msg"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The JSON in callBack({...}). */
	private static JSONObject json(String script) throws Exception {
		// Fails, showing the script, unless it is callBack with one JSON object. The substring
		// drops "callBack(" and the final ")" but keeps the braces.
		assertTrue(script, script.startsWith("callBack({") && script.endsWith("})"));
		return new JSONObject(script.substring("callBack(".length(), script.length() - 1));
	}
}
