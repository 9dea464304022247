/*
 * Stand-in for the sensor SDK's scanner callback (com.xsens.dot.android.sdk, not served): each
 * sensor found advertising.
 */
package com.xsens.dot.android.sdk.interfaces;

import com.xsens.dot.android.sdk.models.DotDevice;

public interface DotScannerCallback {
    void onDotScanned(DotDevice device);
}
