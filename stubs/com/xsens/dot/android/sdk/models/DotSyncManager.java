/*
 * Stand-in for the sensor SDK's DotSyncManager (com.xsens.dot.android.sdk, not served). The
 * stand-in's sensors share the host's clock, so no sync is ever started and stopping finds none.
 */
package com.xsens.dot.android.sdk.models;

import com.xsens.dot.android.sdk.interfaces.DotSyncCallback;

public class DotSyncManager {
    private static DotSyncManager instance;

    public static DotSyncManager getInstance(DotSyncCallback callback) {
        if (instance == null) instance = new DotSyncManager();
        return instance;
    }

    /** Returns true: no sync is running afterwards. The callback is not called. */
    public boolean stopSyncing() {
        return true;
    }
}
