package it.dorriza.euleriaapp

import android.app.Application
import androidx.room.Room
import it.dorriza.euleriaapp.data.AppDatabase
import it.dorriza.euleriaapp.data.CatalogueLoader

class GymApplication : Application() {
    /** The app's Room database; the evaluation catalogue is loaded into it when it is created. */
    val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "gym_database")
            .addCallback(CatalogueLoader(this))
            .build()
    }
}
