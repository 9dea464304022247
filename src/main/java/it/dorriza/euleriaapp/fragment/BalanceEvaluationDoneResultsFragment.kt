package it.dorriza.euleriaapp.fragment

import androidx.fragment.app.activityViewModels
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsViewModel
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsViewModelFactory
import it.dorriza.euleriaapp.utils.Utils

/**
 * The stored rows of the balance session picked in doneBalanceEvaluationID (one that is not a
 * Romberg evaluation): each trial's order, eyes, duration, excursions, SWAY and RMS.
 */
class BalanceEvaluationDoneResultsFragment : DoneRowsFragment() {
    private val resultsBalanceVM: BalanceEvaluationsResultsViewModel by activityViewModels {
        BalanceEvaluationsResultsViewModelFactory(database.balanceEvaluationResultDao())
    }

    override suspend fun titleAndRows(): Pair<String, List<String>> {
        val rows = resultsBalanceVM.getBalanceResultsBasedOnSessionVM(mEvaluationDetailVM.doneBalanceEvaluationID)
        return Utils.stringByName(requireContext(), rows.firstOrNull()?.euleriagym_balance_evaluation_code ?: "balance") to rows.map {
            val eyes = when (it.eyes_open) { true -> getString(R.string.eyes_open); false -> getString(R.string.eyes_closed); null -> "" }
            getString(R.string.balance_result_row, it.execution_order, eyes, it.duration, it.min_x, it.max_x, it.min_y, it.max_y, it.SWAY, it.RMS)
        }
    }
}
