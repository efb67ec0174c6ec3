/*
 * Keeps one process-wide DownloadManager alive while this started service runs, and hands it out
 * through a static getter. The manager is built in onCreate and rebuilt in onStart if it was
 * cleared. It is stopped and cleared when the app's task is removed or the service is destroyed.
 * On Android O and later the service moves itself to the foreground with a notification that
 * carries only an icon.
 */
package videodownload.player.free.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import videodownload.player.free.R;

public class DownLoadService extends Service {
    /**
     * Shared with callers through getDownloadManager; it is null before onCreate and after
     * onTaskRemoved or onDestroy.
     */
    private static DownloadManager downloadManager;

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }
    public DownLoadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has to be registered before a notification that names it can be shown;
            // the notification is then shown under id 1.
            NotificationChannel channel = new NotificationChannel("11111", "ForegroundServiceChannel", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "11111").setSmallIcon(R.drawable.ic_launcher).build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onStart(Intent action, int startId) {
        super.onStart(action, startId);
        // The default onStartCommand calls onStart for each start request, so a start after the
        // manager was cleared builds a new one.
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only ever started.
        return null;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("DownloadService", "END");
        // Stops each task before the shared reference is dropped, then stops the service itself.
        if (downloadManager != null) {
            downloadManager.stopAll();
        }
        downloadManager = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("DownloadService", "onDestroy: ");
        if (downloadManager != null) {
            downloadManager.stopAll();
        }
        downloadManager = null;
    }
}
