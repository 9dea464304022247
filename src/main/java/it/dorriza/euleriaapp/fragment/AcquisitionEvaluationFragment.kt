/*
 * Runs one evaluation item of the queue held by EvaluationsDetailsViewModel. It takes the item at
 * that view model's cont index and sets up the side layout, the bidirectional gauge, the pictures
 * and a looping demo video for it. In onDataChanged, one packet from each of two sensor addresses
 * is paired and turned into an angle by Algo.computeAngle2, then posted to angleEval; the
 * observers of angleEval run the repetitionCount state machine and refresh the live readouts. When
 * a repetition ends, its peak is posted to angleMaxRegisteredDuringRepetition, whose observers
 * show it and store it through onValueRegistered; checkIfTheEndWasReached then either starts the
 * rest countdown or saves the results and navigates on. Beside this flow, one countdown restarts
 * streaming until both sensors report and another shows a no-movement panel, while the pause menu,
 * handled in onClick, pauses or resumes the video, countdowns and data processing and can reset,
 * recalibrate, skip ahead or save and exit.
 */
package it.dorriza.euleriaapp.fragment

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.xsens.dot.android.sdk.events.DotData
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import com.xsens.dot.android.sdk.models.DotDevice
import com.xsens.dot.android.sdk.models.DotSyncManager
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.MainActivity
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.adapter.EvaluationValuesListAdapter
import it.dorriza.euleriaapp.algo.Algo
import it.dorriza.euleriaapp.data.EvaluationResultsValues
import it.dorriza.euleriaapp.data.EvaluationResultsValuesViewModel
import it.dorriza.euleriaapp.data.EvaluationResultsValuesViewModelFactory
import it.dorriza.euleriaapp.data.EvaluationsResults
import it.dorriza.euleriaapp.data.EvaluationsResultsViewModel
import it.dorriza.euleriaapp.data.EvaluationsResultsViewModelFactory
import it.dorriza.euleriaapp.data.UserViewModel
import it.dorriza.euleriaapp.data.UserViewModelFactory
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.BluetoothViewModel
import it.dorriza.euleriaapp.viewmodels.DataViewModel
import it.dorriza.euleriaapp.viewmodels.DeviceInformationViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Fragment that hosts the acquisition of an evaluation.
 */
class AcquisitionEvaluationFragment : Fragment(),
    DotSyncCallback,
    TextureView.SurfaceTextureListener,
    View.OnClickListener,
    DataChangeInterface {

    /**
     * Playback position in milliseconds, saved when a repetition ends so the video can resume from
     * there.
     * Playback position in milliseconds, saved on pause and used on resume.
     */
    private var videoAt : Int =0

    /**
     * Set in onCreateView and cleared in onDestroyView. Code that reaches it through ?. does
     * nothing while no view exists.
     */
    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null

    /**
     * Non-null view of fragmentBinding. It throws when read while fragmentBinding is null, so it
     * only suits code that runs while the view exists.
     */
    private val binding get() = fragmentBinding!!

    /**
     * Keys of the per-sensor maps in temp_data: the sensor address, its tag from the sensor view
     * model and its newest DotData.
     */
    private val KEY_ADDRESS = "address"
    private val KEY_TAG = "tag"
    private val KEY_DATA = "data"
    /**
     * Prefix of the log lines written through KotlinLogger.
     */
    private val TAG: String = AcquisitionEvaluationFragment::class.java.simpleName

    /**
     * Holds one map per sensor address with its newest packet, so that the two sensors can be
     * paired. onDataChanged clears it after each computed pair and whenever it holds more than two
     * entries, and onViewCreated clears it for a new view.
     */
    private val temp_data = ArrayList<HashMap<String, Any>>()

    // Shared View Models
    private lateinit var mDataViewModel: DataViewModel
    /**
     * These lateinit view models are set in bindViewModels; the sensor and Bluetooth ones are also
     * set just before it in onViewCreated. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBluetoothViewModel: BluetoothViewModel
    private lateinit var mSensorViewModel: SensorViewModel
    private lateinit var mDeviceInformationViewModel: DeviceInformationViewModel
    /**
     * Shared holder of the evaluation queue, the cont index, the per-repetition angle lists and
     * the flags that survive the trip to calibration and back. Being internal, it is visible
     * across the module.
     */
    internal lateinit var mEvaluationDetailVM: EvaluationsDetailsViewModel
    private lateinit var mUserInformation: UserDetailListViewModel
    /**
     * Created lazily on first access and scoped to the activity, so other fragments of the
     * activity that ask for it get the same instance. The factory reads the database from
     * GymApplication, so the fragment has to be attached at that moment.
     */
    internal val evaluationsResultsVm: EvaluationsResultsViewModel by activityViewModels {
        EvaluationsResultsViewModelFactory(
            (activity?.application as GymApplication).database.evaluationsResultsDao()
        )
    }
    /**
     * Stores the per-movement value rows written by saveEvaluationResults. It is created and
     * scoped the same way as evaluationsResultsVm.
     */
    private val evaluationResultsValuesVm: EvaluationResultsValuesViewModel by activityViewModels {
        EvaluationResultsValuesViewModelFactory(
            (activity?.application as GymApplication).database.evaluationResultsValuesDao()
        )
    }
    /**
     * Used to update the user's last execution date after a save.
     */
    private val mUserviewModel: UserViewModel by activityViewModels {
        UserViewModelFactory(
            (activity?.application as GymApplication).database.userDao()
        )
    }

    /**
     * Backs the per-repetition list and computes the averages, minimum and maximum that are read
     * when saving. It is created in onViewCreated and set to null in onDestroyView.
     */
    private var evaluationValuesListAdapter : EvaluationValuesListAdapter? = null

    // counter to define the number of repetitions
    private var currentSystemRepetition : Int = 0

    // counter to define the number of repetitions
    private var systemRepetition : Int = 0

    /**
     * Created without a value, so observers receive nothing until a first value is set.
     * The observer set up when the view models are bound renders each value posted here.
     */
    private var angleMaxRegisteredDuringRepetition = MutableLiveData<Int>()

    /**
     * Latest angle from onDataChanged whose magnitude fits within the item's graph_limit. A
     * reading beyond the limit leaves the previous value in place.
     */
    private var tempAngle: Int = 0

    /**
     * Peak angle of the running repetition. For single-direction items it is the largest value;
     * for bidirectional items it is the largest magnitude, kept with its sign. setMaxAngle(0)
     * resets it when a rest ends and after one side of a bidirectional item is stored.
     */
    private var maxAngle = 0

    /**
     * Counts complete packet pairs in onDataChanged. An angle is computed once this count has
     * reached underSampling.
     */
    private var contUnderSampling = 0
    /**
     * Counts pairs toward plotUnderSampling and wraps back to 0 when it reaches it.
     */
    private var contPlotUnderSampling = 0

    private var isStartExerise = true

    /**
     * Index of this screen's item in evaluationsInQueue, copied once from the view model's cont in
     * bindViewModels. It stays fixed while the view model's cont may move on, which is why the
     * code reads the next item at currentQueueCounter + 1.
     */
    private var currentQueueCounter: Int = 0

    // undersampling factors for the data and for the plot
    private var underSampling = 3
    private var plotUnderSampling=3
    /**
     * Maximum shared by all six progress bars: graph_limit divided by 0.75 and rounded, so
     * graph_limit sits at three quarters of each bar. For example, graph_limit 90 gives 120.
     * setMaxPitch and setMaxPitchC2 can later replace it.
     */
    private var progressMax = 0

    // this is the limit of iteration used in update graph to display value under zero
    private var graphLimit = 0

    //  state of the excercise that should set in setWorkDescription
    private var posSensors: String = ""
    /**
     * Angle key derived from eval_movement_code in bindViewModels. It is passed to
     * Algo.computeAngle2, and together with the body part it decides whether the item is
     * bidirectional, meaning lumbar or neck with lateral_flex or rotation.
     */
    private var workingAngle: String = ""
    private var calibPosition: String = ""


    // this work description is the description of the excercise to be displayed on the evaluation binding.exeriseDescription
    // this variable has to be set in setWorkDescription
    private var workDescription: String = ""

    // current side of the exercise
    private var currentEsSide: String = ""

    // angle first is used only in case four sensors to calculate the delta between two sensor on the same grad area
    private var angle: Int = 0
    /**
     * Raw first angle from Algo.computeAngle2, refreshed on every computation while the state is
     * looking_for_start_condition. For hip intra or extra movements, its last value becomes
     * angleOffset when the start condition is met.
     */
    private var angleFirst: Int = 0

    // angle offset is the offset to be applied on the first sensor in the case of four sensor evaluation
    private var angleOffset = 90

    /**
     * Angle checked by startValidation. For shoulder intra/extra it is the first output of
     * Algo.computeAngle2, for hip intra/extra the third; for other movements it keeps its last
     * value.
     */
    private var compensation2: Int = 0
    /**
     * Number of no-data restarts, written only to the log.
     */
    private var counterNumberOfRestarts: Int = 0
    /**
     * Rotation in degrees of the peak marker on a 0 to 270 dial. It only grows during a repetition
     * and is reset to 0 when a rest ends.
     */
    private var currentMaxRotation: Float = 0f
    /**
     * Signed fraction shown by the bidirectional gauge, between -1 and 1 while the angle stays
     * within graph_limit.
     */
    private var currentPercentage: Float = 0f

    /**
     * Set at the end of bindViewModels. Closing the pause menu turns isRunning back on only when
     * this is set.
     */
    private var evaluationStarted = false
    /**
     * Set by the next-movement and next-side buttons when the first queue item is on screen. It
     * makes saveEvaluation insert the session row even if no non-zero value was recorded.
     */
    private var hasChosenToGoToTheNextMovement = false
    /**
     * Record whether each sensor has sent a packet since the last streaming restart; once both are
     * set, stopNoDataTimer cancels the no-data countdown. Both flags are cleared before each
     * restart and on resume.
     */
    private var hasSensor1Entered = false
    private var hasSensor2Entered = false
    /**
     * Keeps the kit-problem panel from being requested more than once per disconnection.
     * onKitConnectionRestored clears it when kitConnectionRestored turns false.
     */
    private var hasShownThereIsAProblemWithKits = false
    /**
     * True from the end of a repetition until the rest countdown finishes. While it is set,
     * onAngleEvalChanged skips the readouts, keeping_min cannot move on, and pause or resume act
     * on the rest countdown instead of the no-movement one.
     */
    private var isResting = false
    /**
     * Gates onDataChanged: packets are ignored while this is false, as in the pause menu and after
     * the last repetition.
     */
    private var isRunning = false
    /**
     * True when the save-and-exit confirmation was opened from the no-movement panel. In that case
     * cancel closes the whole pause menu, and confirm or recalibrate stop streaming first.
     */
    private var isSaveAndExitFromNoMovement = false
    /**
     * Set when the no-movement countdown finishes, and cleared when movement is detected or the
     * user chooses to keep trying. While it is set, the end of a rest and a resume show the panel
     * again instead of restarting the countdown.
     */
    private var wasTheNoMovementPanelOnScreen = false

    /**
     * Asset descriptor of the demo video, opened when the texture surface becomes available.
     */
    private var assetFileDescriptor: AssetFileDescriptor? = null
    /**
     * Looping demo player. It is null until the texture surface is available and again after
     * onDestroyView releases it.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Restarts streaming when the two sensors have not both reported in time; a new one replaces
     * it on each start.
     */
    private var noDataTimer: CountDownTimer? = null
    /**
     * Shows the no-movement panel when it finishes.
     */
    private var noMovementTimer: CountDownTimer? = null
    /**
     * Rest countdown between repetitions.
     */
    private var restTimeCrono: CountDownTimer? = null

    /**
     * Rest length in milliseconds: the item's rest_time in seconds times 1000, so 30 gives 30000.
     */
    private var timeAtStart: Long = 0L
    /**
     * Milliseconds the next rest countdown runs for. It is timeAtStart after a finished rest, or
     * the remainder saved by pauseThePauseCronometer.
     */
    private var timeLeft: Long = 0L
    /**
     * Remaining no-data time as of the last tick of the no-data countdown.
     */
    private var timeNoDataLeft: Long = 0L
    /**
     * Remaining no-movement time as of the last 1 s tick, used by pauseNoMovementTimer.
     */
    private var timeNoMovementLeft: Long = 0L
    /**
     * Remaining rest time as of the last tick, copied into timeLeft when the rest is paused.
     */
    private var timeToSave: Long = 0L

    /**
     * One flag per repetition for the list highlight. When built in onViewCreated, only the
     * repetition in progress is true.
     */
    private var inProgressList = ArrayList<Boolean>()

    /**
     * In milliseconds: 10000 is 10 seconds.
     * Countdown in ms before the no-movement panel appears. A pause replaces it with the time left
     * so the next start resumes, and a stop restores the 10 s default.
     */
    private var timeBeforeNoMovementContainerIsShown: Long = 10000L
    /**
     * In milliseconds: 1000 is 1 second.
     * Countdown in ms before streaming is restarted for lack of data. Pause and stop handle it the
     * same way as the no-movement countdown.
     */
    private var timeBeforeNoDataRetarts: Long = 1000L
    /**
     * Fraction of graph_limit an angle must exceed to count as movement; repetitionCount rounds
     * the result to whole degrees. For example, graph_limit 90 gives 90 * 0.05 = 4.5, rounded to
     * 5, and a lumbar item with limit 60 gives 60 * 0.15 = 9.
     */
    private var trasholdInPercentage = 0.05

    // marks the current repetition as in progress in the list
    private var timeoutNextInProgress = Handler()
    /**
     * Highlights the repetition that currentSystemRepetition names at the moment the runnable
     * runs, 100 ms after a rest ends. Reset-and-repeat removes a pending one, so it cannot mark a
     * row of the new list.
     */
    private val timeoutNextInProgressRunnable = Runnable {
        evaluationValuesListAdapter?.updateInProgressSelectionList(currentSystemRepetition, true)
    }

    /**
     * State of repetitionCount: looking_for_start_condition, looking_for_max, keeping_max or
     * keeping_min. Only a reset returns it to looking_for_start_condition; between repetitions it
     * cycles through the other three.
     */
    private var state: String = "looking_for_start_condition"

    /**
     * Recent compensation2 values checked by startValidation. For shoulder or hip intra/extra, it
     * is cut back to 14 entries once it reaches 15.
     */
    private val lastAngles: MutableList<Int> = ArrayList()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates and keeps the binding; the returned root becomes this fragment's view.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        fragmentBinding = FragmentAcquisitionEvaluationBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * Sets up one screen: the view models and current item, the per-repetition angle lists and
     * highlight, the left/right or single average panels, the progress bar maximum, the click
     * listeners and the two countdowns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both singletons are fetched again in bindViewModels. The !! throws when the fragment has
        // no activity.
        mSensorViewModel = activity?.let { SensorViewModel.getInstance(it) }!!
        mBluetoothViewModel = activity?.let { BluetoothViewModel.getInstance(it) }!!

        // Drops any packet kept from an earlier view, so pairing starts empty.
        temp_data.clear()

        // Must run before the lines below, which read mEvaluationDetailVM, currentQueueCounter and
        // workingAngle as set there.
        bindViewModels()

        evaluationValuesListAdapter = EvaluationValuesListAdapter()

        // Read at the view model's cont, which equals currentQueueCounter right after
        // bindViewModels.
        systemRepetition = mEvaluationDetailVM!!.evaluationsInQueue[mEvaluationDetailVM!!.cont].number_repetitions
        // A fresh start rather than a return from recalibration. The view model lists are refilled
        // with one 0 per repetition, the right list only for bidirectional lumbar or neck items,
        // and the first row is highlighted. For example, 3 repetitions give [0,0,0] and
        // [true,false,false].
        if(!mEvaluationDetailVM!!.hasRicalibrated){

            mEvaluationDetailVM?.anglesValuesList?.clear()
            mEvaluationDetailVM?.anglesValuesListRight?.clear()

            if(systemRepetition > 0)
                for (i in 1..systemRepetition) {
                    if (mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_neck"){
                        if (workingAngle == "lateral_flex" || workingAngle == "rotation")
                            mEvaluationDetailVM?.anglesValuesListRight?.add(0)
                    }

                    mEvaluationDetailVM?.anglesValuesList?.add(0)

                    inProgressList.add(false)
                }

            inProgressList.removeAt(0)
            inProgressList.add(0, true)
            evaluationValuesListAdapter?.setInProgressSelectionList(inProgressList)
        }
        else{
            if(systemRepetition > 0)
                for (i in 1..systemRepetition) {
                    inProgressList.add(false)
                }

            inProgressList.removeAt(mEvaluationDetailVM!!.systemRepetitionAtRecalibration)
            inProgressList.add(mEvaluationDetailVM!!.systemRepetitionAtRecalibration, true)
            evaluationValuesListAdapter?.setInProgressSelectionList(inProgressList)

            currentSystemRepetition = mEvaluationDetailVM!!.systemRepetitionAtRecalibration
            mEvaluationDetailVM?.hasRicalibrated = false
        }

        evaluationValuesListAdapter?.setSide(mEvaluationDetailVM!!.evaluationsInQueue[mEvaluationDetailVM!!.cont].side_code)

        // Bidirectional items show separate left and right averages and hand both lists to the
        // adapter. Every other item shows one average and gets an empty right list.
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

        // Lumbar evaluations use a threshold of 0.15 instead of the default 0.05.
        if (mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_lumbar")
            trasholdInPercentage = 0.15

        fragmentBinding?.recyclerEvalValues?.visibility = View.VISIBLE

        val linearLayoutManager = LinearLayoutManager(context)

        fragmentBinding?.recyclerEvalValues?.setAdapter(evaluationValuesListAdapter)
        fragmentBinding?.recyclerEvalValues?.setLayoutManager(linearLayoutManager)
        // Posted 50 ms later, so the scroll runs after the adapter and layout manager have been
        // set on the list.
        binding?.recyclerEvalValues?.postDelayed(Runnable { binding.recyclerEvalValues.scrollToPosition(0) }, 50)
        // Lets onSurfaceTextureAvailable create the video player once the texture is ready.
        fragmentBinding?.movementVideo?.surfaceTextureListener = this

        // Initial averages. An average of 0 or below, as for a fresh list of zeros, shows a dash.
        if(mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM!!.evaluationsInQueue[currentQueueCounter].body_part_code == "e_b_neck") {
            if (workingAngle == "lateral_flex" || workingAngle == "rotation") {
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

        // Every registration bar and its follow bar share this maximum.
        progressMax = (mEvaluationDetailVM!!.evaluationsInQueue[mEvaluationDetailVM!!.cont].graph_limit / 0.75).roundToInt()//Dovrebbe essere il 75%
        fragmentBinding?.progressBarLeftRegistration?.max = progressMax
        fragmentBinding?.progressBarRightRegistration?.max = progressMax
        fragmentBinding?.progressBarNoSideRegistration?.max = progressMax

        fragmentBinding?.progressBarLeftRegistrationFollow?.max = progressMax
        fragmentBinding?.progressBarRightRegistrationFollow?.max = progressMax
        fragmentBinding?.progressBarNoSideRegistrationFollow?.max = progressMax

        // Peak markers start at currentMaxRotation, which is 0 on a new screen.
        fragmentBinding?.rotationConstraintLeft?.rotation = currentMaxRotation
        fragmentBinding?.rotationConstraintRight?.rotation = currentMaxRotation

        // Every button below is handled in onClick, by view id.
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
        fragmentBinding?.resultsContainer?.setOnClickListener(this)
        fragmentBinding?.nestedScrollEvalRep?.setOnClickListener(this)
        fragmentBinding?.menuRepetitionButton?.setOnClickListener(this)
        fragmentBinding?.homeButton?.setOnClickListener(this)

        // Both countdowns start together. The no-movement panel appears after
        // timeBeforeNoMovementContainerIsShown unless movement is detected first, and streaming
        // restarts every timeBeforeNoDataRetarts until both sensors have reported.
        startNoMovementTimer()
        startNoDataTimer()
    }

    private fun getCurrentClassName(): String{
        return AcquisitionEvaluationFragment::class.java.simpleName
    }

    /**
     * Binds the activity-scoped view models and reads the current queue item to set the rest time,
     * graph limit, side, labels, pictures, workingAngle, workDescription and side layout. It then
     * registers the observers that drive the screen and stamps the start date and time.
     */
    private fun bindViewModels() {
        mDataViewModel = ViewModelProvider(requireActivity()).get(DataViewModel::class.java)
        mBluetoothViewModel = BluetoothViewModel.getInstance(requireActivity())
        mSensorViewModel = SensorViewModel.getInstance(requireActivity())
        mUserInformation = ViewModelProvider(requireActivity()).get(UserDetailListViewModel::class.java)
        mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(
            EvaluationsDetailsViewModel::class.java)
        mDeviceInformationViewModel = ViewModelProvider(requireActivity()).get(DeviceInformationViewModel::class.java)
        // The index used for this screen's item from here on.
        currentQueueCounter = mEvaluationDetailVM?.getCont()!!
        timeAtStart = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].rest_time.toLong()*1000
        timeLeft = timeAtStart
        // Used for the movement threshold, the gauge scale and the choice between the positive and
        // negative labels.
        graphLimit = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit

        currentEsSide = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].side_code
        // Makes this fragment receive onDataChanged and the pitch callbacks.
        mSensorViewModel?.setDataChangeCallback(this)

        // Only logs when the device reports no bond. Any exception, such as requireContext failing
        // on a detached fragment, is caught. A second observer on this LiveData is added further
        // down.
        mSensorViewModel!!.connectionChangedDevice.observe(viewLifecycleOwner, Observer<DotDevice?> {
            try {
                if(it?.isPaired(requireContext())== BluetoothDevice.BOND_NONE){
                    Log.d(getCurrentClassName(), "disconnessione")

                }
            }catch (e:Exception){

            }
        })
        // A kit problem shows a long snackbar whose action opens the location settings, and
        // records the problem in MainActivity. When the problem clears, an empty snackbar is built
        // and dismissed at kitIssue, or at movementLayout if that throws.
        mUserInformation?.getKitConnectionProblem()?.observe(viewLifecycleOwner, Observer { hasKitProblem: Boolean ->
            if (hasKitProblem){
                Snackbar.make(kitIssue, requireContext().resources.getString(R.string.noGpsKit), Snackbar.LENGTH_LONG).setAction("Enable GPS") {
                    startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }.show()
                MainActivity.setKitProblem(hasKitProblem)
            }else{
                try {
                    Snackbar.make(kitIssue, "", Snackbar.LENGTH_LONG).setAction("") {}.dismiss()
                }catch (ex:Exception){
                    Snackbar.make(movementLayout, "", Snackbar.LENGTH_LONG).setAction("") {}.dismiss()
                }
            }

        })

        mUserInformation?.getSaveTheExerciseAndExercise()?.observe(viewLifecycleOwner, Observer { t  : Boolean ->

        })

        // The movement code names a string resource. getIdentifier returns 0 when none exists,
        // getString then throws, and the label falls back to noInfoAvailable; a null code gets the
        // same fallback.
        try {
            /*** prendo dalla lista di esercizi il corrente **/
            val movementCode = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].eval_movement_code!!
            val movementID: Int = resources.getIdentifier(
                movementCode,
                "string",
                context?.getPackageName()
            )
            fragmentBinding?.movementTextView?.text = resources.getString(movementID)

        }catch(exception : Exception){
            fragmentBinding?.movementTextView?.text = resources.getString(R.string.noInfoAvailable)
        }


        // The rest picture is the drawable named body_part_code, an underscore,
        // eval_movement_code, then _rest; a missing drawable falls back to backgroud_pause_menu.
        // The work picture below follows the same rule with _work.
        try {
            val imgNameRest = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code+"_"+
                    mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].eval_movement_code+"_rest"
            val imgRestId: Int = resources.getIdentifier(
                imgNameRest, "drawable",
                context?.packageName
            )
            fragmentBinding?.imgRestEval?.setImageDrawable(resources.getDrawable(imgRestId, context?.theme))
        }catch (e: java.lang.Exception){
            fragmentBinding?.imgRestEval?.setImageDrawable(resources.getDrawable(R.drawable.backgroud_pause_menu, context?.theme))
        }


        try {
            val imgNameWork = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code+"_"+
                    mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].eval_movement_code+"_work"
            val imgWorkId: Int = resources.getIdentifier(
                imgNameWork,
                "drawable",
                context?.getPackageName()
            )
            fragmentBinding?.imgWorkEval?.setImageDrawable(resources.getDrawable(imgWorkId,context?.getTheme()))
        }catch (e:Exception){
            fragmentBinding?.imgWorkEval?.setImageDrawable(resources.getDrawable(R.drawable.backgroud_pause_menu,context?.getTheme()))
        }


        // This maps the movement code to the angle key. A code with no branch here leaves
        // workingAngle as it was ("" on a new fragment).
        when (mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].eval_movement_code){
            "e_m_inversion" ->{
                workingAngle = "intra"
            }
            "e_m_flexion_p" ->{
                workingAngle = "flex"
            }
            "e_m_extension_d" ->{
                workingAngle = "ext"
            }
            "e_m_extension" ->{
                when(mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code){
                    "e_b_shoulder" ->{
                        workingAngle = "ext"
                    }
                    "e_b_neck" ->{
                        workingAngle = "ext"
                        // Neck extension sets the sensor suffix _sx and neck flexion sets _dx. A
                        // left or right side further down overwrites posSensors.
                        posSensors = "_sx"
                    }
                    else ->{
                        workingAngle = "ext"
                    }
                }
            }
            "e_m_flexion" ->{
                when(mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code){
                    "e_b_shoulder" ->{
                        workingAngle = "flex"
                    }
                    "e_b_neck" ->{
                        workingAngle = "flex"
                        posSensors = "_dx"
                    }
                    else ->{
                        workingAngle = "flex"
                    }
                }
            }
            "e_m_extrarot" ->{
                workingAngle = "extra"
            }
            "e_m_lateral_flex" ->{
                workingAngle = "lateral_flex"
            }
            "e_m_adduction" ->{
                workingAngle = "add"
            }
            "e_m_rotation" ->{
                workingAngle = "rotation"
            }
            "e_m_eversion" ->{
                workingAngle = "extra"
            }
            "e_m_abduction" ->{
                //caso speciale per l'eval
                workingAngle = if(mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code == "e_b_shoulder"){
                    "abd_eval"
                }else{
                    "abd"
                }
            }
            "e_m_intrarot" ->{
                workingAngle = "intra"
            }
        }


        // A body part with no branch here leaves workDescription as it was ("" at first). That
        // value is appended to the angle text on wide layouts.
        when (mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code){
            "e_b_hip" ->{
                workDescription = "angle_hip"
            }
            "e_b_lumbar" ->{
                workDescription = "angle_trunk"
            }
            "e_b_shoulder" ->{
                workDescription = "angle_shoulder"
            }
            "e_b_ankle" ->{
                workDescription = "angle_ankle"
            }
            "e_b_knee" ->{
                workDescription = "angle_knee"
            }
            "e_b_neck" ->{
                workDescription = "angle_neck"
            }
        }

        // Any exception in this block, such as a null side_code or a missing side string, skips
        // the rest of the side layout and leaves it as inflated.
        try {
            val sideCode = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].side_code!!
            val sideID: Int = resources.getIdentifier(
                sideCode,
                "string",
                context?.getPackageName()
            )

            // Left side: only the left panel shows, the video is mirrored unless the movement is
            // lateral_flex or rotation, and posSensors is _sx.
            if (currentEsSide == "left") {
                fragmentBinding?.containerLeftRegistration?.visibility = View.VISIBLE
                fragmentBinding?.containerRightRegistration?.visibility = View.GONE
                fragmentBinding?.containerNoSideRegistration?.visibility = View.GONE
                if(workingAngle != "lateral_flex" && workingAngle != "rotation")
                    fragmentBinding?.movementVideo?.scaleX = -1f
                posSensors = "_sx"

                fragmentBinding?.constrintSideLeft?.visibility = View.VISIBLE
                fragmentBinding?.constrintSideRight?.visibility = View.GONE
                fragmentBinding?.sideTextViewLeft?.text = resources.getString(R.string.side) +": "+resources.getString(sideID)
                fragmentBinding?.sideTextViewLeft?.visibility = View.VISIBLE
            } else if (currentEsSide == "right") {
                // Right side: only the right panel shows. The pictures are always mirrored, the
                // video only for lateral_flex or rotation, and posSensors becomes _dx.
                fragmentBinding?.containerRightRegistration?.visibility = View.VISIBLE
                fragmentBinding?.containerLeftRegistration?.visibility = View.GONE
                fragmentBinding?.constrintSideLeft?.visibility = View.GONE

                // lato destro: immagini (e video per i movimenti bidirezionali) specchiati
                if(workingAngle != "lateral_flex" && workingAngle != "rotation")
                    fragmentBinding?.let {
                    it.imgRestEval?.scaleX = -1f
                    it.imgWorkEval?.scaleX = -1f
                }
                else{
                    fragmentBinding?.let {
                        it.movementVideo?.scaleX = -1f
                        it.imgRestEval?.scaleX = -1f
                        it.imgWorkEval?.scaleX = -1f
                    }
                }
                posSensors = "_dx"
                fragmentBinding?.constrintSideRight?.visibility = View.VISIBLE
                fragmentBinding?.sideTextViewRight?.text = resources.getString(R.string.side) +": "+resources.getString(sideID)
                fragmentBinding?.sideTextViewRight?.visibility = View.VISIBLE
            } else { //no side here
                // No side: bidirectional lumbar or neck items get the centred gauge with both side
                // labels; everything else gets the single no-side panel.
                if((mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code == "e_b_lumbar" ||
                    mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code == "e_b_neck") &&
                    (workingAngle == "lateral_flex" || workingAngle == "rotation")){
                    fragmentBinding?.let {
                        it.containerNoSideRegistration?.visibility = View.GONE
                        it.containerRightRegistration?.visibility = View.GONE
                        it.containerLeftRegistration?.visibility = View.GONE
                        it.constrintSideLeft?.visibility = View.GONE
                        it.constrintSideRight?.visibility = View.GONE
                        it.sideTextViewRight?.visibility = View.GONE
                        it.sideTextViewLeft?.visibility = View.GONE
                        it.bidirectionalGaugeView?.visibility = View.VISIBLE
                        it.bidirectionalAngleLayout?.visibility = View.VISIBLE
                        it.bidirectionalAngleRegistrationCircle?.visibility = View.VISIBLE
                        it.constrintBidirectionalSideLeft?.visibility = View.VISIBLE
                        it.constrintBidirectionalSideRight?.visibility = View.VISIBLE
                        it.bidirectionalGaugeView?.setValue(0f)
                    }
                }else{
                    fragmentBinding?.let {
                        it.containerNoSideRegistration?.visibility = View.VISIBLE
                        it.containerRightRegistration?.visibility = View.GONE
                        it.containerLeftRegistration?.visibility = View.GONE
                        it.constrintSideLeft?.visibility = View.GONE
                        it.constrintSideRight?.visibility = View.GONE
                        it.sideTextViewRight?.visibility = View.GONE
                        it.sideTextViewLeft?.visibility = View.GONE
                        it.bidirectionalAngleLayout?.visibility = View.GONE
                        it.bidirectionalAngleRegistrationCircle?.visibility = View.GONE
                        it.bidirectionalGaugeView?.visibility = View.GONE
                        it.constrintBidirectionalSideLeft?.visibility = View.GONE
                        it.constrintBidirectionalSideRight?.visibility = View.GONE
                    }
                }
            }


        }catch (exception :Exception){
        }


        // Shows the peak of a finished repetition as an arrow and an angle text. Negative values
        // only turn the arrow gray, and while the repetition counter reads 0 the text shows 0°.
        angleMaxRegisteredDuringRepetition.observe(viewLifecycleOwner, Observer<Int> { valueRegistered : Int ->
            val fragmentBinding = this.fragmentBinding ?: return@Observer
            // Positive values are folded into -180..180 before display. For example, 200 gives 200
            // % 360 = 200, which is above 180, so 200 - 360 = -160, shown as 160°; 90 stays 90°.
            var wrappedAngle = valueRegistered
            if(!valueRegistered.toString().contains("-")){
                if ((fragmentBinding.repetitionNumberTextView.text.toString().toInt() != 0) ){
                    if (wrappedAngle % 360 > 180) {
                        wrappedAngle %= 360
                        wrappedAngle -= 360
                    } else
                        wrappedAngle %= 360
                    if (fragmentBinding.repetitionNumberTextView.text != "-" && fragmentBinding.repetitionNumberTextView.text != "" ) {
                        if (valueRegistered.toString().startsWith("-")) {
                            fragmentBinding.signOfMovementDirection.setImageDrawable(
                                AppCompatResources.getDrawable(
                                    requireContext(),
                                    R.drawable.down_green_arrow
                                )
                            )
                            fragmentBinding.signOfMovementDirection.setColorFilter(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.orange_500
                                )
                            )
                        } else {
                            fragmentBinding.signOfMovementDirection.setImageDrawable(
                                AppCompatResources.getDrawable(
                                    requireContext(),
                                    R.drawable.up_green_arrow
                                )
                            )
                            fragmentBinding.signOfMovementDirection.setColorFilter(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.green_500
                                )
                            )
                        }
                        // A kit image 550 px wide or less shows the angle alone; a wider one adds
                        // workDescription on a second line.
                        if (fragmentBinding.kitImage.width <=  550) {
                            //small
                            fragmentBinding.tvAngle.text  = Math.abs(wrappedAngle).toString() + "°"
                        }
                        else{
                            //big
                            fragmentBinding.tvAngle.text  = Math.abs(wrappedAngle).toString() + "°" + "\n" + this.workDescription
                        }
                    }
                }else fragmentBinding.tvAngle.text  = "0°"
            }else {
                fragmentBinding.signOfMovementDirection.setImageDrawable(AppCompatResources.getDrawable(
                    requireContext(),R.drawable.neutral_gray_arrow))
                fragmentBinding.signOfMovementDirection.setColorFilter(ContextCompat.getColor(requireContext(), R.color.gray_500))
            }
        })

        // Live angle display. Lumbar items only move the gauge; other items also fill the positive
        // or negative label and the current-value text. With graphLimit 90, for example, 40 moves
        // the gauge to 40 / 90 ≈ 0.44 and goes to the positive label, while -20 goes to the
        // negative label.
        mEvaluationDetailVM?.angleEval?.observe(viewLifecycleOwner, Observer<Int> { angleValue : Int ->
            val fragmentBinding = this.fragmentBinding ?: return@Observer
            when (mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code){
                "e_b_lumbar" ->{
                    animateBidirectionalEvaluationValue(0,angleValue)
                }else ->{
                if(angleValue < 0 ){
                    animateBidirectionalEvaluationValue(0,angleValue)
                     if(angleValue > rangeComparisonValue){
                        fragmentBinding.let {
                            it.positive.text = "$angleValue°"
                            it.negative.text = resources.getString(R.string.no_red_zone)
                        }
                    }else{
                        fragmentBinding.negative.text = "$angleValue°"
                        fragmentBinding.positive.text = resources.getString(R.string.no_green_zone)
                    }
                     fragmentBinding.currentEvaluationTextView.text = "$angleValue°"

                }else{
                    animateBidirectionalEvaluationValue(0,angleValue)
                    if(angleValue > rangeComparisonValue ){
                        fragmentBinding.negative.text = "$angleValue°"
                        fragmentBinding.positive.text = resources.getString(R.string.no_red_zone)
                    }else{
                        fragmentBinding.positive.text = "$angleValue°"
                        fragmentBinding.negative.text = resources.getString(R.string.no_green_zone)
                    }
                    fragmentBinding.currentEvaluationTextView.text = "$angleValue°"
                }
            }
            }

        })

        // The handlers of the values and events the view models carry.
        angleMaxRegisteredDuringRepetition.observe(viewLifecycleOwner, Observer<Int> { onValueRegistered(this, it) })
        // Further observers on the same LiveData as the display observers above, so each value is
        // both shown and handled. A posted peak is stored by onValueRegistered, and a live angle
        // drives the state machine in onAngleEvalChanged.
        mEvaluationDetailVM.angleEval.observe(viewLifecycleOwner, Observer<Int> { onAngleEvalChanged(it) })
        // Each change is first handled per sensor, then mapped to kitConnectionRestored. The
        // result is true unless the device reports CONN_STATE_DISCONNECTED, and it is also true
        // for a null device, since null differs from that state.
        mSensorViewModel.connectionChangedDevice.observe(viewLifecycleOwner, Observer<DotDevice?> {
            it?.let { onDotDeviceConnectionState(this, it) }
            mEvaluationDetailVM.kitConnectionRestored.value = it?.connectionState != DotDevice.CONN_STATE_DISCONNECTED
        })
        mEvaluationDetailVM.kitConnectionRestored.observe(viewLifecycleOwner, Observer<Boolean> { onKitConnectionRestored(this, it) })
        mEvaluationDetailVM.evaluationFinished.observe(viewLifecycleOwner, Observer<Boolean> { onEvaluationFinished(this, it) })

        // From here on, onDataChanged processes packets.
        evaluationStarted = true;
        isRunning = true

        if(mEvaluationDetailVM!=null){
            // Start timestamp with milliseconds and zone offset, stored in the view model and
            // written by the save methods; the HH:mm time below is stored beside it.
            val mData =  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(Date())
            mEvaluationDetailVM?.mData=mData
        }

        if(mEvaluationDetailVM!=null){
            val mTime =  SimpleDateFormat("HH:mm").format(Date())
            mEvaluationDetailVM?.mTime=mTime
        }

    }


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

        // Both sensor addresses get identical handling when their connection state is
        // CONN_STATE_DISCONNECTED.
        if (address == fragment.mSensorViewModel?.btAddress1 && newState == DotDevice.CONN_STATE_DISCONNECTED)  {
            // Only the first lost sensor of an episode asks the grandparent fragment to show the
            // kit-problem panel; the cast succeeds only if that grandparent is a
            // MainActivityStartFragment. Streaming is then stopped at once and again 500 ms later.
            if (!fragment.hasShownThereIsAProblemWithKits) {
                fragment.hasShownThereIsAProblemWithKits = true
                (fragment.parentFragment?.parentFragment as MainActivityStartFragment).showKitConnectionProblem(true)
            }
            fragment.stopStreaming()
            Handler().postDelayed({
                fragment.stopStreaming()
            }, 500)
        }

        if (address == fragment.mSensorViewModel?.btAddress2 && newState == DotDevice.CONN_STATE_DISCONNECTED)  {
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

        // When isConnected is false it resets the per-sensor flags before restarting streaming and
        // the no-data timer; when true the kit problem is over and its panel hides.
        if (!isConnected) {
            fragment.mUserInformation?.kitConnectionProblem?.value = true
            fragment.hasShownThereIsAProblemWithKits = false
            fragment.hasSensor1Entered = false
            fragment.hasSensor2Entered = false
            // Streaming restarts before the no-data countdown, which keeps restarting it until
            // both sensors report again.
            fragment.startStreaming()

            fragment.startNoDataTimer()

        } else {
            // Connection is back: the kit problem is cleared and the grandparent hides its panel.
            fragment.mUserInformation?.kitConnectionProblem?.value = false
            (fragment.parentFragment?.parentFragment as MainActivityStartFragment).showKitConnectionProblem(false)
        }
    }

    /**
     * Handler to check whether evaluation is finished
     *
     * @param fragment AcquisitionEvaluationFragment
     * @param isFinished Emitted value, not used
     */
    private fun onEvaluationFinished(fragment: AcquisitionEvaluationFragment, isFinished: Boolean) {
        // Any emission ends the screen. With at least one non-zero value, the results are saved
        // and, 500 ms later, streaming is stopped again and the results screen opens; otherwise
        // the activity goes back.
        val hasAtLeastOneElement = fragment.evaluationValuesListAdapter?.hasAtLeastAValueThatIsNotZero()!!
        if (hasAtLeastOneElement) {
            fragment.isRunning = false
            fragment.stopStreaming()
            fragment.saveEvaluation()

            Handler().postDelayed({
                fragment.stopStreaming()
                fragment.view?.findNavController()?.navigate(R.id.evaluationResultsDetailsFragment)
            }, 500)
        } else {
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

        // Stores a finished repetition's peak at currentSystemRepetition. Bidirectional items fill
        // the left list from negative peaks and the right list from positive ones, as magnitudes,
        // and advance only after both sides are done; other items store the signed peak and
        // advance at once.
        if (fragment.mEvaluationDetailVM?.evaluationsInQueue!![fragment.currentQueueCounter].body_part_code == "e_b_lumbar" ||
                fragment.mEvaluationDetailVM?.evaluationsInQueue!![fragment.currentQueueCounter].body_part_code == "e_b_neck") {

            if (fragment.workingAngle == "lateral_flex" || fragment.workingAngle == "rotation") {
                Log.d("maxAngleRegister", "value passed " + value)

                    // A side counts only when repetitionCount flagged it and the sign matches. For
                    // example, -35 with the left flag set stores 35 in the left slot, while -35
                    // with only the right flag set stores nothing.
                    if (fragment.mEvaluationDetailVM?.hasReachedLeftCond!! && value < 0) {
                        // Clears the peak, so the other side's peak starts from 0.
                        fragment.setMaxAngle(0)
                        Log.d("maxAngleRegister", "left side " + value)
                        // Removing and then inserting at the same index replaces the slot, keeping
                        // the list length at systemRepetition.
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


                // Both sides done: the highlight and gauge reset, the side flags clear, and the
                // end check runs before the index grows. With 3 repetitions, for example,
                // finishing index 1 gives 1 < 2 and starts a rest, while finishing index 2 gives 2
                // < 2, which fails, so the item ends.
                if (fragment.mEvaluationDetailVM?.hasReachedLeftCond!! && fragment.mEvaluationDetailVM?.hasReachedRightCond!!) {

                    fragment.evaluationValuesListAdapter?.updateInProgressSelectionList(fragment.currentSystemRepetition, false)
                    fragment.fragmentBinding?.bidirectionalGaugeView?.setValue(0F)
                    fragment.mEvaluationDetailVM?.hasReachedRightCond = false
                    fragment.mEvaluationDetailVM?.hasReachedLeftCond = false
                    fragment.mEvaluationDetailVM?.movementExecutedFlag = true
                    fragment.checkIfTheEndWasReached()
                    fragment.currentSystemRepetition++
                }


                // Averages of 0 or below show a dash.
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

                // Single-direction item: the signed peak replaces the zero at the current index,
                // and the row loses its highlight until the next rest ends. The average is
                // refreshed, then the end check runs before the index grows.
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



    // Updates the registration readouts, progress bars and the max-rotation indicator
    // for the left, right and no-side cases with a newly observed value.
    private fun onAngleEvalChanged(angleValue: Int) {
        // The state machine runs first, so a transition caused by this value applies before the
        // readouts. The readouts stay still during a rest and before the start condition is met.
        repetitionCount()
        if (!isResting) {
            if (currentEsSide == "left") {
                if (state != "looking_for_start_condition") {

                    fragmentBinding?.apply {
                        leftAngleRegistration.text = angleValue.toString()
                        progressBarLeftRegistration.progress = angleValue
                        progressBarLeftRegistrationFollow.progress = angleValue
                    }

                    // Peak marker on a 270° dial. For example, 45 out of graph_limit 90 gives 0.5
                    // * 270 = 135°; the marker moves only when the new value is higher.
                    var progressTemp = ((angleValue.toFloat()/mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit) * 270f)
                    Log.d("progressMax", progressTemp.toString())
                    if (progressTemp > currentMaxRotation) {
                        currentMaxRotation = progressTemp
                        fragmentBinding?.rotationConstraintLeft?.rotation = currentMaxRotation
                    }
                }
            } else if (currentEsSide == "right") {
                if (state != "looking_for_start_condition") {

                    fragmentBinding?.apply {
                        rightAngleRegistration.text = angleValue.toString()
                        progressBarRightRegistration.progress = angleValue
                        progressBarRightRegistrationFollow.progress = angleValue
                    }

                    var progressTemp = ((angleValue.toFloat()/mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit) * 270f)

                    if (progressTemp > currentMaxRotation) {
                        currentMaxRotation = progressTemp
                        fragmentBinding?.rotationConstraintRight?.rotation = currentMaxRotation
                    }
                }
            } else { // Case No Side
                if (state != "looking_for_start_condition") {
                    // Bidirectional gauge: the field angle divided by graph_limit, keeping its
                    // sign. For example, -30 out of 60 gives -0.5, and the label shows 30.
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
                            noSideRegistration.text = angleValue.toString()
                            progressBarNoSideRegistration.progress = angleValue
                            progressBarNoSideRegistrationFollow.progress = angleValue
                        }

                        var progressTemp = ((angleValue.toFloat()/mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit) * 270f)

                        if (progressTemp > currentMaxRotation) {
                            currentMaxRotation = progressTemp
                            fragmentBinding?.rotationConstraintNoSide?.rotation = currentMaxRotation
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the rest countdown from timeLeft with a 1 ms tick, replacing the live angle of the
     * current layout with the seconds left. When it finishes, the next repetition is prepared and
     * the video resumes.
     */
    private fun startThePauseCronometer() {
        restTimeCrono = object : CountDownTimer(timeLeft, 1) {
            override fun onTick(millisUntilFinished: Long) {
                timeToSave = millisUntilFinished
                if (currentEsSide == "left") {
                    fragmentBinding?.leftAnglePauseLabel?.visibility = View.VISIBLE
                    fragmentBinding?.leftAnglePauseTime?.visibility = View.VISIBLE
                    // Whole seconds rounded up by adding a second before dividing: 29400 ms shows
                    // 30 and 400 ms shows 1, so the label never shows 0.
                    fragmentBinding?.leftAnglePauseTime?.text = "${((millisUntilFinished + 1000).div(1000))}"

                    fragmentBinding?.leftAngleRegistration?.visibility = View.GONE
                    fragmentBinding?.leftAngleLabel?.visibility = View.GONE
                } else if (currentEsSide == "right") {
                    fragmentBinding?.rightAnglePause?.visibility = View.VISIBLE
                    fragmentBinding?.rightAnglePauseLabel?.visibility = View.VISIBLE

                    fragmentBinding?.rightLabelAngle?.visibility = View.GONE
                    fragmentBinding?.rightAngleRegistration?.visibility = View.GONE
                    fragmentBinding?.rightAnglePause?.text = "${(millisUntilFinished + 1000).div(1000)}"

                } else if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" ||
                    mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") {
                    // Bidirectional no-side items show the countdown in the gauge panel; other
                    // no-side items show it in the no-side panel.
                    if (workingAngle == "lateral_flex" || workingAngle == "rotation") {
                        fragmentBinding?.bidirectionalAnglePauseTime?.visibility = View.VISIBLE
                        fragmentBinding?.bidirectionalAnglePauseLabel?.visibility = View.VISIBLE

                        fragmentBinding?.bidirectionalAngleLabel?.visibility = View.GONE
                        fragmentBinding?.bidirectionalAngleRegistration?.visibility = View.GONE
                        fragmentBinding?.bidirectionalAnglePauseTime?.text = "${(millisUntilFinished + 1000).div(1000)}"
                    } else {
                        fragmentBinding?.noSidePauseTime?.visibility = View.VISIBLE
                        fragmentBinding?.noSidePauseLabel?.visibility = View.VISIBLE

                        fragmentBinding?.noSideAngleLabel?.visibility = View.GONE
                        fragmentBinding?.noSideRegistration?.visibility = View.GONE
                        fragmentBinding?.noSidePauseTime?.text = "${(millisUntilFinished + 1000).div(1000)}"
                    }
                }
                else {
                    fragmentBinding?.noSidePauseTime?.visibility = View.VISIBLE
                    fragmentBinding?.noSidePauseLabel?.visibility = View.VISIBLE

                    fragmentBinding?.noSideAngleLabel?.visibility = View.GONE
                    fragmentBinding?.noSideRegistration?.visibility = View.GONE
                    fragmentBinding?.noSidePauseTime?.text = "${(millisUntilFinished + 1000).div(1000)}"
                }
            }

            override fun onFinish() {
                // Rest is over: the next repetition may begin, the no-movement countdown restarts
                // unless its panel is already up, and the peak and marker reset.
                isResting = false
                stopThePauseCronometer()

                if(!wasTheNoMovementPanelOnScreen) {
                    startNoMovementTimer()
                }

                setMaxAngle(0)
                currentMaxRotation = 0f

                if (currentEsSide == "left"){
                    fragmentBinding?.rotationConstraintLeft?.rotation = currentMaxRotation
                } else if (currentEsSide == "right") {
                    fragmentBinding?.rotationConstraintRight?.rotation = currentMaxRotation
                } else{
                    fragmentBinding?.rotationConstraintNoSide?.rotation = currentMaxRotation
                }
                // Resumes the video where checkIfTheEndWasReached paused it. The exact-frame seek
                // mode exists only from Android O; older versions use the plain seek.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    mediaPlayer!!.seekTo(videoAt.toLong(), MediaPlayer.SEEK_CLOSEST)
                } else {
                    mediaPlayer!!.seekTo(videoAt)
                }

                mediaPlayer?.start()

                //scroll recycler view
                if(systemRepetition > 3 && currentSystemRepetition >= 3 && currentSystemRepetition < systemRepetition){
                    binding?.recyclerEvalValues?.postDelayed({
                        binding.recyclerEvalValues.scrollToPosition(currentSystemRepetition)
                    }, 50)
                }

                // Highlights the new current row 100 ms later, through
                // timeoutNextInProgressRunnable.
                timeoutNextInProgress.postDelayed(timeoutNextInProgressRunnable, 100)


                // The next rest runs for the full rest time again.
                timeLeft = timeAtStart
                if (currentEsSide == "left") {
                    fragmentBinding?.leftAnglePauseLabel?.visibility = View.GONE
                    fragmentBinding?.leftAnglePauseTime?.visibility = View.GONE

                    //UI aesthetics stuff
                    fragmentBinding?.leftAngleRegistration?.visibility = View.VISIBLE
                    fragmentBinding?.leftAngleLabel?.visibility = View.VISIBLE
                } else if (currentEsSide == "right") {
                    fragmentBinding?.rightAnglePause?.visibility = View.GONE
                    fragmentBinding?.rightAnglePauseLabel?.visibility = View.GONE

                    //UI aesthetics stuff
                    fragmentBinding?.rightLabelAngle?.visibility = View.VISIBLE
                    fragmentBinding?.rightAngleRegistration?.visibility = View.VISIBLE
                } else if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" ||
                    mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") {
                    if (workingAngle == "lateral_flex" || workingAngle == "rotation") {
                        fragmentBinding?.bidirectionalAnglePauseTime?.visibility = View.GONE
                        fragmentBinding?.bidirectionalAnglePauseLabel?.visibility = View.GONE

                        //UI aesthetics stuff
                        fragmentBinding?.bidirectionalAngleLabel?.visibility = View.VISIBLE
                        fragmentBinding?.bidirectionalAngleRegistration?.visibility = View.VISIBLE
                    } else {
                        fragmentBinding?.noSidePauseTime?.visibility = View.GONE
                        fragmentBinding?.noSidePauseLabel?.visibility = View.GONE
                        fragmentBinding?.noSideAngleLabel?.visibility = View.VISIBLE
                        fragmentBinding?.noSideRegistration?.visibility = View.VISIBLE
                    }
                }
                else {
                    fragmentBinding?.noSidePauseTime?.visibility = View.GONE
                    fragmentBinding?.noSidePauseLabel?.visibility = View.GONE
                    fragmentBinding?.noSideAngleLabel?.visibility = View.VISIBLE
                    fragmentBinding?.noSideRegistration?.visibility = View.VISIBLE
                }
            }
        }

        restTimeCrono!!.start()
    }

    /**
     * Cancels without saving the remainder, so the next start uses whatever timeLeft already
     * holds.
     */
    private fun stopThePauseCronometer() {
        restTimeCrono?.cancel()
    }

    /**
     * Saves the last tick's remainder into timeLeft before cancelling, so a restart resumes from
     * there. For example, paused at 12300 ms, the next countdown runs for 12300 ms.
     */
    private fun pauseThePauseCronometer() {
        timeLeft = timeToSave
        stopThePauseCronometer()
    }


    /**
     * Marks the device as acquiring and as coming from acquisition, then asks the sensor view
     * model to start measuring; stopStreaming undoes the status and the measurement.
     */
    private fun startStreaming() {
        mDeviceInformationViewModel?.mDeviceStatus = DeviceInformationViewModel.ACQUISITION
        mDeviceInformationViewModel?.mFromAcq = true
        mSensorViewModel?.setRootDevice(false)
        mSensorViewModel?.setMeasurementMode(3)
        mSensorViewModel?.setMeasurement(true)

    }

    /**
     * Marks the device idle, turns measurement and the streaming status off, and stops any sync
     * that DotSyncManager runs with this fragment as callback.
     */
    private fun stopStreaming() {
        mDeviceInformationViewModel?.mDeviceStatus = DeviceInformationViewModel.IDLE

        mSensorViewModel?.setMeasurement(false)
        mSensorViewModel?.updateStreamingStatus(false)

        DotSyncManager.getInstance(this).stopSyncing()

    }

    override fun onSyncingStarted(p0: String?, p1: Boolean, p2: Int) {
        TODO("Not yet implemented")
    }

    override fun onSyncingProgress(p0: Int, p1: Int) {
        TODO("Not yet implemented")
    }

    override fun onSyncingResult(p0: String?, p1: Boolean, p2: Int) {
        TODO("Not yet implemented")
    }

    override fun onSyncingDone(p0: HashMap<String, Boolean>?, p1: Boolean, p2: Int) {
        TODO("Not yet implemented")
    }
    override fun onSyncingStopped(p0: String?, p1: Boolean, p2: Int) {
        TODO("Not yet implemented")
    }

    /**
     * @return the maxAngle
     */
    fun getMaxAngle(): Int {
        return maxAngle
    }
    /**
     * setMaxAngle(0) is how a new peak search starts.
     */
    fun setMaxAngle(maxAngle: Int) {
        this.maxAngle = maxAngle
    }

    fun getTempAngle(): Int {
        return tempAngle
    }
    fun setTempAngle(tempAngle: Int) {
        this.tempAngle = tempAngle
    }

    fun getAngleFirst(): Int {
        return angleFirst
    }
    fun setAngleFirst(angleFirst: Int) {
        this.angleFirst = angleFirst
    }

    /**
     * Pairs sensor packets. A packet from an address not yet held is stored and the method
     * returns; a packet from a held address replaces that address's data. Once two addresses are
     * held, the next packet computes an angle and empties the list: A1 is stored, B1 is stored,
     * then A2 replaces A1 and the angle is computed from A2 and B1.
     */
    override fun onDataChanged(address: String?, data: DotData?) {
        /* MANIPOLAZIONE PACCHETTI IN FUNZIONE DELL'ADDRESS*/
        var isExist = false

        //eliminazione dal timer disconnessione
        stopNoDataTimer(address!!)

        // While paused, packets still count for the no-data countdown above but are otherwise
        // ignored.
        if (this.isRunning) {
            //scorro il vettore temp_data per capire se il sensore e' gia presente
            if (data != null) {
                for (m in temp_data) {
                    if (m[KEY_ADDRESS] == address) {
                        //trovato sensore --> aggiorno i dati
                        m[KEY_DATA] = data
                        isExist = true
                        break
                    }
                }
                if (!isExist) {
                    //sensore non trovato o temp_data vuoto --> inserisco nuovo HashMap
                    val m = HashMap<String, Any>()
                    m[KEY_ADDRESS] = address
                    m[KEY_TAG] = mSensorViewModel!!.getTag(address)
                    m[KEY_DATA] = data

                    temp_data.add(m)
                    return
                }
            }

            // A null packet skips storing but still reaches this check, so it can trigger a
            // computation from the packets already held.
            if (temp_data.size == 2) {

                //l'undersampling serve per contare i pacchetti prima di fare un calcolo
                if (++contUnderSampling >= underSampling) {

                    // Four quaternion components per sensor, taken from the sensor whose address
                    // matches btAddress1 or btAddress2.
                    val q1 = DoubleArray(4)
                    val q2 = DoubleArray(4)

                    //estraggo i quaternioni
                    for (m in temp_data) {
                        if (m[KEY_ADDRESS] == mSensorViewModel?.btAddress1) {
                            for (i in 0..3)
                                q1[i] = (m[KEY_DATA] as DotData).quat[i]

                        } else if (m[KEY_ADDRESS] == mSensorViewModel?.btAddress2) {
                            for (i in 0..3)
                                q2[i] = (m[KEY_DATA] as DotData).quat[i]
                        }
                    }


                    //calcolo angolo e compensazioni
                    var angleCalculated = 0
                    // Angles of the current quaternions measured against the calibration ones kept
                    // in DataViewModel. The first, second and third results are used below.
                    val angles =  Algo.computeAngle2(
                        mDataViewModel?.quatMed1Eval!!,
                            mDataViewModel?.quatMed2Eval!!,
                            q1,
                            q2,
                            workingAngle ,
                            1,
                            "flex",
                            workDescription,
                            posSensors ,
                            mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code
                        )

                        // Shoulder rotations are shifted by angleOffset, and intra is also
                        // negated: with a first result of 130 and an offset of 90, intra gives -40
                        // and extra gives 40. Both hip branches shift by angleOffset, which
                        // repetitionCount sets to angleFirst at the start; every other movement
                        // uses the first result as it is.
                        if ((workingAngle == "intra" && workDescription == "angle_shoulder")) {
                            angleCalculated = -(angles.first.roundToInt() - angleOffset)
                        }
                        else if ((workingAngle == "extra" && workDescription == "angle_shoulder")) {
                            angleCalculated = angles.first.roundToInt() - angleOffset
                        }
                        else if ((((workingAngle == "extra" && posSensors == "_sx") || (workingAngle == "intra" && posSensors == "_dx")) && workDescription == "angle_hip")) {
                            angleCalculated = angles.first.roundToInt() - angleOffset
                        }
                        else if ((((workingAngle == "extra" && posSensors == "_dx") || (workingAngle == "intra" && posSensors == "_sx")) && workDescription == "angle_hip")) {
                            angleCalculated = angles.first.roundToInt() - angleOffset
                        }
                        else {
                            angleCalculated = angles.first.roundToInt()
                        }

                    // With graph_limit 90, for example, 95 is dropped and tempAngle keeps its old
                    // value, while -80 is kept. The limit is read at the view model's cont.
                    if(abs(angleCalculated) <= mEvaluationDetailVM?.evaluationsInQueue!![mEvaluationDetailVM?.cont!!].graph_limit )
                    {
                        Log.d("startingCond",state)
                        tempAngle = angleCalculated
                    }


                    //compensação
                    if (((workingAngle == "intra") || (workingAngle == "extra")) && workDescription == "angle_shoulder") {
                        compensation2 = angles.first.roundToInt()
                    }
                    if (((workingAngle == "intra") || (workingAngle == "extra")) && workDescription == "angle_hip") {
                        compensation2 = angles.third.roundToInt()
                    }



                    // Refreshed until the start condition holds, so the hip offset is the reading
                    // at the moment of the start.
                    if(state == "looking_for_start_condition")
                        angleFirst = angles.first.roundToInt()


                    //aggiorno l'angolo a seconda del tipo di body part
                    if((mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") && (workingAngle == "lateral_flex" || workingAngle == "rotation") ) {
                        if (state != "looking_for_start_condition") {
                            angle = tempAngle   //utilizzo per evaluation
                        }
                    }else
                        if(tempAngle >= 0 && state != "looking_for_start_condition") {
                            angle = tempAngle
                    }

                    Log.d("anglesInEval","angle "+angle.toString()+" temp "+tempAngle.toString()+" first "+angles.first.roundToInt().toString()+" offset "+angleOffset.toString()+" second "+angles.second.roundToInt().toString()+" third "+angles.third.roundToInt().toString())

                    // Peak update after the start: a larger value for single-direction items, a
                    // larger magnitude for bidirectional ones. For example, a bidirectional peak
                    // of -20 becomes 30 after a reading of 30, and then -40 after a reading of
                    // -40.
                    if              (((tempAngle > maxAngle && !((mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") && (workingAngle == "lateral_flex" || workingAngle == "rotation"))) || ((mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") && (workingAngle == "lateral_flex" || workingAngle == "rotation") && abs(tempAngle) > abs(maxAngle))) && ((state != "looking_for_start_condition"))) {
                        maxAngle = tempAngle
                    }
                    // postValue delivers on the main thread; if several values are posted before
                    // it runs, observers get only the last one.
                    mEvaluationDetailVM?.angleEval?.postValue(angle)

                    //l'undersampling serve per contare i pacchetti prima di plottare
                }



            if(++contPlotUnderSampling >= plotUnderSampling){
                contPlotUnderSampling = 0
            }

            //pulisco temporanei dati
            temp_data.clear()




            }

            //reset vettore temp_data se sono >2
            else if (temp_data.size > 2) {
                // More than two addresses are held: all are dropped and pairing starts over.
                temp_data.clear()
            }
        }
    }
    /**
     * @return the compensation2
     */
    fun getCompensation2(): Int {
        return compensation2
    }
    fun setCompensation2(compensation2: Int) {
        this.compensation2 = compensation2
    }

    // macchina a stati che segue le fasi di ogni ripetizione
    private fun repetitionCount() {

        // Runs once per live angle. A valid start leads to looking_for_max; an angle past the
        // threshold leads to keeping_max; a return below the threshold posts the peak and enters
        // keeping_min; passing the threshold again while not resting starts the next search. With
        // threshold 5, for example, the readings 3, 12, 40, 4 end one phase with a peak of 40.
        when (state) {

            "looking_for_start_condition" -> {
                Log.d("stateOfEval"," in state $state")
                // startValidation is always true for movements other than shoulder or hip
                // intra/extra, so those move on with the first angle.
                if (startValidation(workingAngle, compensation2)) {
                    if (((workingAngle == "intra") || (workingAngle == "extra")) && workDescription == "angle_hip") {
                        // The hip offset becomes the reading at the moment of the start.
                        angleOffset = angleFirst
                    }
                    state = "looking_for_max"
                }

            }

            "looking_for_max" -> {
                Log.d("stateOfEval"," in state $state")

                // Movement detected: the no-movement countdown stops. If the panel is visible, its
                // buttons are disabled at once, and a second later the panel is hidden and
                // btnStart and btnStop are enabled.
                if (abs(angle) > (graphLimit * trasholdInPercentage).roundToInt()) {
                        state = "keeping_max"
                    stopNoMovementTimer()
                    wasTheNoMovementPanelOnScreen = false
                    if (fragmentBinding?.constraintNoMovement?.isVisible!!)
                    {
                        //nascondo già il no movement cosi non perdo il no movement click
                        setButtonsNoMovementClickablity(false)
                        Handler().postDelayed({
                            Log.d("positionMovement","postDelayed")
                            fragmentBinding!!.constraintNoMovement.visibility = View.GONE
                            fragmentBinding!!.btnStart.isEnabled = true
                            fragmentBinding!!.btnStop.isEnabled = true

                        },1000)

                    }

                }


            }
            "keeping_max" -> {
                Log.d("stateOfEval"," in state $state")

                if (abs(angle) < (graphLimit * trasholdInPercentage).roundToInt()) {
                    // The double negation is true only for lumbar or neck items with lateral_flex
                    // or rotation. The side comes from the angle's sign at this moment: negative
                    // is left, positive is right, and 0 is neither.
                    if(!(!(mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck" )||
                                !(workingAngle == "lateral_flex" || workingAngle == "rotation")))
                    {
                        if(angle < 0) {
                            mEvaluationDetailVM?.hasReachedLeftCond = true
                        }
                        else if(angle > 0) {
                            mEvaluationDetailVM?.hasReachedRightCond = true
                        }
                    }
                    // For bidirectional items, rest starts only once both sides are flagged; for
                    // all others it always starts. The peak is then posted to the repetition
                    // observers.
                    state = "keeping_min"
                    if(((mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") && (workingAngle == "lateral_flex" || workingAngle == "rotation")) && mEvaluationDetailVM?.hasReachedLeftCond!! && mEvaluationDetailVM?.hasReachedRightCond!!){
                    isResting = true}
                    else if((!(mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck" )) ||
                    !(workingAngle == "lateral_flex" || workingAngle == "rotation"))
                    {
                        isResting = true
                    }


                    angleMaxRegisteredDuringRepetition.postValue(maxAngle)
                }
            }

            "keeping_min" -> {
                Log.d("stateOfEval"," in state $state")
                // The next search starts only outside a rest, so after a rest the next repetition
                // begins once the angle passes the threshold. For the first side of a
                // bidirectional item, isResting stays false, so the other side can start at once.
                if (abs(angle) > (graphLimit * trasholdInPercentage).roundToInt() && !isResting) {
                    state = "looking_for_max"
                }
            }
        }


    }

    /**
     * Enables or disables the three no-movement panel buttons together.
     */
    private fun setButtonsNoMovementClickablity(clickable: Boolean) {
        fragmentBinding?.buttonContinueTryingNoMovement?.isClickable = clickable
        fragmentBinding?.buttonSaveAndExitNoMovement?.isClickable = clickable
        fragmentBinding?.buttonRecalibrateNoMovement?.isClickable = clickable
    }

    /**
     * Counts down the stored time in 1 s ticks and saves the remainder, so a pause can resume it.
     * When it finishes, the panel shows and its buttons are enabled.
     */
    private fun startNoMovementTimer() {
        noMovementTimer = object : CountDownTimer(timeBeforeNoMovementContainerIsShown, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeNoMovementLeft = millisUntilFinished

            }
            override fun onFinish() {
                //show
                fragmentBinding?.constraintNoMovement?.visibility = View.VISIBLE
                wasTheNoMovementPanelOnScreen = true
                // Make the buttons of the panel clickable
                setButtonsNoMovementClickablity(true)
            }
        }.start()
    }

    private fun stopNoMovementTimer() {
        noMovementTimer?.cancel()
        timeBeforeNoMovementContainerIsShown = 10000L //Reset timer to 10 seconds default
        timeNoMovementLeft = 0L //Reset timer to 0 seconds default
    }
    /**
     * The next start counts only the remainder, at the precision of the 1 s tick. For example,
     * 6400 ms left resumes with 6400 ms.
     */
    private fun pauseNoMovementTimer() {
        timeBeforeNoMovementContainerIsShown = timeNoMovementLeft
        noMovementTimer?.cancel()
    }

    /**
     * Counts down timeBeforeNoDataRetarts with 1 ms ticks. When it ends, streaming stops; 150 ms
     * later the sensor flags clear, streaming starts and a new countdown begins, repeating until
     * stopNoDataTimer has seen both sensors.
     */
    private fun startNoDataTimer() {
        // The timer it replaces ends, so that cancelling noDataTimer stops every restart.
        noDataTimer?.cancel()
        noDataTimer = object : CountDownTimer(timeBeforeNoDataRetarts, 1) {
            override fun onTick(millisUntilFinished: Long) {
                timeNoDataLeft = millisUntilFinished

            }
            override fun onFinish() {
                counterNumberOfRestarts++
                KotlinLogger.logInfo("$TAG number of restarts: $counterNumberOfRestarts")
                //Stop the current streaming
                stopStreaming()
                Handler().postDelayed({
                    hasSensor1Entered = false
                    hasSensor2Entered = false
                    startStreaming()
                    startNoDataTimer()
                }, 150L)
            }
        }.start()
    }
    /**
     * Records which sensor reported; packets from any other address change nothing. Once both are
     * recorded, the countdown is cancelled and its values reset.
     */
    private fun stopNoDataTimer(address: String?) {
        //If both sensors had entered stop the timer
        if(address == mSensorViewModel?.btAddress1)
            hasSensor1Entered = true
        if(address == mSensorViewModel?.btAddress2)
            hasSensor2Entered = true

        if(hasSensor1Entered && hasSensor2Entered) {
            noDataTimer?.cancel()
            timeBeforeNoDataRetarts = 1000L //Reset timer to 1 second default
            timeNoDataLeft = 0L //Reset timer to 0 seconds default
        }
    }

    private fun pauseNoDataTimer() {
        timeBeforeNoDataRetarts = timeNoDataLeft
        noDataTimer?.cancel()
    }


    /**
     * True at once for movements other than shoulder or hip intra/extra. For those, it is false
     * until the list has 15 entries; from then on the oldest is dropped and the 14 kept must all
     * lie in 80..100. A single reading of 101 blocks the start until 14 newer readings have pushed
     * it out.
     */
    private fun startValidation(movementType: String?, angleC2: Int): Boolean {

        var conditionGood = true
        lastAngles.add(angleC2)

        if((movementType == "intra" ||
                    movementType == "extra") && workDescription == "angle_shoulder") {
            conditionGood = false

            KotlinLogger.logInfo("$TAG Movement type: $movementType angle check for condition $angleC2 side: $currentEsSide")

            if (lastAngles.size >= 15) {
                // Remove the oldest(first) value
                lastAngles.removeAt(0)
                conditionGood = lastAngles.all {
                    it in 80..100
                }
            }
            KotlinLogger.logInfo("$TAG Values in list used for check: $lastAngles")
        }
        if((movementType == "intra" ||
                    movementType == "extra") && workDescription == "angle_hip") {
            conditionGood = false
            if (lastAngles.size >= 15) {
                // Remove the oldest(first) value
                lastAngles.removeAt(0)
                conditionGood = lastAngles.all {
                    it in 80..100
                }
            }

        }
        return conditionGood
    }

    // Set the max pitch to use as start for the ecercise and for bar length
    override fun setMaxPitch(value: Int) {
        // Replaces the maximum taken from progressMax on all six bars and keeps the value in the
        // view model. The min and C2 variants below do the same for their own bound.
        KotlinLogger.logInfo("$TAG MaxPitch: $value")
        fragmentBinding?.progressBarLeftRegistration?.max = value
        fragmentBinding?.progressBarLeftRegistrationFollow?.max = value
        fragmentBinding?.progressBarRightRegistration?.max = value
        fragmentBinding?.progressBarRightRegistrationFollow?.max = value
        fragmentBinding?.progressBarNoSideRegistration?.max = value
        fragmentBinding?.progressBarNoSideRegistrationFollow?.max = value
        mEvaluationDetailVM?.setMaxPitch(value)

    }

    // Set the min pitch to use as start for the exercise and for bar length
    override fun setMinPitch(value: Int) {
        KotlinLogger.logInfo("$TAG MinPitch: $value")
        fragmentBinding?.progressBarLeftRegistration?.min = value
        fragmentBinding?.progressBarLeftRegistrationFollow?.min = value
        fragmentBinding?.progressBarRightRegistration?.min = value
        fragmentBinding?.progressBarRightRegistrationFollow?.min = value
        fragmentBinding?.progressBarNoSideRegistration?.min = value
        fragmentBinding?.progressBarNoSideRegistrationFollow?.min = value
        mEvaluationDetailVM?.setMinPitch(value)
    }

    // Set the max pitch to use as start for the ecercise and for bar length c2
    override fun setMaxPitchC2(value: Int) {
        KotlinLogger.logInfo("$TAG MaxPitchC2: $value")
        fragmentBinding?.progressBarLeftRegistration?.max = value
        fragmentBinding?.progressBarLeftRegistrationFollow?.max = value
        fragmentBinding?.progressBarRightRegistration?.max = value
        fragmentBinding?.progressBarRightRegistrationFollow?.max = value
        fragmentBinding?.progressBarNoSideRegistration?.max = value
        fragmentBinding?.progressBarNoSideRegistrationFollow?.max = value
        mEvaluationDetailVM?.setMaxPitchC2(value)
    }

    // Set the min pitch to use as start for the ecercise and for bar length c2
    override fun setMinPitchC2(value: Int) {
        KotlinLogger.logInfo("$TAG MinPitchC2: $value")
        fragmentBinding?.progressBarLeftRegistration?.min = value
        fragmentBinding?.progressBarLeftRegistrationFollow?.min = value
        fragmentBinding?.progressBarRightRegistration?.min = value
        fragmentBinding?.progressBarRightRegistrationFollow?.min = value
        fragmentBinding?.progressBarNoSideRegistration?.min = value
        fragmentBinding?.progressBarNoSideRegistrationFollow?.min = value
        mEvaluationDetailVM?.setMinPitchC2(value)
    }
    /**
     * Called after a peak is stored and before the index grows, so currentSystemRepetition still
     * names the finished repetition; more remain while it is below systemRepetition - 1. Otherwise
     * the item is saved, the view model's cont advances, and the next screen is chosen from the
     * item at currentQueueCounter + 1.
     */
    private fun checkIfTheEndWasReached() {
        if(currentSystemRepetition < systemRepetition - 1) {
            //Must keep going, start the next phase
            startThePauseCronometer()
            fragmentBinding?.progressBarRightRegistration?.progress = 0
            fragmentBinding?.progressBarRightRegistrationFollow?.progress = 0
            fragmentBinding?.progressBarLeftRegistration?.progress = 0
            fragmentBinding?.progressBarLeftRegistrationFollow?.progress = 0
            fragmentBinding?.progressBarNoSideRegistration?.progress = 0
            fragmentBinding?.progressBarNoSideRegistrationFollow?.progress = 0
            mediaPlayer?.pause() //Pause the video
            // The paused position lets the end of the rest resume the video.
            videoAt = mediaPlayer?.currentPosition!!

        } else {
            // The repetions are done, pause the player
            mediaPlayer?.pause()
            isRunning = false

            // The repetions are done, save the data and advance the counter in the VM
            saveEvaluation()
            // Only the view model's index moves; currentQueueCounter keeps naming this item.
            mEvaluationDetailVM?.cont = mEvaluationDetailVM?.cont?.plus(1)!!

            // Last item done: the results screen opens a second later, with cont set back to 0.
            if (mEvaluationDetailVM?.cont!! == mEvaluationDetailVM?.evaluationsInQueue?.size!!) {
                // Queue is finished, stop streaming and go to results

                //Stop the current streaming
                stopStreaming()
                Handler().postDelayed({
                    //Stop the current streaming
                    stopStreaming()

                    mEvaluationDetailVM?.cont = 0
                    requireView().findNavController().navigate(R.id.evaluationResultsDetailsFragment)

                }, 1000L)
            } else {
                // Queue not finished, go to the acquisition calibration page or to the recalibration page
                if(mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].side_code == currentEsSide && mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].body_part_code != "e_b_neck") {
                    // Same side and not neck, so no need to recalibrate
                    mEvaluationDetailVM?.shouldExecuteCalibration = false
                    Handler().postDelayed({
                        view?.findNavController()
                            ?.navigate(R.id.acqCalibrationEvaluationFragment)
                    }, 1000L)
                } else {


                    // The next item is on another side, or it is a neck item on the same side.
                    // Neck or lumbar items keep the current calibration; anything else stops
                    // streaming and recalibrates.
                    if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].body_part_code == "e_b_neck" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].body_part_code == "e_b_lumbar") {
                        // Bacause the next body part is neck or lumbar there is no reason to go to calibration page, go to the one shown for calibration. Because both sides exist.
                        mEvaluationDetailVM?.shouldExecuteCalibration = false
                        Handler().postDelayed({
                            view?.findNavController()
                                ?.navigate(R.id.acqCalibrationEvaluationFragment)
                        }, 1000L )
                    } else if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].body_part_code != "e_b_neck") {
                        // Go to recallibtare fragment
                        // Set the need to recalibrate
                        mEvaluationDetailVM?.shouldExecuteCalibration = true

                        //Stop the current streaming
                        stopStreaming()
                        Handler().postDelayed({
                            //Stop the current streaming
                            stopStreaming()
                            view?.findNavController()
                                ?.navigate(R.id.calibrationEvaluationFragment)
                        }, 1000L)
                    }
                }
            }
        }
    }

    /**
     * Writes the session row, then the value rows. The session row needs an executed movement and
     * either the first item with a non-zero value or a chosen skip. Its side is both when any item
     * uses both sides or the item is bidirectional, and otherwise the first item's side; its ids
     * and rest time come from the first item.
     */
    private fun saveEvaluation() {
        val hasAtLeastOneElement = evaluationValuesListAdapter?.hasAtLeastAValueThatIsNotZero()!!
        if (mEvaluationDetailVM?.movementExecutedFlag!! && (currentQueueCounter == 0 && hasAtLeastOneElement || hasChosenToGoToTheNextMovement)) {
            val itemsThatUseBothSide = mEvaluationDetailVM?.evaluationsInQueue?.count { element -> element.both_sides }!!
            var sideCode = if (itemsThatUseBothSide > 0) {
                "both"
            } else {
                mEvaluationDetailVM?.evaluationsInQueue!![0].side_code
            }
            // The last execution date is updated here with the session row and again in
            // saveEvaluationResults.
            mUserviewModel.updateLastExecutionDate(mUserInformation?.mUserId?.value!!, mEvaluationDetailVM?.mData!!)
            if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar"
                    || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") {
                //check if the angle is lateral_flex or rotation
                if (workingAngle == "lateral_flex" ||
                        workingAngle == "rotation") {
                    sideCode = "both"
                }
            }
            // Inserted with a new session id from Utils.createSessionID and systemRepetition as
            // its repetition count.
            evaluationsResultsVm.insertEvaluationResult(EvaluationsResults(0, mEvaluationDetailVM?.evaluationsInQueue!![0].evaluation_id
                    , mEvaluationDetailVM?.evaluationsInQueue!![0].body_part_id
                    , mUserInformation?.mUserId?.value!!, Utils.createSessionID(), sideCode, systemRepetition
                    , mEvaluationDetailVM?.evaluationsInQueue!![0].rest_time, mEvaluationDetailVM?.mData!!, false))
        }

        // A coroutine started 150 ms later reads the latest result id. saveEvaluationResults, run
        // 500 ms later, gets whatever evalResultsId holds at that point, or -1 if the read has not
        // set it yet.
        var evalResultsId = -1
        Handler().postDelayed({
            lifecycleScope.launch {
                var idResult = evaluationsResultsVm.getEvaluationResultID()
                if (idResult != null) {
                    evalResultsId = idResult
                }
            }
        }, 150)

        //Build the comma-separated angle values
        var stringAllowedDegree = ""
        // For example, [30,45,0] gives 30,45,0, and an empty list gives an empty string. For
        // bidirectional items, the right list is read at the same indices.
        var stringAllowedDegreeR = ""
        if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") {

            //check if the angle is lateral_flex or rotation
            if (workingAngle == "lateral_flex" ||
                    workingAngle == "rotation") {
                //left values go to stringAllowedDegree, right values to stringAllowedDegreeR
                for (i in 0 until mEvaluationDetailVM?.anglesValuesList!!.size) {
                    if (i < mEvaluationDetailVM?.anglesValuesList!!.size - 1) {
                        stringAllowedDegree += "${mEvaluationDetailVM?.anglesValuesList!![i]}" + ","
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

        Handler().postDelayed({
            saveEvaluationResults(hasAtLeastOneElement, evalResultsId, stringAllowedDegree, stringAllowedDegreeR)
        }, 500)
    }

    /**
     * Writes only when there is a non-zero value. Bidirectional items get a left row and a right
     * row, each with the adapter's minimum, maximum and average for that side; other items get one
     * row for currentEsSide. The user's last execution date is then updated.
     */
    private fun saveEvaluationResults(hasAtLeastOneElement: Boolean, evalResultsId: Int, values: String, valuesRight: String) {
        if (hasAtLeastOneElement) {
            if(mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck"){
                if(workingAngle == "lateral_flex" || workingAngle == "rotation"){
                    evaluationResultsValuesVm.insertEvalResultsValue(EvaluationResultsValues(0, evalResultsId, mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].eval_movement_id, "left",evaluationValuesListAdapter!!.minValue!!,evaluationValuesListAdapter!!.maxValue!!,evaluationValuesListAdapter!!.listAVG!!,values, 1,null))
                    evaluationResultsValuesVm.insertEvalResultsValue(EvaluationResultsValues(0, evalResultsId, mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].eval_movement_id, "right",evaluationValuesListAdapter!!.minValueRight!!,evaluationValuesListAdapter!!.maxValueRight!!,evaluationValuesListAdapter!!.listRightAVG!!,valuesRight, 1,null))
                }else{
                    evaluationResultsValuesVm.insertEvalResultsValue(EvaluationResultsValues(0, evalResultsId, mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].eval_movement_id, currentEsSide,evaluationValuesListAdapter!!.minValue!!,evaluationValuesListAdapter!!.maxValue!!,evaluationValuesListAdapter!!.listAVG!!,values, 1,null))
                }
            } else {
                evaluationResultsValuesVm.insertEvalResultsValue(EvaluationResultsValues(0, evalResultsId, mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].eval_movement_id, currentEsSide,evaluationValuesListAdapter!!.minValue!!,evaluationValuesListAdapter!!.maxValue!!,evaluationValuesListAdapter!!.listAVG!!,values, 1,null))
            }
            mUserviewModel.updateLastExecutionDate(mUserInformation?.mUserId?.value!!, mEvaluationDetailVM!!.mData!!)
        }
    }

    /**
     * Opens the asset named body_part_code, an underscore, eval_movement_code and .mp4 for the
     * item at cont, then prepares a looping player on the texture asynchronously; playback starts
     * in the prepared listener. A failure in either step is printed and no video plays.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        try {
            assetFileDescriptor = resources?.assets?.openFd("${mEvaluationDetailVM!!.evaluationsInQueue!![mEvaluationDetailVM!!.cont!!].body_part_code}_${mEvaluationDetailVM!!.evaluationsInQueue!![mEvaluationDetailVM!!.cont!!].eval_movement_code}.mp4")!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            //Video creation using mediaPlayer
            val mSurface = Surface(surfaceTexture)
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setDataSource(assetFileDescriptor!!.fileDescriptor, assetFileDescriptor!!.startOffset, assetFileDescriptor!!.length)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setSurface(mSurface)
            mediaPlayer?.isLooping = true
            mediaPlayer?.setOnPreparedListener { mediaPlayer ->
                mediaPlayer?.start()
            }
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                return@setOnErrorListener false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false leaves releasing the SurfaceTexture to the app rather than to the
     * TextureView.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * Releases the player and cancels the countdowns. It then puts 0 into the shared angleEval, so
     * a later observer receives 0 rather than this screen's last angle, and drops the adapter and
     * binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        // A closed screen drives nothing: its countdowns end with it.
        noDataTimer?.cancel()
        noMovementTimer?.cancel()
        restTimeCrono?.cancel()

        //reset angle eval
        mEvaluationDetailVM?.angleEval?.value = 0
        evaluationValuesListAdapter = null
        fragmentBinding = null
    }


    /**
     * Dispatches every button registered in onViewCreated, by view id.
     */
    override fun onClick(v: View?) {

        when(v?.id) {


            // Opens the pause menu: all menu buttons appear first, then single ones are hidden as
            // needed. The video and either the rest countdown or the no-movement countdown pause,
            // and data processing stops.
            R.id.button_pause_evaluation -> {
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                setMenuButtonsVisibility(View.VISIBLE)


                KotlinLogger.logInfo("$TAG the pause menu button was pressed")

                val count = mEvaluationDetailVM?.evaluationsInQueue?.count { it.both_sides }
                if (count!! > 0) {
                    // Next side is offered only when some item uses both sides, it has not been
                    // pressed yet, and the current side is left.
                    if (mEvaluationDetailVM?.hasPressedToGoToTheNextSide!! == false && currentEsSide == "left") {
                        fragmentBinding?.let { binding ->
                            binding.nextSideEvalButton.visibility = View.VISIBLE
                        }

                    } else {
                        fragmentBinding?.let { binding ->
                            binding.nextSideEvalButton.visibility = View.GONE
                        }
                    }

                } else {
                    fragmentBinding?.let { binding ->
                        binding.nextSideEvalButton.visibility = View.GONE
                    }
                }

                // Next movement is hidden on the last item, on the movement at index size / 2 - 1
                // when the first item uses both sides (with 6 items, the one at index 2), and on
                // neck rotation.
                if (currentQueueCounter + 1 == mEvaluationDetailVM?.evaluationsInQueue?.size!!) {
                    fragmentBinding?.let { binding ->
                        binding.nextMovementEvalButton.visibility = View.GONE
                    }
                } else if (mEvaluationDetailVM?.evaluationsInQueue!!.get(0).both_sides && mEvaluationDetailVM?.evaluationsInQueue!!.get(
                        currentQueueCounter).eval_movement_code!! == mEvaluationDetailVM?.evaluationsInQueue!!.get(
                        (mEvaluationDetailVM?.evaluationsInQueue?.size!!/2)-1).eval_movement_code!!
                ) {

                    fragmentBinding?.let { binding ->
                        binding.nextMovementEvalButton.visibility = View.GONE
                    }

                } else if (mEvaluationDetailVM?.evaluationsInQueue?.get(currentQueueCounter)!!.body_part_code == "e_b_neck" &&
                    mEvaluationDetailVM?.evaluationsInQueue?.get(currentQueueCounter)!!.eval_movement_code!! == "e_m_rotation"
                ) {

                    fragmentBinding?.let { binding ->
                        binding.nextMovementEvalButton.visibility = View.GONE
                    }

                } else {

                    fragmentBinding?.let { binding ->
                        binding.nextMovementEvalButton.visibility = View.VISIBLE
                    }
                }


                // A visible no-movement panel is hidden but its flag is kept; otherwise, outside a
                // rest, the countdown pauses and keeps its remainder.
                if (wasTheNoMovementPanelOnScreen) {

                    fragmentBinding?.let { binding ->
                        binding.constraintNoMovement.visibility = View.GONE
                    }

                } else if (!isResting && !wasTheNoMovementPanelOnScreen) {

                    pauseNoMovementTimer()
                }


                mediaPlayer?.pause()
                videoAt = mediaPlayer?.currentPosition!!



                if (isResting) {
                    pauseThePauseCronometer()
                }


                // onDataChanged ignores packets from here until the menu is closed.
                isRunning = false

                fragmentBinding?.let { binding ->
                    binding.buttonPauseEvaluation.visibility = View.GONE
                }


                fragmentBinding?.let { binding ->
                    binding.pauseMenuEval.visibility = View.VISIBLE
                }

            }

            // Closes the pause menu and resumes: the video from its saved position, the rest
            // countdown from its remainder, and processing only once the evaluation has started.
            // The sensor flags clear and the no-data countdown restarts, so both sensors must
            // report again.
            R.id.close_menu_repetition -> {
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                KotlinLogger.logInfo("$TAG the close pause menu button was pressed")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer!!.seekTo(videoAt.toLong(), MediaPlayer.SEEK_CLOSEST)
                } else {
                    mediaPlayer!!.seekTo(videoAt)
                }

                mediaPlayer?.start()



                if (isResting) {
                    startThePauseCronometer()
                }

                hasSensor1Entered = false
                hasSensor2Entered = false

                if (evaluationStarted) {
                    isRunning = true

                }

                startNoDataTimer()

                // The no-movement panel returns if it was up; otherwise, outside a rest, the
                // countdown resumes from its paused remainder.
                if (wasTheNoMovementPanelOnScreen) {

                    fragmentBinding?.let { binding ->
                        binding.constraintNoMovement.visibility = View.VISIBLE
                    }

                } else if (!isResting && !wasTheNoMovementPanelOnScreen) {

                    startNoMovementTimer()

                }


                fragmentBinding?.let { binding ->
                    binding.pauseMenuEval.visibility = View.GONE
                }

                fragmentBinding?.let { binding ->
                    binding.buttonPauseEvaluation.visibility = View.VISIBLE
                }

            }


            // Shows the save-and-exit confirmation inside the pause menu and disables the menu
            // buttons until cancel is pressed.
            R.id.saveAndExitEval -> {

                KotlinLogger.logInfo("$TAG the saveAndExitEval button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                setMenuButtonClickability(false)

                isSaveAndExitFromNoMovement = false

                fragmentBinding?.let { binding ->
                    binding.evalMenuInnerPannel.visibility = View.VISIBLE
                }

                fragmentBinding?.let { binding ->
                    binding.pauseTitleEval.visibility = View.GONE
                }


                fragmentBinding?.let { binding ->
                    binding.confirmSaveAndExitEval.visibility = View.VISIBLE
                }

                fragmentBinding?.let { binding ->
                    binding.confirmRepeatAndResetEval.visibility = View.GONE
                }


                fragmentBinding?.let { binding ->
                    binding.innerPannelMsg1.text = resources.getString(R.string.innerPannelPauseMenuMsg1)
                }

                fragmentBinding?.let { binding ->
                    binding.innerPannelMsg2.text = resources.getString(R.string.innerPannelPauseMenuMsg2)
                }



            }


            // Disables the buttons, so a second tap does nothing, and clears the data list.
            // Without an executed movement it returns home after 500 ms. Otherwise it saves first
            // and waits 1000 ms, which is longer than the 500 ms value-row callback in
            // saveEvaluation.
            R.id.confirm_save_and_exit_eval -> {


                KotlinLogger.logInfo("$TAG the confirm_save_and_exit_eval button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                fragmentBinding?.let { binding ->
                    binding.confirmSaveAndExitEval.isClickable = false
                }

                setMenuButtonClickability(false)

                if (isSaveAndExitFromNoMovement) {
                    stopStreaming()

                }


                mDataViewModel?.mDataListEval?.clear()


                if (!mEvaluationDetailVM?.movementExecutedFlag!!) {
                    stopStreaming()


                    Handler().postDelayed({
                        scheduleBackToMenu()
                    }, 500)

                } else {

                    stopStreaming()
                    isRunning = false

                    saveEvaluation()

                    Handler().postDelayed({
                        scheduleBackToMenu()
                    }, 1000)
                }


            }


            // From the no-movement panel: the panel hides and the pause menu opens with its
            // buttons hidden and the confirmation showing. The flag set here decides how cancel
            // and confirm behave.
            R.id.button_save_and_exit_no_movement -> {

                KotlinLogger.logInfo("$TAG the button_save_and_exit_no_movement button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                setButtonsNoMovementClickablity(false)

                isSaveAndExitFromNoMovement = true


                fragmentBinding?.let { binding ->
                    binding.constraintNoMovement.visibility = View.GONE
                }

                setMenuButtonsVisibility(View.GONE)


                fragmentBinding?.let { binding ->
                    binding.pauseMenuEval.visibility = View.VISIBLE
                }


                fragmentBinding?.let { binding ->
                    binding.evalMenuInnerPannel.visibility = View.VISIBLE
                }


                fragmentBinding?.let { binding ->
                    binding.pauseTitleEval.visibility = View.GONE
                }


                fragmentBinding?.let { binding ->
                    binding.confirmSaveAndExitEval.visibility = View.VISIBLE
                }

                fragmentBinding?.let { binding ->
                    binding.confirmRepeatAndResetEval.visibility = View.GONE
                }


                fragmentBinding?.let { binding ->
                    binding.innerPannelMsg1.text = resources.getString(R.string.innerPannelPauseMenuMsg1)
                }

                fragmentBinding?.let { binding ->
                    binding.innerPannelMsg2.text = resources.getString(R.string.innerPannelPauseMenuMsg2)
                }


            }


            // Back out of a confirmation: the buttons are enabled again. If the dialog came from
            // the no-movement panel, the whole pause menu closes, and a panel that was up returns
            // with its buttons enabled.
            R.id.cancel_exit_eval -> {

                KotlinLogger.logInfo("$TAG the cancel_exit_eval button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                setMenuButtonClickability(true)

                if (isSaveAndExitFromNoMovement) {
                    fragmentBinding?.let { binding ->
                        binding.pauseMenuEval.visibility = View.GONE
                    }

                }
                if (wasTheNoMovementPanelOnScreen) {

                    fragmentBinding?.let { binding ->
                        binding.constraintNoMovement.visibility = View.VISIBLE
                    }
                    setButtonsNoMovementClickablity(true)
                }

                fragmentBinding?.let { binding ->
                    binding.evalMenuInnerPannel.visibility = View.GONE
                }

                fragmentBinding?.let { binding ->
                    binding.pauseTitleEval.visibility = View.VISIBLE
                }

            }

            // Shows the reset confirmation with its own two messages.
            R.id.resetAndRepeatEval -> {

                KotlinLogger.logInfo("$TAG the resetAndRepeatEval button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                setMenuButtonClickability(false)

                fragmentBinding?.let { binding ->
                    binding.evalMenuInnerPannel.visibility = View.VISIBLE
                }

                fragmentBinding?.let { binding ->
                    binding.pauseTitleEval.visibility = View.GONE
                }


                fragmentBinding?.let { binding ->
                    binding.confirmSaveAndExitEval.visibility = View.GONE
                }

                fragmentBinding?.let { binding ->
                    binding.confirmRepeatAndResetEval.visibility = View.VISIBLE
                }


                fragmentBinding?.let { binding ->
                    binding.innerPannelMsg1.text = resources.getString(R.string.innerPannelPauseMenuMsg3)
                }

                fragmentBinding?.let { binding ->
                    binding.innerPannelMsg2.text = resources.getString(R.string.innerPannelPauseMenuMsg4)
                }


            }

            // Starts the item over. The pending highlight is removed, and the lists are refilled
            // with one 0 per repetition (the right one only for bidirectional items). The side
            // flags and the executed flag are cleared, the index and state reset, and the screen
            // then resumes as it does when the menu is closed.
            R.id.confirm_repeat_and_reset_eval -> {

                KotlinLogger.logInfo("$TAG the confirm_repeat_and_reset_eval button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                timeoutNextInProgress.removeCallbacks(timeoutNextInProgressRunnable)

                mEvaluationDetailVM?.anglesValuesList?.clear()
                mEvaluationDetailVM?.anglesValuesListRight?.clear()

                mEvaluationDetailVM?.hasReachedLeftCond = false
                mEvaluationDetailVM?.hasReachedRightCond = false

                fragmentBinding?.let { binding ->
                    binding.bidirectionalGaugeView.setValue(0F)
                }

                mEvaluationDetailVM?.movementExecutedFlag = false

                currentSystemRepetition = 0

                for (i in 1..systemRepetition) {
                    if ((mEvaluationDetailVM?.evaluationsInQueue?.get(currentQueueCounter)!!.body_part_code == "e_b_lumbar"
                        || mEvaluationDetailVM?.evaluationsInQueue?.get(currentQueueCounter)!!.body_part_code == "e_b_neck")
                        && (workingAngle == "lateral_flex" || workingAngle == "rotation")) {
                        mEvaluationDetailVM?.anglesValuesListRight?.add(0)
                    }

                    mEvaluationDetailVM?.anglesValuesList?.add(0)
                    }


                if ((mEvaluationDetailVM?.evaluationsInQueue?.get(currentQueueCounter)!!.body_part_code == "e_b_lumbar"
                    || mEvaluationDetailVM?.evaluationsInQueue?.get(currentQueueCounter)!!.body_part_code == "e_b_neck")
                    && (workingAngle == "lateral_flex" || workingAngle == "rotation")) {
                    evaluationValuesListAdapter?.setList(mEvaluationDetailVM?.anglesValuesList!!, mEvaluationDetailVM?.anglesValuesListRight!!)

                } else {
                    evaluationValuesListAdapter?.let {
                        evaluationValuesListAdapter?.setList(mEvaluationDetailVM?.anglesValuesList!!, ArrayList<Int>())
                    }
                }

                evaluationValuesListAdapter?.updateInProgressSelectionList(currentSystemRepetition, true)

                // Scrolls to the last row 50 ms later, once the new list is in place.
                binding.recyclerEvalValues.postDelayed({
                    binding.recyclerEvalValues.scrollToPosition(
                        evaluationValuesListAdapter!!.getItemCount() - 1)
                }, 50)


                fragmentBinding?.let { binding ->
                    binding.avgValueTextView.text = "-"
                }
                fragmentBinding?.let { binding ->
                    binding.avgValueTextViewLeft.text = "-"
                }
                fragmentBinding?.let { binding ->
                    binding.avgValueTextViewRight.text = "-"
                }

                setMenuButtonClickability(true)

                state = "looking_for_start_condition"

                fragmentBinding?.let { binding ->
                    binding.evalMenuInnerPannel.visibility = View.GONE
                }
                mediaPlayer?.start()

                if (isResting) {
                    startThePauseCronometer()
                }

                hasSensor1Entered = false
                hasSensor2Entered = false

                isRunning = true

                startNoDataTimer()

                if (wasTheNoMovementPanelOnScreen) {

                    fragmentBinding?.let { binding ->
                        binding.constraintNoMovement.visibility = View.VISIBLE
                    }

                } else if (!isResting && !wasTheNoMovementPanelOnScreen) {

                    startNoMovementTimer()

                }



                fragmentBinding?.let { binding ->
                    binding.pauseMenuEval.visibility = View.GONE
                }

                fragmentBinding?.let { binding ->
                    binding.buttonPauseEvaluation.visibility = View.VISIBLE
                }

            }

            // Keeps the current repetition in the view model, so the screen opened after
            // calibration resumes at it. Streaming stops and calibration opens a second later.
            R.id.recalibrate_button_eval -> {

                KotlinLogger.logInfo("$TAG the recalibrate_button_eval button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                mEvaluationDetailVM?.hasRicalibrated = true
                mEvaluationDetailVM?.systemRepetitionAtRecalibration = currentSystemRepetition
                mEvaluationDetailVM?.shouldExecuteCalibration = true

                setMenuButtonClickability(false)


                stopStreaming()

                Handler().postDelayed({

                    scheduleGoToStartingPosition()

                }, 1000)

            }


            // Same as recalibrating from the menu, except that streaming is stopped only when the
            // flag from the no-movement save dialog is set.
            R.id.button_recalibrate_no_movement -> {

                KotlinLogger.logInfo("$TAG the button_recalibrate_no_movement button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                if (isSaveAndExitFromNoMovement) {

                    stopStreaming()

                }

                mEvaluationDetailVM?.hasRicalibrated = true
                mEvaluationDetailVM?.systemRepetitionAtRecalibration = currentSystemRepetition
                mEvaluationDetailVM?.shouldExecuteCalibration = true

                setButtonsNoMovementClickablity(false)

                Handler().postDelayed({

                    scheduleGoToStartingPosition()

                }, 1000)

            }

            // Skips to the next item: it saves what exists, clears the side flags and advances the
            // view model's cont. A second later it goes home if this was the last item, and
            // otherwise to the starting position; since shouldExecuteCalibration was just set
            // false, the check there takes the route without calibration.
            R.id.nextMovementEvalButton -> {
                KotlinLogger.logInfo("$TAG the nextMovementEvalButton button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                fragmentBinding?.let { binding ->
                    binding.nextMovementEvalButton.isClickable = false
                }

                if (currentQueueCounter == 0) {
                    hasChosenToGoToTheNextMovement = true

                }

                saveEvaluation()


                mEvaluationDetailVM?.hasReachedLeftCond = false
                mEvaluationDetailVM?.hasReachedRightCond = false
                mEvaluationDetailVM?.shouldExecuteCalibration = false

                setMenuButtonClickability(false)

                mEvaluationDetailVM?.cont = mEvaluationDetailVM?.cont!! + 1
                Handler().postDelayed({
                    if (currentQueueCounter + 1 == mEvaluationDetailVM?.evaluationsInQueue?.size) {

                        Handler().postDelayed({
                            scheduleBackToMenu()
                        }, 100)
                    } else {

                        mDataViewModel?.mDataListEval?.clear()

                        if (mEvaluationDetailVM?.shouldExecuteCalibration == true) {
                            scheduleGoToStartingPosition()

                            } else {

                                scheduleGoToStartingPositionWithoutCalibration()
                            }

                    }

                }, 1000)

            }


            // Skips to the first item after the last one with the current side. For example, with
            // sides left, left, right, right and the first left item on screen, cont becomes 2.
            // The item at currentQueueCounter + 1 then decides between keeping the calibration for
            // neck or lumbar and recalibrating.
            R.id.nextSideEvalButton -> {

                KotlinLogger.logInfo("$TAG the nextSideEvalButton button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                Log.d("nextSide", mEvaluationDetailVM?.evaluationsInQueue?.indexOfLast { it.side_code == currentEsSide }.toString())

                fragmentBinding?.let { binding ->
                    binding.nextSideEvalButton.isClickable = false
                }


                setMenuButtonClickability(false)

                if (currentQueueCounter == 0) {
                    hasChosenToGoToTheNextMovement = true

                }
                saveEvaluation()


                mEvaluationDetailVM?.cont = mEvaluationDetailVM?.evaluationsInQueue?.indexOfLast { it.side_code == currentEsSide }!!.plus(
                    1)
                mEvaluationDetailVM?.hasPressedToGoToTheNextSide = true
                if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].body_part_code == "e_b_neck"
                    || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].body_part_code == "e_b_lumbar") {

                    mEvaluationDetailVM?.shouldExecuteCalibration = false

                    Handler().postDelayed({

                        scheduleGoToStartingPositionWithoutCalibration()

                    }, 1000)

                } else {

                    mEvaluationDetailVM?.shouldExecuteCalibration = true

                    stopStreaming()

                    Handler().postDelayed({

                        scheduleGoToStartingPosition()

                    }, 1000)

                }
            }



            // Hides the panel and resets its countdown to the full time, then restarts it 100 ms
            // later unless a rest is running.
            R.id.button_continue_trying_no_movement -> {
                KotlinLogger.logInfo("$TAG the button_continue_trying_no_movement button was pressed")
                Utils.playSfxSound(
                    requireContext(),
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                fragmentBinding?.let { binding ->
                    binding.constraintNoMovement.visibility = View.GONE
                }

                stopNoMovementTimer()

                wasTheNoMovementPanelOnScreen = false

                Handler().postDelayed({

                    scheduleGoToStartingPositionWhenTimeoutNotInProgress()

                }, 100)


            }
            // Stops streaming, resets cont and opens the results at once.
            R.id.results_container -> {
                stopStreaming()
                mEvaluationDetailVM?.cont = 0
                requireView().findNavController()
                    .navigate(R.id.evaluationResultsDetailsFragment)
            }
            // Scrolls the list to the top and starts the no-movement countdown.
            R.id.nested_scroll_eval_rep -> {
                binding.recyclerEvalValues.scrollToPosition(0)
                startNoMovementTimer()
            }
            // Stops the no-movement countdown, then shows and enables the six menu buttons.
            R.id.menu_repetition_button -> {

                stopTimer()
                setMenuButtonsVisibility(View.VISIBLE)
                setMenuButtonClickability(true)
            }
            // Only stops streaming; this handler does not navigate.
            R.id.home_button -> {
                stopStreaming()
            }
        }

    }

    /**
     * Applies one visibility to all six pause-menu buttons; callers hide single buttons
     * afterwards.
     */
    private fun setMenuButtonsVisibility(visibilityState: Int) {
        fragmentBinding?.closeMenuRepetition?.visibility = visibilityState
        fragmentBinding?.saveAndExitEval?.visibility = visibilityState
        fragmentBinding?.resetAndRepeatEval?.visibility = visibilityState
        fragmentBinding?.recalibrateButtonEval?.visibility = visibilityState
        fragmentBinding?.nextMovementEvalButton?.visibility = visibilityState
        fragmentBinding?.nextSideEvalButton?.visibility = visibilityState
    }

    /**
     * Enables or disables the same six buttons.
     */
    private fun setMenuButtonClickability(value: Boolean) {
        fragmentBinding?.closeMenuRepetition?.isClickable = value
        fragmentBinding?.saveAndExitEval?.isClickable = value
        fragmentBinding?.resetAndRepeatEval?.isClickable = value
        fragmentBinding?.recalibrateButtonEval?.isClickable = value
        fragmentBinding?.nextMovementEvalButton?.isClickable = value
        fragmentBinding?.nextSideEvalButton?.isClickable = value
    }

    /** The snackbar anchors of the kit problem. */
    private val kitIssue: View get() = binding.kitIssue
    private val movementLayout: View get() = binding.movementLayout

    /** The live angle at or below it goes to the positive label, above it to the negative one. */
    private val rangeComparisonValue get() = graphLimit

    /** The gauge shows the movement from `from` to `to` degrees; graphLimit fills a side. */
    private fun animateBidirectionalEvaluationValue(from: Int, to: Int) {
        // For example, 0 to 40 with graphLimit 90 gives 0.44, and 0 to -45 gives -0.5.
        fragmentBinding?.bidirectionalGaugeView?.value = (to - from) / graphLimit.toFloat()
    }

    /** Back to the start screen. */
    private fun scheduleBackToMenu() {
        // Pops back to homeFragment and keeps it on the stack.
        requireView().findNavController().popBackStack(R.id.homeFragment, false)
    }

    /** The next queue item's starting position, calibrating first. */
    private fun scheduleGoToStartingPosition() {
        requireView().findNavController().navigate(R.id.calibrationEvaluationFragment)
    }

    /** The next queue item's starting position with the current calibration. */
    private fun scheduleGoToStartingPositionWithoutCalibration() {
        requireView().findNavController().navigate(R.id.acqCalibrationEvaluationFragment)
    }

    /** The menu opened by hand: the no-movement countdown stops. */
    private fun stopTimer() {
        stopNoMovementTimer()
    }

    /** Continue trying: the no-movement countdown starts again unless a rest countdown runs. */
    private fun scheduleGoToStartingPositionWhenTimeoutNotInProgress() {
        if (!isResting) startNoMovementTimer()
    }
}

// The adapter's getters, read as properties.
private val EvaluationValuesListAdapter.listAVG get() = getListAVG()
private val EvaluationValuesListAdapter.listRightAVG get() = getListRightAVG()
private val EvaluationValuesListAdapter.minValue get() = getMinValue()
private val EvaluationValuesListAdapter.maxValue get() = getMaxValue()
private val EvaluationValuesListAdapter.minValueRight get() = getMinValueRight()
private val EvaluationValuesListAdapter.maxValueRight get() = getMaxValueRight()
