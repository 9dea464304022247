/*
 * Holds no state of its own; getInstance gives the one instance kept for that activity, so its
 * fragments share it.
 */
package it.dorriza.euleriaapp.viewmodels

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The activity's Bluetooth state holder. */
class BluetoothViewModel : ViewModel() {
    companion object {
        fun getInstance(activity: FragmentActivity): BluetoothViewModel =
            ViewModelProvider(activity)[BluetoothViewModel::class.java]
    }
}
