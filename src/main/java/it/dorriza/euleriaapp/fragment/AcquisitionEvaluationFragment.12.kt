package it.dorriza.euleriaapp.fragment

import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel

class AcquisitionEvaluationFragment() : Fragment(), DotSyncCallback, DataChangeInterface,
    TextureView.SurfaceTextureListener, View.OnClickListener {
    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null

    var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null
    /**
     * Read by the reset-and-repeat and save-and-exit branches to decide whether stopStreaming
     * still has to be called.
     */
    private var isSaveAndExitFromNoMovement = false

    override fun onClick(v: View) {
        when (v.id) {
            R.id.results_container -> {
                stopStreaming()
                mEvaluationDetailVM?.cont = 0
                requireView().findNavController()
                    .navigate(R.id.evaluationResultsDetailsFragment)
            }
            R.id.nested_scroll_eval_rep -> {
                // A tap on the scroll area counts as activity: the list returns to the top and
                // startNoMovementTimer is called again.
                binding.recyclerEvalValues.scrollToPosition(0)
                startNoMovementTimer()
            }
            R.id.close_menu_repetition -> {
                stopStreaming()
                requireView().findNavController()
                    .navigate(R.id.acqCalibrationEvaluationFragment)
            }
            R.id.reset_and_repeat_eval -> {
                // Same rule as save and exit: streaming is stopped here only when the menu was
                // opened through the no-movement path.
                if(isSaveAndExitFromNoMovement) {
                    stopStreaming()
                }
                requireView().findNavController()
                    .navigate(R.id.acqCalibrationEvaluationFragment)
            }
            R.id.save_and_exit_eval -> {
                // Streaming is still running only when the menu was opened by the no-movement timer
                if(isSaveAndExitFromNoMovement) {
                    stopStreaming()
                }
                activity?.onBackPressed()
            }
            R.id.recalibrate_button_eval -> {
                stopStreaming()
                requireView().findNavController()
                    .navigate(R.id.calibrationEvaluationFragment)

            }

            R.id.next_movement_eval_button -> {
                stopStreaming()
                requireView().findNavController()
                    .navigate(R.id.acqCalibrationEvaluationFragment)
            }
            // Unlike the next-movement button, this branch navigates without calling
            // stopStreaming.
            R.id.next_side_eval_button -> {
                requireView().findNavController()
                    .navigate(R.id.acqCalibrationEvaluationFragment)
            }
            R.id.menu_repetition_button -> {

                // Opening the menu by hand stops the timer, then shows all six menu buttons and
                // makes them clickable.
                stopTimer()
                setMenuButtonsVisibility(View.VISIBLE)
                setMenuButtonClickability(true)
            }
            // Only streaming is stopped here; this branch does not navigate.
            R.id.home_button -> {
                stopStreaming()
            }
        }
    }

    /**
     * Keep this button list in step with setMenuButtonClickability. Nothing happens once
     * fragmentBinding is null.
     */
    private fun setMenuButtonsVisibility(visibilityState: Int) {
        fragmentBinding?.closeMenuRepetition?.visibility = visibilityState
        fragmentBinding?.saveAndExitEval?.visibility = visibilityState
        fragmentBinding?.resetAndRepeatEval?.visibility = visibilityState
        fragmentBinding?.recalibrateButtonEval?.visibility = visibilityState
        fragmentBinding?.nextMovementEvalButton?.visibility = visibilityState
        fragmentBinding?.nextSideEvalButton?.visibility = visibilityState
    }

    private fun setMenuButtonClickability(value: Boolean) {
        fragmentBinding?.closeMenuRepetition?.isClickable = value
        fragmentBinding?.saveAndExitEval?.isClickable = value
        fragmentBinding?.resetAndRepeatEval?.isClickable = value
        fragmentBinding?.recalibrateButtonEval?.isClickable = value
        fragmentBinding?.nextMovementEvalButton?.isClickable = value
        fragmentBinding?.nextSideEvalButton?.isClickable = value
    }
}
