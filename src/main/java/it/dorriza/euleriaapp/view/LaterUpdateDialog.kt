package it.dorriza.euleriaapp.view

import android.app.Dialog
import android.content.Context
import android.widget.Button
import it.dorriza.euleriaapp.R

/** Asks whether to go on without the update: back to the update panel, or continue. */
class LaterUpdateDialog(context: Context, private val listener: LaterUpdateInterface) :
    Dialog(context) {

    interface LaterUpdateInterface {
        fun onBack()
        fun onContinue()
    }

    init {
        setContentView(R.layout.dialog_later_update)
        findViewById<Button>(R.id.laterUpdateBack).setOnClickListener { listener.onBack() }
        findViewById<Button>(R.id.laterUpdateContinue).setOnClickListener { listener.onContinue() }
    }
}
