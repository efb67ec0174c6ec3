/*
 * Immutable pair of resource ids for a right-menu row. Both are set once in the constructor and
 * only read afterwards, so a caller must resolve them to a drawable and a string.
 */
package videodownload.player.free.entity;

/**
 * One row of the right menu: its icon and its title, both resource ids.
 */
public class RightMenuItem {
    private int resId;
    private int textId;

    public RightMenuItem(int resId, int textId) {
        this.resId = resId;
        this.textId = textId;
    }

    public int getResId() {
        return resId;
    }

    public int getTextId() {
        return textId;
    }
}
