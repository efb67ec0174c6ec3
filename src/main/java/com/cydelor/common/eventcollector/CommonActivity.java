/*
 * Base activity that reports its create, resume and pause callbacks to EventCollector, each right
 * after the framework's own handling, so any subclass feeds every created analytics provider
 * without extra code.
 */
package com.cydelor.common.eventcollector;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class CommonActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCollector.activityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventCollector.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventCollector.activityPaused(this);
    }
}
