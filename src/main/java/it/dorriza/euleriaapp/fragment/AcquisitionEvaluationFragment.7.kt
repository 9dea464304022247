package it.dorriza.euleriaapp.fragment

import android.os.Handler
import android.util.Log
import android.view.TextureView
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.xsens.dot.android.sdk.events.DotData
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import com.xsens.dot.android.sdk.models.DotSyncManager
import it.dorriza.euleriaapp.algo.Algo
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.DataViewModel
import it.dorriza.euleriaapp.viewmodels.DeviceInformationViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import kotlin.math.abs
import kotlin.math.roundToInt

class AcquisitionEvaluationFragment(

) : Fragment(), DotSyncCallback, DataChangeInterface, TextureView.SurfaceTextureListener,
    View.OnClickListener {
    var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null
    private val KEY_ADDRESS = "address"
    private val KEY_TAG = "tag"
    private val KEY_DATA = "data"
    private var underSampling = 0  //campionamento per calcolo del grafico
    private var plotUnderSampling = 0  //campionamento per disegnarlo
    private val temp_data = ArrayList<HashMap<String, Any>>()   //dati temporanei dei sensori
    private var graphLimit = 0
    private var isRunning = false
    private var isResting = false
    private var wasTheNoMovementPanelOnScreen = false
    private var tempAngle : Int = 0
    private var angle : Int = 0
    private var angleFirst : Int = 0
    private var workingAngle: String? = null    //tipo di movimento
    private var workDescription: String? = null     //tipo di angolo
    private var trasholdInPercentage : Double = 0.0
    private var posSensors: String? = null  //posizione sensori
    private var compensation2 = 0
    private var angleMaxRegisteredDuringRepetition = MutableLiveData<Int>()
    private var angleOffset = 0
    private var state = ""
    private var maxAngle = 0
    private var currentQueueCounter: Int = 0
    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null
    private var mDataViewModel: DataViewModel? = null
    private var mDeviceInformationViewModel: DeviceInformationViewModel? = null
    private var mSensorViewModel: SensorViewModel? = null


    private fun startStreaming() {
        mDeviceInformationViewModel?.mDeviceStatus = DeviceInformationViewModel.ACQUISITION
        mDeviceInformationViewModel?.mFromAcq = true
        mSensorViewModel?.setRootDevice(false)
        mSensorViewModel?.setMeasurementMode(3)
        mSensorViewModel?.setMeasurement(true)

    }

    private fun stopStreaming() {
        mDeviceInformationViewModel?.mDeviceStatus = DeviceInformationViewModel.IDLE

        mSensorViewModel?.setMeasurement(false)
        mSensorViewModel?.updateStreamingStatus(false)

        // Syncing is stopped with this fragment as the callback.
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

    private var contPlotUnderSampling = 0
    private var contUnderSampling = 0
    override fun onDataChanged(address: String?, data: DotData?) {
        /* MANIPOLAZIONE PACCHETTI IN FUNZIONE DELL'ADDRESS*/
        var isExist = false

        //eliminazione dal timer disconnessione
        stopNoDataTimer(address!!)

        if (this.isRunning) {
            //scorro il vettore temp_data per capire se il sensore e' gia presente
            if (data != null) {
                for (m in temp_data) {
                    if (m?.get(KEY_ADDRESS) as String == address) {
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
                    // The packet that adds a new address ends the call here, so the first complete
                    // pair is processed only on the next packet.
                    return
                }
            }

            // A calculation runs only when exactly two sensors are buffered. A packet from an
            // address already in the buffer replaces its data, so each calculation uses the latest
            // sample of each sensor.
            if (temp_data.size == 2) {

                //l'undersampling serve per contare i pacchetti prima di fare un calcolo
                if (++contUnderSampling >= underSampling) {

                    // Quaternions are assigned by matching btAddress1 and btAddress2. An entry
                    // with any other address leaves its array as zeros.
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

                        if ((workingAngle == "intra" && workDescription == "angle_shoulder")) {
                            // For shoulder intra the sign is flipped after removing the offset.
                            // For example, first 30 and offset 10 give -20.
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

                    // tempAngle changes only when the magnitude is within graph_limit of the
                    // evaluation at index cont. Otherwise the previous value is kept.
                    if(abs(angleCalculated) <= mEvaluationDetailVM?.evaluationsInQueue!![mEvaluationDetailVM?.cont!!].graph_limit )
                    {
                        Log.d("startingCond",state)
                        tempAngle = angleCalculated
                    }


                    //compensação
                    if (((workingAngle == "intra") || (workingAngle == "extra")) && workDescription == "angle_shoulder") {
                        // compensation2 is the value that startValidation checks. Shoulder uses
                        // the first angle and hip uses the third.
                        compensation2 = angles.first.roundToInt()
                    }
                    if (((workingAngle == "intra") || (workingAngle == "extra")) && workDescription == "angle_hip") {
                        compensation2 = angles.third.roundToInt()
                    }



                    // While waiting for the start condition, angleFirst follows every sample. For
                    // hip intra or extra it becomes angleOffset once the start is validated.
                    if(state == "looking_for_start_condition")
                        angleFirst = angles.first.roundToInt()


                    //aggiorno l'angolo a seconda del tipo di body part
                    if((mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") && (workingAngle == "lateral_flex" || workingAngle == "rotation") ) {
                        // Lumbar and neck lateral_flex or rotation keep the signed angle, so
                        // negative values reach the evaluation. Other cases only accept tempAngle
                        // values of zero or more.
                        if (state != "looking_for_start_condition") {
                            angle = tempAngle   //utilizzo per evaluation
                        }
                    }else
                        if(tempAngle >= 0 && state != "looking_for_start_condition") {
                            angle = tempAngle
                    }

                    Log.d("anglesInEval","angle "+angle.toString()+" temp "+tempAngle.toString()+" first "+angles.first.roundToInt().toString()+" offset "+angleOffset.toString()+" second "+angles.second.roundToInt().toString()+" third "+angles.third.roundToInt().toString())

                    // For lumbar and neck lateral_flex or rotation the maximum is compared by
                    // magnitude and keeps its sign. For example, a max of 20 and a temp of -25
                    // give a max of -25. Other cases compare signed values. No update happens
                    // while looking for the start condition.
                    if              (((tempAngle > maxAngle && !((mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") && (workingAngle == "lateral_flex" || workingAngle == "rotation"))) || ((mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") && (workingAngle == "lateral_flex" || workingAngle == "rotation") && abs(tempAngle) > abs(maxAngle))) && ((state != "looking_for_start_condition"))) {
                        maxAngle = tempAngle
                    }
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
                // More than two addresses means an unexpected sensor is present. The whole buffer
                // is dropped and both sensors must report again.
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

        // The states cycle looking_for_start_condition, looking_for_max, keeping_max, keeping_min
        // and then back to looking_for_max.
        when (state) {

            "looking_for_start_condition" -> {
                Log.d("stateOfEval"," in state $state")
                if (startValidation(workingAngle, compensation2)) {
                    if (((workingAngle == "intra") || (workingAngle == "extra")) && workDescription == "angle_hip") {
                        angleOffset = angleFirst
                    }
                    state = "looking_for_max"
                }

            }

            "looking_for_max" -> {
                Log.d("stateOfEval"," in state $state")

                // The threshold is graphLimit scaled by trasholdInPercentage and rounded. For
                // example, 90 * 0.2 gives 18. The angle is compared by magnitude, so either
                // direction counts.
                if (abs(angle) > (graphLimit * trasholdInPercentage).roundToInt()) {
                        state = "keeping_max"
                    stopNoMovementTimer()
                    wasTheNoMovementPanelOnScreen = false
                    // The non-null assertion throws if the binding is null when this state is
                    // reached.
                    if (fragmentBinding?.constraintNoMovement?.isVisible!!)
                    {
                        //nascondo già il no movement cosi non perdo il no movement click
                        setButtonsNoMovementClickablity(false)
                        // The panel's buttons stop responding at once, but the panel stays visible
                        // for one more second before it hides and start and stop are enabled.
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
                    // The double negation holds only for lumbar or neck with lateral_flex or
                    // rotation. The sign of angle then records which side was reached, and an
                    // angle of zero marks neither side.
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
                    state = "keeping_min"
                    // For lumbar and neck lateral_flex or rotation, resting begins only after both
                    // the left and right sides have been reached. Every other movement rests after
                    // its first return below the threshold.
                    if(((mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck") && (workingAngle == "lateral_flex" || workingAngle == "rotation")) && mEvaluationDetailVM?.hasReachedLeftCond!! && mEvaluationDetailVM?.hasReachedRightCond!!){
                    isResting = true}
                    else if((!(mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck" )) ||
                    !(workingAngle == "lateral_flex" || workingAngle == "rotation"))
                    {
                        isResting = true
                    }


                    // This posts the maximum at each return below the threshold. maxAngle is not
                    // reset here, so it carries over to the next repetition.
                    angleMaxRegisteredDuringRepetition.postValue(maxAngle)
                }
            }

            "keeping_min" -> {
                Log.d("stateOfEval"," in state $state")
                // A set isResting stops a new repetition from starting, and nothing in this state
                // clears it.
                if (abs(angle) > (graphLimit * trasholdInPercentage).roundToInt() && !isResting) {
                    state = "looking_for_max"
                }
            }
        }


    }
}
