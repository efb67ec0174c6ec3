/*
 * Umeng provider built on MobclickAgent: init starts it with the app key and a channel,
 * setDebugMode switches debug output and encryption together, and events pass straight through. Of
 * the four providers it is the only one whose resume and pause hooks do work, calling
 * MobclickAgent.onResume and onPause for session tracking.
 */
package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.cydelor.common.utils.AppInfoUtil;
import com.cydelor.common.utils.UmengUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * {@link StatProvider} implementation
 */
public class UmengStat implements StatProvider {
    @Override
    public boolean init(Context app) {
        // Starts Umeng with the app key from UmengUtil and the channel from getChannel; device
        // checking is turned off, and init returns true in every case.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(app, UmengUtil.getAppKey(app), getChannel(app)));
        MobclickAgent.setScenarioType(app, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCheckDevice(false);
        return true;
    }

    /**
     * Public and static so other code can read the same channel. An empty Walle channel falls
     * through to the manifest, whose UMENG_CHANNEL value can itself be null; both outcomes are
     * logged at error level under devtag.
     */
    public static String getChannel(Context context) {
        String channel = null;

        // Prefer the channel written into the APK by Walle, fall back to the manifest
        ChannelInfo info = WalleChannelReader.getChannelInfo(context);
        if (info != null) {
            channel = info.getChannel();
            if (!TextUtils.isEmpty(channel)) {
                Log.e("devtag", "walle channel=" + channel);
                return channel;
            }
        }

        channel = AppInfoUtil.getMetaData(context, "UMENG_CHANNEL", null);
        Log.e("devtag", "manifest channel=" + channel);
        return channel;
    }

    @Override
    public void setDebugMode(Boolean debug_mode) {
        // One flag drives both calls, so debug mode also enables encryption and non-debug mode
        // disables it.
        MobclickAgent.setDebugMode(debug_mode);
        MobclickAgent.enableEncrypt(debug_mode);
    }

    @Override
    public void logEvent(Context context, String id, Map<String, String> params) {
        MobclickAgent.onEvent(context, id, params);
    }

    @Override
    public void logEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    @Override
    public void onActivityCreated(Context context) {

    }

    @Override
    public void onActivityResumed(Context context) {
        // CommonActivity's onResume and onPause reach these two hooks through EventCollector,
        // giving Umeng a resume and pause call for each activity.
        MobclickAgent.onResume(context);
    }

    @Override
    public void onActivityPaused(Context context) {
        MobclickAgent.onPause(context);
    }
}
