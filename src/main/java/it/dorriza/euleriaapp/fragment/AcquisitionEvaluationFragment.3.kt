package it.dorriza.euleriaapp.fragment

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.util.Log
import android.view.TextureView
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import com.xsens.dot.android.sdk.models.DotDevice
import it.dorriza.euleriaapp.MainActivity
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.BluetoothViewModel
import it.dorriza.euleriaapp.viewmodels.DataViewModel
import it.dorriza.euleriaapp.viewmodels.DeviceInformationViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import java.text.SimpleDateFormat
import java.util.Date

class AcquisitionEvaluationFragment : Fragment(), DotSyncCallback, DataChangeInterface,
                                      TextureView.SurfaceTextureListener,
                                      View.OnClickListener {

    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null
    private var isRunning = false
    private var evaluationStarted = false
    private var currentQueueCounter = 0
    private var timeLeft : Long = 0
    private var timeAtStart : Long = 0
    /**
     * The default is replaced by the queue entry's graph_limit when the view models are bound.
     */
    private var graphLimit : Int = 125
    private var posSensors : String? = null
    private var workingAngle : String? = null
    private var workDescription : String? = null
    private var currentEsSide : String? = null
    internal var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null
    private lateinit var mDataViewModel : DataViewModel
    private lateinit var mBluetoothViewModel: BluetoothViewModel
    private var mSensorViewModel: SensorViewModel? = null
    private var mUserInformation : UserDetailListViewModel? = null
    private lateinit var mDeviceInformationViewModel : DeviceInformationViewModel
    /**
     * The observer set up when the view models are bound renders each value posted here.
     */
    private var angleMaxRegisteredDuringRepetition: MutableLiveData<Int> = MutableLiveData()
    /**
     * Used as the log tag.
     */
    private fun getCurrentClassName(): String{
        return AcquisitionEvaluationFragment::class.java.simpleName
    }

    /**
     * Wires the view models, loads the current queue entry and sets up the layout. It must run
     * once the view exists, because the observers use viewLifecycleOwner, which throws
     * IllegalStateException before the view is created or after it is destroyed, and the layout
     * changes go through fragmentBinding.
     */
    private fun bindViewModels() {
        mDataViewModel = ViewModelProvider(requireActivity()).get(DataViewModel::class.java)
        mBluetoothViewModel = BluetoothViewModel.getInstance(requireActivity())
        mSensorViewModel = SensorViewModel.getInstance(requireActivity())
        mUserInformation = ViewModelProvider(requireActivity()).get(UserDetailListViewModel::class.java)
        mEvaluationDetailVM = ViewModelProvider(requireActivity()).get(
            EvaluationsDetailsViewModel::class.java)
        mDeviceInformationViewModel = ViewModelProvider(requireActivity()).get(DeviceInformationViewModel::class.java)
        // Every later lookup uses this index into the queue. It is read once, so the fragment
        // keeps showing this entry even if the counter later changes.
        currentQueueCounter = mEvaluationDetailVM?.getCont()!!
        // rest_time is in seconds and is stored in milliseconds, so 30 becomes 30000. The !! and
        // the index throw if the queue is null or getCont() is past its end.
        timeAtStart = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].rest_time.toLong()*1000
        timeLeft = timeAtStart
        graphLimit = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].graph_limit

        currentEsSide = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].side_code
        // This fragment receives the sensor data-change callbacks through DataChangeInterface.
        mSensorViewModel?.setDataChangeCallback(this)

        // Only a device whose bond state is BOND_NONE is logged. Any exception, such as
        // requireContext() after the fragment is detached, is swallowed.
        mSensorViewModel!!.connectionChangedDevice.observe(viewLifecycleOwner, Observer<DotDevice?> {
            try {
                if(it?.isPaired(requireContext())== BluetoothDevice.BOND_NONE){
                    Log.d(getCurrentClassName(), "disconnessione")

                }
            }catch (e:Exception){

            }
        })
        // true shows a snackbar whose action opens the location settings, and also sets the
        // problem flag on MainActivity. false dismisses a snackbar, falling back to the movement
        // layout as anchor if the first make throws.
        mUserInformation?.getKitConnectionProblem()?.observe(viewLifecycleOwner, Observer { t: Boolean ->
            if (t){
                Snackbar.make(kitIssue, requireContext().resources.getString(R.string.noGpsKit), Snackbar.LENGTH_LONG).setAction("Enable GPS") {
                    startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }.show()
                MainActivity.setKitProblem(t)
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

        try {
            /*** prendo dalla lista di esercizi il corrente **/
            val movementCode = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].eval_movement_code!!
            // getIdentifier returns 0 when no string resource has that name. getString(0) then
            // throws, so the catch shows noInfoAvailable instead.
            val movementID: Int = resources.getIdentifier(
                movementCode,
                "string",
                context?.getPackageName()
            )
            fragmentBinding?.movementTextView?.text = resources.getString(movementID)

        }catch(exception : Exception){
            fragmentBinding?.movementTextView?.text = resources.getString(R.string.noInfoAvailable)
        }


        try {
            // The drawable name is built from the body part and the movement, for example
            // "e_b_knee_e_m_flexion_rest". A null part becomes the text "null", which matches no
            // drawable, so the catch shows the pause background instead.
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
        // workingAngle null.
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
                // Only for the neck is a sensor suffix chosen by movement: "_sx" for extension and
                // "_dx" for flexion. The side branch further down replaces it for left or right.
                when(mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code){
                    "e_b_shoulder" ->{
                        workingAngle = "ext"
                    }
                    "e_b_neck" ->{
                        workingAngle = "ext"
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


        // A body part with no branch here leaves workDescription null. That value is appended to
        // the angle text on wide layouts.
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

        // If side_code is null, the !! throws and the exception is swallowed, so none of the
        // side-specific visibility below is applied.
        try {
            val sideCode = mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].side_code!!
            val sideID: Int = resources.getIdentifier(
                sideCode,
                "string",
                context?.getPackageName()
            )

            if (currentEsSide == "left") {
                fragmentBinding?.containerLeftRegistration?.visibility = View.VISIBLE
                fragmentBinding?.containerRightRegistration?.visibility = View.GONE
                fragmentBinding?.containerNoSideRegistration?.visibility = View.GONE
                if(workingAngle != "lateral_flex" && workingAngle != "rotation")
                    fragmentBinding?.movementVideo?.scaleX = -1f
                // This overrides any posSensors value set for neck movements above.
                posSensors = "_sx"

                fragmentBinding?.constrintSideLeft?.visibility = View.VISIBLE
                fragmentBinding?.constrintSideRight?.visibility = View.GONE
                fragmentBinding?.sideTextViewLeft?.text = resources.getString(R.string.side) +": "+resources.getString(sideID)
                fragmentBinding?.sideTextViewLeft?.visibility = View.VISIBLE
            } else if (currentEsSide == "right") {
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
                // The bidirectional gauge is used only for lumbar or neck lateral_flex and
                // rotation. It is reset to 0 so no earlier value stays on screen.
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


        // For a non-negative value with a non-zero repetition count, the angle is folded into the
        // range -179..180 and then shown as its absolute value. For example, 200 becomes -160 and
        // is shown as 160°, and 370 becomes 10°.
        angleMaxRegisteredDuringRepetition.observe(viewLifecycleOwner, Observer<Int> { valueRegistered : Int ->
            val fragmentBinding = this.fragmentBinding ?: return@Observer
            var temp = valueRegistered
            if(!valueRegistered.toString().contains("-")){
                if ((fragmentBinding.repetitionNumberTextView.text.toString().toInt() != 0) ){
                    if (temp % 360 > 180) {
                        temp %= 360
                        temp -= 360
                    } else
                        temp %= 360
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
                        // At 550 px wide or less, only the angle fits. Wider layouts add
                        // workDescription on a second line.
                        if (fragmentBinding.kitImage.width <=  550) {
                            //small
                            fragmentBinding.tvAngle.text  = Math.abs(temp).toString() + "°"
                        }
                        else{
                            //big
                            fragmentBinding.tvAngle.text  = Math.abs(temp).toString() + "°" + "\n" + this.workDescription
                        }
                    }
                }else fragmentBinding.tvAngle.text  = 0.toString() + "°"
            }else {
                // A negative value only switches the arrow to neutral gray and leaves tvAngle as
                // it was.
                fragmentBinding.signOfMovementDirection.setImageDrawable(AppCompatResources.getDrawable(
                    requireContext(),R.drawable.neutral_gray_arrow))
                fragmentBinding.signOfMovementDirection.setColorFilter(ContextCompat.getColor(requireContext(), R.color.gray_500))
            }
        })

        // For lumbar, only the gauge is animated. For other body parts, the value is also written
        // into one of the positive or negative labels, chosen by comparing it with
        // rangeComparisonValue, and the other label gets its "no zone" text.
        mEvaluationDetailVM?.angleEval?.observe(viewLifecycleOwner, Observer<Int> { temp : Int ->
            val fragmentBinding = this.fragmentBinding ?: return@Observer
            when (mEvaluationDetailVM?.getEvaluationsInQueue()!![currentQueueCounter].body_part_code){
                "e_b_lumbar" ->{
                    animateBidirectionalEvaluationValue(0,temp)
                }else ->{
                if(temp < 0 ){
                    animateBidirectionalEvaluationValue(0,temp)
                     if(temp > rangeComparisonValue){
                        val text = "$temp°"
                        fragmentBinding.let {
                            it.positive.text = text
                            it.negative.text = resources.getString(R.string.no_red_zone)
                        }
                    }else{
                        val text = "$temp°"
                        fragmentBinding.negative.text = text
                        fragmentBinding.positive.text = resources.getString(R.string.no_green_zone)
                    }
                     fragmentBinding.currentEvaluationTextView.text = "$temp°"

                }else{
                    animateBidirectionalEvaluationValue(0,temp)
                    if(temp > rangeComparisonValue ){
                        val text = "$temp°"
                        fragmentBinding.negative.text = text
                        fragmentBinding.positive.text = resources.getString(R.string.no_red_zone)
                    }else{
                        val text = "$temp°"
                        fragmentBinding.positive.text = text
                        fragmentBinding.negative.text = resources.getString(R.string.no_green_zone)
                    }
                    fragmentBinding.currentEvaluationTextView.text = "$temp°"
                }
            }
            }

        })

        // Both flags are set only after every observer above is registered.
        evaluationStarted = true;
        isRunning = true

        if(mEvaluationDetailVM!=null){
            // The timestamp uses the default time zone with a numeric offset such as +0100, and is
            // formatted with the default locale.
            val mData =  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(Date())
            mEvaluationDetailVM?.mData=mData
        }

        if(mEvaluationDetailVM!=null){
            // The time uses a 24-hour clock, hours and minutes only.
            val mTime =  SimpleDateFormat("HH:mm").format(Date())
            mEvaluationDetailVM?.mTime=mTime
        }

    }

}
