package it.dorriza.euleriaapp.fragment

import android.media.MediaPlayer
import android.os.CountDownTimer
import android.os.Handler
import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel

class AcquisitionEvaluationFragment : Fragment(), DotSyncCallback, DataChangeInterface,
    TextureView.SurfaceTextureListener, View.OnClickListener {
    /**
     * Prefix for every log line written by this fragment.
     */
    private val TAG: String = AcquisitionEvaluationFragment::class.java.simpleName
    private var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null

    private var workDescription: String? = null
    private var currentEsSide: String? = null
    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null

    // For data handling
    private var systemRepetition = 0
    private var currentSystemRepetition = 0

    private var mSensorViewModel: SensorViewModel? = null

    // Player variables
    private var isRunning = false
    /**
     * Playback position in milliseconds, saved when a repetition ends so the video can resume from
     * there.
     */
    private var videoAt = 0
    private var mediaPlayer: MediaPlayer? = null

    // For the check
    private var currentQueueCounter = 0

    // For debug
    private var counterNumberOfRestarts = 0

    // For no movement handling
    private var noMovementTimer: CountDownTimer? = null
    private var timeNoMovementLeft: Long = 0L
    private var wasTheNoMovementPanelOnScreen = false
    /**
     * Countdown in ms before the no-movement panel appears. A pause replaces it with the time left
     * so the next start resumes, and a stop restores the 10 s default.
     */
    private var timeBeforeNoMovementContainerIsShown: Long = 10000L

    // For no data handling
    private var noDataTimer: CountDownTimer? = null
    private var timeNoDataLeft: Long = 0L
    /**
     * Countdown in ms before streaming is restarted for lack of data. Pause and stop handle it the
     * same way as the no-movement countdown.
     */
    private var timeBeforeNoDataRetarts: Long = 1000L
    /**
     * Each flag is set once data arrives from its sensor and is cleared only when streaming
     * restarts.
     */
    private var hasSensor1Entered = false
    private var hasSensor2Entered = false

    /**
     * The panel buttons stay unclickable while the panel is hidden and are enabled only when it is
     * shown.
     */
    private fun setButtonsNoMovementClickablity(state: Boolean) {
        fragmentBinding?.buttonContinueTryingNoMovement?.isClickable = state
        fragmentBinding?.buttonSaveAndExitNoMovement?.isClickable = state
        fragmentBinding?.buttonRecalibrateNoMovement?.isClickable = state
    }

    private fun startNoMovementTimer() {
        // Ticks every second; onTick only records the time left so a pause can resume from it.
        noMovementTimer = object : CountDownTimer(timeBeforeNoMovementContainerIsShown, 1000) {
            override fun onTick(p0: Long) {
                timeNoMovementLeft = p0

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
    private fun pauseNoMovementTimer() {
        timeBeforeNoMovementContainerIsShown = timeNoMovementLeft
        noMovementTimer?.cancel()
    }

    private fun startNoDataTimer() {
        // A 1 ms tick keeps timeNoDataLeft close to the real remaining time for pauseNoDataTimer.
        noDataTimer = object : CountDownTimer(timeBeforeNoDataRetarts, 1) {
            override fun onTick(timeElapsed: Long) {
                timeNoDataLeft = timeElapsed

            }
            // Loops until data arrives: stop streaming, wait 150 ms, clear both sensor flags,
            // restart streaming and re-arm this timer. It repeats until stopNoDataTimer sees both
            // sensors.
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
     * An address matching neither sensor changes nothing. The timer is cancelled only once both
     * sensors have reported since the last restart.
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
     * Sliding window of recent angles, shared by both checks in startValidation.
     */
    private val lastAngles = mutableListOf<Int>()

    /**
     * Returns true for every movement or work description not handled below. For intra/extra on
     * shoulder or hip it returns false until the window is full. After that it returns true only
     * if every held angle is in 80..100.
     */
    private fun startValidation(movementType: String?, angleC2: Int): Boolean {

        var conditionGood = true
        lastAngles.add(angleC2)

        if((movementType == "intra" ||
                    movementType == "extra") && workDescription == "angle_shoulder") {
            conditionGood = false

            KotlinLogger.logInfo("$TAG Movement type: $movementType angle check for condition $angleC2 side: $currentEsSide")

            // The 15th sample brings the size to 15 and the oldest is dropped, so 14 angles are
            // checked. From then on each call adds one and drops one, keeping 14.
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
    private fun checkIfTheEndWasReached() {
        // Repetitions are counted from zero. With systemRepetition = 3, values 0 and 1 start a
        // pause and the next phase, and 2 finishes the evaluation.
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
            // Throws if mediaPlayer is null.
            videoAt = mediaPlayer?.currentPosition!!

        } else {
            // The repetions are done, pause the player
            mediaPlayer?.pause()
            isRunning = false

            // The repetions are done, save the data and advance the counter in the VM
            saveEvaluation()
            // cont counts finished evaluations. When it equals the queue size, the whole queue is
            // done.
            mEvaluationDetailVM?.cont = mEvaluationDetailVM?.cont?.plus(1)!!

            if (mEvaluationDetailVM?.cont!! == mEvaluationDetailVM?.evaluationsInQueue?.size!!) {
                // Queue is finished, stop streaming and go to results

                //Stop the current streaming
                stopStreaming()
                // Streaming is stopped again after 1 s before going to results. cont is reset to 0
                // so the next queue starts from the first evaluation.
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
                        requireView().findNavController()
                            .navigate(R.id.acqCalibrationEvaluationFragment)
                    }, 1000L)
                } else {


                    // Neck and lumbar have no side, so the current calibration is kept whatever
                    // the side.
                    if (mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].body_part_code == "e_b_neck" || mEvaluationDetailVM?.evaluationsInQueue!![currentQueueCounter + 1].body_part_code == "e_b_lumbar") {
                        // Bacause the next body part is neck or lumbar there is no reason to go to calibration page, go to the one shown for calibration. Because both sides exist.
                        mEvaluationDetailVM?.shouldExecuteCalibration = false
                        Handler().postDelayed({
                            requireView().findNavController()
                                .navigate(R.id.acqCalibrationEvaluationFragment)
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
                            requireView().findNavController()
                                .navigate(R.id.calibrationEvaluationFragment)
                        }, 1000L)
                    }
                }
            }
        }
    }
}
