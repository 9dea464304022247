/*
 * Draws a grey half-circle track along the bottom edge and, over it, a green arc from the top of
 * the half-circle. The arc's length and side follow value, and setValue redraws at once. Sizes
 * adapt to the view, so the gauge fills whichever of half the width or the height is smaller.
 */
package it.dorriza.euleriaapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import it.dorriza.euleriaapp.R;

/**
 * Half-circle gauge of a movement that goes both ways: value -1 fills the left quarter, 1 the
 * right one, 0 nothing.
 */
public class BidirectionalGaugeView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float value;

    public BidirectionalGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp turned into pixels, so the arc keeps the same thickness on every screen density.
        float stroke = 12 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(ContextCompat.getColor(context, R.color.gray_500));
        // The fill takes the track's style and width, so only its colour differs.
        fill.set(track);
        fill.setColor(ContextCompat.getColor(context, R.color.green_500));
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = track.getStrokeWidth() / 2;
        // Half the stroke is taken off so the arc stays inside the view; a 400×150 px view with a
        // 24 px stroke gives min(200, 150) − 12 = 138.
        float radius = Math.min(getWidth() / 2f, getHeight()) - inset;
        // The oval is centred on the bottom middle, so only its upper half falls inside the view.
        oval.set(getWidth() / 2f - radius, getHeight() - radius, getWidth() / 2f + radius, getHeight() + radius);
        // Angles run clockwise from 3 o'clock: 180° (left) sweeping 180° passes the top and ends
        // at the right.
        canvas.drawArc(oval, 180, 180, false, track);
        // Starts at the top (270°): value 0.5 sweeps 45° to the right, −0.5 sweeps 45° to the
        // left.
        canvas.drawArc(oval, 270, value * 90, false, fill);
    }
}
