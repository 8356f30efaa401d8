// Stand-in for the Baidu location SDK (LocationClient): a device that, on start() and on
// requestLocation() while started, hands its listeners (on the main thread) the position Android's
// LocationManager last knew (GPS, else network, else passive provider), named by the nearest place
// of the map-search stand-in (city, and the place's name as address). With no known position it
// reports nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			Location fix = lastKnown();
			if (fix == null) {
				return;
			}
			int i = Places.nearest(fix.getLatitude(), fix.getLongitude());
			BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
					Places.CITY[i], Places.NAME[i]);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void requestLocation() {
		if (started) {
			handler.post(report);
		}
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return fix;
				}
			} catch (RuntimeException e) {
				// a provider this device lacks or may not use
			}
		}
		return null;
	}
}
