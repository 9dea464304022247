/*
 * Stand-in for the sensor SDK's DotScanner (com.xsens.dot.android.sdk, not served): reports the
 * sensors advertising now and, while scanning, each one that starts advertising later. A sensor
 * advertises from its creation until something connects to it.
 */
package com.xsens.dot.android.sdk.utils;

import android.content.Context;

import com.xsens.dot.android.sdk.interfaces.DotScannerCallback;
import com.xsens.dot.android.sdk.models.DotDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DotScanner {
    private static final Map<String, DotDevice> advertising = new LinkedHashMap<>();
    private static final ArrayList<DotScanner> scanning = new ArrayList<>();
    private final DotScannerCallback callback;

    public DotScanner(Context context, DotScannerCallback callback) {
        this.callback = callback;
    }

    public boolean startScan() {
        if (!scanning.contains(this)) scanning.add(this);
        for (DotDevice device : new ArrayList<>(advertising.values())) callback.onDotScanned(device);
        return true;
    }

    public boolean stopScan() {
        return scanning.remove(this);
    }

    /** A sensor with the same address replaces the one advertised before it. */
    public static void advertise(DotDevice device) {
        advertising.put(device.getAddress(), device);
        for (DotScanner scanner : new ArrayList<>(scanning)) scanner.callback.onDotScanned(device);
    }

    public static void stopAdvertising(DotDevice device) {
        advertising.remove(device.getAddress(), device);
    }
}
