// Stand-in for MPAndroidChart's Legend (com.github.PhilJay:MPAndroidChart 3.x). The stand-in
// PieChart draws no legend; this keeps the switch.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
