/*
 * Checks the Romberg balance evaluation against the activity's real Room database. The constructor
 * inserts a patient and makes it the current user. One test runs both trials by tilting sensor1
 * and checks the statistics stored for them. The others write result rows directly with
 * storeSession() and open the results screen to check ratios, labels, drawings and the repeat
 * flow. Rows are written asynchronously, so each wait polls rows() through until().
 */
package it.dorriza.euleriaapp.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.xsens.dot.android.sdk.models.DotDevice
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.MainActivity
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.BalanceEvaluation
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsTable
import it.dorriza.euleriaapp.data.User
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.view.SwayGraphView
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** The Romberg evaluation: its start and acquisition, the results screen, a repeat. */
@RunWith(RobolectricTestRunner::class)
class RombergEvaluationTest {
    /**
     * Both sensors start at the identity quaternion; only sensor1 is tilted later.
     */
    private val sensor1 = DotDevice("D4:22:CD:00:00:01", "1").apply { setQuaternion(1.0, 0.0, 0.0, 0.0) }
    private val sensor2 = DotDevice("D4:22:CD:00:00:02", "2").apply { setQuaternion(1.0, 0.0, 0.0, 0.0) }
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val start = activity.supportFragmentManager.findFragmentById(R.id.mainActivityStartContainer) as MainActivityStartFragment
    private val navHost = start.childFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    private val evaluations = ViewModelProvider(activity).get(EvaluationsDetailsViewModel::class.java)
    private val db = (activity.application as GymApplication).database
    /**
     * The row id that insertUser returns becomes the patient id used by rows() and by every row().
     */
    private val userId = runBlocking { db.userDao().insertUser(User(0, "Ada", "Rossi", null)).toInt() }

    init {
        // The patient is made current before any screen reads the user.
        ViewModelProvider(activity).get(UserDetailListViewModel::class.java).mUserId.value = userId
    }

    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun until(done: () -> Boolean) = runMainLooperUntil(done)

    private fun current(): Fragment? = navHost.childFragmentManager.primaryNavigationFragment

    private fun <T : View> view(id: Int): T = current()!!.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Rows are selected by this patient and the view model's current session id. Inserted rows are
     * therefore only found once storeSession() has set that id to "session", the same id row()
     * writes.
     */
    private fun rows() = runBlocking { db.balanceEvaluationResultDao().getEvalBasedOnSessionAndPatientId(userId, evaluations.rombergEvaluationID) }

    private fun tilt(degrees: Double, x: Double, y: Double) {
        // For 2° about (0, 1): half = 1°, so w ≈ 0.99985 and y ≈ 0.01745.
        val half = Math.toRadians(degrees) / 2
        sensor1.setQuaternion(cos(half), x * sin(half), y * sin(half), 0.0)
    }

    /**
     * One 30 s trial at a sensor height of 100 cm: still for the calibration, then a quarter of
     * the time each tilted forward, right, back and left by [degrees].
     */
    private fun trial(degrees: Double, storedRows: Int) {
        // A height of 100 cm makes each tilt a sway of 100·sin θ cm.
        view<EditText>(R.id.sensorHeightEditText).setText("100")
        view<View>(R.id.startRombergTrialButton).performClick()
        // run(0) executes only what is already due, while the sensor is still upright.
        tilt(0.0, 0.0, 1.0); run(0)
        for ((x, y) in listOf(0.0 to 1.0, 1.0 to 0.0, 0.0 to -1.0, -1.0 to 0.0)) {
            // 4 × 7500 ms = 30000 ms, the whole 30 s trial.
            tilt(degrees, x, y); run(7500)
        }
        // Waits for the trial's row, then for the screen to either change or re-enable its start
        // button for the next trial.
        until { rows().size == storedRows && (current() !is RombergEvaluationAcquisitionFragment || view<View>(R.id.startRombergTrialButton).isEnabled) }
    }

    /** Stores the two rows of each order's open and closed trials as the acquisition would. */
    private fun storeSession(vararg rows: BalanceEvaluationsResultsTable) = runBlocking {
        evaluations.rombergEvaluationID = "session"
        // The highest order among the rows becomes the session's current order.
        evaluations.rombergEvaluationOrder = rows.maxOf { it.execution_order }
        evaluations.balanceEvaluation = BalanceEvaluation(1, "bal_romberg", 2, 15, false, false)
        // The rows are inserted directly, bypassing any acquisition.
        rows.forEach { db.balanceEvaluationResultDao().insertBalanceResult(it) }
    }

    /**
     * Only order, modality, side, eyes_open, sway, rms and maxY vary. Every other column is fixed,
     * such as a 50% first quarter and a duration of 2.
     */
    private fun row(order: Int, modality: Int, side: Int, open: Boolean, sway: Double, rms: Double, maxY: Double) =
        BalanceEvaluationsResultsTable(0, 1, "bal_romberg", userId, "session", order, "2026-01-01", modality, side, open, false, 2, 90.0,
            "1.0,-2.0", "0.5,1.5", -2.0, 1.0, 0.5, maxY, 50.0, 25.0, 0.0, 25.0, sway, rms)

    /** Opens the results as the acquisition does and waits for its automatic tap on the last row. */
    private fun openResults(): RombergEvaluationResultsFragment {
        navHost.navController.navigate(R.id.rombergEvaluationResultsFragment)
        // 700 ms lets the screen make its own tap on the last order before the wait below.
        run(700)
        val results = current() as RombergEvaluationResultsFragment
        until { view<RecyclerView>(R.id.balanceEvalResultsRecycler).childCount > 0 && text(R.id.differenceValueArea).isNotEmpty() }
        return results
    }

    @Test
    fun rombergStoresTheStatisticsOfBothTrials() {
        view<View>(R.id.startRombergButton).performClick()
        until { current() is RombergEvaluationAcquisitionFragment }
        assertEquals("Bipodalic - Eyes open", text(R.id.rombergTrialText))
        trial(2.0, 1)
        assertEquals("Bipodalic - Eyes closed", text(R.id.rombergTrialText))
        trial(4.0, 2)
        for ((row, degrees) in rows().zip(listOf(2.0, 4.0))) {
            // forward, right, back and left by d cm, each a quarter of the samples
            val d = Math.round(100 * sin(Math.toRadians(degrees)) * 100) / 100.0
            // Both trials are order 1, modality 0 and side 4, lasting 30 s at 100 cm; only the 2°
            // trial has eyes open.
            assertEquals(listOf(1, 0, 4, degrees == 2.0, 30, 100.0), listOf(row.execution_order, row.modality_id, row.side_id, row.eyes_open, row.duration, row.height_of_sensor))
            assertEquals(listOf(-d, d, -d, d), listOf(row.min_x, row.max_x, row.min_y, row.max_y))
            assertEquals(setOf("0.0,$d", "$d,0.0", "0.0,-$d", "-$d,0.0"), row.samples_x.split(",").zip(row.samples_y.split(",")) { x, y -> "$x,$y" }.toSet())
            // Each quarter percentage is allowed 2 points of error.
            listOf(50.0, 25.0, 0.0, 25.0).zip(listOf(row.percentage_q1, row.percentage_q2, row.percentage_q3, row.percentage_q4)) { e, a -> assertEquals(e, a, 2.0) }
            // Every sample lies d from the centre, so the RMS is about d.
            assertEquals(d, row.RMS, 0.05)
            // The area formula allows a 2% error; for d = 3.49 it gives π·5.991·12.18/2 ≈ 114.6.
            assertEquals(PI * 5.991 * d * d / 2, row.SWAY, row.SWAY / 50)
        }
        until { current() is RombergEvaluationResultsFragment && text(R.id.differenceValueArea).isNotEmpty() }
        // The closed and open sway are twice apart, so the area ratio is 2² = 4.0 and the RMS
        // ratio is 2.0, both marked eyes closed.
        assertEquals(listOf("4.0", "Eyes closed", "2.0", "Eyes closed"), listOf(R.id.differenceValueArea, R.id.labelDifferenceArea, R.id.differenceValuePerimeter, R.id.labelDifferencePerimeter).map { text(it) })
    }

    @Test
    fun resultsShowTheClosedOverOpenRatiosOfTheTappedOrder() {
        // Order 1 is bipodal on side 4, order 2 is monopodal on side 1.
        storeSession(row(1, 0, 4, true, 2.0, 1.0, 1.5), row(1, 0, 4, false, 3.0, 0.8, 2.5),
            row(2, 1, 1, true, 0.0, 1.0, 3.5), row(2, 1, 1, false, 0.5, 1.0, 4.5))
        openResults()
        val list = view<RecyclerView>(R.id.balanceEvalResultsRecycler)
        assertEquals(listOf("1. Bipodalic", "2. Monopodalic Left"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        // the last order is tapped: a sway of 0 divides by 0.1, a ratio of exactly 1 reads open
        assertEquals(listOf("5.0", "Eyes closed", "1.0", "Eyes open", "3.5 cm", "4.5 cm"), listOf(R.id.differenceValueArea, R.id.labelDifferenceArea,
            R.id.differenceValuePerimeter, R.id.labelDifferencePerimeter, R.id.forwordValue, R.id.forwordValueCloseddEyes).map { text(it) })
        // Tapping order 1 gives an area ratio of 3.0 / 2.0 = 1.5 and an RMS ratio of 0.8 / 1.0 =
        // 0.8, which is below 1 and so reads open. The forward values are each trial's maxY.
        list.getChildAt(0).performClick()
        assertEquals(listOf("1.5", "Eyes closed", "0.8", "Eyes open", "1.5 cm", "2.5 cm", "0.5 cm", "-2.0 cm", "1.0 cm", "2 s", "50.0%", "3.0 cm²", "0.8 cm", "Semi tandem"),
            listOf(R.id.differenceValueArea, R.id.labelDifferenceArea, R.id.differenceValuePerimeter, R.id.labelDifferencePerimeter, R.id.forwordValue,
                R.id.forwordValueCloseddEyes, R.id.backwordValue, R.id.leftValue, R.id.rightValueClosedEyes, R.id.durationValue, R.id.percentageQ1Results,
                R.id.swayValueClosedEyes, R.id.rmsValueClosedEyes, R.id.modality4Text).map { text(it) })
        // the pies: closed then open, as arcs; the traces: open and closed in their colours
        val sway = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
        view<PieChart>(R.id.pieChartDifference).draw(sway)
        // The closed sway is 3.0 of a total of 5.0, so its arc is 0.6 × 360 = 216° and the open
        // arc gets the other 144°.
        assertEquals(listOf(216f, 144f), (0 until 2).map { shadowOf(sway).getDrawnArc(it).sweepAngle })
        for ((graph, color) in listOf(R.id.ballMovementGraph to "#DA8700", R.id.ballMovementGraphNoMovement to "#7533F0")) {
            val canvas = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
            view<SwayGraphView>(graph).draw(canvas)
            assertEquals(Color.parseColor(color), shadowOf(canvas).getDrawnPathPaint(0).color)
        }
    }

    @Test
    fun repeatQueuesTheModalityTwiceAndRunsItAsTheNextOrder() {
        // A session with only order 1 is stored before repeat is pressed.
        storeSession(row(1, 0, 4, true, 2.0, 1.0, 1.5), row(1, 0, 4, false, 3.0, 0.8, 2.5))
        openResults()
        view<View>(R.id.repeatEvaluationBalance).performClick()
        // Before any choice, modality1Check shows and only the inactive proceed button is visible.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), listOf(R.id.modality1Check, R.id.modality2CheckLeft, R.id.proceedWithRepetitionButton,
            R.id.proceedWithRepetitionButtonInactive).map { view<View>(it).visibility })
        view<View>(R.id.modality2Left).performClick()
        view<View>(R.id.proceedWithRepetitionButton).performClick()
        until { current() is RombergEvaluationAcquisitionFragment }
        // Reads the balance queue straight from the database as "side modality eyes_open" strings.
        val queued = runBlocking(Dispatchers.IO) {
            db.query("SELECT side, modality_id, eyes_open FROM balance_evaluation_queue", null).use { c ->
                generateSequence { if (c.moveToNext()) "${c.getString(0)} ${c.getInt(1)} ${c.getInt(2)}" else null }.toList()
            }
        }
        // The left monopodal modality is queued twice, once with eyes closed and once open;
        // sorting makes the insertion order irrelevant.
        assertEquals(listOf("left 1 0", "left 1 1"), queued.sorted())
        assertEquals("Monopodalic Left - Eyes open", text(R.id.rombergTrialText))
        // Each of the two repeated trials adds one row, bringing the total to 3 and then 4.
        for (stored in 3..4) {
            view<EditText>(R.id.sensorHeightEditText).setText("90")
            view<View>(R.id.startRombergTrialButton).performClick()
            run(2000)
            until { rows().size == stored }
        }
        // Both new rows are order 2 on side 1.
        assertEquals(listOf(2 to 1, 2 to 1), rows().drop(2).map { it.execution_order to it.side_id })
        until { current() is RombergEvaluationResultsFragment && text(R.id.differenceValueArea).isNotEmpty() }
        // The results list now shows two orders.
        assertEquals(2, view<RecyclerView>(R.id.balanceEvalResultsRecycler).adapter!!.itemCount)
        view<View>(R.id.confirm_save_and_exit_balance_results).performClick()
        // One second for the save-and-exit navigation to reach home.
        run(1000)
        assertEquals(R.id.homeFragment, navHost.navController.currentDestination!!.id)
    }
}
