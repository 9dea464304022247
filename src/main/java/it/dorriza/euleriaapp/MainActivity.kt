package it.dorriza.euleriaapp

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    companion object {
        /** Set when the acquisition reports a problem with the sensor kit. */
        var kitProblem = false
            private set

        @JvmStatic
        fun setKitProblem(value: Boolean) {
            kitProblem = value
        }
    }
}
