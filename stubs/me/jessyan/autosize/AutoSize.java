// Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSize), which no registry serves: screen
// adaptation that scales the display density so a design size fills the screen.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

public class AutoSize {

    /**
     * Sets the density of the activity's and the application's display metrics so that sizeInDp
     * dp span the screen's width (isBaseOnWidth) or height: e.g. a 1280 px tall screen with
     * sizeInDp 640 gets density 2.0. Follows AutoSizeConfig's units manager: dp (density,
     * densityDpi), sp (scaledDensity, keeping the user's font scale) and the pt subunit (xdpi).
     */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenSize = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        float targetDensity = screenSize / sizeInDp;
        float targetScaledDensity = targetDensity * activity.getResources().getConfiguration().fontScale;
        int targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);

        setDensity(metrics, targetDensity, targetDensityDpi, targetScaledDensity);
        // screenWidthDp and screenHeightDp in the Configuration are left unchanged here, unlike
        // AndroidAutoSize, which updates them as well.
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        if (appMetrics != metrics) {
            setDensity(appMetrics, targetDensity, targetDensityDpi, targetScaledDensity);
        }
    }

    private static void setDensity(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        UnitsManager units = AutoSizeConfig.getInstance().getUnitsManager();
        if (units.isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = densityDpi;
        }
        if (units.isSupportSP()) {
            metrics.scaledDensity = scaledDensity;
        }
        // One pt is xdpi / 72 px, so this makes one pt one design unit.
        if (units.getSupportSubunits() == Subunits.PT) {
            metrics.xdpi = density * 72f;
        }
    }
}
