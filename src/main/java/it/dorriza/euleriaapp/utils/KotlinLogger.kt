package it.dorriza.euleriaapp.utils

import android.util.Log

/** The app's activity log. */
object KotlinLogger {

    fun logInfo(message: String) {
        Log.i(Constants.LOG_TAG, message)
    }
}
