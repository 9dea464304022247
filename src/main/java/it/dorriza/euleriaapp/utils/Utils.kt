package it.dorriza.euleriaapp.utils

import android.content.Context
import android.media.MediaPlayer
import androidx.annotation.RawRes
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

object Utils {
    /** The format of every stored execution date (the one the acquisition writes into mData). */
    const val EXECUTION_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    /** How executionDateFormatterPatient shows a stored execution date. */
    const val DISPLAY_DATE_FORMAT = "dd/MM/yyyy HH:mm"

    // The modules the product has, as the server (or the stored preferences) tell at start.
    private var exercisesModule = false
    private var romModule = false
    private var forceModule = false
    private var balanceModule = false
    val hasExercisesModule get() = exercisesModule
    val hasRomModule get() = romModule
    val hasForceModule get() = forceModule
    val hasBalanceModule get() = balanceModule

    fun setHasExercisesModule(value: Boolean) { exercisesModule = value }
    fun setHasRomModule(value: Boolean) { romModule = value }
    fun setHasForceModule(value: Boolean) { forceModule = value }
    fun setHasBalanceModule(value: Boolean) { balanceModule = value }

    /** Plays a raw sound once at the given left and right volumes. */
    fun playSfxSound(context: Context, @RawRes sound: Int, leftVolume: Float, rightVolume: Float) {
        MediaPlayer.create(context, sound)?.apply {
            setVolume(leftVolume, rightVolume)
            setOnCompletionListener { it.release() }
            start()
        }
    }

    fun createSessionID(): String = UUID.randomUUID().toString()

    /** The stored execution date (EXECUTION_DATE_FORMAT) as shown to the user; other text as it is. */
    fun executionDateFormatterPatient(date: String): CharSequence =
        SimpleDateFormat(EXECUTION_DATE_FORMAT).parse(date, ParsePosition(0))
            ?.let { SimpleDateFormat(DISPLAY_DATE_FORMAT).format(it) } ?: date

    /** The string resource named by a code (e_b_knee, left...); the code itself when there is none. */
    fun stringByName(context: Context, name: String): String =
        context.resources.getIdentifier(name, "string", context.packageName).let { if (it != 0) context.getString(it) else name }

    /** Now, in EXECUTION_DATE_FORMAT. */
    fun currentExecutionDate(): String = SimpleDateFormat(EXECUTION_DATE_FORMAT).format(Date())
}
