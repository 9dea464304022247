/*
 * Checks Algo.computeAngle2 and Algo.computeBalance on quaternions built from single-axis turns,
 * so each expected angle is the turn's own degrees with a sign. work holds the first two
 * quaternions and, by default, sensor 1 at identity, and turns only sensor 2. It passes null for
 * the two arguments the last test fills, which leaves the compensation at 0.
 */
package it.dorriza.euleriaapp.algo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class AlgoTest {

    /**
     * Identity quaternion, w first.
     */
    private val still = doubleArrayOf(1.0, 0.0, 0.0, 0.0)

    /** w, x, y, z of a turn of [degrees] about the unit axis (x, y, z). */
    private fun turn(degrees: Double, x: Double, y: Double, z: Double): DoubleArray {
        // Half-angle form: 60° about Y gives w = cos 30° ≈ 0.866 and y = sin 30° = 0.5.
        val half = Math.toRadians(degrees) / 2
        return doubleArrayOf(cos(half), x * sin(half), y * sin(half), z * sin(half))
    }

    private fun work(q2: DoubleArray, angle: String, joint: String, side: String, bodyPart: String = "", q1: DoubleArray = still) =
        Algo.computeAngle2(still, still, q1, q2, angle, null, null, joint, side, bodyPart)

    @Test
    fun kneeFlexionOfSensor2IsTheWorkAngleWithNoCompensation() {
        // Right knee flexion of 60° about Y reads -60 with no compensation, and the third value is
        // +60. Joint and movement pairs with no branch, such as elbow flex or knee twist, return
        // exactly 0.
        val (angle, compensation, relativeY) = work(turn(60.0, 0.0, 1.0, 0.0), "flex", "angle_knee", "_dx")
        assertEquals(-60.0, angle, 1e-6)
        assertEquals(0.0, compensation, 1e-9)
        assertEquals(60.0, relativeY, 1e-6)
        assertEquals(0.0, work(turn(60.0, 0.0, 1.0, 0.0), "flex", "angle_elbow", "_dx").first, 0.0)
        assertEquals(0.0, work(turn(60.0, 0.0, 1.0, 0.0), "twist", "angle_knee", "_dx").first, 0.0)
    }

    @Test
    fun balanceSeparatesTiltFromHeading() {
        // A tilt about Y lands in the first value, a tilt about X in the second, and a turn about
        // Z only in the third.
        val tilted = Algo.computeBalance(still, turn(10.0, 0.0, 1.0, 0.0))
        assertEquals(10.0, tilted.first, 1e-6)
        assertEquals(0.0, tilted.second, 1e-6)
        val sideways = Algo.computeBalance(still, turn(8.0, 1.0, 0.0, 0.0))
        assertEquals(0.0, sideways.first, 1e-6)
        assertEquals(8.0, sideways.second, 1e-6)
        val turned = Algo.computeBalance(still, turn(30.0, 0.0, 0.0, 1.0))
        assertEquals(0.0, turned.first, 1e-6)
        assertEquals(0.0, turned.second, 1e-6)
        assertEquals(30.0, turned.third, 1e-6)
    }

    @Test
    fun axisAndSignFollowJointMovementAndSide() {
        val aboutY = turn(60.0, 0.0, 1.0, 0.0)
        // Knee ext gives +60 where flex gave -60. Hip abduction about Z flips sign with side, and
        // side "none" reads like "_dx".
        assertEquals(60.0, work(aboutY, "ext", "angle_knee", "_dx").first, 1e-6)
        assertEquals(60.0, work(aboutY, "flex", "angle_hip", "_sx").first, 1e-6)
        val aboutZ = turn(30.0, 0.0, 0.0, 1.0)
        assertEquals(-30.0, work(aboutZ, "abd", "angle_hip", "_dx").first, 1e-6)
        assertEquals(30.0, work(aboutZ, "abd", "angle_hip", "_sx").first, 1e-6)
        assertEquals(-30.0, work(aboutZ, "abd", "angle_hip", "none").first, 1e-6)
        assertEquals(30.0, work(aboutZ, "lateral_flex", "angle_trunk", "_dx").first, 1e-6)
        // X movements read the difference of the two sensors' own X twists
        val aboutX = turn(30.0, 1.0, 0.0, 0.0)
        assertEquals(30.0, work(aboutX, "intra", "angle_hip", "_dx").first, 1e-6)
        assertEquals(-30.0, work(aboutX, "intra", "angle_hip", "_sx").first, 1e-6)
        assertEquals(30.0, work(aboutX, "rotation", "angle_trunk", "_dx", "e_b_lumbar").first, 1e-6)
        assertEquals(-30.0, work(aboutX, "rotation", "angle_neck", "_dx", "e_b_neck").first, 1e-6)
    }

    @Test
    fun shoulderBranchesUseEulerAnglesAndSensor2Twist() {
        assertEquals(30.0, work(turn(30.0, 0.0, 0.0, 1.0), "abd_eval", "angle_shoulder", "_dx").first, 1e-6)
        // Sensor 1 at 20° and sensor 2 at 40° about Y give 40, not 20, so this branch reads sensor
        // 2's twist alone.
        val rotation = work(turn(40.0, 0.0, 1.0, 0.0), "intra", "angle_shoulder", "_sx", q1 = turn(20.0, 0.0, 1.0, 0.0))
        assertEquals(40.0, rotation.first, 1e-6)
        assertEquals(0.0, rotation.third, 0.0)
    }

    @Test
    fun compensationIsTheReferenceSensorTiltWithoutItsHeading() {
        // sensor 1 tilted 20° about Y after turning 45° about Z
        val (hw, _, _, hz) = turn(45.0, 0.0, 0.0, 1.0).toList()
        val (tw, _, ty, _) = turn(20.0, 0.0, 1.0, 0.0).toList()
        val q = Quaternion.quatmultiply(Quaternion(hw, 0.0, 0.0, hz), Quaternion(tw, 0.0, ty, 0.0))
        val live = doubleArrayOf(q.w, q.x, q.y, q.z)
        val (_, compensation) = Algo.computeAngle2(still, still, live, still, "flex", 1, "flex", "angle_knee", "_dx")
        assertEquals(-20.0, compensation, 1e-6)
    }
}
