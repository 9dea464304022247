package it.dorriza.euleriaapp.fragment

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.adapter.EvaluationValuesListAdapter
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.viewmodels.DataViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel

class AcquisitionEvaluationFragment : Fragment(), DotSyncCallback, DataChangeInterface,
TextureView.SurfaceTextureListener, View.OnClickListener{


    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null
    /**
     * Throws a NullPointerException whenever fragmentBinding is null. Every handler below uses the
     * null-tolerant fragmentBinding?.let form, except the delayed scroll in the reset branch.
     */
    private val binding get() = fragmentBinding!!

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Playback position in milliseconds, saved on pause and used on resume.
     */
    private var videoAt = 0

    private val TAG = javaClass.simpleName

    private var mDataViewModel: DataViewModel? = null
    var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null

    private var evaluationValuesListAdapter: EvaluationValuesListAdapter? = null

    private var isResting: Boolean = false

    private var state: String? = null

    /**
     * Index into evaluationsInQueue of the evaluation being run.
     */
    private var currentQueueCounter: Int = 0
    private var systemRepetition: Int = 0
    /**
     * Zero-based repetition in progress; reset to 0 on reset and repeat.
     */
    private var currentSystemRepetition: Int = 0

    private var workingAngle: String? = null
    private var currentEsSide: String? = null

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment.
     */
    private var timeoutNextInProgress: Handler = Handler()
    private val timeoutNextInProgressRunnable: Runnable = Runnable {
    }


    private var hasSensor1Entered = false
    private var hasSensor2Entered = false

    private var isRunning = false
    private var evaluationStarted = false

    private var hasChosenToGoToTheNextMovement = false

    /**
     * True when the save-and-exit confirmation was opened from the no-movement panel.
     */
    private var isSaveAndExitFromNoMovement = false

    /**
     * Remembers whether the no-movement panel was visible, so that pause and resume can hide and
     * restore it.
     */
    private var wasTheNoMovementPanelOnScreen = false


    override fun onClick(v: View?) {

        when(v?.id) {


            R.id.button_pause_evaluation -> {

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                setMenuButtonsVisibility(View.VISIBLE)


                KotlinLogger.logInfo("$TAG the pause menu button was pressed")

                // count!! throws if the view model or its queue is null. The next-side button
                // appears only if some entry is both_sides, the next side has not been requested
                // yet, and the current side is "left".
                val count = mEvaluationDetailVM?.evaluationsInQueue?.count { it.both_sides }
                if (count!! > 0) {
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

                // The next-movement button is hidden on the last queue entry. For example, with
                // size 4 and currentQueueCounter 3 it is hidden.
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


                // The no-movement panel is only hidden here, and its flag stays set so the close
                // branch can show it again. The no-movement timer is paused only when the panel is
                // absent and no rest is running.
                if (wasTheNoMovementPanelOnScreen) {

                    fragmentBinding?.let { binding ->
                        binding.constraintNoMovement.visibility = View.GONE
                    }

                } else if (!isResting && !wasTheNoMovementPanelOnScreen) {

                    pauseNoMovementTimer()
                }


                mediaPlayer?.pause()
                // Throws NullPointerException if mediaPlayer is null. The position is kept in
                // videoAt so that closing the menu can seek back to it.
                videoAt = mediaPlayer?.currentPosition!!



                if (isResting) {
                    pauseThePauseCronometer()
                }


                isRunning = false

                fragmentBinding?.let { binding ->
                    binding.buttonPauseEvaluation.visibility = View.GONE
                }


                fragmentBinding?.let { binding ->
                    binding.pauseMenuEval.visibility = View.VISIBLE
                }

            }

            R.id.close_menu_repetition -> {

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                KotlinLogger.logInfo("$TAG the close pause menu button was pressed")

                // SEEK_CLOSEST needs API 26. Below that, the single-argument seekTo may land on a
                // nearby sync frame rather than exactly at videoAt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer!!.seekTo(videoAt, MediaPlayer.SEEK_CLOSEST)
                } else {
                    mediaPlayer!!.seekTo(videoAt)
                }

                mediaPlayer?.start()



                if (isResting) {
                    startThePauseCronometer()
                }

                // Both sensor entry flags start over after every resume and after a reset.
                hasSensor1Entered = false
                hasSensor2Entered = false

                // isRunning is restored only if the evaluation had already started; otherwise it
                // stays false after closing the menu.
                if (evaluationStarted) {
                    isRunning = true

                }

                // The no-data timer restarts on every resume.
                startNoDataTimer()

                // Mirrors the pause branch: either the no-movement panel comes back, or the
                // no-movement timer restarts when not resting.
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


            R.id.saveAndExitEval -> {

                KotlinLogger.logInfo("$TAG the saveAndExitEval button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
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


            R.id.confirm_save_and_exit_eval -> {


                KotlinLogger.logInfo("$TAG the confirm_save_and_exit_eval button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                // Disabled at once so a second tap cannot save twice or schedule a second return
                // to the menu.
                fragmentBinding?.let { binding ->
                    binding.confirmSaveAndExitEval.isClickable = false
                }

                setMenuButtonClickability(false)

                if (isSaveAndExitFromNoMovement) {
                    stopStreaming()

                }


                mDataViewModel?.mDataListEval?.clear()


                // Throws if the view model is null. When no movement was executed nothing is saved
                // and the return comes after 500 ms. Otherwise the evaluation is saved first and
                // the return comes after 1000 ms.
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


            R.id.button_save_and_exit_no_movement -> {

                KotlinLogger.logInfo("$TAG the button_save_and_exit_no_movement button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                setButtonsNoMovementClickablity(false)

                // Tells the confirm and cancel handlers that the exit dialog was opened from the
                // no-movement panel rather than from the pause menu.
                isSaveAndExitFromNoMovement = true


                fragmentBinding?.let { binding ->
                    binding.constraintNoMovement.visibility = View.GONE
                }

                // The menu buttons stay hidden because the pause menu is opened here only to host
                // the save-and-exit confirmation.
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


            R.id.cancel_exit_eval -> {

                KotlinLogger.logInfo("$TAG the cancel_exit_eval button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                setMenuButtonClickability(true)

                // When the dialog came from the no-movement panel, cancelling closes the whole
                // pause menu and returns to that panel.
                if (isSaveAndExitFromNoMovement) {
                    fragmentBinding?.let { binding ->
                        binding.pauseMenuEval.visibility = View.GONE
                    }

                }
                if (wasTheNoMovementPanelOnScreen) {

                    fragmentBinding?.let { binding ->
                        binding.constraintNoMovement.visibility = View.VISIBLE
                    }

                }

                fragmentBinding?.let { binding ->
                    binding.evalMenuInnerPannel.visibility = View.GONE
                }

                fragmentBinding?.let { binding ->
                    binding.pauseTitleEval.visibility = View.VISIBLE
                }

            }

            R.id.resetAndRepeatEval -> {

                KotlinLogger.logInfo("$TAG the resetAndRepeatEval button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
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

            R.id.confirm_repeat_and_reset_eval -> {

                KotlinLogger.logInfo("$TAG the confirm_repeat_and_reset_eval button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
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

                // Rebuilds the value lists with one zero per system repetition. For
                // systemRepetition 3 the list is [0, 0, 0]. The right-side list is filled only for
                // lumbar or neck with lateral_flex or rotation.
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
                    // For movements without a right-side list, the adapter gets an empty list as
                    // the second argument.
                    evaluationValuesListAdapter?.setList(mEvaluationDetailVM?.anglesValuesList!!, mEvaluationDetailVM?.anglesValuesListRight!!)

                } else {
                    evaluationValuesListAdapter?.let {
                        evaluationValuesListAdapter?.setList(mEvaluationDetailVM?.anglesValuesList!!, ArrayList<Int>())
                    }
                }

                // Marks row 0 as the repetition in progress, since currentSystemRepetition was
                // just reset.
                evaluationValuesListAdapter?.updateInProgressSelectionList(currentSystemRepetition, true)

                // Posted 50 ms later so the adapter's new list is applied before scrolling to the
                // last row.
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

                // Restarts detection from the start condition with empty values.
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

            R.id.recalibrate_button_eval -> {

                KotlinLogger.logInfo("$TAG the recalibrate_button_eval button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                mEvaluationDetailVM?.hasRicalibrated = true
                // Records the repetition reached, together with the flag that calibration must run
                // before resuming.
                mEvaluationDetailVM?.systemRepetitionAtRecalibration = currentSystemRepetition
                mEvaluationDetailVM?.shouldExecuteCalibration = true

                setMenuButtonClickability(false)


                stopStreaming()

                // Waits one second after stopping the stream before moving to the starting
                // position.
                Handler().postDelayed({

                    scheduleGoToStartingPosition()

                }, 1000)

            }


            R.id.button_recalibrate_no_movement -> {

                KotlinLogger.logInfo("$TAG the button_recalibrate_no_movement button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                // The stream is stopped here only when save-and-exit was entered from the
                // no-movement panel first.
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

            R.id.nextMovementEvalButton -> {
                KotlinLogger.logInfo("$TAG the nextMovementEvalButton button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                // Disabled so repeated taps cannot advance cont more than once.
                fragmentBinding?.let { binding ->
                    binding.nextMovementEvalButton.isClickable = false
                }

                // hasChosenToGoToTheNextMovement is set only when leaving the first queue entry.
                if (currentQueueCounter == 0) {
                    hasChosenToGoToTheNextMovement = true

                }

                saveEvaluation()


                mEvaluationDetailVM?.hasReachedLeftCond = false
                mEvaluationDetailVM?.hasReachedRightCond = false
                mEvaluationDetailVM?.shouldExecuteCalibration = false

                setMenuButtonClickability(false)

                // Throws if cont is null. It moves one entry ahead in the queue.
                mEvaluationDetailVM?.cont = mEvaluationDetailVM?.cont!! + 1
                Handler().postDelayed({
                    // On the last queue entry the flow returns to the menu instead of going to the
                    // next starting position.
                    if (currentQueueCounter + 1 == mEvaluationDetailVM?.evaluationsInQueue?.size) {

                        Handler().postDelayed({
                            scheduleBackToMenu()
                        }, 100)
                    } else {

                        mDataViewModel?.mDataListEval?.clear()

                        // shouldExecuteCalibration was set to false just before the delay. So this
                        // takes the path without calibration unless something sets the flag during
                        // that second.
                        if (mEvaluationDetailVM?.shouldExecuteCalibration == true) {
                            scheduleGoToStartingPosition()

                            } else {

                                scheduleGoToStartingPositionWithoutCalibration()
                            }

                    }

                }, 1000)

            }


            R.id.nextSideEvalButton -> {

                KotlinLogger.logInfo("$TAG the nextSideEvalButton button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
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


                // Jumps cont past the last entry whose side_code equals the current side. For
                // sides [left, left, right, right] with currentEsSide "left", indexOfLast gives 1,
                // so cont becomes 2. If no entry matches, indexOfLast returns -1 and cont becomes
                // 0.
                mEvaluationDetailVM?.cont = mEvaluationDetailVM?.evaluationsInQueue?.indexOfLast { it.side_code == currentEsSide }!!.plus(
                    1)
                mEvaluationDetailVM?.hasPressedToGoToTheNextSide = true
                // Reads the entry after the current one, so this throws IndexOutOfBoundsException
                // when currentQueueCounter is already the last index. Neck and lumbar keep
                // streaming and skip calibration; every other body part stops the stream and
                // recalibrates.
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



            R.id.button_continue_trying_no_movement -> {
                KotlinLogger.logInfo("$TAG the button_continue_trying_no_movement button was pressed")

                val context: Context = requireContext()

                Utils.playSfxSound(
                    context,
                    R.raw.button_tuch,
                    0.3f,
                    0.3f
                )

                fragmentBinding?.let { binding ->
                    binding.constraintNoMovement.visibility = View.GONE
                }

                // The flag is cleared together with the timer so that pause and resume no longer
                // restore the panel.
                stopNoMovementTimer()

                wasTheNoMovementPanelOnScreen = false

                Handler().postDelayed({

                    scheduleGoToStartingPositionWhenTimeoutNotInProgress()

                }, 100)


            }
        }

    }
}
