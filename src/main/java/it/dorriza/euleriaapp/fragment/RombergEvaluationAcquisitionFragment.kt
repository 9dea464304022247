/*
 * Runs the queued Romberg trials one at a time, with progress kept in the shared view model.
 * showCurrentTrial re-enables the start button. startTrial checks the height, resets the buffers
 * and starts sensor 1 together with a one-second tick on the main looper. onDataChanged collects
 * samples only while recording is true, and the tick that reaches zero calls endTrial. endTrial
 * stops streaming, builds the row with resultOf, inserts it, appends it to listOfRombergResults
 * and advances rombergEvaluationQueueCont. The fragment itself is the sensor's data callback;
 * onDestroyView cancels the tick and stops any running stream.
 */
package it.dorriza.euleriaapp.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.xsens.dot.android.sdk.events.DotData
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.algo.Algo
import it.dorriza.euleriaapp.data.BalanceEvaluationQueue
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsTable
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsViewModel
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsViewModelFactory
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.DeviceInformationViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.launch

/**
 * Romberg acquisition: runs the trials of evaluationsBalanceInQueue from rombergEvaluationQueueCont
 * on. Each trial takes sensor 1's first pose as its calibration, records the sway of the following
 * poses through Algo.computeBalance for the trial's duration and stores one
 * BalanceEvaluationsResultsTable row; after the last trial the Romberg results open.
 */
class RombergEvaluationAcquisitionFragment : Fragment(), DataChangeInterface {
    /**
     * Prefix for this class's log lines.
     */
    private val TAG: String = RombergEvaluationAcquisitionFragment::class.java.simpleName
    private var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null
    private var mUserInformation: UserDetailListViewModel? = null
    private var mSensorViewModel: SensorViewModel? = null
    private var mDeviceInformationViewModel: DeviceInformationViewModel? = null
    private val resultsVM: BalanceEvaluationsResultsViewModel by activityViewModels {
        BalanceEvaluationsResultsViewModelFactory(
            (activity?.application as GymApplication).database.balanceEvaluationResultDao()
        )
    }
    /**
     * Bound to the main looper, so tick runs on the UI thread and may update views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts down from the trial's duration, one step per tick.
     */
    private var secondsLeft = 0
    /**
     * Height entered by the user. Samples are height times the sine of an angle, so they come out
     * in the same unit as this value.
     */
    private var heightOfSensor = 0.0
    private var recording = false
    /**
     * Null until the first sensor-1 pose of the current trial arrives; startTrial resets it to
     * null for every trial.
     */
    private var calibration: DoubleArray? = null
    /** Sway samples in cm: x mediolateral, y anteroposterior. */
    private val samplesX = arrayListOf<Double>()
    /**
     * Paired by index with samplesX; onDataChanged always appends to both lists together.
     */
    private val samplesY = arrayListOf<Double>()

    /**
     * The count drops before the check, so a 5 s trial shows 4, 3, 2, 1, 0 and ends on the fifth
     * tick. A duration of 0 ends on the first tick, at -1.
     */
    private val tick: Runnable = object : Runnable {
        override fun run() {
            secondsLeft--
            requireView().findViewById<TextView>(R.id.rombergTimeText).text = "$secondsLeft s"
            if (secondsLeft > 0) handler.postDelayed(this, 1000) else endTrial()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_romberg_evaluation_acquisition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(EvaluationsDetailsViewModel::class.java)
        mUserInformation = ViewModelProvider(requireActivity()).get(UserDetailListViewModel::class.java)
        mDeviceInformationViewModel = ViewModelProvider(requireActivity()).get(DeviceInformationViewModel::class.java)
        // A shared instance obtained from the activity, not from a ViewModelProvider.
        mSensorViewModel = SensorViewModel.getInstance(requireActivity())
        showCurrentTrial()
        view.findViewById<View>(R.id.startRombergTrialButton).setOnClickListener { startTrial() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes a pending tick so it cannot call endTrial or requireView after the view is gone.
        handler.removeCallbacks(tick)
        // Stops the sensor only if a trial was running.
        if (recording) stopStreaming()
    }

    /**
     * rombergEvaluationQueueCont must be a valid index; endTrial checks it against the queue size
     * before showCurrentTrial reads it.
     */
    private fun currentTrial(): BalanceEvaluationQueue =
        mEvaluationDetailVM!!.evaluationsBalanceInQueue[mEvaluationDetailVM!!.rombergEvaluationQueueCont]

    private fun showCurrentTrial() {
        val trial = currentTrial()
        // modality_id indexes R.array.romberg_modes and must lie within it; HomeFragment queues 0.
        val mode = resources.getStringArray(R.array.romberg_modes)[trial.modality_id]
        val eyes = getString(if (trial.eyes_open) R.string.eyes_open else R.string.eyes_closed)
        // trim drops the trailing space when side_text is empty, which gives "mode - eyes".
        requireView().findViewById<TextView>(R.id.rombergTrialText).text = "$mode ${trial.side_text}".trim() + " - $eyes"
        requireView().findViewById<TextView>(R.id.rombergTimeText).text = "${trial.duration} s"
        requireView().findViewById<View>(R.id.startRombergTrialButton).isEnabled = true
    }

    /** Starts streaming sensor 1 once a positive sensor height is given. */
    private fun startTrial() {
        val heightField = requireView().findViewById<EditText>(R.id.sensorHeightEditText)
        val height = heightField.text.toString().toDoubleOrNull()
        if (height == null || height <= 0.0) {
            heightField.error = getString(R.string.romberg_sensor_height)
            return
        }
        KotlinLogger.logInfo("$TAG trial ${mEvaluationDetailVM?.rombergEvaluationQueueCont} started")
        // Disabled until the next showCurrentTrial, so a running trial cannot be started twice.
        requireView().findViewById<View>(R.id.startRombergTrialButton).isEnabled = false
        heightOfSensor = height
        // Cleared so that the first pose of this trial becomes its own calibration.
        calibration = null
        samplesX.clear()
        samplesY.clear()
        recording = true
        secondsLeft = currentTrial().duration
        mDeviceInformationViewModel?.mDeviceStatus = DeviceInformationViewModel.ACQUISITION
        // The callback is registered before measurement starts, so no early pose is missed.
        mSensorViewModel?.setDataChangeCallback(this)
        mSensorViewModel?.setMeasurementSingleDevice(true, mSensorViewModel?.btAddress1)
        // The first tick comes one second after the start.
        handler.postDelayed(tick, 1000)
    }

    private fun stopStreaming() {
        // recording is cleared first, so onDataChanged drops any sample that arrives while the
        // sensor stops.
        recording = false
        mDeviceInformationViewModel?.mDeviceStatus = DeviceInformationViewModel.IDLE
        mSensorViewModel?.setMeasurementSingleDevice(false, mSensorViewModel?.btAddress1)
        mSensorViewModel?.updateStreamingStatus(false)
    }

    /** The first pose of sensor 1 is the calibration; AP and ML of each later one become y and x. */
    override fun onDataChanged(address: String?, data: DotData?) {
        // Ignores other sensors, null data, and data arriving outside a trial.
        if (data == null || !recording || address != mSensorViewModel?.btAddress1) return
        val cal = calibration
        if (cal == null) {
            // Stores a copy, independent of the array held by data.
            calibration = data.quat.copyOf()
            return
        }
        val (ap, ml) = Algo.computeBalance(cal, data.quat)
        // Angles are in degrees. For example, a height of 100 and an AP of 3° give 100 ×
        // sin(0.0524) ≈ 5.23.
        samplesY.add(heightOfSensor * sin(Math.toRadians(ap)))
        samplesX.add(heightOfSensor * sin(Math.toRadians(ml)))
    }

    // The Romberg screen has no pitch bars.
    override fun setMaxPitch(value: Int) {}
    /**
     * All four pitch callbacks are no-ops here.
     */
    override fun setMinPitch(value: Int) {}
    override fun setMaxPitchC2(value: Int) {}
    override fun setMinPitchC2(value: Int) {}

    private fun endTrial() {
        // Stops streaming before computing, so the sample lists no longer grow.
        stopStreaming()
        val trial = currentTrial()
        val result = resultOf(trial, samplesX, samplesY)
        lifecycleScope.launch {
            // The insert completes before the queue advances, so a failure here leaves
            // rombergEvaluationQueueCont on the same trial.
            resultsVM.insertBalanceResult(result)
            val detailVM = mEvaluationDetailVM ?: return@launch
            detailVM.listOfRombergResults.add(result)
            // Increment, then compare. With two queued trials, the first gives 1 < 2 (show the
            // next trial) and the second gives 2 (open the results).
            detailVM.rombergEvaluationQueueCont++
            if (detailVM.rombergEvaluationQueueCont < detailVM.evaluationsBalanceInQueue.size) {
                showCurrentTrial()
            } else {
                // The results replace everything above the start screen, so its save and exit
                // (back) returns there.
                findNavController().navigate(
                    R.id.rombergEvaluationResultsFragment, null,
                    NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build()
                )
            }
        }
    }

    /**
     * The row of a trial from its samples in cm. The quadrants are counted about the calibration
     * pose (q1 forward right, q2 forward left, q3 backward left, q4 backward right; a sample on an
     * axis counts on its positive side). SWAY is the area of the 95% confidence ellipse of the
     * samples and RMS their root mean square distance from their mean.
     */
    private fun resultOf(trial: BalanceEvaluationQueue, xs: List<Double>, ys: List<Double>): BalanceEvaluationsResultsTable {
        // Zero samples give 0 for every statistic and percentage.
        val n = xs.size
        val meanX = if (n > 0) xs.average() else 0.0
        val meanY = if (n > 0) ys.average() else 0.0
        // Population variance, dividing by n rather than n - 1.
        val varX = if (n > 0) xs.sumOf { (it - meanX) * (it - meanX) } / n else 0.0
        val varY = if (n > 0) ys.sumOf { (it - meanY) * (it - meanY) } / n else 0.0
        val covXY = if (n > 0) xs.indices.sumOf { (xs[it] - meanX) * (ys[it] - meanY) } / n else 0.0
        // 5.991 is the chi-square value of 95% with two degrees of freedom.
        val sway = PI * 5.991 * sqrt(maxOf(0.0, varX * varY - covXY * covXY))
        // Percentage of samples in the quadrant, rounded to 2 decimals; 3 of 8 samples gives 37.5.
        fun percentage(inQuadrant: (Double, Double) -> Boolean) =
            if (n > 0) round2(100.0 * xs.indices.count { inQuadrant(xs[it], ys[it]) } / n) else 0.0
        // Requires a picked patient and a set rombergEvaluationID (the !!). Side "left" maps to 1,
        // "right" to 2, and anything else, including HomeFragment's "none", to 4. RMS is sqrt(varX
        // + varY), so variances of 1 and 4 give 2.24.
        return BalanceEvaluationsResultsTable(
            0,
            trial.euleriagym_balance_evaluation_id,
            trial.euleriagym_balance_evaluation_code,
            mUserInformation?.mUserId?.value!!,
            mEvaluationDetailVM?.rombergEvaluationID!!,
            mEvaluationDetailVM?.rombergEvaluationOrder!!,
            Utils.currentExecutionDate(),
            trial.modality_id,
            when (trial.side) { "left" -> 1; "right" -> 2; else -> 4 },
            trial.eyes_open,
            trial.biofeedback,
            trial.duration,
            heightOfSensor,
            xs.joinToString(",") { round2(it).toString() },
            ys.joinToString(",") { round2(it).toString() },
            round2(xs.minOrNull() ?: 0.0),
            round2(xs.maxOrNull() ?: 0.0),
            round2(ys.minOrNull() ?: 0.0),
            round2(ys.maxOrNull() ?: 0.0),
            percentage { x, y -> x >= 0 && y >= 0 },
            percentage { x, y -> x < 0 && y >= 0 },
            percentage { x, y -> x < 0 && y < 0 },
            percentage { x, y -> x >= 0 && y < 0 },
            round2(sway),
            round2(sqrt(varX + varY))
        )
    }

    /**
     * Rounds half up to 2 decimals; for example, 37.6991 becomes 3769.91, then 3770, then 37.7.
     */
    private fun round2(value: Double) = Math.round(value * 100) / 100.0
}
