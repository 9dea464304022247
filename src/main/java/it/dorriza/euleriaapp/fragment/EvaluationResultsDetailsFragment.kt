/*
 * Picks which ROM result to show, then lists its values live. First a coroutine resolves the
 * result id and builds a map from catalogue movement id to movement code. Then it observes the
 * values of that result, and every emission replaces the list adapter with rows formatted from
 * R.string.result_row. The movement and side names are translated through Utils.stringByName.
 */
package it.dorriza.euleriaapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.EvalCatalogueViewModel
import it.dorriza.euleriaapp.data.EvalCatalogueViewModelFactory
import it.dorriza.euleriaapp.data.EvaluationResultsValuesViewModel
import it.dorriza.euleriaapp.data.EvaluationResultsValuesViewModelFactory
import it.dorriza.euleriaapp.data.EvaluationsResultsViewModel
import it.dorriza.euleriaapp.data.EvaluationsResultsViewModelFactory
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlinx.coroutines.launch

/**
 * The saved values of a ROM evaluation, one row per movement and side, each naming both. Behind
 * evaluationsDoneResultsDetailsFragment it shows the result picked in currentEvalResultID; behind
 * evaluationResultsDetailsFragment (after an acquisition) the patient's latest result.
 */
class EvaluationResultsDetailsFragment : Fragment() {
    /**
     * Read on every access; the activityViewModels factories below use it only when the view model
     * is first created.
     */
    private val database get() = (requireActivity().application as GymApplication).database
    private val evaluationsResultsVm: EvaluationsResultsViewModel by activityViewModels { EvaluationsResultsViewModelFactory(database.evaluationsResultsDao()) }
    private val evaluationResultsValuesVm: EvaluationResultsValuesViewModel by activityViewModels { EvaluationResultsValuesViewModelFactory(database.evaluationResultsValuesDao()) }
    private val evalCatalogueVm: EvalCatalogueViewModel by activityViewModels { EvalCatalogueViewModelFactory(database.evalCatalogueDao()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_evaluation_results_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java)
        val mUserInformation = ViewModelProvider(requireActivity()).get(UserDetailListViewModel::class.java)
        val context = requireContext()
        view.findViewById<View>(R.id.resultsHomeButton).setOnClickListener { findNavController().popBackStack(R.id.homeFragment, false) }

        // The destination is read before launching the coroutine, so the choice of source is fixed
        // at view creation.
        val isDoneResult = findNavController().currentDestination?.id == R.id.evaluationsDoneResultsDetailsFragment
        lifecycleScope.launch {
            val evalResultId = if (isDoneResult) mEvaluationDetailVM.currentEvalResultID
                else evaluationsResultsVm.getAllTheEvaluationsBasedOnPatientIDVM(mUserInformation.mUserId.value!!).lastOrNull()?.eval_result_id ?: return@launch
            // If two movements share an id, associate keeps the last one.
            val movementCodes = evalCatalogueVm.getAllMovementsVM().associate { it.id to it.eval_movement_code }
            // Live, since the acquisition stores the values a moment after it opens this screen
            evaluationResultsValuesVm.getValuesBasedOnEvalResultIdLive(evalResultId).observe(viewLifecycleOwner) { rows ->
                view.findViewById<ListView>(R.id.resultsValuesList).adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows.map {
                    // A movement id missing from the map gives the string "null" to stringByName.
                    getString(R.string.result_row, Utils.stringByName(context, movementCodes[it.eval_movement_id].toString()), Utils.stringByName(context, it.side_code), it.min_value, it.max_value, it.avg_value, it.angle_values)
                })
            }
        }
    }
}
