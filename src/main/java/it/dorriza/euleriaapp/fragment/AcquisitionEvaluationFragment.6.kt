package it.dorriza.euleriaapp.fragment

import android.media.MediaPlayer
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel

class AcquisitionEvaluationFragment : Fragment(), DotSyncCallback, DataChangeInterface, TextureView.SurfaceTextureListener, View.OnClickListener {

    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null

    var mEvaluationDetailVM : EvaluationsDetailsViewModel? = null
    private var currentSystemRepetition = 0
    private var systemRepetition = 0
    private var currentQueueCounter = 0
    private var currentEsSide: String? = null
    private var workingAngle: String? = null

    private lateinit var timeoutNextInProgress: Handler

    //timer signals registration
    private var timeLeft: Long = 0
    private var timeToSave: Long = 0
    private var timeAtStart: Long = 0
    private var restTimeCrono: CountDownTimer? = null

    private val timeoutNextInProgressRunnable: Runnable
    private var currentMaxRotation = 0f
    private var mediaPlayer: MediaPlayer? = null
    private var isResting = false
    private var videoAt = 0

    private var wasTheNoMovementPanelOnScreen = false

    private fun startThePauseCronometer() {
        // A CountDownTimer cannot be resumed, so each call builds a new one from timeLeft. The 1
        // ms tick keeps timeToSave as close as the main thread allows to the real remaining time
        // when a pause happens.
        restTimeCrono = object : CountDownTimer(timeLeft, 1) {
            override fun onTick(millisUntilFinished: Long) {
                timeToSave = millisUntilFinished
                if (currentEsSide == "left") {
                    fragmentBinding?.leftAnglePauseLabel?.visibility = View.VISIBLE
                    fragmentBinding?.leftAnglePauseTime?.visibility = View.VISIBLE
                    // Adding 1000 before dividing means the label never reads 0 while ticking:
                    // 4500 ms shows 5, and 999 ms shows 1.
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
                    // Lumbar and neck lateral flexion and rotation use the bidirectional panel.
                    // Every other side-less movement uses the no-side panel.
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
                isResting = false
                stopThePauseCronometer()

                // The no-movement timer is restarted only if its panel was not showing when the
                // rest began.
                if(!wasTheNoMovementPanelOnScreen) {
                    startNoMovementTimer()
                }

                // The peak angle and the dial rotation go back to zero so the next repetition
                // starts from a neutral reading.
                setMaxAngle(0)
                currentMaxRotation = 0f

                if (currentEsSide == "left"){
                    fragmentBinding?.rotationConstraintLeft?.rotation = currentMaxRotation
                } else if (currentEsSide == "right") {
                    fragmentBinding?.rotationConstraintRight?.rotation = currentMaxRotation
                } else{
                    fragmentBinding?.rotationConstraintNoSide?.rotation = currentMaxRotation
                }
                // The seekTo overload that takes a seek mode exists only from API 26. Older
                // devices fall back to the default seek. Either branch needs mediaPlayer to be set
                // by the time the rest ends.
                if(Build.VERSION.SDK_INT >= 26){
                    mediaPlayer!!.seekTo(videoAt, MediaPlayer.SEEK_CLOSEST)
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

                // The next repetition is scheduled 100 ms after the rest ends, not run straight
                // away.
                timeoutNextInProgress.postDelayed(timeoutNextInProgressRunnable, 100)


                // This restores the full rest length, so the next rest does not inherit a paused
                // remainder.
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

    private fun stopThePauseCronometer() {
        restTimeCrono?.cancel()
    }

    private fun pauseThePauseCronometer() {
        // The remaining time is copied before cancelling, so the next startThePauseCronometer
        // resumes from where this one stopped.
        timeLeft = timeToSave
        stopThePauseCronometer()
    }
}
