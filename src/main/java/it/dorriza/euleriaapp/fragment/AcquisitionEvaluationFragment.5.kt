package it.dorriza.euleriaapp.fragment

import android.util.Log
import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import kotlin.math.abs

class AcquisitionEvaluationFragment : Fragment(), DotSyncCallback, DataChangeInterface,
        TextureView.SurfaceTextureListener, View.OnClickListener {

    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null

    private var workingAngle: String? = null
    private var currentEsSide: String? = null
    private var currentQueueCounter = 0
    private var currentPercentage = 0f
    private var currentMaxRotation = 0f
    private var isResting = false
    private var state: String? = null
    private var angle = 0

    var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null


    // Updates the registration readouts, progress bars and the max-rotation indicator
    // for the left, right and no-side cases with a newly observed value.
    private fun onTemperature(temp: Int) {
        // Runs on every reading, even while resting or still looking for the start condition.
        repetitionCount()
        if (!isResting) {
            if (currentEsSide == "left") {
                // Readouts stay untouched until the start condition has been found.
                if (state != "looking_for_start_condition") {

                    fragmentBinding?.apply {
                        leftAngleRegistration.text = temp.toString()
                        progressBarLeftRegistration.progress = temp
                        progressBarLeftRegistrationFollow.progress = temp
                    }

                    // Maps the reading onto a 270-degree arc, e.g. 45 with graph_limit 90 gives
                    // 135. The view model must be set and currentQueueCounter must be a valid
                    // queue index, or this throws. A graph_limit of zero gives an infinite or NaN
                    // result.
                    var progressTemp = ((temp.toFloat()/mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit) * 270f)
                    Log.d("progressMax", progressTemp.toString())
                    // The indicator only turns forward. It holds the highest rotation reached, and
                    // lower readings leave it alone.
                    if (progressTemp > currentMaxRotation) {
                        currentMaxRotation = progressTemp
                        fragmentBinding?.rotationConstraintLeft?.rotation = currentMaxRotation
                    }
                }
            } else if (currentEsSide == "right") {
                if (state != "looking_for_start_condition") {

                    fragmentBinding?.apply {
                        rightAngleRegistration.text = temp.toString()
                        progressBarRightRegistration.progress = temp
                        progressBarRightRegistrationFollow.progress = temp
                    }

                    var progressTemp = ((temp.toFloat()/mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit) * 270f)

                    if (progressTemp > currentMaxRotation) {
                        currentMaxRotation = progressTemp
                        fragmentBinding?.rotationConstraintRight?.rotation = currentMaxRotation
                    }
                }
            } else { // Case No Side
                if (state != "looking_for_start_condition") {
                    // Lumbar and neck in lateral flexion or rotation move both ways, so they use
                    // the signed gauge instead of the one-way bars.
                    if ((mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code == "e_b_lumbar" ||
                                    mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code == "e_b_neck") &&
                            (workingAngle == "lateral_flex" || workingAngle == "rotation")){
                        // Need to adjust value to get a value 0 to 1. Positive or negative, 1 or -1 for max width
                        currentPercentage = abs(angle)/mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit.toFloat()
                        if (angle < 0) currentPercentage *= -1
                        fragmentBinding?.let {
                            it.bidirectionalGaugeView.value = currentPercentage
                            it.bidirectionalAngleRegistration.text = abs(angle).toString()
                        }
                    } else {
                        fragmentBinding?.apply {
                            noSideRegistration.text = temp.toString()
                            progressBarNoSideRegistration.progress = temp
                            progressBarNoSideRegistrationFollow.progress = temp
                        }

                        var progressTemp = ((temp.toFloat()/mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit) * 270f)

                        if (progressTemp > currentMaxRotation) {
                            currentMaxRotation = progressTemp
                            fragmentBinding?.rotationConstraintNoSide?.rotation = currentMaxRotation
                        }
                    }
                }
            }
        }
    }
}
