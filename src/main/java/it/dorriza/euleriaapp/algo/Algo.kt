/*
 * Turns orientation quaternions, stored as w, x, y, z arrays, into joint angles in degrees. It
 * also turns a single sensor's orientation into a balance tilt. computeAngle2 first calls
 * getFullSensorsAngles, which compares each sensor's live pose with its calibration pose and
 * returns three radian triples ordered X, Y, Z. It then picks one axis and sign per body part and
 * movement through determineAxisAndFlipSign and axisToIndex, and adds a compensation angle from
 * getCleanCompensationAngle. computeBalance works alone on one calibration and live pair. No state
 * is kept between calls; apart from logging, each result depends only on its arguments.
 */
package it.dorriza.euleriaapp.algo

import android.util.Log
import it.dorriza.euleriaapp.algo.Quaternion.Companion.computeQuaternion
import it.dorriza.euleriaapp.algo.Quaternion.Companion.eulerFromQuaternionXYZ_GV
import it.dorriza.euleriaapp.algo.Quaternion.Companion.getTwistAngle
import it.dorriza.euleriaapp.algo.Quaternion.Companion.quatmultiply
import it.dorriza.euleriaapp.algo.Quaternion.Companion.swingTwistDecomposition
import it.dorriza.euleriaapp.utils.KotlinLogger
import kotlin.math.atan2

class Algo {
    /**
     * Every function sits in the companion object, so callers use them as Algo.computeAngle2 or
     * Algo.computeBalance without creating an instance.
     */
    companion object {

        // Map an axis name (X, Y, Z) to its index
        private fun axisToIndex(axis: String): Int {
            // Lowercase letters are accepted because of uppercase(). The index order 0, 1, 2
            // matches the X, Y, Z order of the triples built in getFullSensorsAngles. Callers
            // catch the exception thrown for any other letter.
            return when (axis.uppercase()) {
                "X" -> 0
                "Y" -> 1
                "Z" -> 2
                else -> throw IllegalArgumentException("Invalid axis: $axis")
            }
        }

        /**
         * Returns the axis letter and the ±1 multiplier that turns a raw twist into the clinical
         * sign of a movement. Only work_description is case-insensitive; movement and pos_sensors
         * must match exactly. For a side-dependent movement, any pos_sensors value other than
         * "_sx" gets the same sign as "_dx". For example, ("angle_hip", "abd", "_sx") gives ("Z",
         * 1), while "_dx" or "" gives ("Z", -1).
         */
        private fun determineAxisAndFlipSign(work_description: String, movement: String, pos_sensors: String): Pair<String, Int> {
            val loc_lat = pos_sensors
            // Each branch throws for a movement it does not list, so a valid joint with an
            // unsupported movement still fails.
            return when (work_description.lowercase()) {
                "angle_knee" -> {
                    when (movement) {
                        "flex" -> Pair("Y", -1)
                        "ext" -> Pair("Y", 1)
                        else -> throw IllegalArgumentException("Invalid movement: $movement")
                    }
                }
                "angle_hip" -> {
                    // Flexion and extension use Y with a fixed sign. The frontal and axial hip
                    // movements use Z and X, with the sign mirrored between the two sides.
                    when (movement) {
                        "flex" -> Pair("Y", 1)
                        "ext" -> Pair("Y", -1)
                        "abd" -> Pair("Z", when (loc_lat) {
                            "_dx" -> -1
                            "_sx" -> 1
                            else -> -1
                        })
                        "add" -> Pair("Z", when (loc_lat) {
                            "_dx" -> 1
                            "_sx" -> -1
                            else -> 1
                        })
                        "intra" -> Pair("X", when (loc_lat) {
                            "_dx" -> 1
                            "_sx" -> -1
                            else -> 1
                        })
                        "extra" -> Pair("X", when (loc_lat) {
                            "_dx" -> -1
                            "_sx" -> 1
                            else -> -1
                        })
                        else -> throw IllegalArgumentException("Invalid movement: $movement")
                    }
                }
                "angle_ankle" -> {
                    when (movement) {
                        "flex" -> Pair("Y", -1)
                        "ext" -> Pair("Y", 1)
                        "intra" -> Pair("Z", when (loc_lat) {
                            "_dx" -> 1
                            "_sx" -> -1
                            else -> 1
                        })
                        "extra" -> Pair("Z", when (loc_lat) {
                            "_dx" -> -1
                            "_sx" -> 1
                            else -> -1
                        })
                        else -> throw IllegalArgumentException("Invalid movement: $movement")
                    }
                }
                "angle_trunk" -> {
                    when (movement) {
                        "flex" -> Pair("Y", -1)
                        "ext" -> Pair("Y", 1)
                        "rotation" -> Pair("X", when (loc_lat) {
                            "_dx" -> 1
                            "_sx" -> -1
                            else -> 1
                        })
                        "lateral_flex" -> Pair("Z", when (loc_lat) {
                            "_dx" -> 1
                            "_sx" -> -1
                            else -> 1
                        })
                        else -> throw IllegalArgumentException("Invalid movement: $movement")
                    }
                }
                "angle_neck" -> {
                    when (movement) {
                        "flex" -> Pair("Y", -1)
                        "ext" -> Pair("Y", 1)
                        "rotation" -> Pair("X", when (loc_lat) {
                            "_dx" -> -1
                            "_sx" -> 1
                            else -> -1
                        })
                        "lateral_flex" -> Pair("Z", when (loc_lat) {
                            "_dx" -> 1
                            "_sx" -> -1
                            else -> 1
                        })
                        else -> throw IllegalArgumentException("Invalid movement: $movement")
                    }
                }
                "angle_shoulder" -> {
                    // The shoulder's flex, ext and abd_eval use Z with a side-dependent sign. abd,
                    // intra and extra all map to ("Y", 1) whatever the side.
                    when (movement) {
                        "flex" -> Pair("Z", when (loc_lat) {
                            "_dx" -> 1
                            "_sx" -> -1
                            else -> 1
                        })
                        "ext" -> Pair("Z", when (loc_lat) {
                            "_dx" -> -1
                            "_sx" -> 1
                            else -> -1
                        })
                        "abd" -> Pair("Y", 1)
                        "intra" -> Pair("Y", 1)
                        "extra" -> Pair("Y", 1)
                        "abd_eval" -> Pair("Z", when (loc_lat) {
                            "_dx" -> 1
                            "_sx" -> -1
                            else -> 1
                        })
                        else -> throw IllegalArgumentException("Invalid movement: $movement")
                    }
                }
                else -> throw IllegalArgumentException("Invalid work description: $work_description")
            }
        }

        // Determine axis & flip sign for BALANCE mode
        // Returns: Pair<ap_axis, ml_axis> each as a pair with sign
        private fun determineAxisAndFlipSignForBalance(work_description: String, movement: String, pos_sensors: String): Pair<Pair<String, Int>, Pair<String, Int>> {
            // pos_sensors is not read here, and "balance" is the only movement accepted. Trunk
            // gives AP = +Y and ML = −Z, while pelvis gives AP = −Y and ML = −Z.
            val balanceWorkParam: Pair<Pair<String, Int>, Pair<String, Int>> = when (work_description.lowercase()) {
                "angle_trunk" -> {
                    when (movement) {
                        "balance" -> Pair(Pair("Y", 1), Pair("Z", -1))
                        else -> throw IllegalArgumentException("Invalid movement: $movement")
                    }
                }
                "angle_pelvis" -> {
                    when (movement) {
                        "balance" -> Pair(Pair("Y", -1), Pair("Z", -1))
                        else -> throw IllegalArgumentException("Invalid movement: $movement")
                    }
                }
                else -> throw IllegalArgumentException("Invalid work description: $work_description")
            }
            return balanceWorkParam
        }

        /**
         * Each quaternion array must hold at least four values in w, x, y, z order. The result
         * holds three radian triples: slot 0 is the relative angle between the sensors, slot 1 is
         * S1 against its calibration, and slot 2 is S2 against its calibration. For abd_eval, slot
         * 0 holds Euler angles instead.
         */
        private fun getFullSensorsAngles(
            q1c: DoubleArray, q2c: DoubleArray, q1: DoubleArray, q2: DoubleArray, working_angle: String, body_part: String = ""
        ): Array<DoubleArray> {
            val q11c = Quaternion(q1c[0], q1c[1], q1c[2], q1c[3])  //w,x,y,z
            val q22c = Quaternion(q2c[0], q2c[1], q2c[2], q2c[3])
            //log quat_CAL_1
            Log.d("quat_CAL_1", "W: ${q11c.w} X: ${q11c.x} Y: ${q11c.y} Z: ${q11c.z}")
            //log quat_CAL_2
            Log.d("quat_CAL_2", "W: ${q22c.w} X: ${q22c.x} Y: ${q22c.y} Z: ${q22c.z}")

            // relative quaternions between the sensors at calibration
            val qrel_CAL = quatmultiply(q11c.conjugate(), q22c)
            //log quat_CAL_rel
            Log.d("quat_CAL_rel", "W: ${qrel_CAL.w} X: ${qrel_CAL.x} Y: ${qrel_CAL.y} Z: ${qrel_CAL.z}")

            // This calibration offset is computed and logged here, but nothing later in the
            // function reads it.
            val q_offset_CAL = qrel_CAL.conjugate()
            //log quat_CAL_offset
            Log.d("quat_CAL_offset", "W: ${q_offset_CAL.w} X: ${q_offset_CAL.x} Y: ${q_offset_CAL.y} Z: ${q_offset_CAL.z}")

            val q11 = Quaternion(q1[0], q1[1], q1[2], q1[3])
            val q22 = Quaternion(q2[0], q2[1], q2[2], q2[3])
            //log quat_RT_1
            Log.d("quat_RT_1", "W: ${q11.w} X: ${q11.x} Y: ${q11.y} Z: ${q11.z}")
            //log quat_RT_2
            Log.d("quat_RT_2", "W: ${q22.w} X: ${q22.x} Y: ${q22.y} Z: ${q22.z}")

            // q_S1 = qc_cal1.conjugate * quat1 (quaternion compensation for Elementary Angles)
            val qrel_S1 = quatmultiply(q11c.conjugate(), q11)
            // The same three unit axes serve the per-sensor decompositions and the final relative
            // decomposition.
            val RotationAxisX = doubleArrayOf(1.0, 0.0, 0.0)
            // Only the twist half of each decomposition is used; the swing halves are ignored.
            val (swingX_S1, twistX_S1) = swingTwistDecomposition(qrel_S1, RotationAxisX) // Decomposizione
            // getTwistAngle returns radians; Math.toDegrees is applied only for logging and by the
            // callers.
            val angleRotatioX_S1 = getTwistAngle(twistX_S1, RotationAxisX)
            Log.d("angleRotationX_S1", "X : ${Math.toDegrees(angleRotatioX_S1)}")

            val RotationAxisY = doubleArrayOf(0.0, 1.0, 0.0)
            val (swingY_S1, twistY_S1) = swingTwistDecomposition(qrel_S1, RotationAxisY) // Decomposizione
            val angleRotatioY_S1 = getTwistAngle(twistY_S1, RotationAxisY)
            Log.d("angleRotationY_S1", "Y : ${Math.toDegrees(angleRotatioY_S1)}")
            // decomposition on Z axis
            val RotationAxisZ = doubleArrayOf(0.0, 0.0, 1.0)
            val (swingZ_S1, twistZ_S1) = swingTwistDecomposition(qrel_S1, RotationAxisZ) // Decomposizione
            val angleRotatioZ_S1 = getTwistAngle(twistZ_S1, RotationAxisZ)
            Log.d("angleRotationZ_S1", "Z : ${Math.toDegrees(angleRotatioZ_S1)}")

            // && binds tighter than ||, so this is true only for e_b_lumbar or e_b_neck combined
            // with working_angle "rotation".
            val isZCondition = body_part.equals("e_b_lumbar") && working_angle.equals("rotation")
                    || body_part.equals("e_b_neck") && working_angle.equals("rotation")
            // quaternion holding only the X twist angle, applied about X (about Z for lumbar/neck rotation)
            val q_rotonly_S1 = if (isZCondition) {
                // In the Z case, the X twist angle is placed in the third slot of the angle array,
                // so the same magnitude is applied about Z rather than X.
                computeQuaternion(doubleArrayOf(0.0, 0.0, angleRotatioX_S1))
            } else {
                computeQuaternion(doubleArrayOf(angleRotatioX_S1, 0.0, 0.0))
            }
            //log Quat_rotationonly_S1
            Log.d("Quat_rotationonly_S1", "isZCondition ${isZCondition}" + "[w] ${q_rotonly_S1.w} [x] ${q_rotonly_S1.x} [y] ${q_rotonly_S1.y} [z] ${q_rotonly_S1.z}")

            // calibration quaternion rotated by the rotation-only quaternion
            val q11c_rotated = quatmultiply(q_rotonly_S1, q11c)
            //log Quat_calibRotated_S1
            Log.d("Quat_calibRotated_S1", "[w] ${q11c_rotated.w} [x] ${q11c_rotated.x} [y] ${q11c_rotated.y} [z] ${q11c_rotated.z}")

            // q_S1 = q11c_rotated.conjugate * q11 (quaternion compensation for Elementary Angles) after rotation
            val q_S1 = quatmultiply(q11c_rotated.conjugate(), q11) // including rotation

            // Sensor 2 goes through the same steps as sensor 1 above. Changes to one chain must be
            // mirrored in the other, or the relative angles will mix frames.
            val qrel_S2 = quatmultiply(q22c.conjugate(), q22) //for swing-twist dec

            val (swingX_S2, twistX_S2) = swingTwistDecomposition(qrel_S2, RotationAxisX) // Decomposizione
            val angleRotatioX_S2 = getTwistAngle(twistX_S2, RotationAxisX)
            Log.d("angleRotationX_S2", "X : ${Math.toDegrees(angleRotatioX_S2)}")

            val (swingY_S2, twistY_S2) = swingTwistDecomposition(qrel_S2, RotationAxisY) // Decomposizione
            val angleRotatioY_S2 = getTwistAngle(twistY_S2, RotationAxisY)
            Log.d("angleRotationY_S2", "Y : ${Math.toDegrees(angleRotatioY_S2)}")
            // decomposition on Z axis
            val (swingZ_S2, twistZ_S2) = swingTwistDecomposition(qrel_S2, RotationAxisZ) // Decomposizione
            val angleRotatioZ_S2 = getTwistAngle(twistZ_S2, RotationAxisZ)
            Log.d("angleRotationZ_S2", "Z : ${Math.toDegrees(angleRotatioZ_S2)}")

            val q_rotonly_S2 = if (isZCondition) {
                computeQuaternion(doubleArrayOf(0.0, 0.0, angleRotatioX_S2))
            } else {
                computeQuaternion(doubleArrayOf(angleRotatioX_S2, 0.0, 0.0))
            }
            //log Quat_rotationonly_S2
            Log.d("Quat_rotationonly_S2", "[w] ${q_rotonly_S2.w} [x] ${q_rotonly_S2.x} [y] ${q_rotonly_S2.y} [z] ${q_rotonly_S2.z}")

            // calibration quaternion rotated by the rotation-only quaternion
            val q22c_rotated = quatmultiply(q_rotonly_S2, q22c)
            //log Quat_calibRotated_S2
            Log.d("Quat_calibRotated_S2", "[w] ${q22c_rotated.w} [x] ${q22c_rotated.x} [y] ${q22c_rotated.y} [z] ${q22c_rotated.z}")

            // q_S2 = q22c_rotated.conjugate * q22 (quaternion compensation for Elementary Angles) after rotation
            val q_S2 = quatmultiply(q22c_rotated.conjugate(), q22) // including rotation

            // The Y and Z slots of the relative result come from this product of the two
            // twist-compensated poses.
            val qrel_RT = quatmultiply(q_S1.conjugate(), q_S2)
            //log quat_RT_rel
            Log.d("quat_RT_rel", "W: ${qrel_RT.w} X: ${qrel_RT.x} Y: ${qrel_RT.y} Z: ${qrel_RT.z}")

            // The X slot comes from the two twist-only quaternions instead of qrel_RT. Both are
            // built about the same axis, so their product is a rotation about that axis by the
            // difference: an S1 twist of 10° and an S2 twist of 30° give 20°.
            val qrel_RT_aroundX = quatmultiply(q_rotonly_S1.conjugate(), q_rotonly_S2)
            Log.d("quatrotation", "[w] ${qrel_RT_aroundX.w} [x] ${qrel_RT_aroundX.x} [y] ${qrel_RT_aroundX.y} [z] ${qrel_RT_aroundX.z}")

            // The twist axis swaps with isZCondition, the same axis the X twist was applied about
            // when building q_rotonly_S1/S2. Change these branches together or slot 0 will read a
            // different angle.
            val (swingRotX, twistX) = if (isZCondition) {
                swingTwistDecomposition(qrel_RT_aroundX, RotationAxisZ)
            } else {
                swingTwistDecomposition(qrel_RT_aroundX, RotationAxisX)
            } // Decomposizione

            val angleRadX = if (isZCondition) getTwistAngle(twistX, RotationAxisZ)
                else getTwistAngle(twistX, RotationAxisX)

            Log.d("angleRadX", "X : ${Math.toDegrees(angleRadX)}")

            val (swingRelY, twistY) = swingTwistDecomposition(qrel_RT, RotationAxisY) // Decomposizione
            val angleRadY = getTwistAngle(twistY, RotationAxisY)
            Log.d("angleRadY", "Y : ${Math.toDegrees(angleRadY)}")
            // decomposition on Z axis
            val (swingRelZ, twistZ) = swingTwistDecomposition(qrel_RT, RotationAxisZ) // Decomposizione
            val angleRadZ = getTwistAngle(twistZ, RotationAxisZ)
            Log.d("angleRadZ", "Z : ${Math.toDegrees(angleRadZ)}")

            // The order must stay X, Y, Z, because axisToIndex and every caller index the triple
            // that way.
            val relative_angleS1S2 = doubleArrayOf(angleRadX, angleRadY, angleRadZ)

            // The formatted text is only logged. String.format uses the default locale, so the
            // decimal separator may differ between devices.
            val relative_S1S2_formatted_Deg = String.format(
                "X: %6.3f \t Y: %6.3f \t Z: %6.3f",
                Math.toDegrees(relative_angleS1S2[0]), // X axis
                Math.toDegrees(relative_angleS1S2[1]), // Y axis
                Math.toDegrees(relative_angleS1S2[2])  // Z axis
            )

            //log all work angles (AngleX, AngleY, AngleZ)
            Log.d("WorkAngles_method2", relative_S1S2_formatted_Deg)

            // add absolute angles for S1
            val absolute_angleS1 = doubleArrayOf(angleRotatioX_S1, angleRotatioY_S1, angleRotatioZ_S1)
            val formatted_Deg_S1 = String.format(
                "X: %6.3f \t Y: %6.3f \t Z: %6.3f",
                Math.toDegrees(absolute_angleS1[0]), // X axis
                Math.toDegrees(absolute_angleS1[1]), // Y axis
                Math.toDegrees(absolute_angleS1[2])  // Z axis
            )
            //log all work angles (AngleX, AngleY, AngleZ) for S1
            Log.d("Angle_compenso_S1", formatted_Deg_S1)

            // The S2 triple uses twists from qrel_S2, the change since calibration before any
            // twist compensation, just as the S1 triple does.
            val absolute_angleS2 = doubleArrayOf(angleRotatioX_S2, angleRotatioY_S2, angleRotatioZ_S2)
            val formatted_Deg_S2 = String.format(
                "X: %6.3f \t Y: %6.3f \t Z: %6.3f",
                Math.toDegrees(absolute_angleS2[0]), // X axis
                Math.toDegrees(absolute_angleS2[1]), // Y axis
                Math.toDegrees(absolute_angleS2[2])  // Z axis
            )
            //log all work angles (AngleX, AngleY, AngleZ) for S2
            Log.d("Angle_compenso_S2", formatted_Deg_S2)

            // For abd_eval, slot 0 is replaced by Euler angles from qrel_RT. The shoulder's
            // abd_eval maps to Z, so the caller then reads index 2 of these Euler angles and
            // converts it with Math.toDegrees like the twist angles.
            if (working_angle == "abd_eval") {
                val angle_abd_eval = eulerFromQuaternionXYZ_GV(qrel_RT)
                val returnfullAngles = arrayOf(
                    angle_abd_eval,
                    absolute_angleS1,
                    absolute_angleS2
                )
                return returnfullAngles
            }
            // Return relative and absolute angles
            val returnfullAngles = arrayOf(
                relative_angleS1S2,
                absolute_angleS1,
                absolute_angleS2
            )
            return returnfullAngles

        }

        // Extract the work angle from the relative angles
        private fun getSpecificWorkAngles(
            work_description: String,
            work_movement: String,
            pos_sensors: String,
            full_angles: Array<DoubleArray>
        ): Double {
            // Stays 0.0 if the axis lookup throws, so an unknown joint or movement returns 0°
            // after a log line rather than an exception.
            var work_angle = 0.0
            try {
                // get the axis and sign multiplier
                val (work_axis, flipSign) = determineAxisAndFlipSign(work_description, work_movement, pos_sensors)
                // Calculate the angle in degrees
                work_angle = flipSign * Math.toDegrees(full_angles[0][axisToIndex(work_axis)])
            } catch (e: Exception) {
                KotlinLogger.logInfo("getSpecificWorkAngles ${e.message}")
            }
            return work_angle
        }

        // Function to compute BALANCE values (AP and ML separately)
        private fun getSpecificWorkAnglesForBalance(
            work_description: String,
            work_movement: String,
            pos_sensors: String,
            full_angles: Array<DoubleArray>
        ): Pair<Double, Double> {
            // Both values read slot 1, the S1 triple. For angle_trunk, AP = +deg(S1 Y) and ML =
            // −deg(S1 Z).
            var anteropost = 0.0
            var medioLat = 0.0

            try {
                val balanceWorkParam = determineAxisAndFlipSignForBalance(work_description, work_movement, pos_sensors)
                // AP = elemental_S1.y
                anteropost = balanceWorkParam.first.second * Math.toDegrees(
                    full_angles[1][axisToIndex(balanceWorkParam.first.first)]
                )
                // ML = elemental_S1.z
                medioLat = balanceWorkParam.second.second * Math.toDegrees(
                    full_angles[1][axisToIndex(balanceWorkParam.second.first)]
                )
            } catch (e: Exception) {
                // If the lookup throws, both values stay 0.0 and the pair (0.0, 0.0) is returned.
                KotlinLogger.logInfo("getSpecificWorkAngles ${e.message}")
            }

            return Pair(anteropost, medioLat)
        }

        /**
         * compensation_reference picks the triple: 0 is relative, 1 is S1, 2 is S2. Any other
         * index throws inside the try and yields 0.0.
         */
        private fun getSpecificCompensationAngles(
            work_description: String,
            compensation_reference: Int?,
            compensation_movement: String?,
            pos_sensors: String,
            full_angles: Array<DoubleArray>
        ): Double {
            var compensation_angle = 0.0 // Default value
            // Check if parameters are null
            if (compensation_movement != null && compensation_reference != null) {
                try {
                    // get the axis and sign multiplier
                    val (comp_axis, flipSign) = determineAxisAndFlipSign(work_description, compensation_movement, pos_sensors)
                    // Calculate the angle in degrees
                    compensation_angle = flipSign * Math.toDegrees(full_angles[compensation_reference][axisToIndex(comp_axis)])
                } catch (e: Exception) {
                    KotlinLogger.logInfo("getSpecificCompensationAngles ${e.message}")
                }
            }
            return compensation_angle
        }

        // ============================================================
        // Clean Compensation Calculation
        // ============================================================
        private fun getCleanCompensationAngle(
            qc: DoubleArray,
            qLive: DoubleArray,
            work_description: String,
            compensation_movement: String,
            pos_sensors: String
        ): Double {
            // Any exception, whether from an unknown axis or movement or from too short an array,
            // is logged and turned into 0.0.
            try {
                val (comp_axis_str, flipSign) = determineAxisAndFlipSign(work_description, compensation_movement, pos_sensors)
                val axisIndex = axisToIndex(comp_axis_str)
                // Builds the unit vector for the chosen axis; for example, "Y" gives [0, 1, 0].
                val axis = DoubleArray(3) { 0.0 }
                axis[axisIndex] = 1.0

                // Both inputs are normalized first, so sensor values that are not unit length do
                // not scale the angles.
                val qCal = Quaternion(qc[0], qc[1], qc[2], qc[3]).normalize()
                val qL = Quaternion(qLive[0], qLive[1], qLive[2], qLive[3]).normalize()

                // ROTATION DECOUPLING:
                val isAxialRotation = compensation_movement.lowercase() in listOf("rotation", "intra", "extra")

                val qCal_clean: Quaternion
                val qLive_clean: Quaternion

                // For axial movements, the rotation about Z is the quantity being measured, so
                // both poses are used unchanged.
                if (isAxialRotation) {
                    // Rotation is the signal - don't remove anything
                    qCal_clean = qCal
                    qLive_clean = qL
                } else {
                    // Not a rotation compensation - remove axial rotation
                    val twist_z_cal = Quaternion(qCal.w, 0.0, 0.0, qCal.z).normalize()
                    val twist_z_live = Quaternion(qL.w, 0.0, 0.0, qL.z).normalize()
                    qCal_clean = quatmultiply(twist_z_cal.conjugate(), qCal)
                    qLive_clean = quatmultiply(twist_z_live.conjugate(), qL)
                }

                // The relative rotation runs from the cleaned calibration pose to the cleaned live
                // pose. Only its twist about the chosen axis is kept, and the sign is applied at
                // the end.
                val qRel_clean = quatmultiply(qCal_clean.conjugate(), qLive_clean)
                val (_, twist) = swingTwistDecomposition(qRel_clean, axis)
                val angleRad = getTwistAngle(twist, axis)
                return flipSign * Math.toDegrees(angleRad)

            } catch (e: Exception) {
                KotlinLogger.logInfo("getCleanCompensationAngle error: ${e.message}")
                return 0.0
            }
        }

        /**
         * Returns a Triple of the work angle, the compensation angle and the relative Y angle, all
         * in degrees. work_description and pos_sensors must not be null, because the !! operators
         * throw on null.
         */
        fun computeAngle2(
            q1c: DoubleArray, q2c: DoubleArray, q1: DoubleArray, q2: DoubleArray, working_angle: String,
            compensation_1_sensor: Int?, compensation_1_movement: String?,
            work_description: String?, pos_sensors: String?, body_part: String = ""
        ): Triple<Double,Double,Double> {
            // Get full sensor angles (used for angle_work on all axis and elemental angle_compenso on Y axis)
            val total_SensorAngles = getFullSensorsAngles(q1c, q2c, q1, q2, working_angle, body_part)

            // Log singles Relative and Absolute angles
            Log.d(
                "Total_workAngles",
                "relative_angles: [X: ${Math.toDegrees(total_SensorAngles[0][0])}, Y: ${Math.toDegrees(total_SensorAngles[0][1])}, Z: ${Math.toDegrees(total_SensorAngles[0][2])}] " +
                        "\t" +
                        "absolute_anglesS1: [X: ${Math.toDegrees(total_SensorAngles[1][0])}, Y: ${Math.toDegrees(total_SensorAngles[1][1])}, Z: ${Math.toDegrees(total_SensorAngles[1][2])}] " +
                        "\t" +
                        "absolute_anglesS2: [X: ${Math.toDegrees(total_SensorAngles[2][0])}, Y: ${Math.toDegrees(total_SensorAngles[2][1])}, Z: ${Math.toDegrees(total_SensorAngles[2][2])}]"
            )

            // Shoulder intra and extra rotation skip the axis table. They use S2's Y twist since
            // calibration, with no sign flip, and return 0.0 as the third value.
            if(work_description == "angle_shoulder" && (working_angle == "intra" || working_angle == "extra")){
                val computed_angle = Math.toDegrees(total_SensorAngles[2][1])
                var angle_compenso_S1GV = 0.0
                
                if (compensation_1_sensor != null && compensation_1_movement != null) {
                    // A sensor value of 1 selects sensor 1; any other non-null value selects
                    // sensor 2.
                    val qc_comp = if (compensation_1_sensor == 1) q1c else q2c
                    val qLive_comp = if (compensation_1_sensor == 1) q1 else q2
                    angle_compenso_S1GV = getCleanCompensationAngle(qc_comp, qLive_comp, work_description!!, compensation_1_movement, pos_sensors!!)
                }
                Log.d("angle_work_final", "angle_work shoulder: $computed_angle angle_compensation: $angle_compenso_S1GV")

                return Triple(computed_angle,angle_compenso_S1GV,0.0)
            }

            // Extract specific work angle from pre-compute full_angles array (based on work_description, working_angle and pos_sensors)
            val computed_angle = getSpecificWorkAngles(work_description!!, working_angle, pos_sensors!!, total_SensorAngles)
            // Always the relative Y angle, whatever the movement. It becomes the third element of
            // the returned Triple.
            val angle_compenso_S1 = Math.toDegrees(total_SensorAngles[0][1]) // relative rotation about Y

            // If a reference point is given (compensation_1_sensor), obtain the reference sensor elemental angle (compensation_angle)
            var angle_compenso_S1GV = 0.0
            if (compensation_1_sensor != null && compensation_1_movement != null) {
                val qc_comp = if (compensation_1_sensor == 1) q1c else q2c
                val qLive_comp = if (compensation_1_sensor == 1) q1 else q2
                // The !! on the line above smart-casts work_description and pos_sensors to
                // non-null, so no further assertion is needed here.
                angle_compenso_S1GV = getCleanCompensationAngle(qc_comp, qLive_comp, work_description, compensation_1_movement, pos_sensors)
            }

            Log.d("angle_work_final", "angle_work: $computed_angle angle_compensation: $angle_compenso_S1GV")
            // Return the results as a triple
            return Triple(computed_angle, angle_compenso_S1GV, angle_compenso_S1)
        }

        /**
         * computeBalance - tilt of the sensor relative to its calibration pose
         *
         * The rotation about Z (heading) is removed from both calibration and live
         * quaternions, then the remaining tilt difference is decomposed:
         *   - Y = anteroposterior (AP) tilt
         *   - X = mediolateral (ML) tilt
         */
        // Returns: Triple<ap, ml, heading>
        fun computeBalance(q1c: DoubleArray, q1: DoubleArray): Triple<Double, Double, Double> {
            // Both poses are normalized before the Z-twist extraction, which relies on unit
            // quaternions.
            val qCal = Quaternion(q1c[0], q1c[1], q1c[2], q1c[3]).normalize()
            val qLive = Quaternion(q1[0], q1[1], q1[2], q1[3]).normalize()

            // Each twist about Z is the normalized (w, 0, 0, z) part of its pose, the same heading
            // removal used in getCleanCompensationAngle.
            val twist_z_cal = Quaternion(qCal.w, 0.0, 0.0, qCal.z).normalize()
            val twist_z_live = Quaternion(qLive.w, 0.0, 0.0, qLive.z).normalize()

            // Heading: rotation about Z between calibration and live pose
            val qHeading = quatmultiply(twist_z_cal.conjugate(), twist_z_live)
            // For a Z-only quaternion (cos θ/2, 0, 0, sin θ/2), 2·atan2(z, w) recovers θ. For
            // example, (cos 15°, 0, 0, sin 15°) gives 30°. The result lies in (−360°, 360°].
            val heading = Math.toDegrees(2.0 * atan2(qHeading.z, qHeading.w))

            // Removing each pose's own heading leaves only its tilt, so turning in place does not
            // change AP or ML.
            val swing_cal = quatmultiply(twist_z_cal.conjugate(), qCal)
            val swing_live = quatmultiply(twist_z_live.conjugate(), qLive)

            // This is the tilt change from calibration to live, expressed in the frame of the
            // calibration swing.
            val qTiltDiff = quatmultiply(swing_cal.conjugate(), swing_live)

            val axisYLocal = doubleArrayOf(0.0, 1.0, 0.0)
            val axisXLocal = doubleArrayOf(1.0, 0.0, 0.0)

            // Only the twist part of each decomposition is kept, through .second.
            val twistY = swingTwistDecomposition(qTiltDiff, axisYLocal).second
            val twistX = swingTwistDecomposition(qTiltDiff, axisXLocal).second

            // AP is the Y twist and ML is the X twist of the tilt difference, both in degrees. The
            // returned order is AP, ML, heading.
            val anteropost = Math.toDegrees(getTwistAngle(twistY, axisYLocal))
            val mediolat = Math.toDegrees(getTwistAngle(twistX, axisXLocal))

            // The text is only logged. String.format uses the default locale for the decimal
            // separator.
            val heading_text = String.format("heading=%.2f° AP=%.2f° ML=%.2f°", heading, anteropost, mediolat)
            Log.d("balance_puro", heading_text)
            return Triple(anteropost, mediolat, heading)
        }
    }
}
