/*
 * Base hook for a platform SDK layer: a lazily created shared instance receives the main
 * activity's lifecycle callbacks, most of which only log, and keeps the activity plus a callback
 * for running work on the Cocos thread. onMACreate must run before logout, since logout posts its
 * notification through that stored callback.
 */
package com.fy.game.exframework;

import android.app.Activity;

import com.google.gson.Gson;

public class ExFramework
{
	 /**
	  * Supplied by the host so Java code can queue work onto the engine's thread; logout depends
	  * on it.
	  */
	 public interface RunOnGLThread {
	 	void runOnCocosThread(Runnable r);
	 }
	
	protected static ExFramework ms_instance = null;
	 
	protected Activity mainActivity = null;
	 
	 public Activity getMainActivity() {
		 return mainActivity;
	 }
	 
	 /**
	  * Creates the shared instance on first call and returns that same one afterwards; because
	  * ms_instance is protected, a subclass can assign its own instance instead.
	  */
	 public static ExFramework getInstance()
	 {
		 if( ms_instance == null )
		 {
			 ms_instance = new ExFramework();
		 }
		 
		 return ms_instance;
	 }
	 
	 protected RunOnGLThread glThread = null;
	 
	 RunOnGLThread getGLThread() {
		 return glThread;
	 }
	 
	 /**
	  * 生命周期回调函数
	  */
	 public void onMACreate(Activity act, RunOnGLThread glThread)
	 {
		 // Stores both references that getMainActivity and logout read later; until this runs they
		 // stay null.
		 mainActivity = act;
		 this.glThread = glThread;
		 System.out.println("android: onMACreate ");
	 }
	 
	 public void onMAStart(Activity act)
	 {
		 System.out.println("android: onMAStart ");
	 }
	 
	 public void onMARestart(Activity act)
	 {
		 System.out.println("android onMARestart");
	 }
	 
	 public void onMAPause(Activity act)
	 {
		 System.out.println("android: onMAPause ");
	 }
	 
	 public void onMAResume(Activity act)
	 {
		 System.out.println("android: onMAResume ");
	 }
	 
	 public void onMAStop(Activity act)
	 {
		 System.out.println("android: onMAStop ");
	 }
	 
	 public void onMADestroy(Activity act)
	 {
		 System.out.println("android: onMADestroy ");
	 }
	 
	 public void onMAFinish(Activity act)
	 {
		 System.out.println("android: onMAFinish ");
	 }
	 
	 
	 /**
	  * Returns true unconditionally here, while exitTips has an empty body in this class.
	  */
	 public boolean provideExitTips()
	 {
		 return true;
	 }
	 
	 public void exitTips()
	 {
	 }
	 
	 protected class LoginResult {
		 public String uid;
		 public String nickName;
		 public String sessionId;
	 }
	 
	 public void login()
	 {
	 }
	 
		protected class PayData {
			public String sdkOrderId;
			public String notifyURL;		//通知地址
			public String playerId;
			public String playerName;
			public String yuyueOrderId;
			public String sdkProductId;		//SDK产品ID
			public String name;
			public String des;
			public String price;
		};

	/**
	 * 平台登出SDK
	 */
	public void logout() 
	{
		 // Hops to the Cocos thread before reporting the logout with 0 and an empty string;
		 // glThread is null unless onMACreate ran first.
		 glThread.runOnCocosThread(new Runnable(){
			 public void run()
			 {
				 ExUtils.postExPlatformLogout(0, "");
			 }
		 });
	}

	public void pay(String payStr) {
			
		// Gson fills PayData fields by matching JSON keys to field names.
		PayData payData = new Gson().fromJson(payStr, PayData.class);
		
	}
	 
}
