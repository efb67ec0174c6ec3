// Stand-in for the keep-alive and activity-reporting plugin (com.plugin.alive.AliveManager), which
// no registry serves. It keeps nothing alive and reports nowhere: it logs start and sendActive.
package com.plugin.alive;

import android.content.Context;
import android.util.Log;

public class AliveManager {
    private static final String TAG = "AliveManager";
    private static AliveManager instance;

    private final Context context;

    private AliveManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AliveManager getInstance(Context context) {
        if (instance == null) {
            instance = new AliveManager(context);
        }
        return instance;
    }

    public void start() {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public void sendActive() {
        Log.i(TAG, "sendActive " + context.getPackageName());
    }
}
