/*
 * Holds one history entry (id, url, name and a string stored as iconResId) and identifies entries
 * by url alone. createAdHisoty builds a placeholder with id AD_ID and empty strings.
 */
package videodownload.player.free.entity;

public class History {
    public static final int AD_ID = -1000;

    String url;
    int id;
    private String name;
    private String iconResId;

    public History(int id, String local_url, String name, String url) {
        this.id = id;
        this.url = url;
        // The local_url argument is stored as iconResId.
        this.iconResId = local_url;
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public static History createAdHisoty() {
        return new History(AD_ID, "", "", "");
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-History argument falls back to identity comparison.
        if(o == null || !(o instanceof History)) {
            return super.equals(o);
        }

        // Equal only when this url is non-null and matches the other entry's url; ids and names
        // are ignored.
        return getUrl() != null && getUrl().equals(((History)o).getUrl());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: entries with the same url get the same hash.
        if(getUrl() != null) {
            return getUrl().hashCode();
        }

        return super.hashCode();
    }
}
