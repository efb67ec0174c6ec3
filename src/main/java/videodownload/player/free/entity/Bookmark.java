/*
 * Holds one saved bookmark as a plain mutable record. The id and name can be changed after
 * construction, so a stored row's id can be written back or the entry renamed. The icon and link
 * keep the values first given.
 */
package videodownload.player.free.entity;

/**
 * One row of the bookmark table. The id is the one SQLite assigned; -1 until the row is saved.
 */
public class Bookmark {
    private int id;
    private int iconResId;
    private String name;
    private String link;

    public Bookmark(int id, int iconResId, String name, String link) {
        this.id = id;
        this.iconResId = iconResId;
        this.name = name;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }
}
