/*
 * Base fragment that keeps its instance across configuration changes and records when its activity
 * has been created. It gives subclasses a handler whose messages reach dispatchMessage through a
 * weak reference. Through CustomAdapt it tells the autosize screen-adaptation library to use a
 * fixed 640dp design size measured along the screen height.
 */
package videodownload.player.free.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class BaseFragment extends Fragment implements CustomAdapt {
    /**
     * Set to true in onActivityCreated and never reset here.
     */
    protected boolean activityCreated = false;
    /**
     * Null until onCreate runs. Subclasses post to it and receive the messages in dispatchMessage.
     */
    public Handler handler = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same instance, with its handler and flag, survives when the host activity is
        // recreated.
        setRetainInstance(true);
        // The no-argument Handler binds to the looper of the thread running onCreate.
        handler = new WeakHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onLoadData() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing by default. Subclasses override it to handle messages sent to handler.
     */
    protected void dispatchMessage(Message msg) {
    }

    // 提供给autosize框架以屏幕适配
    @Override
    public float getSizeInDp() {
        // Because isBaseOnWidth returns false, this 640dp is applied along the screen height.
        return 640;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    public static class WeakHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while messages are still queued. Such
         * messages are then dropped in handleMessage.
         */
        private WeakReference<BaseFragment> fragmentRef;

        public WeakHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = fragmentRef.get();
            if(fragment != null) {
                fragment.dispatchMessage(msg);
            }
        }
    }
}
