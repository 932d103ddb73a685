/*
 * Snapshots a position once, in the constructor. It starts from App.latitude and App.longitude and
 * replaces them with the newest last-known fix from any enabled provider when location permission
 * is granted.
 */
package com.dramerel.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import com.dramerel.main.App;

/**
 * 当前位置：构造时取系统最近一次的定位（有定位权限时），否则用App里记下的经纬度。
 */
public class LocationData {

	private double latitude;
	private double longitude;

	public LocationData() {
		latitude = App.latitude;
		longitude = App.longitude;
		// Any failure while reading the system location keeps the App coordinates.
		try {
			Location loc = lastKnown(App.getContext());
			if (loc != null) {
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
			}
		} catch (Exception e) {
		}
	}

	private static Location lastKnown(Context ctx) {
		// Either fine or coarse permission is enough; without both, no provider is queried.
		if (ctx == null || !(granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
				|| granted(ctx, Manifest.permission.ACCESS_COARSE_LOCATION))) {
			return null;
		}
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		// Each provider is wrapped separately so one throwing does not stop the rest; the fix with
		// the largest timestamp wins.
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (Exception e) {
			}
		}
		return best;
	}

	private static boolean granted(Context ctx, String permission) {
		return ctx.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
