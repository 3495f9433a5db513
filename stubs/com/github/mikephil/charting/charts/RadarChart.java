/*
 * Stand-in for MPAndroidChart's RadarChart (2.x API), which no registry reachable here serves: a
 * plain renderer that draws the web with the x labels and each data set's polygon in its colour,
 * scaled between the y axis minimum and maximum. It does not rotate, highlight or animate.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends View {
    private final YAxis yAxis = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    private String description = "";
    private int skipWebLineCount = 0;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    /**
     * Ignored in this stub, whereas MPAndroidChart's RadarChart uses it to turn rotating the chart
     * by touch on or off.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, whereas in MPAndroidChart it turns highlighting values on tap on or
     * off.
     */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setSkipWebLineCount(int count) {
        skipWebLineCount = count;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    /**
     * This stub only redraws at once, whereas MPAndroidChart animates the chart in over the given
     * durations with the given easing.
     */
    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        invalidate();
    }

    // 中心からの角度iの点
    private float[] point(int i, int count, float value, float cx, float cy, float radius) {
        float range = yAxis.getAxisMaximum() - yAxis.getAxisMinimum();
        float r = radius * (value - yAxis.getAxisMinimum()) / range;
        double angle = Math.PI * 2 * i / count - Math.PI / 2;
        return new float[]{cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getXVals().isEmpty()) return;
        int count = data.getXVals().size();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float textSize = Math.max(12f, Math.min(getWidth(), getHeight()) / 24f);
        float max = yAxis.getAxisMaximum();
        paint.setTextSize(textSize);
        float labelWidth = 0;
        for (String label : data.getXVals()) labelWidth = Math.max(labelWidth, paint.measureText(label));
        float radius = Math.min(getWidth() / 2f - labelWidth - textSize, getHeight() / 2f - textSize * 3);

        // 蜘蛛の巣
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < count; i += skipWebLineCount + 1) {
            float[] p = point(i, count, max, cx, cy, radius);
            canvas.drawLine(cx, cy, p[0], p[1], paint);
        }
        for (int step = 1; step <= 5; step++) {
            float value = yAxis.getAxisMinimum() + (max - yAxis.getAxisMinimum()) * step / 5;
            for (int i = 0; i < count; i++) {
                float[] a = point(i, count, value, cx, cy, radius);
                float[] b = point(i + 1, count, value, cx, cy, radius);
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }

        // X軸のラベル
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < count; i++) {
            float[] p = point(i, count, max, cx, cy, radius + textSize / 2);
            paint.setTextAlign(p[0] > cx + 1 ? Paint.Align.LEFT : p[0] < cx - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            canvas.drawText(data.getXVals().get(i), p[0], p[1] + (p[1] < cy - 1 ? 0 : p[1] > cy + 1 ? textSize : textSize / 3), paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);

        // データセットの多角形
        for (RadarDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry entry : set.getEntries()) {
                float[] p = point(entry.getXIndex(), count, entry.getVal(), cx, cy, radius);
                if (path.isEmpty()) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            path.close();
            paint.setColor(set.getColor());
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(80);
                canvas.drawPath(path, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f);
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(0f);
            if (set.isDrawValuesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                for (Entry entry : set.getEntries()) {
                    float[] p = point(entry.getXIndex(), count, entry.getVal(), cx, cy, radius);
                    canvas.drawText(Float.toString(entry.getVal()), p[0], p[1], paint);
                }
            }
        }

        // 凡例
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < data.getDataSets().size(); i++) {
            paint.setColor(data.getDataSets().get(i).getColor());
            canvas.drawText(data.getDataSets().get(i).getLabel(), textSize, textSize * (i + 1.5f), paint);
        }
        paint.setColor(Color.BLACK);
        if (!description.isEmpty()) canvas.drawText(description, textSize, getHeight() - textSize, paint);
    }
}
