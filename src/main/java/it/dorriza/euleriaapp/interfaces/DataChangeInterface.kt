package it.dorriza.euleriaapp.interfaces

import com.xsens.dot.android.sdk.events.DotData

/**
 * What SensorViewModel hands to the screen that measures: each sample of a sensor, and the pitch
 * limits of the bars.
 */
interface DataChangeInterface {
    fun onDataChanged(address: String?, data: DotData?)
    fun setMaxPitch(value: Int)
    fun setMinPitch(value: Int)
    fun setMaxPitchC2(value: Int)
    fun setMinPitchC2(value: Int)
}
