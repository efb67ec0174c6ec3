/*
 * Abstract one-permission request. Subclasses put the work in onPermissionCallback and call
 * requestPermission. The answer comes back through MainActivity, with which the helper registers
 * itself. The stored request code ensures only the matching answer runs the callback, and a denial
 * does nothing.
 */
package videodownload.player.free.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import videodownload.player.free.activity.MainActivity;

/**
 * Asks for one runtime permission. onPermissionCallback runs once it is held: at once when it
 * already is, else when the user grants it (MainActivity forwards the result here).
 */
public abstract class PermissionHelper implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Activity activity;
    /**
     * Zero until a request is made, and set only when the system dialog is actually needed.
     */
    private int requestCode;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public abstract void onPermissionCallback();

    public void requestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionCallback();
            return;
        }
        this.requestCode = requestCode;
        // With any other activity nothing forwards the answer here, so the callback then runs only
        // when the permission was already held.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setPermissionCallback(this);
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, since exactly one permission is requested. An empty
        // result, as from an interrupted request, is ignored.
        if (requestCode == this.requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionCallback();
        }
    }
}
