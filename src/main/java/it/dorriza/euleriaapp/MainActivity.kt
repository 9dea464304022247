package it.dorriza.euleriaapp

import android.os.Bundle

/** Hosts MainActivityStartFragment (the kit-problem panel and the screens' navigation). */
class MainActivity : BaseActivity() {
    companion object {
        /** Set when the acquisition reports a problem with the sensor kit. */
        var kitProblem = false
            private set

        @JvmStatic
        fun setKitProblem(value: Boolean) {
            kitProblem = value
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
