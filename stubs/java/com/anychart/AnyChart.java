// Stand-in for AnyChart-Android (a WebView chart renderer, not served here): builds the chart model the code sets up.
package com.anychart;

import com.anychart.charts.Cartesian;

public final class AnyChart {
    private AnyChart() {}

    public static Cartesian line() {
        return new Cartesian();
    }
}
