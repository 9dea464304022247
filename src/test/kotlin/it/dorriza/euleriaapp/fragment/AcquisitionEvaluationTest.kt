package it.dorriza.euleriaapp.fragment

import android.graphics.SurfaceTexture
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import com.xsens.dot.android.sdk.models.DotDevice
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.EvaluationQueueItem
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class AcquisitionEvaluationTest {

    private val sensor1 = DotDevice("D4:22:CD:00:00:01", "1").apply { setQuaternion(1.0, 0.0, 0.0, 0.0) }
    private val sensor2 = DotDevice("D4:22:CD:00:00:02", "2").apply { setQuaternion(1.0, 0.0, 0.0, 0.0) }
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val host = NavHostFragment()
    private val evaluations = ViewModelProvider(activity).get(EvaluationsDetailsViewModel::class.java)

    init {
        // no video art: the player has no source and, as on a device, reports its calls as errors
        ShadowMediaPlayer.setCreateListener { _, player -> player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
    }

    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper while Room works on its own threads. */
    private fun settle() = repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }

    private fun current(): Fragment? = host.childFragmentManager.primaryNavigationFragment

    private fun turn(sensor: DotDevice, degrees: Double, x: Double, y: Double, z: Double) {
        val half = Math.toRadians(degrees) / 2
        sensor.setQuaternion(cos(half), x * sin(half), y * sin(half), z * sin(half))
    }

    private fun start(vararg items: EvaluationQueueItem) {
        evaluations.evaluationsInQueue.addAll(items)
        evaluations.shouldExecuteCalibration = true
        ViewModelProvider(activity).get(UserDetailListViewModel::class.java).mUserId.value = 7
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        host.navController.graph = host.navController.createGraph(startDestination = R.id.acqCalibrationEvaluationFragment) {
            fragment<AcqCalibrationEvaluationFragment>(R.id.acqCalibrationEvaluationFragment)
            fragment<AcquisitionEvaluationFragment>(R.id.acquisitionEvaluationFragment)
            fragment<Fragment>(R.id.calibrationEvaluationFragment)
            fragment<Fragment>(R.id.evaluationResultsDetailsFragment)
            fragment<Fragment>(R.id.homeFragment)
        }
        run(1500)
        (current() as AcquisitionEvaluationFragment).onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
    }

    private fun item(body: String, movement: String, side: String, limit: Int, repetitions: Int = 3, bothSides: Boolean = false) =
        EvaluationQueueItem(1, 1, body, 1, movement, side, limit, 5, repetitions, bothSides)

    private fun values() = runBlocking {
        val db = (activity.application as GymApplication).database
        db.evaluationsResultsDao().getAllTheEvaluationsBasedOnPatientID(7).lastOrNull()
            ?.let { db.evaluationResultsValuesDao().getValuesBasedOnEvalResultId(it.eval_result_id) }.orEmpty()
    }

    /** Runs 10 ms at a time, letting Room's threads work, until [done]. */
    private fun until(done: () -> Boolean) {
        repeat(300) { if (done()) return; run(10); Thread.sleep(5) }
        throw AssertionError("never came")
    }

    @Test
    fun kneeFlexionRegistersEachRepetitionAndSaves() {
        start(item("e_b_knee", "e_m_flexion", "left", 150))
        for (degrees in listOf(40.0, 55.0, 70.0)) {
            turn(sensor2, degrees, 0.0, -1.0, 0.0); run(500)
            turn(sensor2, 0.0, 0.0, 1.0, 0.0); run(100)
            println("list ${evaluations.anglesValuesList}")
            if (degrees < 70) run(5200)
        }
        until { values().isNotEmpty() }
        println(values())
        until { current() !is AcquisitionEvaluationFragment }
        println(current())
    }

    @Test
    fun lumbar() {
        start(item("e_b_lumbar", "e_m_lateral_flex", "both", 50, 2, true))
        for (degrees in listOf(20.0, 25.0)) {
            turn(sensor2, -degrees, 0.0, 0.0, 1.0); run(500)
            turn(sensor2, -2.0, 0.0, 0.0, 1.0); run(100)
            println("list ${evaluations.anglesValuesList} ${evaluations.anglesValuesListRight}")
            turn(sensor2, degrees+10, 0.0, 0.0, 1.0); run(500)
            turn(sensor2, 2.0, 0.0, 0.0, 1.0); run(100)
            println("list ${evaluations.anglesValuesList} ${evaluations.anglesValuesListRight}")
            run(5200)
        }
    }

    @Test
    fun shoulder() {
        for (d in listOf(50.0, 90.0, 130.0)) { val h = Math.toRadians(d)/2; val q = doubleArrayOf(cos(h), 0.0, sin(h), 0.0)
            println("alg $d " + it.dorriza.euleriaapp.algo.Algo.computeAngle2(doubleArrayOf(1.0,0.0,0.0,0.0), doubleArrayOf(1.0,0.0,0.0,0.0), doubleArrayOf(1.0,0.0,0.0,0.0), q, "intra", 1, "flex", "angle_shoulder", "_dx", "e_b_shoulder"))
            val q2 = doubleArrayOf(cos(h), sin(h), 0.0, 0.0)
            println("algX $d " + it.dorriza.euleriaapp.algo.Algo.computeAngle2(doubleArrayOf(1.0,0.0,0.0,0.0), doubleArrayOf(1.0,0.0,0.0,0.0), doubleArrayOf(1.0,0.0,0.0,0.0), q2, "intra", 1, "flex", "angle_shoulder", "_dx", "e_b_shoulder"))
            val q3 = doubleArrayOf(cos(h), 0.0, 0.0, sin(h))
            println("algZ $d " + it.dorriza.euleriaapp.algo.Algo.computeAngle2(doubleArrayOf(1.0,0.0,0.0,0.0), doubleArrayOf(1.0,0.0,0.0,0.0), doubleArrayOf(1.0,0.0,0.0,0.0), q3, "intra", 1, "flex", "angle_shoulder", "_dx", "e_b_shoulder"))
        }
        start(item("e_b_shoulder", "e_m_intrarot", "right", 90))
        turn(sensor2, 90.0, 0.0, 1.0, 0.0); run(100)
        turn(sensor2, 50.0, 0.0, 1.0, 0.0); run(300)
        turn(sensor2, 90.0, 0.0, 1.0, 0.0); run(300)
        println("list ${evaluations.anglesValuesList} " + listOf("state","compensation2","angle","tempAngle","maxAngle","isRunning","lastAngles").map { n -> AcquisitionEvaluationFragment::class.java.getDeclaredField(n).let { it.isAccessible = true; it.get(current()) } })
        turn(sensor2, 50.0, 0.0, 1.0, 0.0); run(300)
        turn(sensor2, 90.0, 0.0, 1.0, 0.0); run(300)
        println("list ${evaluations.anglesValuesList}")
        turn(sensor2, 130.0, 0.0, 1.0, 0.0); run(300)
        turn(sensor2, 90.0, 0.0, 1.0, 0.0); run(300)
        println("list ${evaluations.anglesValuesList}")
    }
}
