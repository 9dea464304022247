/*
 * Drives ROM evaluations end to end under Robolectric on a real MainActivity, reaching each screen
 * through the nav host held inside the start fragment. Limb movement is simulated by setting
 * sensor2's quaternion. Time passes only when the main looper is idled: run() moves the clock a
 * fixed amount, and until() polls for results that Room or navigation deliver later. The
 * activity-scoped EvaluationsDetailsViewModel is both filled (queue, calibration flag) and checked
 * (angle lists, cont). Calibration must open first, either through acquire() or through the
 * patient screens. acquisitionOpened() must then hand over the video surface before any movement
 * is simulated.
 */
package it.dorriza.euleriaapp.fragment

import android.animation.ValueAnimator
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.xsens.dot.android.sdk.events.DotData
import com.xsens.dot.android.sdk.models.DotDevice
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.MainActivity
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.EvaluationQueueItem
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.runBlocking

/** A ROM evaluation from MainActivity with two stand-in sensors: calibration, acquisition, saving. */
@RunWith(RobolectricTestRunner::class)
class RomEvaluationTest {
    /**
     * The tests only rotate sensor2; sensor1 keeps the pose that init gives it.
     */
    private val sensor1 = DotDevice("D4:22:CD:00:00:01", "1")
    private val sensor2 = DotDevice("D4:22:CD:00:00:02", "2")
    /**
     * setup() takes the activity through create, start and resume, so its fragments exist when the
     * property initialisers below look them up; these initialisers run in the order they are
     * written.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The NavHostFragment is a child of MainActivityStartFragment, not of the activity. Every
     * screen lookup therefore goes through navHost.childFragmentManager.
     */
    private val navHost = (activity.supportFragmentManager.findFragmentById(R.id.mainActivityStartContainer) as MainActivityStartFragment)
        .childFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    /**
     * Both view models come from the activity's provider. The tests write to them (user id, queue,
     * calibration flag) and read back what the acquisition stored in them.
     */
    private val users = ViewModelProvider(activity).get(UserDetailListViewModel::class.java)
    private val evaluations = ViewModelProvider(activity).get(EvaluationsDetailsViewModel::class.java)
    /**
     * Used only with 0 degrees, where sin(0) = 0 cancels the axis, so its values never reach the
     * quaternion.
     */
    private val still = Triple(0.0, 1.0, 0.0)

    /**
     * init runs after the properties above, so the activity is already built when these looper and
     * player settings take effect.
     */
    init {
        // Frames take no time: each redraw of the rest countdown (1 ms ticks) would otherwise push the clock a frame on
        ShadowChoreographer.setFrameDelay(Duration.ZERO)
        ValueAnimator.setDurationScale(0f) // and so would an animation's frames
        // The player knows no media, so it refuses the clip and, as on a device, reports its calls as errors
        ShadowMediaPlayer.setCreateListener { _, player -> player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        // Zero degrees gives half = 0, so the quaternion is (1, 0, 0, 0): the calibration pose
        // both sensors hold at the start.
        turn(sensor1, 0.0, still)
        turn(sensor2, 0.0, still)
    }

    /**
     * Advances the main looper's clock by exactly ms and runs whatever falls due in that time.
     * Unlike until(), it does not sleep between steps.
     */
    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun until(done: () -> Boolean) = runMainLooperUntil(done)

    /**
     * The !! throws if the controller has no current destination yet.
     */
    private fun destination() = navHost.navController.currentDestination!!.id
    /**
     * The lookup goes to the current primary navigation fragment, so the id must belong to the
     * screen shown right now; after a navigation, wait with until() before calling it.
     */
    private fun <T : View> view(id: Int): T = navHost.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** The sensor turned [degrees] about the axis from its calibration pose. */
    private fun turn(sensor: DotDevice, degrees: Double, axis: Triple<Double, Double, Double>) {
        // A rotation of θ about a unit axis is the quaternion (cos θ/2, axis·sin θ/2). For 40°
        // about (0, -1, 0): half = 20°, so w ≈ 0.940 and y ≈ -0.342.
        val half = Math.toRadians(degrees) / 2
        sensor.setQuaternion(cos(half), axis.first * sin(half), axis.second * sin(half), axis.third * sin(half))
    }

    /** Sensor 2 goes to [to] degrees, stays [hold] ms, and comes back to [back]. */
    private fun move(to: Double, axis: Triple<Double, Double, Double>, back: Double = 0.0, hold: Long = 400) {
        // The test comments give 40 angle readings a second. At that rate, the default 400 ms hold
        // is about 16 readings at the peak, followed by 100 ms at [back] so the return is seen.
        turn(sensor2, to, axis); run(hold)
        turn(sensor2, back, axis); run(100)
    }

    /** The acquisition opened, as the platform would, with its video surface. */
    private fun acquisitionOpened() {
        // The fragment is captured before waiting. When the acquisition is reopened, for example
        // for the next item, only a new instance ends the wait, not the acquisition being left.
        val before = navHost.childFragmentManager.primaryNavigationFragment
        // The surface callback is invoked by hand with a 1×1 texture once the new fragment is
        // primary.
        until { navHost.childFragmentManager.primaryNavigationFragment.let { it is AcquisitionEvaluationFragment && it !== before } }
        (navHost.childFragmentManager.primaryNavigationFragment as AcquisitionEvaluationFragment).onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
    }

    /** The queue put straight into the view model, then calibration of the sensors at rest. */
    private fun acquire(vararg items: EvaluationQueueItem) {
        // User 1 matches the patient id given to every item() and read back by storedValues().
        users.mUserId.value = 1
        // Items keep the order given; cont indexes into this list, so a cont of 1 means the second
        // item.
        evaluations.evaluationsInQueue.addAll(items)
        evaluations.shouldExecuteCalibration = true
        // Navigation goes straight to calibration, skipping the patient and movement screens. No
        // calibration button is pressed here; acquisitionOpened() fails after until's 400 steps if
        // the acquisition never opens.
        navHost.navController.navigate(R.id.acqCalibrationEvaluationFragment)
        acquisitionOpened()
    }

    /**
     * Every item uses the same fixed 1s and 5. Only body, movement, side, limit, repetitions and
     * bothSides vary between tests.
     */
    private fun item(body: String, movement: String, side: String, limit: Int, repetitions: Int = 3, bothSides: Boolean = false) =
        EvaluationQueueItem(1, 1, body, 1, movement, side, limit, 5, repetitions, bothSides)

    /**
     * Each click is followed by 10 ms of looper time, so the screen it opens is in place before
     * the next id is looked up. This lets one call walk through a menu and its confirmation.
     */
    private fun click(vararg ids: Int) = ids.forEach { view<View>(it).performClick(); run(10) }
    /**
     * Both INVISIBLE and GONE count as not visible.
     */
    private fun visible(id: Int) = view<View>(id).visibility == View.VISIBLE
    private val knee = Triple(0.0, -1.0, 0.0)
    /**
     * A getter, so every use builds a new queue item.
     */
    private val leftKneeFlexion get() = item("e_b_knee", "e_m_flexion", "left", 150)

    /**
     * Blocks the test thread on the database. Takes patient 1's last stored result, or null when
     * there is none, and returns its values' angle_values. One saved knee flexion with 40° in the
     * first of three repetitions reads listOf("40,0,0").
     */
    private fun storedValues() = runBlocking {
        val db = (activity.application as GymApplication).database
        db.evaluationsResultsDao().getAllTheEvaluationsBasedOnPatientID(1).lastOrNull()
            ?.let { result -> db.evaluationResultsValuesDao().getValuesBasedOnEvalResultId(result.eval_result_id).map { it.angle_values } }
    }

    @Test
    fun kneeFlexionFromThePatientToTheSavedResults() {
        view<EditText>(R.id.patientName).setText("Anna")
        view<EditText>(R.id.patientSurname).setText("Rossi")
        view<View>(R.id.addPatientButton).performClick()
        val patients = view<ListView>(R.id.patientsList)
        // Room inserts the patient off the main thread, so the test polls until the list shows
        // exactly one row and the movements list has an adapter.
        until { patients.adapter?.count == 1 && view<ListView>(R.id.movementsList).adapter != null }
        // A null view is enough for performItemClick to report row 0 to the list's listener.
        patients.performItemClick(null, 0, 0)
        view<ListView>(R.id.movementsList).setItemChecked(0, true) // knee flexion, 3 repetitions, 30 s rest
        view<Spinner>(R.id.sideSpinner).setSelection(0)
        view<View>(R.id.startRomButton).performClick()
        // Gives the start click 10 ms to open calibration before its texts are read.
        run(10)
        assertEquals("Knee", text(R.id.textViewEvaluationBodyPart))
        assertEquals("Left", text(R.id.evaluationSideTextView))
        view<View>(R.id.calibrationButtonCalibEval).performClick()
        acquisitionOpened()
        assertEquals("Side: Left", text(R.id.sideTextViewLeft))

        val flexion = Triple(0.0, -1.0, 0.0)
        // Three repetitions of 40, 55 and 70 degrees; withIndex supplies the slot each one should
        // fill.
        for ((repetition, degrees) in listOf(40, 55, 70).withIndex()) {
            // The angle and progress bar show the current peak while the knee is still bent.
            turn(sensor2, degrees.toDouble(), flexion); run(400)
            assertEquals("$degrees", text(R.id.leftAngleRegistration))
            assertEquals(degrees, view<ProgressBar>(R.id.progressBarLeftRegistration).progress)
            turn(sensor2, 0.0, flexion); run(100)
            // The repetition is stored in its slot only after the return to 0.
            assertEquals(degrees, evaluations.anglesValuesList[repetition])
            // The 30 s rest appears only between repetitions, never after the third.
            if (repetition < 2) {
                assertEquals("30", text(R.id.leftAnglePauseTime))
                // With frames taking no time, the 30000 ms of ticks end exactly when the clock
                // reaches them.
                run(30000)
                assertEquals(View.GONE, view<View>(R.id.leftAnglePauseTime).visibility)
            }
        }
        // (40 + 55 + 70) / 3 = 55.
        assertEquals("55°", text(R.id.avgValueTextView))
        until { destination() == R.id.evaluationResultsDetailsFragment }
        // Returns null until the results list has an adapter, so until() keeps polling.
        val rows = { view<ListView>(R.id.resultsValuesList).adapter?.let { a -> (0 until a.count).map { a.getItem(it).toString() } } }
        until { rows() == listOf("Flexion, Left: min 40, max 70, average 55, values 40,55,70") }
        // single() fails unless exactly one result was stored for the patient.
        val result = runBlocking { (activity.application as GymApplication).database.evaluationsResultsDao().getAllTheEvaluationsBasedOnPatientID(users.mUserId.value!!) }.single()
        assertEquals("left 3", "${result.side_code} ${result.repetitions}")
    }

    @Test
    fun theMovementHandsItsClipToThePlayerAndShowsItsRestAndWorkPictures() {
        val clips = mutableListOf<DataSource>()
        // Each DataSource handed to a player is recorded. Returning null gives no media info, so
        // the player refuses the clip, as the init comment describes.
        ShadowMediaPlayer.setMediaInfoProvider { clips.add(it); null }
        acquire(leftKneeFlexion)
        assertEquals(1, clips.size)
        // The rest and work pictures are the drawables named after the item's body and movement.
        assertEquals(listOf(R.drawable.e_b_knee_e_m_flexion_rest, R.drawable.e_b_knee_e_m_flexion_work),
            listOf(R.id.imgRestEval, R.id.imgWorkEval).map { shadowOf(view<ImageView>(it).drawable).createdFromResId })
    }

    @Test
    fun lumbarLateralFlexionFillsTheLeftAndRightLists() {
        // A lumbar item with side "none", limit 50 and 2 repetitions, which shows the two-way
        // gauge.
        acquire(item("e_b_lumbar", "e_m_lateral_flex", "none", 50, 2))
        assertEquals(View.VISIBLE, view<View>(R.id.bidirectionalGaugeView).visibility)
        val lateral = Triple(0.0, 0.0, 1.0)
        // a side counts when the trunk comes back near upright on that side
        move(-20.0, lateral, -2.0); move(30.0, lateral, 2.0)
        assertEquals(listOf(20, 0), evaluations.anglesValuesList)
        assertEquals(listOf(30, 0), evaluations.anglesValuesListRight)
        // 5 s pass before the second repetition on each side is moved.
        run(5000)
        move(-26.0, lateral, -2.0); move(34.0, lateral, 2.0)
        assertEquals(listOf(20, 26), evaluations.anglesValuesList)
        assertEquals(listOf(30, 34), evaluations.anglesValuesListRight)
        // (20 + 26) / 2 = 23 and (30 + 34) / 2 = 32.
        assertEquals("23°", text(R.id.avgValueTextViewLeft))
        assertEquals("32°", text(R.id.avgValueTextViewRight))
    }

    @Test
    fun shoulderIntraRotationCountsOnlyAfterFourteenReadingsInTheStartRange() {
        acquire(item("e_b_shoulder", "e_m_intrarot", "right", 90))
        val rotation = Triple(0.0, 1.0, 0.0)
        // the angles are read 40 times a second
        turn(sensor2, 90.0, rotation); run(250) // 10 readings at 90°
        move(50.0, rotation, 90.0)
        assertEquals(listOf(0, 0, 0), evaluations.anglesValuesList)
        // 400 more ms brings about 20 readings at 90°, so this time the drop to 50 counts as 90 −
        // 50 = 40.
        run(400) // 20 readings at 90°
        move(50.0, rotation, 90.0)
        assertEquals(listOf(40, 0, 0), evaluations.anglesValuesList)
    }

    @Test
    fun theNextItemOnTheSameSideKeepsTheCalibrationAndTheOtherSideCalibratesAgain() {
        val flexion = Triple(0.0, -1.0, 0.0)
        // Three one-repetition items: left flexion, left extension, right flexion.
        acquire(item("e_b_knee", "e_m_flexion", "left", 150, 1), item("e_b_knee", "e_m_extension", "left", 100, 1), item("e_b_knee", "e_m_flexion", "right", 150, 1))
        // One repetition finishes the first item, so the acquisition reopens for the second.
        move(40.0, flexion)
        acquisitionOpened()
        assertFalse(evaluations.shouldExecuteCalibration)
        // cont = 1 is the left extension, reached without a new calibration.
        assertEquals(1, evaluations.cont)
        assertEquals(View.VISIBLE, view<View>(R.id.containerLeftRegistration).visibility)
        // Extension is simulated with negative degrees about the same axis.
        move(-30.0, flexion)
        // Finishing the left extension leads to the right item, so calibration opens and the flag
        // is set again.
        until { destination() == R.id.calibrationEvaluationFragment }
        assertTrue(evaluations.shouldExecuteCalibration)
        assertEquals("Right", text(R.id.evaluationSideTextView))
    }

    @Test
    fun pauseOffersTheNextSideOnALeftItemAndNextSideSkipsTheLeftItems() {
        val queue = listOf("e_m_flexion left", "e_m_extension left", "e_m_flexion right", "e_m_extension right")
        // Each "movement side" string becomes a bothSides knee item, giving left flexion, left
        // extension, right flexion and right extension.
        acquire(*queue.map { it.split(" ").let { (movement, side) -> item("e_b_knee", movement, side, 150, bothSides = true) } }.toTypedArray())
        click(R.id.button_pause_evaluation)
        assertTrue(visible(R.id.pauseMenuEval) && visible(R.id.nextSideEvalButton) && visible(R.id.nextMovementEvalButton))
        click(R.id.close_menu_repetition)
        assertFalse(visible(R.id.pauseMenuEval))
        move(40.0, knee)
        assertEquals(listOf(40, 0, 0), evaluations.anglesValuesList)
        // Next side skips the remaining left extension, so cont jumps from 0 to 2, the right
        // flexion.
        click(R.id.button_pause_evaluation, R.id.nextSideEvalButton)
        until { destination() == R.id.calibrationEvaluationFragment }
        assertEquals(2, evaluations.cont)
        assertEquals("Right", text(R.id.evaluationSideTextView))
        // The left flexion is saved with its one done repetition, even though the item was left
        // early.
        until { storedValues() == listOf("40,0,0") }
    }

    @Test
    fun saveAndExitSavesTheMovementDoneAndGoesHomeAndCancelGoesBackToTheMenu() {
        acquire(leftKneeFlexion)
        move(40.0, knee)
        click(R.id.button_pause_evaluation)
        assertFalse(visible(R.id.nextSideEvalButton) || visible(R.id.nextMovementEvalButton)) // one item, one side
        click(R.id.saveAndExitEval)
        assertTrue(visible(R.id.evalMenuInnerPannel) && visible(R.id.confirm_save_and_exit_eval))
        click(R.id.cancel_exit_eval)
        assertTrue(!visible(R.id.evalMenuInnerPannel) && visible(R.id.pauseTitleEval))
        // The same two clicks, this time ending on confirm.
        click(R.id.saveAndExitEval, R.id.confirm_save_and_exit_eval)
        until { destination() == R.id.homeFragment }
        until { storedValues() == listOf("40,0,0") }
    }

    @Test
    fun resetAndRepeatZeroesTheListAndCountsFromTheFirstRepetition() {
        acquire(leftKneeFlexion)
        move(40.0, knee)
        move(50.0, knee) // resting: not counted
        // Pause, reset and confirm in one chain.
        click(R.id.button_pause_evaluation, R.id.resetAndRepeatEval, R.id.confirm_repeat_and_reset_eval)
        assertEquals(listOf(0, 0, 0), evaluations.anglesValuesList)
        assertFalse(visible(R.id.pauseMenuEval))
        // 5 s pass before the first repetition after the reset.
        run(5000)
        move(50.0, knee)
        assertEquals(listOf(50, 0, 0), evaluations.anglesValuesList)
    }

    @Test
    fun recalibrateOpensCalibrationAndTheAcquisitionGoesOnAtTheSameRepetition() {
        acquire(leftKneeFlexion)
        move(40.0, knee)
        click(R.id.button_pause_evaluation, R.id.recalibrate_button_eval)
        until { destination() == R.id.calibrationEvaluationFragment }
        click(R.id.calibrationButtonCalibEval)
        acquisitionOpened()
        move(55.0, knee)
        // After recalibration, counting goes on in the second slot rather than starting over.
        assertEquals(listOf(40, 55, 0), evaluations.anglesValuesList)
    }

    @Test
    fun nextMovementSavesAndOpensTheNextItemWithTheSameCalibration() {
        acquire(leftKneeFlexion, item("e_b_knee", "e_m_extension", "left", 100))
        move(40.0, knee)
        click(R.id.button_pause_evaluation, R.id.nextMovementEvalButton)
        acquisitionOpened()
        // cont = 1 is the extension item, opened directly without a calibration screen.
        assertEquals(1, evaluations.cont)
        assertEquals("Extension", text(R.id.movementTextView))
        until { storedValues() == listOf("40,0,0") }
    }

    @Test
    fun tenSecondsWithoutMovementShowThePanelWhoseButtonsWork() {
        acquire(leftKneeFlexion)
        // Ten seconds with no movement from the calibration pose.
        run(10000)
        assertTrue(visible(R.id.constraintNoMovement))
        click(R.id.button_continue_trying_no_movement)
        assertFalse(visible(R.id.constraintNoMovement))
        // Continue restarts the wait, so the panel appears again only after another 10 s.
        run(10200)
        assertTrue(visible(R.id.constraintNoMovement))
        click(R.id.button_save_and_exit_no_movement)
        // From this panel, save-and-exit opens the pause menu directly at its confirmation, with
        // its own save-and-exit entry hidden.
        assertTrue(visible(R.id.pauseMenuEval) && visible(R.id.confirm_save_and_exit_eval) && !visible(R.id.saveAndExitEval))
        click(R.id.cancel_exit_eval)
        assertTrue(!visible(R.id.pauseMenuEval) && visible(R.id.constraintNoMovement))
        // performClick() ignores isClickable, a tap on a device does not
        assertTrue(listOf(R.id.button_continue_trying_no_movement, R.id.button_save_and_exit_no_movement,
            R.id.button_recalibrate_no_movement).all { view<View>(it).isClickable })
        click(R.id.button_recalibrate_no_movement)
        until { destination() == R.id.calibrationEvaluationFragment }
    }

    @Test
    fun aSecondWithoutDataRestartsStreaming() {
        acquire(leftKneeFlexion)
        click(R.id.button_pause_evaluation)
        sensor2.stopMeasuring() // sensor 2 goes silent
        click(R.id.close_menu_repetition)
        // 1.5 s of silence is more than the one second named by the test.
        run(1500)
        move(40.0, knee)
        // The 40° repetition is counted, so streaming has restarted after the silence.
        assertEquals(listOf(40, 0, 0), evaluations.anglesValuesList)
    }

    @Test
    fun aSensorDisconnectShowsTheKitPanelAndStreamingComesBackWithIt() {
        acquire(leftKneeFlexion)
        // The acquisition is left running while sensor 2 is disconnected.
        sensor2.dropConnection()
        run(100)
        // The kit panel is looked up on the activity, not on the current fragment.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.kitProblemPanel).visibility)
        assertEquals(activity.getString(R.string.noGpsKit), text(com.google.android.material.R.id.snackbar_text))
        run(2000)
        sensor2.regainConnection()
        // Streaming must have come back within 1.5 s of the reconnection for the next repetition
        // to count.
        run(1500)
        move(40.0, knee)
        assertEquals(listOf(40, 0, 0), evaluations.anglesValuesList)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.kitProblemPanel).visibility)
        assertEquals(false, users.kitConnectionProblem.value)
    }

    @Test
    fun aClosedAcquisitionNoLongerRestartsStreaming() {
        acquire(leftKneeFlexion)
        sensor2.dropConnection()
        // The acquisition is closed while the sensor is still disconnected.
        click(R.id.button_pause_evaluation, R.id.saveAndExitEval, R.id.confirm_save_and_exit_eval)
        until { destination() == R.id.homeFragment }
        var samples = 0
        // The test turns measuring off on the shared SensorViewModel and installs its own callback
        // that counts incoming samples.
        SensorViewModel.getInstance(activity).apply { setMeasurement(false) }.setDataChangeCallback(object : DataChangeInterface {
            override fun onDataChanged(address: String?, data: DotData?) { samples++ }
            override fun setMaxPitch(value: Int) {}
            override fun setMinPitch(value: Int) {}
            override fun setMaxPitchC2(value: Int) {}
            override fun setMinPitchC2(value: Int) {}
        })
        // The reconnection happens after the acquisition has closed.
        sensor2.regainConnection()
        run(4000)
        // No sample in 4 s shows that nothing restarted streaming.
        assertEquals(0, samples)
    }
}
