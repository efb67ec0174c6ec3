// Stand-in for Play services tasks (com.google.android.gms.tasks.OnCompleteListener), which no
// registry serves; used by the Firebase Remote Config stand-in.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
