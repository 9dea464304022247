/*
 * Base class for results screens that only list text lines. A subclass supplies titleAndRows, a
 * suspend function that can read the database and the activity-scoped EvaluationsDetailsViewModel
 * through the two getters. This class inflates the shared layout, wires the home button, and fills
 * the title and list once that function returns.
 */
package it.dorriza.euleriaapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import kotlinx.coroutines.launch

/**
 * The plainest done-results screen: a title, a home button and the stored rows of the picked
 * session, one line each, in the ROM results' layout.
 */
abstract class DoneRowsFragment : Fragment() {
    /**
     * Both getters resolve on every access and need the fragment to be attached.
     */
    protected val database get() = (requireActivity().application as GymApplication).database
    protected val mEvaluationDetailVM get() = ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java)

    /** The title and the rows of the picked session. */
    protected abstract suspend fun titleAndRows(): Pair<String, List<String>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_evaluation_results_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With inclusive set to false, homeFragment stays on the back stack and becomes the
        // visible screen.
        view.findViewById<View>(R.id.resultsHomeButton).setOnClickListener { findNavController().popBackStack(R.id.homeFragment, false) }
        // The title and list are set only after titleAndRows returns, so until then the screen
        // shows the layout's defaults.
        lifecycleScope.launch {
            val (title, rows) = titleAndRows()
            view.findViewById<TextView>(R.id.resultsTitle).text = title
            view.findViewById<ListView>(R.id.resultsValuesList).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        }
    }
}
