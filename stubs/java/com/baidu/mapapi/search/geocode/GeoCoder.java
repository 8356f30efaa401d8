// Stand-in for the Baidu map search SDK (GeoCoder): geocodes an address against the stand-in's place
// table (Places); the answer (NO_ERROR and the place's point, or RESULT_NOT_FOUND) goes to the
// listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		int i = Places.find(option.address);
		if (i >= 0) {
			result.error = GeoCodeResult.ERRORNO.NO_ERROR;
			result.location = new LatLng(Places.LAT[i], Places.LNG[i]);
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
