/*
 * Stand-in for com.baidu.location.LocationClient of Baidu's location SDK (not served by any
 * registry). While started it reads Android's last known location (the newest of all providers)
 * and the Geocoder's address for it, and hands a BDLocation to the listeners on the main thread,
 * once at start and then every scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			locate();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private void locate() {
		final Location loc = lastKnownLocation();
		// With no last known location, nothing is delivered here; Baidu's client still calls
		// onReceiveLocation, with a locType that reports the failure.
		if (loc == null) {
			return;
		}
		if (!Geocoder.isPresent()) {
			deliver(loc, null);
			return;
		}
		new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						deliver(loc, addresses.isEmpty() ? null : addresses.get(0));
					}

					@Override
					public void onError(String errorMessage) {
						deliver(loc, null);
					}
				});
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return best;
	}

	/** The geocoder may answer on another thread; the listeners hear on the main one. */
	private void deliver(Location loc, Address a) {
		// The address is filled whenever the Geocoder finds one; Baidu's client fills it only when
		// the option asks for addresses, as setAddrType("all") does.
		final BDLocation location = new BDLocation(loc.getLatitude(), loc.getLongitude(),
				a == null ? null : a.getAdminArea(), a == null ? null : a.getLocality(),
				a == null ? null : a.getSubLocality(), a == null ? null : a.getThoroughfare());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
