// Stand-in for MPAndroidChart's ComponentBase: the shared on/off switch and text size of chart
// components (axes, legend, description).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    /**
     * In dp here, while the library returns pixels.
     */
    public float getTextSize() {
        return textSize;
    }
}
