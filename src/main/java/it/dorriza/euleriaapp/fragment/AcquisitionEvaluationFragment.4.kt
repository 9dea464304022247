package it.dorriza.euleriaapp.fragment

import android.os.Handler
import android.util.Log
import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import com.xsens.dot.android.sdk.models.DotDevice
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.adapter.EvaluationValuesListAdapter
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlin.math.abs

class AcquisitionEvaluationFragment : Fragment(), DotSyncCallback, DataChangeInterface, TextureView.SurfaceTextureListener,
    View.OnClickListener {

    private val TAG: String = javaClass.simpleName

    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null

    private var mUserInformation: UserDetailListViewModel? = null
    private var mSensorViewModel: SensorViewModel? = null
    internal var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null

    private var isRunning: Boolean = false
    private var hasSensor1Entered: Boolean = false
    private var hasSensor2Entered: Boolean = false
    private var hasShownThereIsAProblemWithKits: Boolean = false
    private var currentSystemRepetition = 0

    private var currentQueueCounter = 0

    private var workingAngle: String? = null

    private var evaluationValuesListAdapter: EvaluationValuesListAdapter? = null

    /**
     * Identification of dot connection state
     *
     * @param fragment AcquisitionEvaluationFragment
     * @param dotDevice Current Dot device
     */
    private fun onDotDeviceConnectionState(fragment: AcquisitionEvaluationFragment, dotDevice: DotDevice) {
        val address = dotDevice.address
        val newState = dotDevice.connectionState
        KotlinLogger.logInfo("${fragment.TAG} onConnectionStateChange address: $address state: $newState")

        // Both sensor addresses get identical handling when their connection state reads 0.
        if (address == fragment.mSensorViewModel?.btAddress1 && newState == 0)  {
            // This flag makes the kit problem show once. onKitConnectionRestored clears it, so a
            // later drop shows it again.
            if (!fragment.hasShownThereIsAProblemWithKits) {
                fragment.hasShownThereIsAProblemWithKits = true
                (fragment.parentFragment?.parentFragment as MainActivityStartFragment).showKitConnectionProblem(true)
            }
            // stopStreaming runs now and again 500 ms later. Handler() posts to the calling
            // thread's Looper.
            fragment.stopStreaming()
            Handler().postDelayed({
                fragment.stopStreaming()
            }, 500)
        }

        if (address == fragment.mSensorViewModel?.btAddress2 && newState == 0)  {
            if (!fragment.hasShownThereIsAProblemWithKits) {
                fragment.hasShownThereIsAProblemWithKits = true
                (fragment.parentFragment?.parentFragment as MainActivityStartFragment).showKitConnectionProblem(true)
            }
            fragment.stopStreaming()
            Handler().postDelayed({
                fragment.stopStreaming()
            }, 500)
        }
    }

    /**
     * Handler reacting to a change of the kit connection state
     *
     * @param fragment AcquisitionEvaluationFragment
     * @param isConnected Connected or not
     */
    private fun onKitConnectionRestored(fragment: AcquisitionEvaluationFragment, isConnected: Boolean) {

        // Despite the name, this acts only when isConnected is false. It resets the per-sensor
        // flags before restarting streaming and the no-data timer.
        if (!isConnected) {
            fragment.mUserInformation?.kitConnectionProblem?.value = true
            fragment.hasShownThereIsAProblemWithKits = false
            fragment.hasSensor1Entered = false
            fragment.hasSensor2Entered = false
            fragment.startStreaming()

            fragment.startNoDataTimer()

        }
    }

    /**
     * Handler to check whether evaluation is finished
     *
     * @param fragment AcquisitionEvaluationFragment
     * @param currentDevice Emitted value, not used
     */
    private fun onEvaluationFinished(fragment: AcquisitionEvaluationFragment, currentDevice: Boolean) {
        // The adapter must be set here, or !! throws NullPointerException.
        val hasAtLeastOneElement = fragment.evaluationValuesListAdapter?.hasAtLeastAValueThatIsNotZero()!!
        if (hasAtLeastOneElement) {
            // Streaming is stopped and the evaluation saved before the delayed navigation.
            // Navigation waits 500 ms and calls stopStreaming once more first.
            fragment.isRunning = false
            fragment.stopStreaming()
            fragment.saveEvaluation()

            Handler().postDelayed({
                fragment.stopStreaming()
                fragment.requireView().findNavController().navigate(R.id.evaluationResultsDetailsFragment)
            }, 500)
        } else {
            // When every recorded value is zero, the screen is left without saving.
            fragment.activity?.onBackPressed()
        }
    }

    /**
     * Handler to react after registered a value
     *
     * @param fragment AcquisitionEvaluationFragment
     * @param value Value being registered
     */
    private fun onValueRegistered(fragment: AcquisitionEvaluationFragment, value: Int)
    {

        // currentQueueCounter must be a valid index into evaluationsInQueue, or this throws.
        if (fragment.mEvaluationDetailVM?.evaluationsInQueue!![fragment.currentQueueCounter].body_part_code == "e_b_lumbar" ||
                fragment.mEvaluationDetailVM?.evaluationsInQueue!![fragment.currentQueueCounter].body_part_code == "e_b_neck") {

            if (fragment.workingAngle == "lateral_flex" || fragment.workingAngle == "rotation") {
                Log.d("maxAngleRegister", "value passed " + value)

                    // The sign selects the side: negative goes to the left list, positive to the
                    // right. Both are stored as absolute values, so -35 is stored as 35 on the
                    // left. A value of 0 records nothing.
                    if (fragment.mEvaluationDetailVM?.hasReachedLeftCond!! && value < 0) {
                        fragment.setMaxAngle(0)
                        Log.d("maxAngleRegister", "left side " + value)
                        // removeAt followed by add at the same index replaces that slot. The list
                        // must already hold an entry at currentSystemRepetition.
                        fragment.mEvaluationDetailVM?.anglesValuesList?.removeAt(fragment.currentSystemRepetition)
                        fragment.mEvaluationDetailVM?.anglesValuesList?.add(fragment.currentSystemRepetition, abs(value))
                        fragment.evaluationValuesListAdapter?.addElementToEvaluationList(fragment.currentSystemRepetition, abs(value))
                    } else if (fragment.mEvaluationDetailVM?.hasReachedRightCond!! && value > 0) {
                        fragment.setMaxAngle(0)
                        Log.d("maxAngleRegister", "right side " + value)
                        fragment.mEvaluationDetailVM?.anglesValuesListRight?.removeAt(fragment.currentSystemRepetition)
                        fragment.mEvaluationDetailVM?.anglesValuesListRight?.add(fragment.currentSystemRepetition, abs(value))
                        fragment.evaluationValuesListAdapter?.addElementToEvaluationListRight(fragment.currentSystemRepetition, abs(value))
                    }


                // The repetition advances only once both sides are reached. The flags are then
                // cleared for the next repetition.
                if (fragment.mEvaluationDetailVM?.hasReachedLeftCond!! && fragment.mEvaluationDetailVM?.hasReachedRightCond!!) {

                    fragment.evaluationValuesListAdapter?.updateInProgressSelectionList(fragment.currentSystemRepetition, false)
                    fragment.fragmentBinding?.bidirectionalGaugeView?.setValue(0F)
                    fragment.mEvaluationDetailVM?.hasReachedRightCond = false
                    fragment.mEvaluationDetailVM?.hasReachedLeftCond = false
                    fragment.mEvaluationDetailVM?.movementExecutedFlag = true
                    // checkIfTheEndWasReached runs before the increment, so it sees the index of
                    // the repetition just completed.
                    fragment.checkIfTheEndWasReached()
                    fragment.currentSystemRepetition++
                }


                // A non-positive average shows "-" instead of a degree value.
                if (fragment.evaluationValuesListAdapter?.getListAVG()!! > 0) {
                    fragment.fragmentBinding?.avgValueTextViewLeft?.text = fragment.evaluationValuesListAdapter?.getListAVG().toString() + "°"
                } else {
                    fragment.fragmentBinding?.avgValueTextViewLeft?.text = "-"
                }

                if (fragment.evaluationValuesListAdapter?.getListRightAVG()!! > 0) {
                    fragment.fragmentBinding?.avgValueTextViewRight?.text = fragment.evaluationValuesListAdapter?.getListRightAVG().toString() + "°"
                } else {
                    fragment.fragmentBinding?.avgValueTextViewRight?.text = "-"
                }


            } else {

                // Other angles of these body parts keep the signed value, with one value per
                // repetition.
                fragment.mEvaluationDetailVM?.anglesValuesList?.removeAt(fragment.currentSystemRepetition)
                fragment.mEvaluationDetailVM?.anglesValuesList?.add(fragment.currentSystemRepetition, value)

                fragment.evaluationValuesListAdapter?.updateInProgressSelectionList(fragment.currentSystemRepetition, false)
                fragment.evaluationValuesListAdapter?.addElementToEvaluationList(fragment.currentSystemRepetition, value)
                fragment.fragmentBinding?.avgValueTextView?.text = fragment.evaluationValuesListAdapter?.getListAVG().toString() + "°"
                fragment.mEvaluationDetailVM?.movementExecutedFlag = true
                fragment.checkIfTheEndWasReached()
                fragment.currentSystemRepetition++
            }


        } else {

            // Other body parts are single-sided: the value replaces the slot as is and the
            // repetition advances immediately.
            fragment.mEvaluationDetailVM?.anglesValuesList?.removeAt(fragment.currentSystemRepetition)
            fragment.mEvaluationDetailVM?.anglesValuesList?.add(fragment.currentSystemRepetition, value)

            fragment.evaluationValuesListAdapter?.updateInProgressSelectionList(fragment.currentSystemRepetition, false)
            fragment.evaluationValuesListAdapter?.addElementToEvaluationList(fragment.currentSystemRepetition, value)
            fragment.fragmentBinding?.avgValueTextView?.text = fragment.evaluationValuesListAdapter?.getListAVG().toString() + "°"
            fragment.mEvaluationDetailVM?.movementExecutedFlag = true
            fragment.checkIfTheEndWasReached()
            fragment.currentSystemRepetition++

        }

    }

}
