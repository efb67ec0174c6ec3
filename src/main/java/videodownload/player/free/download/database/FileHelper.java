/*
 * Keeps the download folder location and offers file utilities for saved videos: renaming,
 * recursive deletion and recognising video files by extension. The folder path lives in static
 * fields restored from the "fileHelper" shared preferences when the class loads, and the temporary
 * folder path is always rebuilt from it as savePath + "/download/TEMPDir". Renaming and deletion
 * report most outcomes to the user with a toast, so they need a Context whose resources hold those
 * strings.
 */
package videodownload.player.free.download.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.util.toast.ToastUtil;

public class FileHelper {
	
	/**
	 * The static block replaces this default with the stored path and rebuilds tempDirPath from it.
	 */
	private static String savePath = Environment.getExternalStorageDirectory().toString() + "/filedownloader";
	
	private static String subDirName = "download";//下载子目录名称
	
	private static String tempDirPath = savePath + "/" + subDirName + "/TEMPDir";//临时文件目录路径
	
	/**
	 * Initialised before the static block below because static initialisers run in source order;
	 * loading the class therefore calls MyApp.getInstance() and throws if that returns null.
	 */
	private static SharedPreferences prefs = MyApp.getInstance().getSharedPreferences("fileHelper", Context.MODE_PRIVATE);

	static {
		savePath = prefs.getString("filepath", Environment.getExternalStorageDirectory().toString() + "/filedownloader");
		tempDirPath = savePath + "/" + subDirName + "/TEMPDir";
	}

	// 文件名中不合法的字符
	private static String[] invalidChars = { "/", "\\", "*", "?", "<", ">", "\"", "|" };

	
	/**
	 * Saves the folder with apply(), which writes to storage in the background, and updates both
	 * cached paths at once, so getTempDirPath reflects the change immediately. Example:
	 * "/sdcard/Movies" gives the temp path "/sdcard/Movies/download/TEMPDir".
	 */
	public static void setSavePath(String path) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("filepath", path);
		edit.apply();
		savePath = path;	
		tempDirPath = savePath + "/" + subDirName + "/TEMPDir";
	}

	/**
	 * Rereads the stored path on every call, falling back to the default folder, refreshes
	 * tempDirPath from it and returns the path whether or not storage is mounted.
	 */
	public static String getSavePath() {
		isExternalStorageMounted();
		savePath = prefs.getString("filepath", Environment.getExternalStorageDirectory().toString() + "/filedownloader");
		tempDirPath = savePath + "/" + subDirName + "/TEMPDir";
		return savePath;
	}
	
	public static boolean isExternalStorageMounted() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the cached value set by the static block or the last setSavePath or getSavePath
	 * call; preferences are not reread here.
	 */
	public static String getTempDirPath() {
		return tempDirPath;
	}
	
	/**
	 * Renames oldName to newName inside the target folder. Only the folder's existence is checked
	 * up front: a missing folder or an existing newName returns false with a toast, and a failed
	 * renameTo, for example when oldName is missing, shows the same toast as an occupied name.
	 */
	public static boolean renameFile(Context context, String target, String oldName, String newName) {

		File parent = new File(target);
		File currentFile = new File(parent.getAbsolutePath() + File.separator + oldName);
		if (parent.exists()) {

			File newFile = new File(parent.getAbsolutePath() + File.separator + newName);
			if (newFile.exists()) {
				ToastUtil.show(context, context.getResources().getString(R.string.toast_file_exits));
				return false;
			} else {
				if (currentFile.renameTo(newFile)) {
					ToastUtil.show(context, context.getResources().getString(R.string.toast_rename_success));
					return true;
				} else {
					ToastUtil.show(context, context.getResources().getString(R.string.toast_file_exits));
					return false;
				}
			}
		} else {
			ToastUtil.show(context, context.getResources().getString(R.string.toast_rename_file_dont_exit));
			return false;
		}
	}

	/**
	 * 依据路径删除文件或者文件夹
	 * 
	 * @param filePath
	 *            要删除的文件或者文件夹的路径
	 * @param keepOne
	 *            删除单个文件时，true 代表删除成功后不提示，false 代表提示
	 * @return 文件删除成功返回true,否则返回false
	 */
	public static boolean deleteFileOrDir(Context context, String filePath, boolean keepOne) {

		File file = new File(filePath);
		// A missing path is reported and returns false before the file-versus-directory dispatch.
		if (!file.exists()) {
			ToastUtil.show(context, context.getResources().getString(R.string.toast_file_dont_exit));
			return false;
		}

		// keepOne is passed on only for a single file; files inside a directory are always deleted
		// with success toasts shown.
		if (file.isFile()) {
			return deleteSingleFile(context, filePath, keepOne);
		} else {
			return deleteDirectory(context, filePath);
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            要删除的文件的路径
	 * @param keepOne
	 *            true 代表删除成功后不提示，false 代表提示
	 * @return 文件删除成功返回true,否则返回false。
	 */
	public static boolean deleteSingleFile(Context context, String filePath, boolean keepOne) {

		File file = new File(filePath);
		// Fails with a toast when the path is missing or is a directory; keepOne suppresses only
		// the success toast, never the failure ones.
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				if (keepOne == false) {
					ToastUtil.show(context, context.getResources().getString(R.string.toast_delete_file) + filePath + context.getResources().getString(R.string.toast_success));
				}
				return true;
			}
			ToastUtil.show(context, context.getResources().getString(R.string.toast_delete_file) + filePath + context.getResources().getString(R.string.toast_fail));
			return false;
		}
		ToastUtil.show(context, context.getResources().getString(R.string.toast_delete_file) + context.getResources().getString(R.string.toast_fail) + context.getResources().getString(R.string.toast_file_dont_exit));
		return false;
	}

	/**
	 * 删除文件夹以及目录下的文件
	 * 
	 * @param filePath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(Context context, String filePath) {
		boolean flag = true;
		// 如果filePath不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			ToastUtil.show(context, "删除目录失败：" + filePath + "不存在！");
			return false;
		}
		// Depth first: files are deleted directly and subdirectories recursively, and the first
		// failure stops the loop, leaving the remaining entries in place. An empty directory skips
		// the loop with flag still true and is removed at once.
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteSingleFile(context, files[i].getAbsolutePath(), false);
				if (!flag)
					break;
			}
			// 删除子目录
			else if (files[i].isDirectory()) {
				flag = deleteDirectory(context, files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag) {
			ToastUtil.show(context, "删除目录失败！");
			return false;
		}
		// The folder can be removed only after it has been emptied; a failed removal here returns
		// false without a toast.
		if (dirFile.delete()) {
			ToastUtil.show(context, "删除目录" + filePath + "成功！");
			return true;
		} else {
			return false;
		}
	}

	public static boolean isVideoFile(String fileName) {
		List<String> list = Arrays
				.asList(new String[] { "avi", "flv", "mpg", "mpeg", "mpe", "m1v", "m2v", "mpv2", "mp2v", "dat", "ts",
						"tp", "tpr", "pva", "pss", "mp4", "m4v", "m4p", "m4b", "3gp", "3gpp", "3g2", "3gp2", "ogg",
						"mov", "qt", "amr", "rm", "ram", "rmvb", "rpm" });
		// The extension is the text after the last dot, in any case: "a.tar.mp4" and "clip.MP4" are
		// accepted. A name without a dot is compared whole.
		String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		// Compared in lower case against the fixed list; a name ending in a dot yields an empty
		// extension, which is not listed, so it returns false.
		if (list.contains(type.toLowerCase())) {
			return true;
		} else {
			return false;
		}
	}
}
