/*
 * Keeps the records of finished downloads in a DownloadDbManager, keyed by file name, along with a
 * flag for a badge. Callers add, look up, replace and delete records. Listing first drops each
 * record whose file no longer exists on disk, then reads the table again and returns it in reverse
 * of the order the manager gave. Each add raises the badge flag, and only setShowBadge clears it.
 */
package videodownload.player.free.entity;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import videodownload.player.free.download.database.DownloadDbManager;

public class CompletedVideos implements Serializable {
	private static final long serialVersionUID = 5231134212346077681L;
	private boolean showBadge;
    /**
     * Every read and write goes through this one manager, created from the context given to the
     * constructor.
     */
    private DownloadDbManager datakeeper;

    public CompletedVideos(Context context) {
        datakeeper = new DownloadDbManager(context);
    }

    public void addVideo(Context context, String fileName, String fileSize, String domain, String fileUrl) {
        datakeeper.saveCompleteInfo(fileName, domain, fileUrl, fileSize);
        // Stays true until a caller clears it with setShowBadge(false).
        showBadge = true;
    }

    public ArrayList<VideoEntity> getAllCompleteVideo(Context context) {
        ArrayList<VideoEntity> videos = datakeeper.getAllCompleteInfo();

        // Checks each stored record against the disk. Rows are deleted from the database through
        // deleteCompleteVideo, while this list is only read.
        for(int i = 0,s = videos.size();i < s;i++) {
        	String fileName = videos.get(i).getFileName();
        	// 当文件磁盘文件被删除了，数据库数据同时删除
            File file = new File(fileName);
            if(!file.exists()){
            	// The stored fileName is used directly as a disk path.
            	deleteCompleteVideo(fileName);
            }
        }

        // Read again so that the rows just deleted are absent from the result.
        ArrayList<VideoEntity> tmpVideos = datakeeper.getAllCompleteInfo();

        // Returns the rows in the opposite order to the one getAllCompleteInfo gave.
        Collections.reverse(tmpVideos);

        return tmpVideos;
    }

    public VideoEntity getCompleteVideo(String fileName) {
        return datakeeper.getCompleteInfo(fileName);
    }

    public void updateCompleteInfo(String oldFileName, String fileName, String fileSize, String domain, String fileUrl) {
        // The delete runs before the save, so when oldFileName equals fileName the new row is
        // written after the old one is gone.
        deleteCompleteVideo(oldFileName);
        datakeeper.saveCompleteInfo(fileName, fileSize, domain, fileUrl);
    }

    public void deleteCompleteVideo(String fileName) {
    	datakeeper.deleteCompleteInfo(fileName);
    }

    public boolean showBadge() {
        return showBadge;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }
}
