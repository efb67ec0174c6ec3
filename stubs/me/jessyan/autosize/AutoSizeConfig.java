// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSizeConfig), which no registry serves: the
// process-wide settings AutoSize reads.
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

public class AutoSizeConfig {
    private static final AutoSizeConfig instance = new AutoSizeConfig();

    private final UnitsManager unitsManager = new UnitsManager();
    /**
     * Whether fragments implementing CustomAdapt are adapted. This stand-in has no lifecycle hook of
     * its own: a fragment is adapted when it calls AutoSize.autoConvertDensity.
     */
    private boolean customFragment;

    public static AutoSizeConfig getInstance() {
        return instance;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
