/*
 * Base splash activity with an empty stop hook and a transparent default background.
 */
package com.fy.game.exframework;

import android.app.Activity;

/**
 * 扩展用splash页面
 */
public class ExSplashActivity extends Activity
{
	public void onSplashStop()
	{
		//平台需要各自重写这个回调
	}
	
	public int getBackgroundColor()
	{
		//平台需要各自重写这个回调
		return 0x00000000;
	}
}
