// Stand-in for MPAndroidChart's Description (com.github.PhilJay:MPAndroidChart 3.x): the text a
// chart draws in its lower right corner ("Description Label" until set).
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";
    private boolean enabled = true;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
