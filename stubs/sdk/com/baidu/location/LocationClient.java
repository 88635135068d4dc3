// Stand-in for the Baidu location SDK's LocationClient: the device's position.
// start() reports one fix to the listeners on the main thread, taken from the system properties
// location.latitude, location.longitude (bd09ll), location.city and location.citycode; that fix
// has type 161 (network fix). With no latitude/longitude set it reports a failed fix (type 62,
// no city). stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

    private static final int TYPE_NETWORK_LOCATION = 161;
    private static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Reports only once. The SDK repeats every scanSpan ms when scanSpan is 1000 or more.
     */
    public void start() {
        final BDLocation location = locate();
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private BDLocation locate() {
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude == null || longitude == null) {
            return new BDLocation(TYPE_CRITERIA_EXCEPTION, 0, 0, null, null);
        }
        String city = null;
        String cityCode = null;
        if (option.isNeedAddress) {
            city = System.getProperty("location.city");
            cityCode = System.getProperty("location.citycode");
        }
        return new BDLocation(TYPE_NETWORK_LOCATION, Double.parseDouble(latitude),
                Double.parseDouble(longitude), city, cityCode);
    }
}
