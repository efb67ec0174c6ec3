// Stand-in for Play services tasks (com.google.android.gms.tasks.Task), which no registry serves;
// used by the Firebase Remote Config stand-in. Completed through a TaskCompletionSource.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an asynchronous call. Listeners run on the main looper once the task completes.
 */
public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * The listener is bound to the activity: it is dropped when, at completion, the activity is
     * finishing or destroyed.
     */
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                // The activity is checked only when the delivery runs, so a listener can still
                // fire after onStop; Play services instead removes an activity-bound listener when
                // the activity stops.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    listener.onComplete(Task.this);
                }
            }
        };
        synchronized (this) {
            if (!complete) {
                pending.add(delivery);
                return this;
            }
        }
        mainHandler.post(delivery);
        return this;
    }

    void fail(Exception e) {
        List<Runnable> deliveries;
        synchronized (this) {
            complete = true;
            exception = e;
            deliveries = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable delivery : deliveries) {
            mainHandler.post(delivery);
        }
    }
}
