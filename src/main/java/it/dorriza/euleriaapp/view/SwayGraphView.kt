package it.dorriza.euleriaapp.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws the sway trace of a Romberg trial in cm about the calibration pose at the centre: x
 * (mediolateral) to the right and y downwards, as on screen (the callers flip the sign of the
 * anteroposterior samples, so forward is drawn up). The scale depends only on the sensor height,
 * so two graphs given the same height can be compared: the half side is the sway of a tilt of
 * SCALE_ANGLE_DEG at that height.
 */
class SwayGraphView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 2f }
    private val tracePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f }
    private var xs = listOf<Float>()
    private var ys = listOf<Float>()

    /** Half side of the graph in cm. */
    private var halfRangeCm = 1f
    private val trace = Path()

    fun setValue(xs: ArrayList<Float>, ys: ArrayList<Float>, color: Int, sensorHeight: Int) {
        this.xs = xs
        this.ys = ys
        tracePaint.color = color
        halfRangeCm = max(1f, sensorHeight * sin(Math.toRadians(SCALE_ANGLE_DEG)).toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val scale = min(width, height) / 2f / halfRangeCm
        canvas.drawLine(0f, cy, width.toFloat(), cy, axisPaint)
        canvas.drawLine(cx, 0f, cx, height.toFloat(), axisPaint)
        trace.reset()
        for (i in 0 until min(xs.size, ys.size)) {
            val px = cx + xs[i] * scale
            val py = cy + ys[i] * scale
            if (i == 0) trace.moveTo(px, py) else trace.lineTo(px, py)
        }
        canvas.drawPath(trace, tracePaint)
    }

    companion object {
        const val SCALE_ANGLE_DEG = 5.0
    }
}
