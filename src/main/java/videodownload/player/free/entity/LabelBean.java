/*
 * Plain holder for one drawer tab. Only the title can be changed after construction, so the tab's
 * label can follow the page while the stored address keeps its first value.
 */
package videodownload.player.free.entity;

/**
 * One tab in the left drawer's list: the title shown for it (the page title, the link being
 * loaded, the history or bookmark page name, or "" for a blank tab) and its page address.
 */
public class LabelBean {
    private String title;
    private String url;

    public LabelBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
