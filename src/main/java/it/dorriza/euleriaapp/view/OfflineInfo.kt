package it.dorriza.euleriaapp.view

import android.app.Dialog
import android.content.Context
import android.widget.Button
import it.dorriza.euleriaapp.R

/** Tells that the web app can't be reached; the app can go on offline. */
class OfflineInfo(context: Context, private val listener: OfflineInfoInterface) : Dialog(context) {

    interface OfflineInfoInterface {
        fun onContinueOffline()
    }

    init {
        setContentView(R.layout.dialog_offline_info)
        findViewById<Button>(R.id.continueOffline).setOnClickListener { listener.onContinueOffline() }
    }
}
