package it.dorriza.euleriaapp

import android.app.Application
import androidx.room.Room
import it.dorriza.euleriaapp.data.AppDatabase
import it.dorriza.euleriaapp.data.CatalogueLoader
import it.dorriza.euleriaapp.utils.KotlinLogger
import java.io.File

class GymApplication : Application() {
    /** The app's Room database; the evaluation catalogue is loaded into it when it is created. */
    val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "gym_database")
            .addCallback(CatalogueLoader(this))
            .build()
    }

    /** The log goes to <external files>/log; a crash is logged there as an ERROR line, mailed at the next start. */
    override fun onCreate() {
        super.onCreate()
        KotlinLogger.logDir = File(getExternalFilesDir(null), "log")
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            KotlinLogger.logError("crash in thread ${thread.name}: ${e.stackTraceToString()}")
            previous?.uncaughtException(thread, e)
        }
    }
}
