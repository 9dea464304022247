package it.dorriza.euleriaapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.xsens.dot.android.sdk.events.DotData
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.DataViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel

/**
 * The acquisition's calibration. When the queue asks for it (shouldExecuteCalibration) both sensors
 * stream while the patient holds the starting position, and the mean quaternion of each one's first
 * SAMPLES samples becomes its calibration; then the acquisition opens, the sensors still streaming.
 * Otherwise the acquisition opens at once with the calibration it has.
 */
class AcqCalibrationEvaluationFragment : Fragment(), DataChangeInterface {

    private lateinit var mSensorViewModel: SensorViewModel
    private lateinit var mDataViewModel: DataViewModel
    private val samples = HashMap<String, ArrayList<DoubleArray>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_acq_calibration_evaluation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mSensorViewModel = SensorViewModel.getInstance(requireActivity())
        mDataViewModel = ViewModelProvider(requireActivity()).get(DataViewModel::class.java)
        if (ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java).shouldExecuteCalibration) {
            mSensorViewModel.setDataChangeCallback(this)
            mSensorViewModel.setMeasurement(true)
        } else {
            view.post { findNavController().navigate(R.id.acquisitionEvaluationFragment) }
        }
    }

    override fun onDataChanged(address: String?, data: DotData?) {
        val sensorSamples = samples.getOrPut(address!!) { ArrayList() }
        if (sensorSamples.size == SAMPLES) return
        sensorSamples.add(data!!.quat)
        // The last sample wanted of the two sensors ends the calibration, once.
        if (samples.size == 2 && samples.values.all { it.size == SAMPLES }) {
            mDataViewModel.quatMed1Eval = mean(samples[mSensorViewModel.btAddress1]!!)
            mDataViewModel.quatMed2Eval = mean(samples[mSensorViewModel.btAddress2]!!)
            findNavController().navigate(R.id.acquisitionEvaluationFragment)
        }
    }

    /** The normalized mean (w, x, y, z), each sample taken in the first one's hemisphere (q and -q are one pose). */
    private fun mean(quats: List<DoubleArray>): DoubleArray {
        val sum = DoubleArray(4)
        for (q in quats) {
            val sign = if ((0..3).sumOf { q[it] * quats[0][it] } < 0) -1 else 1
            for (i in 0..3) sum[i] += sign * q[i]
        }
        val norm = Math.sqrt(sum.sumOf { it * it })
        return DoubleArray(4) { sum[it] / norm }
    }

    override fun setMaxPitch(value: Int) {}
    override fun setMinPitch(value: Int) {}
    override fun setMaxPitchC2(value: Int) {}
    override fun setMinPitchC2(value: Int) {}

    companion object {
        /** One second of the sensors' stream. */
        const val SAMPLES = 60
    }
}
