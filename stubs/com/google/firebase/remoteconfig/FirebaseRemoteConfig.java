// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig), which
// no registry serves. There is no server here: defaults come from the app's XML resource, and every
// fetch completes unsuccessfully on the main looper.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    /** Values of an activated fetch; stays empty, since no fetch succeeds here. */
    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // These settings are stored but never read, so developer mode changes nothing here, while
        // in Remote Config it relaxes fetch throttling.
        this.settings = settings;
    }

    /**
     * Reads a {@code <defaultsMap><entry><key/><value/></entry>...</defaultsMap>} XML resource of
     * the running application into the defaults.
     */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (type == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read defaults " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /**
     * There is no server to fetch from, so the task completes unsuccessfully on the main looper.
     */
    public Task<Void> fetch() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "fetch failed: no remote config server");
                source.setException(new Exception("no remote config server"));
            }
        });
        return source.getTask();
    }

    /**
     * Nothing is ever fetched here, so there is nothing to activate: always false.
     */
    public boolean activateFetched() {
        return false;
    }

    /**
     * The activated value for key, else its default, else "".
     */
    public String getString(String key) {
        if (activated.containsKey(key)) {
            return activated.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    /** The application of this process, which holds the defaults resource. */
    private static Application currentApplication() {
        try {
            // Remote Config takes its context from the default FirebaseApp; this stub asks
            // ActivityThread by reflection instead and throws IllegalStateException when that call
            // fails.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
