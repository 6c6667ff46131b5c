// Stand-in for MPAndroidChart's PercentFormatter (com.github.PhilJay:MPAndroidChart 3.x): one
// decimal and a percent sign, e.g. 66.66 gives "66.7 %".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public PercentFormatter() {
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
