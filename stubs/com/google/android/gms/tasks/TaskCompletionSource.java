// Stand-in for Play services tasks (com.google.android.gms.tasks.TaskCompletionSource), which no
// registry serves; the producer side of a Task, used by the Firebase Remote Config stand-in.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Completes the task unsuccessfully; its listeners then run on the main looper.
     */
    public void setException(Exception e) {
        // This stub does not check whether the task is already complete and overwrites its
        // exception, unlike Play services, which throws IllegalStateException then.
        task.fail(e);
    }
}
