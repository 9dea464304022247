package it.dorriza.euleriaapp.viewmodels

import androidx.lifecycle.ViewModel

/** What the sensor kit is doing. */
class DeviceInformationViewModel : ViewModel() {
    var mDeviceStatus: Int = IDLE
    var mFromAcq: Boolean = false

    companion object {
        const val IDLE = 0
        const val ACQUISITION = 1
    }
}
