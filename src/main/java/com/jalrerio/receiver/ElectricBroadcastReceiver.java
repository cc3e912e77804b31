/*
 * Turns a battery status broadcast into two static fields on AppActivity: a charge fraction and a
 * state code string. It reads the level, scale and status extras, and each defaults to -1 when
 * missing.
 */
package com.jalrerio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;

public class ElectricBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        int status = intent.getIntExtra("status", -1);
        intent.getIntExtra("health", -1);
        // The fraction changes only when both extras are usable. A missing value (-1) or a scale
        // of 0 leaves the previous value and avoids dividing by zero. For example, level 45 and
        // scale 100 give 0.45.
        if (level >= 0 && scale > 0) {
            AppActivity.electric = (float) level / scale;
            
            Log.d("yycsmj","getMobileBattery-------rawlevel:"+level*100);
        	Log.d("yycsmj","getMobileBattery-------scale:"+scale);
        	Log.d("yycsmj","getMobileBattery-------electric:"+AppActivity.electric);
        }
        
        // Status maps to codes as follows: unknown is "0", discharging or not charging is "1",
        // charging is "2" and full is "3". Any other status, including a missing one (-1), keeps
        // the previous code.
        switch (status) {
        case BatteryManager.BATTERY_STATUS_UNKNOWN:
			AppActivity.batteryState = "0";
        	break;
        case BatteryManager.BATTERY_STATUS_CHARGING:
			AppActivity.batteryState = "2";
        	break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			AppActivity.batteryState = "1";
        	break;
        case BatteryManager.BATTERY_STATUS_FULL:
			AppActivity.batteryState = "3";
        	break;
        }
        System.out.println("onReceive :"+"level = "+AppActivity.electric + " batteryState:"+AppActivity.batteryState);
    }
}
