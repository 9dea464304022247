/*
 * Displays how to start the queue item at index cont of the activity-scoped
 * EvaluationsDetailsViewModel and offers two actions. The calibrate button sets
 * shouldExecuteCalibration and navigates to acqCalibrationEvaluationFragment. The other button
 * opens the system Bluetooth settings. The queue and cont must already be set, by HomeFragment's
 * startRomEvaluation, before this view is created, because the item is read by index as soon as
 * the view exists.
 */
package it.dorriza.euleriaapp.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.databinding.FragmentCalibrationEvaluationBinding
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel

/**
 * Shows how to start the current queue item (body part, side, starting position, sensor
 * placement); calibrate opens the acquisition calibration, which then calibrates.
 */
class CalibrationEvaluationFragment : Fragment() {
    /**
     * Holds the binding only between onCreateView and onDestroyView; the fragment can outlive its
     * view, so the binding is cleared there.
     */
    private var fragmentBinding: FragmentCalibrationEvaluationBinding? = null
    private var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentCalibrationEvaluationBinding.inflate(inflater, container, false)
        fragmentBinding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this is the same instance in which HomeFragment queued the
        // items and reset cont to 0.
        mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java)
        val item = mEvaluationDetailVM!!.evaluationsInQueue[mEvaluationDetailVM!!.cont]
        val context = requireContext()
        fragmentBinding?.let { binding ->
            binding.textViewEvaluationBodyPart.text = Utils.stringByName(context, item.body_part_code)
            binding.evaluationSideTextView.text = Utils.stringByName(context, item.side_code)
            // The starting position and sensor placement strings are looked up by name: the body
            // part code plus a suffix. For example, "e_b_neck" gives "e_b_neck_start_position" and
            // "e_b_neck_sensors".
            binding.textViewStartingPos.text = Utils.stringByName(context, item.body_part_code + "_start_position")
            binding.textViwSensorPostion.text = Utils.stringByName(context, item.body_part_code + "_sensors")
            binding.calibrationButtonCalibEval.setOnClickListener {
                // The flag is set before navigating, so it is already true when the next
                // destination is created.
                mEvaluationDetailVM?.shouldExecuteCalibration = true
                findNavController().navigate(R.id.acqCalibrationEvaluationFragment)
            }
            binding.goToSettingsButtonCalibEval.setOnClickListener {
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy while the fragment instance stays on the back stack.
        fragmentBinding = null
    }
}
