package it.dorriza.euleriaapp.algo

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Quaternion w + xi + yj + zk with the helpers Algo uses. Rotations follow the Hamilton
 * convention; angles are in radians.
 */
class Quaternion(val w: Double, val x: Double, val y: Double, val z: Double) {

    fun conjugate(): Quaternion = Quaternion(w, -x, -y, -z)

    fun normalize(): Quaternion {
        val norm = sqrt(w * w + x * x + y * y + z * z)
        return Quaternion(w / norm, x / norm, y / norm, z / norm)
    }

    companion object {

        /** Angles [X, Y, Z] applied in the XYZ sequence (q = qX * qY * qZ), as a unit quaternion. */
        fun computeQuaternion(angles: DoubleArray): Quaternion {
            val qx = Quaternion(cos(angles[0] / 2), sin(angles[0] / 2), 0.0, 0.0)
            val qy = Quaternion(cos(angles[1] / 2), 0.0, sin(angles[1] / 2), 0.0)
            val qz = Quaternion(cos(angles[2] / 2), 0.0, 0.0, sin(angles[2] / 2))
            return quatmultiply(quatmultiply(qx, qy), qz).normalize()
        }

        /** Hamilton product a * b. */
        fun quatmultiply(a: Quaternion, b: Quaternion): Quaternion = Quaternion(
            a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z,
            a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
            a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
            a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
        )

        /** Splits q into swing * twist, the twist being the rotation about the unit axis. */
        fun swingTwistDecomposition(q: Quaternion, axis: DoubleArray): Pair<Quaternion, Quaternion> {
            val dot = q.x * axis[0] + q.y * axis[1] + q.z * axis[2]
            val projected = Quaternion(q.w, dot * axis[0], dot * axis[1], dot * axis[2])
            val norm = sqrt(projected.w * projected.w + dot * dot)
            // A swing of 180° leaves no twist to measure: take the identity.
            val twist = if (norm < 1e-12) Quaternion(1.0, 0.0, 0.0, 0.0) else projected.normalize()
            val swing = quatmultiply(q, twist.conjugate())
            return Pair(swing, twist)
        }

        /** Signed angle of a twist about the axis, in (-PI, PI]. */
        fun getTwistAngle(twist: Quaternion, axis: DoubleArray): Double {
            val dot = twist.x * axis[0] + twist.y * axis[1] + twist.z * axis[2]
            var angle = 2.0 * atan2(dot, twist.w)
            if (angle > Math.PI) angle -= 2 * Math.PI
            if (angle <= -Math.PI) angle += 2 * Math.PI
            return angle
        }

        /** The [X, Y, Z] angles of the XYZ sequence that computeQuaternion builds. */
        fun eulerFromQuaternionXYZ_GV(q: Quaternion): DoubleArray {
            val n = q.normalize()
            val r00 = 1 - 2 * (n.y * n.y + n.z * n.z)
            val r01 = 2 * (n.x * n.y - n.w * n.z)
            val r02 = 2 * (n.x * n.z + n.w * n.y)
            val r12 = 2 * (n.y * n.z - n.w * n.x)
            val r22 = 1 - 2 * (n.x * n.x + n.y * n.y)
            return doubleArrayOf(atan2(-r12, r22), asin(r02.coerceIn(-1.0, 1.0)), atan2(-r01, r00))
        }
    }
}
