/*
 * Stand-in for MPAndroidChart's RadarDataSet (2.x API), which no registry reachable here serves:
 * the entries of one polygon, its label and how it is drawn.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = 0xFF000000;
    private boolean drawFilled = false;
    private boolean drawValues = true;

    public RadarDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
