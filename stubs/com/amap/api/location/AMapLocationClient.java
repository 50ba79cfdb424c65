/* Stand-in for the AMap location SDK: reports the position given by the system property
   standin.location as "lat,lng[,city]" (default "39.904989,116.405285,Beijing") on the main
   thread: one fix per startLocation, or one per interval until stopLocation unless the option asks
   for a single fix. Without a location permission the fix carries error code 12. */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        AMapLocation location = new AMapLocation("lbs");
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location.errorCode = 12;
        } else {
            String[] parts = System.getProperty("standin.location", "39.904989,116.405285,Beijing").split(",");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.city = parts.length > 2 ? parts[2].trim() : "";
            location.setTime(System.currentTimeMillis());
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        if (!option.onceLocation && listener != null) {
            handler.postDelayed(report, option.interval);
        }
    }
}
