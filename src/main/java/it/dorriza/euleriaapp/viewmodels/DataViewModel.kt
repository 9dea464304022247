package it.dorriza.euleriaapp.viewmodels

import androidx.lifecycle.ViewModel

/** The calibration's mean quaternions of the two sensors (w, x, y, z) and the acquired data. */
class DataViewModel : ViewModel() {
    var quatMed1Eval: DoubleArray? = null
    var quatMed2Eval: DoubleArray? = null
    var mDataListEval: MutableList<Any>? = ArrayList()
}
