// Stand-in for the Baidu location SDK's LocationClient: over Android's own LocationManager and Geocoder.
// start() hands each listener, on the main looper, the last known GPS or network fix (Double.MIN_VALUE
// coordinates when there is none), then again every scan span (of 1 s or more) until stop(); the first start() delivers
// at once, later ones after the scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Geocoder geocoder;
	private LocationClientOption option = new LocationClientOption();
	private boolean delivered = false;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			delivered = true;
			if (option.getScanSpan() >= 1000) { // a shorter span asks for one fix only
				handler.postDelayed(this, option.getScanSpan());
			}
			BDLocation loc = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(loc);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(deliver);
		if (delivered) {
			handler.postDelayed(deliver, option.getScanSpan());
		} else {
			handler.post(deliver);
		}
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return result;
		}
		// Coordinates are Android's, unconverted: this stub ignores setCoorType, while the real
		// SDK gives them in the requested coordinate type.
		result.setLatitude(fix.getLatitude());
		result.setLongitude(fix.getLongitude());
		try {
			List<Address> list = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				result.setCity(list.get(0).getLocality());
			}
		} catch (IOException e) {
			result.setCity(null);
		}
		return result;
	}
}
