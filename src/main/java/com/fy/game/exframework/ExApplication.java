/*
 * Application subclass whose startup only logs one line after the framework's own setup.
 */
package com.fy.game.exframework;

import android.app.Application;

public class ExApplication extends Application {

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		System.out.println("android: ExApplication.onCreate");
	}
}
