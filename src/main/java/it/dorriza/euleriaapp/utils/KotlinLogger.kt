package it.dorriza.euleriaapp.utils

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's activity log: each line also goes to the day's file in [logDir] (set by GymApplication
 * to <external files>/log) as `date time LEVEL message`.
 */
object KotlinLogger {
    var logDir: File? = null

    fun logInfo(message: String) {
        Log.i(Constants.LOG_TAG, message)
        write("INFO", message)
    }

    fun logError(message: String) {
        Log.e(Constants.LOG_TAG, message)
        write("ERROR", message)
    }

    private fun write(level: String, message: String) {
        val dir = logDir ?: return
        val now = Date()
        try {
            dir.mkdirs()
            File(dir, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log").appendText(
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) +
                    " $level ${message.replace('\n', ' ')}\n"
            )
        } catch (e: Exception) {
            Log.e(Constants.LOG_TAG, "log file not written", e)
        }
    }
}
