/*
 * Stand-in for MPAndroidChart's RadarData (2.x API), which no registry reachable here serves: the
 * x labels and the data sets of a radar chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData {
    private final List<String> xVals;
    private final List<RadarDataSet> dataSets;

    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<RadarDataSet> getDataSets() {
        return dataSets;
    }
}
