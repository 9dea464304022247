/*
 * Scanning starts as soon as the model is created, and every callback from the scanner and the
 * sensors returns to this same object. The first two distinct sensors found are kept in devices in
 * scan order, and each is connected as soon as it is kept. Once a connection changes, the matching
 * device goes to connectionChangedDevice, and each data sample goes on to the callback set by
 * setDataChangeCallback. When the owning activity ends, onCleared stops the scan and the
 * measuring.
 */
package it.dorriza.euleriaapp.viewmodels

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.xsens.dot.android.sdk.events.DotData
import com.xsens.dot.android.sdk.interfaces.DotDeviceCallback
import com.xsens.dot.android.sdk.interfaces.DotScannerCallback
import com.xsens.dot.android.sdk.models.DotDevice
import com.xsens.dot.android.sdk.utils.DotScanner
import it.dorriza.euleriaapp.interfaces.DataChangeInterface

/**
 * The activity's sensor kit: from its creation it scans until it has connected two sensors, the
 * first found being sensor 1 (btAddress1). It starts and stops their measuring, hands each sample
 * to the DataChangeInterface callback and posts the device of every connection change.
 */
class SensorViewModel(application: Application) : AndroidViewModel(application),
    DotScannerCallback, DotDeviceCallback {

    val connectionChangedDevice = MutableLiveData<DotDevice?>()
    var btAddress1: String? = null
    var btAddress2: String? = null
    private var isRootDevice = false
    private var measurementMode = 0
    private var isStreaming = false

    private val devices = ArrayList<DotDevice>()
    /**
     * Created before init runs, since initializers and init blocks run in declaration order.
     */
    private val scanner = DotScanner(application, this)
    private var dataChangeCallback: DataChangeInterface? = null

    init {
        scanner.startScan()
    }

    fun setDataChangeCallback(callback: DataChangeInterface) {
        dataChangeCallback = callback
    }

    /**
     * Throws NoSuchElementException for an address that is not one of the kept devices.
     */
    fun getTag(address: String): String = devices.first { it.address == address }.tag

    fun setRootDevice(isRoot: Boolean) {
        isRootDevice = isRoot
    }

    fun setMeasurementMode(mode: Int) {
        measurementMode = mode
    }

    fun setMeasurement(enabled: Boolean) {
        // Starts or stops every kept device, one by one by its address.
        devices.forEach { setMeasurementSingleDevice(enabled, it.address) }
    }

    fun setMeasurementSingleDevice(enabled: Boolean, address: String?) {
        // A null or unknown address does nothing.
        devices.find { it.address == address }?.let { if (enabled) it.startMeasuring() else it.stopMeasuring() }
    }

    fun updateStreamingStatus(streaming: Boolean) {
        isStreaming = streaming
    }

    override fun onDotScanned(device: DotDevice) {
        // Scan reports of a device already kept, or of any device once two are kept, are dropped.
        if (devices.size == 2 || devices.any { it.address == device.address }) return
        devices.add(device)
        // The first device kept becomes sensor 1 and the second sensor 2; the second branch runs
        // only when devices already holds one.
        if (btAddress1 == null) btAddress1 = device.address else btAddress2 = device.address
        // Scanning stops as soon as the second device is kept, before it is connected.
        if (devices.size == 2) scanner.stopScan()
        // This object is the device callback, so connection changes and samples come back to
        // onDotConnectionChanged and onDotDataChanged.
        device.connect(this)
    }

    override fun onDotConnectionChanged(address: String, state: Int) {
        // Throws if the address is not one of the kept devices; observers read the state from the
        // posted device.
        connectionChangedDevice.value = devices.first { it.address == address }
    }

    override fun onDotDataChanged(address: String, data: DotData) {
        // Until a callback is set, samples are dropped.
        dataChangeCallback?.onDataChanged(address, data)
    }

    override fun onCleared() {
        scanner.stopScan()
        setMeasurement(false)
    }

    companion object {
        /**
         * The same activity always gets the same instance, so the scan starts once for each
         * activity.
         */
        fun getInstance(activity: FragmentActivity): SensorViewModel =
            ViewModelProvider(activity)[SensorViewModel::class.java]
    }
}
