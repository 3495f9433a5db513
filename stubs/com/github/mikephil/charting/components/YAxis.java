/*
 * Stand-in for MPAndroidChart's YAxis (2.x API), which no registry reachable here serves: the
 * range the stand-in RadarChart scales its data sets between.
 */
package com.github.mikephil.charting.components;

public class YAxis {
    private float axisMinimum = 0f;
    private float axisMaximum = 100f;

    public void setAxisMaxValue(float max) {
        axisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
