// Stand-in for MPAndroidChart's ComponentBase (the legend and the description of a chart): only
// the enabled flag its callers set.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
