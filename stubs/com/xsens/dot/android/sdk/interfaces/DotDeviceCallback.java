/*
 * Stand-in for the sensor SDK's device callback (com.xsens.dot.android.sdk, not served): what a
 * connected sensor reports, on the main thread.
 */
package com.xsens.dot.android.sdk.interfaces;

import com.xsens.dot.android.sdk.events.DotData;

public interface DotDeviceCallback {
    /** state: one of DotDevice.CONN_STATE_*. */
    void onDotConnectionChanged(String address, int state);

    void onDotDataChanged(String address, DotData data);
}
