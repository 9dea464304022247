/*
 * Stand-in for the sensor SDK's DotDevice (com.xsens.dot.android.sdk, not served): one motion
 * sensor. The app's side connects to it and starts or stops its measuring; the sensor's side (a
 * test, or the start example) hands it its orientation and can drop and regain the link. While
 * connected and measuring it streams the orientation last handed to it, OUTPUT_RATE times a second,
 * on the main thread; before one is handed it streams nothing.
 */
package com.xsens.dot.android.sdk.models;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xsens.dot.android.sdk.events.DotData;
import com.xsens.dot.android.sdk.interfaces.DotDeviceCallback;
import com.xsens.dot.android.sdk.utils.DotScanner;

public class DotDevice {
    public static final int CONN_STATE_DISCONNECTED = 0;
    public static final int CONN_STATE_CONNECTED = 2;
    public static final int OUTPUT_RATE = 60;

    private final String address;
    private final String tag;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DotDeviceCallback callback;
    private int connectionState = CONN_STATE_DISCONNECTED;
    private boolean measuring;
    private double[] quat;

    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            if (quat != null) callback.onDotDataChanged(address, new DotData(quat.clone()));
            handler.postDelayed(this, 1000 / OUTPUT_RATE);
        }
    };

    /** A sensor switched on: it advertises until something connects to it. */
    public DotDevice(String address, String tag) {
        this.address = address;
        this.tag = tag;
        DotScanner.advertise(this);
    }

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /** The bond state: bonded while connected. */
    public int isPaired(Context context) {
        return connectionState == CONN_STATE_CONNECTED ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
    }

    public void connect(DotDeviceCallback callback) {
        this.callback = callback;
        DotScanner.stopAdvertising(this);
        setConnectionState(CONN_STATE_CONNECTED);
    }

    /** False when not connected. */
    public boolean startMeasuring() {
        if (connectionState != CONN_STATE_CONNECTED) return false;
        if (!measuring) handler.post(sample);
        measuring = true;
        return true;
    }

    public boolean stopMeasuring() {
        measuring = false;
        handler.removeCallbacks(sample);
        return true;
    }

    /** The sensor's orientation from now on (a unit quaternion). */
    public void setQuaternion(double w, double x, double y, double z) {
        quat = new double[]{w, x, y, z};
    }

    /** The link is lost: measuring stops and the app is told. */
    public void dropConnection() {
        stopMeasuring();
        setConnectionState(CONN_STATE_DISCONNECTED);
    }

    /** The link is back (the app had connected before): the app is told; measuring stays off. */
    public void regainConnection() {
        if (callback != null) setConnectionState(CONN_STATE_CONNECTED);
    }

    private void setConnectionState(int state) {
        connectionState = state;
        callback.onDotConnectionChanged(address, state);
    }
}
