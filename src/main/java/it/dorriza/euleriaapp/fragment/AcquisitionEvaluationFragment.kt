package it.dorriza.euleriaapp.fragment

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.adapter.EvaluationValuesListAdapter
import it.dorriza.euleriaapp.data.EvaluationResultsValuesViewModel
import it.dorriza.euleriaapp.data.EvaluationResultsValuesViewModelFactory
import it.dorriza.euleriaapp.data.EvaluationsResultsViewModel
import it.dorriza.euleriaapp.data.EvaluationsResultsViewModelFactory
import it.dorriza.euleriaapp.data.UserViewModel
import it.dorriza.euleriaapp.data.UserViewModelFactory
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.BluetoothViewModel
import it.dorriza.euleriaapp.viewmodels.DataViewModel
import it.dorriza.euleriaapp.viewmodels.DeviceInformationViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel

/**
 * Fragment that hosts the acquisition of an evaluation.
 */
class AcquisitionEvaluationFragment : Fragment(),
    DotSyncCallback,
    TextureView.SurfaceTextureListener,
    View.OnClickListener,
    DataChangeInterface {

    private var videoAt : Int =0

    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null

    /**
     * Non-null view of fragmentBinding. It is valid only after onCreateView has assigned it;
     * reading it before that throws a NullPointerException.
     */
    private val binding get() = fragmentBinding!!

    private val KEY_ADDRESS = "address"
    private val KEY_TAG = "tag"
    private val KEY_DATA = "data"
    private val TAG: String = AcquisitionEvaluationFragment::class.java.simpleName

    private val temp_data = ArrayList<HashMap<String, Any>>()

    // Shared View Models
    private lateinit var mDataViewModel: DataViewModel
    private lateinit var mBluetoothViewModel: BluetoothViewModel
    private lateinit var mSensorViewModel: SensorViewModel
    private lateinit var mDeviceInformationViewModel: DeviceInformationViewModel
    internal lateinit var mEvaluationDetailVM: EvaluationsDetailsViewModel
    private lateinit var mUserInformation: UserDetailListViewModel
    /**
     * Scoped to the activity, so the same instance is shared with other fragments of that
     * activity. The factory runs only on first access, which must happen while the fragment is
     * attached to an activity whose application is a GymApplication, or the cast fails.
     */
    internal val evaluationsResultsVm: EvaluationsResultsViewModel by activityViewModels {
        EvaluationsResultsViewModelFactory(
            (activity?.application as GymApplication).database.evaluationsResultsDao()
        )
    }
    private val evaluationResultsValuesVm: EvaluationResultsValuesViewModel by activityViewModels {
        EvaluationResultsValuesViewModelFactory(
            (activity?.application as GymApplication).database.evaluationResultsValuesDao()
        )
    }
    private val mUserviewModel: UserViewModel by activityViewModels {
        UserViewModelFactory(
            (activity?.application as GymApplication).database.userDao()
        )
    }

    private var evaluationValuesListAdapter : EvaluationValuesListAdapter? = null

    // counter to define the number of repetitions
    private var currentSystemRepetition : Int = 0

    // counter to define the number of repetitions
    private var systemRepetition : Int = 0

    /**
     * Created without a value, so observers receive nothing until a first value is set.
     */
    private var angleMaxRegisteredDuringRepetition = MutableLiveData<Int>()

    private var tempAngle: Int = 0

    private var maxAngle = 0

    private var contUnderSampling = 0
    private var contPlotUnderSampling = 0

    private var isStartExerise = true

    private var currentQueueCounter: Int = 0

    // undersampling factors for the data and for the plot
    private var underSampling = 3
    private var plotUnderSampling=3
    private var progressMax = 0

    // this is the limit of iteration used in update graph to display value under zero
    private var graphLimit = 0

    //  state of the excercise that should set in setWorkDescription
    private var posSensors: String = ""
    private var workingAngle: String = ""
    private var calibPosition: String = ""


    // this work description is the description of the excercise to be displayed on the evaluation binding.exeriseDescription
    // this variable has to be set in setWorkDescription
    private var workDescription: String = ""

    // current side of the exercise
    private var currentEsSide: String = ""

    // angle first is used only in case four sensors to calculate the delta between two sensor on the same grad area
    private var angle: Int = 0
    private var angleFirst: Int = 0

    // angle offset is the offset to be applied on the first sensor in the case of four sensor evaluation
    private var angleOffset = 90

    private var compensation2: Int = 0
    private var counterNumberOfRestarts: Int = 0
    private var currentMaxRotation: Float = 0f
    private var currentPercentage: Float = 0f

    private var evaluationStarted = false
    private var hasChosenToGoToTheNextMovement = false
    private var hasSensor1Entered = false
    private var hasSensor2Entered = false
    private var hasShownThereIsAProblemWithKits = false
    private var isResting = false
    private var isRunning = false
    private var isSaveAndExitFromNoMovement = false
    private var wasTheNoMovementPanelOnScreen = false

    private var assetFileDescriptor: AssetFileDescriptor? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Each timer is null until it is created, so any cancel or restart has to handle null.
     */
    private var noDataTimer: CountDownTimer? = null
    private var noMovementTimer: CountDownTimer? = null
    private var restTimeCrono: CountDownTimer? = null

    private var timeAtStart: Long = 0L
    private var timeLeft: Long = 0L
    private var timeNoDataLeft: Long = 0L
    private var timeNoMovementLeft: Long = 0L
    private var timeToSave: Long = 0L

    private var inProgressList = ArrayList<Boolean>()

    /**
     * In milliseconds: 10000 is 10 seconds.
     */
    private var timeBeforeNoMovementContainerIsShown: Long = 10000L
    /**
     * In milliseconds: 1000 is 1 second.
     */
    private var timeBeforeNoDataRetarts: Long = 1000L
    /**
     * A fraction rather than a percent value: 0.05 stands for 5%.
     */
    private var trasholdInPercentage = 0.05

    // marks the current repetition as in progress in the list
    private var timeoutNextInProgress = Handler()
    /**
     * Reads currentSystemRepetition when it runs, not when it is posted, so it marks whichever
     * repetition is current at that moment.
     */
    private val timeoutNextInProgressRunnable = Runnable {
        evaluationValuesListAdapter?.updateInProgressSelectionList(currentSystemRepetition, true)
    }

    /**
     * The state machine starts by looking for the start condition.
     */
    private var state: String = "looking_for_start_condition"

    private val lastAngles: MutableList<Int> = ArrayList()



    /**
     * Only delegates to the superclass; the views are set up in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        fragmentBinding = FragmentAcquisitionEvaluationBinding.inflate(inflater, container, false)
        return binding.root
    }

}
