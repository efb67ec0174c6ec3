/*
 * Callbacks a download task reports through when it starts, pauses or completes; the overloads
 * with a boolean pass an extra flag.
 */
package videodownload.player.free.download;

import videodownload.player.free.entity.SQLDownLoadInfo;

public interface DownloadListener {

	void onTaskStart(SQLDownLoadInfo task);
	void onTaskStart(SQLDownLoadInfo task,boolean flag);
	void onTaskPause(SQLDownLoadInfo task);
	void onTaskPause(SQLDownLoadInfo task,boolean flag);
	void onTaskComplete(SQLDownLoadInfo task);
}
