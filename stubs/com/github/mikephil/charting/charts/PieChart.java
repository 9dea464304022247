// Stand-in for MPAndroidChart's PieChart: draws each entry of its data as an arc in its colour,
// clockwise from the top, with an optional hole. Rotation and tap highlighting are not offered, so
// their flags are only kept; the legend and the description are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {
    private final ComponentBase legend = new ComponentBase();
    private final ComponentBase description = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /** Sweep of each slice in degrees, in entry order; empty when there is nothing to draw. */
    public float[] getSweepAngles() {
        if (data == null) {
            return new float[0];
        }
        PieDataSet set = data.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            total += Math.max(0f, set.getEntries().get(i).getValue());
        }
        float[] sweeps = new float[total > 0f ? set.getEntries().size() : 0];
        for (int i = 0; i < sweeps.length; i++) {
            sweeps[i] = 360f * Math.max(0f, set.getEntries().get(i).getValue()) / total;
        }
        return sweeps;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // When data is null the sweeps are empty, so at most the white hole is drawn;
        // MPAndroidChart instead writes its no-data text and draws no pie.
        float[] sweeps = getSweepAngles();
        float start = 270f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 5f);
        for (int i = 0; i < sweeps.length; i++) {
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, start, sweeps[i], true, paint);
            if (data.isDrawValuesEnabled()) {
                double middle = Math.toRadians(start + sweeps[i] / 2f);
                float r = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.6f;
                paint.setColor(Color.BLACK);
                // The value is written with String.valueOf, unlike MPAndroidChart, which passes it
                // through the data set's value formatter.
                canvas.drawText(String.valueOf(data.getDataSet().getEntries().get(i).getValue()),
                        cx + (float) (r * Math.cos(middle)), cy + (float) (r * Math.sin(middle)), paint);
            }
            start += sweeps[i];
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
    }
}
