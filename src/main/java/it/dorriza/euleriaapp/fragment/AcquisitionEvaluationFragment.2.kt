package it.dorriza.euleriaapp.fragment

import android.os.Bundle
import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.adapter.EvaluationValuesListAdapter
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.BluetoothViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import kotlin.math.roundToInt

class AcquisitionEvaluationFragment : Fragment(), TextureView.SurfaceTextureListener, DataChangeInterface,
    DotSyncCallback, View.OnClickListener {

    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null
    private var mSensorViewModel: SensorViewModel ? = null
    private var mBluetoothViewModel: BluetoothViewModel?= null
    private var currentMaxRotation: Float = 0f

    private val temp_data = arrayListOf<HashMap<String, Any>>()
    private var systemRepetition : Int = 0
    private var currentSystemRepetition : Int = 0

    private var currentQueueCounter : Int = 0

    /**
     * This holds one flag per repetition. The code here sets exactly one of them to true, marking
     * the repetition being acquired.
     */
    private lateinit var inProgressList: ArrayList<Boolean>
    private var trasholdInPercentage = 1.0
    private var evaluationValuesListAdapter : EvaluationValuesListAdapter? = null

    private var progressMax : Int = 0
    internal var mEvaluationDetailVM : EvaluationsDetailsViewModel ? = null

    private lateinit var workingAngle: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mSensorViewModel = activity?.let { SensorViewModel.getInstance(it) }
        mBluetoothViewModel = activity?.let { BluetoothViewModel.getInstance(it) }

        // Temporary samples from a previous view of this fragment are dropped before acquisition
        // starts.
        temp_data.clear()

        bindViewModels()

        evaluationValuesListAdapter = EvaluationValuesListAdapter()

        systemRepetition = mEvaluationDetailVM!!.evaluationsInQueue[mEvaluationDetailVM!!.cont].number_repetitions
        // On a normal start, the stored angles are cleared and refilled with one zero per
        // repetition. After a recalibration, the recorded values are kept so acquisition resumes
        // where it stopped.
        if(!mEvaluationDetailVM!!.hasRicalibrated){

            mEvaluationDetailVM?.anglesValuesList?.clear()
            mEvaluationDetailVM?.anglesValuesListRight?.clear()

            if(systemRepetition > 0)
                for (i in 1..systemRepetition) {
                    // Lumbar or neck lateral flexion and rotation are bilateral. The right-side
                    // list gets a zero per repetition so both lists stay the same length.
                    if (mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_neck"){
                        if (workingAngle == "lateral_flex" || workingAngle == "rotation")
                            mEvaluationDetailVM?.anglesValuesListRight?.add(0)
                    }

                    mEvaluationDetailVM?.anglesValuesList?.add(0)

                    inProgressList.add(false)
                }

            // This swaps the first flag for true, so repetition 1 starts in progress and the list
            // keeps one flag per repetition. removeAt(0) needs at least one entry, so
            // systemRepetition must be above zero.
            inProgressList.removeAt(0)
            inProgressList.add(0, true)
            evaluationValuesListAdapter?.setInProgressSelectionList(inProgressList)
        }
        else{
            if(systemRepetition > 0)
                for (i in 1..systemRepetition) {
                    inProgressList.add(false)
                }

            // After a recalibration, the in-progress flag goes back to the repetition that was
            // running. systemRepetitionAtRecalibration must be a valid index below the number of
            // flags.
            inProgressList.removeAt(mEvaluationDetailVM!!.systemRepetitionAtRecalibration)
            inProgressList.add(mEvaluationDetailVM!!.systemRepetitionAtRecalibration, true)
            evaluationValuesListAdapter?.setInProgressSelectionList(inProgressList)

            currentSystemRepetition = mEvaluationDetailVM!!.systemRepetitionAtRecalibration
            // The flag is cleared so the next view creation starts a fresh acquisition instead of
            // resuming.
            mEvaluationDetailVM?.hasRicalibrated = false
        }

        evaluationValuesListAdapter?.setSide(mEvaluationDetailVM!!.evaluationsInQueue[mEvaluationDetailVM!!.cont].side_code)

        // Bilateral movements show separate left and right averages and hide the single average.
        // All other movements show one average and pass an empty right list.
        if(mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_neck") {
            if (workingAngle == "lateral_flex" || workingAngle == "rotation") {
                fragmentBinding?.leftSideBilateral?.visibility = View.VISIBLE
                fragmentBinding?.rightSideBilateral?.visibility = View.VISIBLE

                fragmentBinding?.avgConstraintLayoutLeft?.visibility = View.VISIBLE
                fragmentBinding?.avgConstraintLayoutRight?.visibility = View.VISIBLE

                fragmentBinding?.avgConstraintLayout?.visibility = View.GONE

                evaluationValuesListAdapter?.setList(mEvaluationDetailVM?.anglesValuesList!!, mEvaluationDetailVM?.anglesValuesListRight!!)
            }
            else {
                fragmentBinding?.leftSideBilateral?.visibility = View.GONE
                fragmentBinding?.rightSideBilateral?.visibility = View.GONE

                fragmentBinding?.avgConstraintLayoutLeft?.visibility = View.GONE
                fragmentBinding?.avgConstraintLayoutRight?.visibility = View.GONE

                fragmentBinding?.avgConstraintLayout?.visibility = View.VISIBLE

                evaluationValuesListAdapter?.setList(mEvaluationDetailVM?.anglesValuesList!!, arrayListOf())
            }
        }
        else {
            fragmentBinding?.leftSideBilateral?.visibility = View.GONE
            fragmentBinding?.rightSideBilateral?.visibility = View.GONE

            fragmentBinding?.avgConstraintLayoutLeft?.visibility = View.GONE
            fragmentBinding?.avgConstraintLayoutRight?.visibility = View.GONE

            fragmentBinding?.avgConstraintLayout?.visibility = View.VISIBLE

            evaluationValuesListAdapter?.setList(mEvaluationDetailVM?.anglesValuesList!!, arrayListOf())
        }

        // Lumbar evaluations use a threshold of 0.15 instead of the default 1.0.
        if (mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_lumbar")
            trasholdInPercentage = 0.15

        fragmentBinding?.recyclerEvalValues?.visibility = View.VISIBLE

        val linearLayoutManager = LinearLayoutManager(context)

        fragmentBinding?.recyclerEvalValues?.setAdapter(evaluationValuesListAdapter)
        fragmentBinding?.recyclerEvalValues?.setLayoutManager(linearLayoutManager)
        // The scroll is posted with a 50 ms delay so it runs after the recycler has laid out its
        // new adapter.
        binding?.recyclerEvalValues?.postDelayed(Runnable { binding.recyclerEvalValues.scrollToPosition(0) }, 50)
        fragmentBinding?.movementVideo?.surfaceTextureListener = this

        if(mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_neck") {
            if (workingAngle == "lateral_flex" || workingAngle == "rotation") {
                // Zero-filled lists average to zero, which shows a dash until a positive value is
                // recorded.
                if(evaluationValuesListAdapter?.listAVG!! > 0)
                    fragmentBinding?.avgValueTextViewLeft?.setText(evaluationValuesListAdapter?.listAVG.toString() + "°")
                else
                    fragmentBinding?.avgValueTextViewLeft?.setText("-")


                if(evaluationValuesListAdapter?.listRightAVG!! > 0)
                    fragmentBinding?.avgValueTextViewRight?.setText(evaluationValuesListAdapter?.listRightAVG.toString() + "°")
                else
                    fragmentBinding?.avgValueTextViewRight?.setText("-")
            }
            else {
                if(evaluationValuesListAdapter?.listAVG!! > 0)
                    fragmentBinding?.avgValueTextView?.setText(evaluationValuesListAdapter?.listAVG.toString() + "°")
                else
                    fragmentBinding?.avgValueTextView?.setText("-")
            }
        }
        else {
            if(evaluationValuesListAdapter?.listAVG!! > 0)
                fragmentBinding?.avgValueTextView?.setText(evaluationValuesListAdapter?.listAVG.toString() + "°")
            else
                fragmentBinding?.avgValueTextView?.setText("-")
        }

        // The bar maximum is graph_limit divided by 0.75, so graph_limit lands at 75% of the bar.
        // For example, a graph_limit of 90 gives a max of 120.
        progressMax = (mEvaluationDetailVM!!.evaluationsInQueue[mEvaluationDetailVM!!.cont].graph_limit / 0.75).roundToInt()//Dovrebbe essere il 75%
        fragmentBinding?.progressBarLeftRegistration?.max = progressMax
        fragmentBinding?.progressBarRightRegistration?.max = progressMax
        fragmentBinding?.progressBarNoSideRegistration?.max = progressMax

        fragmentBinding?.progressBarLeftRegistrationFollow?.max = progressMax
        fragmentBinding?.progressBarRightRegistrationFollow?.max = progressMax
        fragmentBinding?.progressBarNoSideRegistrationFollow?.max = progressMax

        // Both rotation indicators start at currentMaxRotation, which is 0 on a new instance.
        fragmentBinding?.rotationConstraintLeft?.rotation = currentMaxRotation
        fragmentBinding?.rotationConstraintRight?.rotation = currentMaxRotation

        fragmentBinding?.buttonPauseEvaluation?.setOnClickListener(this)
        fragmentBinding?.closeMenuRepetition?.setOnClickListener(this)
        fragmentBinding?.saveAndExitEval?.setOnClickListener(this)
        fragmentBinding?.confirmSaveAndExitEval?.setOnClickListener(this)
        fragmentBinding?.cancelExitEval?.setOnClickListener(this)
        fragmentBinding?.resetAndRepeatEval?.setOnClickListener(this)
        fragmentBinding?.confirmRepeatAndResetEval?.setOnClickListener(this)
        fragmentBinding?.recalibrateButtonEval?.setOnClickListener(this)
        fragmentBinding?.nextMovementEvalButton?.setOnClickListener(this)
        fragmentBinding?.nextSideEvalButton?.setOnClickListener(this)

        fragmentBinding?.buttonContinueTryingNoMovement?.setOnClickListener(this)
        fragmentBinding?.buttonSaveAndExitNoMovement?.setOnClickListener(this)
        fragmentBinding?.buttonRecalibrateNoMovement?.setOnClickListener(this)

        // The timers start last, once the views, adapter and click listeners are in place.
        startNoMovementTimer()
        startNoDataTimer()
    }

}
