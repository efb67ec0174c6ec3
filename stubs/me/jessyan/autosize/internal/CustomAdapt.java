// Stand-in for AndroidAutoSize (me.jessyan.autosize.internal.CustomAdapt), which no registry
// serves: a page that names its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** The design size in dp that spans the screen. */
    float getSizeInDp();

    /** True to adapt on the screen's width, false on its height. */
    boolean isBaseOnWidth();
}
