/*
 * Stand-in for the sensor SDK's DotSyncCallback (com.xsens.dot.android.sdk, not served): what a
 * sync of the sensors' clocks reports. The stand-in never syncs, so nothing calls it.
 */
package com.xsens.dot.android.sdk.interfaces;

import java.util.HashMap;

public interface DotSyncCallback {
    void onSyncingStarted(String address, boolean isSuccess, int requestCode);

    void onSyncingProgress(int progress, int requestCode);

    void onSyncingResult(String address, boolean isSuccess, int requestCode);

    void onSyncingDone(HashMap<String, Boolean> syncingResultMap, boolean isSuccess, int requestCode);

    void onSyncingStopped(String address, boolean isSuccess, int requestCode);
}
