package com.baidu.input.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds where the device is for the keyboard's location features: a listener hears the last known
 * fix at once, then one fresh fix; null when no location can be had (no provider or no
 * permission).
 */
public final class ImeLocationManager {

    public interface ImeLocationChangedListener {
        void onLocationChanged(Location location);
    }

    private static final ImeLocationManager INSTANCE = new ImeLocationManager();

    private ImeLocationManager() {
    }

    public static ImeLocationManager getInstance() {
        return INSTANCE;
    }

    public void addLocationListener(Context context, final ImeLocationChangedListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (manager != null) {
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            listener.onLocationChanged(null);
            return;
        }
        try {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLocationChanged(last);
            }
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onLocationChanged(null);
        }
    }
}
