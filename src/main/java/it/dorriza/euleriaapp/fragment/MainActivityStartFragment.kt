package it.dorriza.euleriaapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import it.dorriza.euleriaapp.R

/**
 * MainActivity's content: the kit-problem panel above a NavHostFragment with res/xml/nav_graph,
 * so every destination's parentFragment.parentFragment is this fragment.
 */
class MainActivityStartFragment : Fragment() {

    /** The activity's primary navigation fragment, so that back reaches the NavHostFragment inside. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(this).commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main_activity_start, container, false)

    /** Shows (true) or hides the panel that tells of a problem with the sensor kit's connection. */
    fun showKitConnectionProblem(show: Boolean) {
        view?.findViewById<View>(R.id.kitProblemPanel)?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
