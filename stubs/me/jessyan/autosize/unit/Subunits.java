// Stand-in for AndroidAutoSize (me.jessyan.autosize.unit.Subunits), which no registry serves: the
// extra unit AutoSize adapts besides dp and sp.
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE,
    /**
     * Only PT is offered here, while the library's Subunits also has IN and MM.
     */
    PT
}
