/*
 * Holds one recommend entry as three private strings, which Gson sets and reads by reflection
 * because the class has no accessors.
 */
package videodownload.player.free.service.presenter;

/**
 * One entry of the recommend list that the recommend host returns under "data". Gson fills it
 * from the response and writes it back when VideoDownloadService keeps the list in its
 * preferences; the keys are those of the app's video lists (url, img, title).
 */
public class RecommendBean {
    private String url;
    private String img;
    private String title;
}
