/*
 * Lists the rows of one force session through the DoneRowsFragment template. Every session sharing
 * the hash in doneForceSessionID is loaded and becomes one line, showing its body part name and
 * its formatted execution date.
 */
package it.dorriza.euleriaapp.fragment

import androidx.fragment.app.activityViewModels
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.ForceSessionViewModel
import it.dorriza.euleriaapp.data.ForceSessionViewModelFactory
import it.dorriza.euleriaapp.data.StrengthEvaluationBodyPartTableViewModel
import it.dorriza.euleriaapp.data.StrengthEvaluationBodyPartTableViewModelFactory
import it.dorriza.euleriaapp.utils.Utils

/** The stored rows of the force session picked in doneForceSessionID: body part and execution date. */
class EvaluationStrengthMuscleDoneResultFragment : DoneRowsFragment() {
    /**
     * Activity-scoped; the factory reads the base class's database getter the first time the view
     * model is created.
     */
    private val forceSessionVM: ForceSessionViewModel by activityViewModels { ForceSessionViewModelFactory(database.forceSessionDao()) }
    private val strengthEvalBPVM: StrengthEvaluationBodyPartTableViewModel by activityViewModels {
        StrengthEvaluationBodyPartTableViewModelFactory(database.strengthEvalBodyPartDao())
    }

    override suspend fun titleAndRows() = Utils.stringByName(requireContext(), "force") to
        forceSessionVM.getSessionsBasedOnHashVM(mEvaluationDetailVM.doneForceSessionID).map {
            // One body-part lookup per row. strength_evaluation_body_part_id and execution_date
            // must be non-null, or the !! throws.
            getString(R.string.force_session_row, Utils.stringByName(requireContext(), strengthEvalBPVM.getBodyPartCode(it.strength_evaluation_body_part_id!!).code),
                Utils.executionDateFormatterPatient(it.execution_date!!))
        }
}
