// Stand-in for Baidu location, a device service: on start() it reports the position written in
// its settings file (properties latitude, longitude, city, address), given by the system property
// bdlocation.file, else <stubs.dir>/location.properties (stubs.dir defaults to "stubs"), to the
// registered listeners on the main thread.
// A file that cannot be read or has no latitude/longitude gives a TypeServerError fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<BDAbstractLocationListener>();
    private final Handler main;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = locate();
            for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
        }
    };

    public LocationClient(Context context) {
        main = new Handler(context.getMainLooper());
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        main.post(report);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(report);
    }

    private BDLocation locate() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("bdlocation.file",
                System.getProperty("stubs.dir", "stubs") + "/location.properties"))) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            Double.parseDouble(p.getProperty("latitude"));
            Double.parseDouble(p.getProperty("longitude"));
        } catch (Exception e) {
            return new BDLocation(BDLocation.TypeServerError, null, null);
        }
        return option.needAddress
                ? new BDLocation(BDLocation.TypeNetWorkLocation, p.getProperty("city"), p.getProperty("address"))
                : new BDLocation(BDLocation.TypeNetWorkLocation, null, null);
    }
}
