/*
 * Stand-in for the sensor SDK's DotData (com.xsens.dot.android.sdk, not served): one sample of a
 * sensor, its orientation quaternion (w, x, y, z).
 */
package com.xsens.dot.android.sdk.events;

public class DotData {
    private final double[] quat;

    public DotData(double[] quat) {
        this.quat = quat;
    }

    public double[] getQuat() {
        return quat;
    }
}
