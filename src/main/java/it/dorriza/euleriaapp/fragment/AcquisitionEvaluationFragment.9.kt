package it.dorriza.euleriaapp.fragment

import android.os.Handler
import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.adapter.EvaluationValuesListAdapter
import it.dorriza.euleriaapp.data.EvaluationsResults
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlinx.coroutines.launch

class AcquisitionEvaluationFragment : Fragment(), DotSyncCallback, DataChangeInterface, TextureView.SurfaceTextureListener, View.OnClickListener {
    var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null
    private var currentQueueCounter: Int = 0
    private var mUserInformation: UserDetailListViewModel? = null
    private var hasChosenToGoToTheNextMovement = false
    private var evaluationValuesListAdapter: EvaluationValuesListAdapter? = null
    private var workingAngle: String? = null
    private var systemRepetition: Int = 0

    private fun saveEvaluation() {
        val hasAtLeastOneElement = evaluationValuesListAdapter?.hasAtLeastAValueThatIsNotZero()!!
        // && binds tighter than ||, so this saves only after a movement, and then either on the
        // first queue item with a non-zero value or when the user chose the next movement.
        if (mEvaluationDetailVM?.movementExecutedFlag!! && (currentQueueCounter == 0 && hasAtLeastOneElement || hasChosenToGoToTheNextMovement)) {
            val itemsThatUseBothSide = mEvaluationDetailVM?.evaluationsInQueue?.count { element -> element.both_sides }!!
            // Any queued item that uses both sides makes the whole result "both". Otherwise the
            // first item's side code is used.
            var sideCode = if (itemsThatUseBothSide > 0) {
                "both"
            } else {
                mEvaluationDetailVM?.evaluationsInQueue!![0].side_code
            }
            mUserviewModel.updateLastExecutionDate(mUserInformation?.mUserId?.value!!, mEvaluationDetailVM?.mData!!)
            if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar"
                    || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") {
                //check if the angle is lateral_flex or rotation
                if (workingAngle == "lateral_flex" ||
                        workingAngle == "rotation") {
                    // For lumbar and neck, lateral flexion and rotation are always stored as
                    // "both", whatever side was picked above.
                    sideCode = "both"
                }
            }
            // Result metadata comes from the first queued item, not from currentQueueCounter.
            evaluationsResultsVm.insertEvaluationResult(EvaluationsResults(0, mEvaluationDetailVM?.evaluationsInQueue!![0].evaluation_id
                    , mEvaluationDetailVM?.evaluationsInQueue!![0].body_part_id
                    , mUserInformation?.mUserId?.value!!, Utils.createSessionID(), sideCode, systemRepetition
                    , mEvaluationDetailVM?.evaluationsInQueue!![0].rest_time, mEvaluationDetailVM?.mData!!, false))
        }

        // Stays -1 if no id is found, for example when the lookup returns null.
        var evalResultsId = -1
        // The id lookup runs 150 ms later, inside a coroutine, so evalResultsId is set
        // asynchronously.
        Handler().postDelayed({
            lifecycleScope.launch {
                var idResult = evaluationsResultsVm.getEvaluationResultID()
                if (idResult != null) {
                    evalResultsId = idResult!!
                }
            }
        }, 150)

        //Build the comma-separated angle values
        var stringAllowedDegree = ""
        var stringAllowedDegreeR = ""
        if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") {

            //check if the angle is lateral_flex or rotation
            if (workingAngle == "lateral_flex" ||
                    workingAngle == "rotation") {
                //left values go to stringAllowedDegree, right values to stringAllowedDegreeR
                for (i in 0 until mEvaluationDetailVM?.anglesValuesList!!.size) {
                    // Joins values with commas and no trailing comma: [10, 20, 30] becomes
                    // "10,20,30". An empty list gives "".
                    if (i < mEvaluationDetailVM?.anglesValuesList!!.size - 1) {
                        stringAllowedDegree += "${mEvaluationDetailVM?.anglesValuesList!![i]}" + ","
                        // anglesValuesListRight is indexed by the left list's size, so it must be
                        // at least as long.
                        stringAllowedDegreeR += "${mEvaluationDetailVM?.anglesValuesListRight!![i]}" + ","
                    } else {
                        stringAllowedDegree += mEvaluationDetailVM?.anglesValuesList!![i]
                        stringAllowedDegreeR += mEvaluationDetailVM?.anglesValuesListRight!![i]
                    }
                }
            } else {
                for (i in 0 until mEvaluationDetailVM?.anglesValuesList!!.size) {
                    if (i < mEvaluationDetailVM?.anglesValuesList!!.size - 1) {
                        stringAllowedDegree += "${mEvaluationDetailVM?.anglesValuesList!![i]}" + ","
                    } else {
                        stringAllowedDegree += mEvaluationDetailVM?.anglesValuesList!![i]
                    }
                }
            }
        } else {
            for (i in 0 until mEvaluationDetailVM?.anglesValuesList!!.size) {
                if (i < mEvaluationDetailVM?.anglesValuesList!!.size - 1) {
                    stringAllowedDegree += "${mEvaluationDetailVM?.anglesValuesList!![i]}" + ","
                } else {
                    stringAllowedDegree += mEvaluationDetailVM?.anglesValuesList!![i]
                }
            }
        }

        // This runs at 500 ms, after the 150 ms lookup. The lambda reads the captured
        // evalResultsId when it runs, not its value now.
        Handler().postDelayed({
            saveEvaluationValues(hasAtLeastOneElement, this, evalResultsId, stringAllowedDegree, stringAllowedDegreeR)
        }, 500)
    }
}
