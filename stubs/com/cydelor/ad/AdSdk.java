// Stand-in for the maker's ad SDK entry point (com.cydelor.ad.AdSdk), which no registry serves. It
// keeps the app ids and the application context it is given; the stand-in's ads need no network.
package com.cydelor.ad;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

public class AdSdk {
    private static final String TAG = "AdSdk";
    private static final AdSdk INSTANCE = new AdSdk();

    /** App id per ad platform, as the app sets them before init. */
    private final SparseArray<String> appIds = new SparseArray<>();
    private Context context;

    private AdSdk() {
    }

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void setAppId(int platform, String appId) {
        appIds.put(platform, appId);
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Log.i(TAG, "init with " + appIds.size() + " app ids");
    }
}
