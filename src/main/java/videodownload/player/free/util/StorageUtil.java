/*
 * Reports the free bytes on the primary external storage volume, so callers can check space before
 * a download.
 */
package videodownload.player.free.util;

import android.os.Environment;

/**
 * Free space checks for downloads.
 */
public class StorageUtil {

    /**
     * Bytes free for this app on the external storage, where the download folder lies by default.
     */
    public static long getAvailableSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
