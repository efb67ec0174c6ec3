/*
 * Serializable holder for one video's details, kept as public strings, plus a chunked flag.
 */
package videodownload.player.free.download;

import java.io.Serializable;

public class DownloadVideo implements Serializable {
    public  String page;
    public  String link;
    public  String size;
    public  String name;
    public  String type;
    public  String website;
    public boolean chunked;

}
