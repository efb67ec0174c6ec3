/*
 * Mutable holder for one home-list video. It is filled field by field through setters after a
 * no-argument construction. Any key not set stays null, so readers of the url, thumbnail or title
 * must allow for null.
 */
package videodownload.player.free.entity;

/**
 * One video of the home list: its page, its thumbnail and its title, as given by the url, img and
 * title keys of the built-in or remote JSON list.
 */
public class VideoItem {
    private String url;
    private String imgUrl;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
