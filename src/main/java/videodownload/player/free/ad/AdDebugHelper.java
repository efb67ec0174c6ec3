/*
 * In debug mode, logs the flag, replaces the AdSettings test device list with the fixed ids below,
 * and builds an AdMob AdRequest that names three test devices; with debug off it only logs.
 */
package videodownload.player.free.ad;

import android.util.Log;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayDeque;
import java.util.Collection;

public class AdDebugHelper {

    public static void setDebugMode(boolean isDebugMode) {
        // 设置debug模式
        Log.v("AdSettings","isDebugMode:"+isDebugMode);
        if (isDebugMode) {
            //// Facebook
            AdSettings.clearTestDevices();
            // The ids are passed exactly as written and handed over together in the single
            // addTestDevices call below.
            Collection<String> deviceIds = new ArrayDeque<>();
            deviceIds.add("bfed5510d7a79d04e5738b2448985a7e");
            deviceIds.add("e15066833ef018cdb3ed795e2c77b106");
            deviceIds.add("f83623e30fcd3dd8458799947440c567");
            deviceIds.add("4878a952a31898eaf427af8b13b97689");
            deviceIds.add("372a2640ae65f4210a83810e1986dc49");
            deviceIds.add("d2a5adaa8807eda0dc05808ae1f57555");
            deviceIds.add("17043674990fac4c4d65792af0c84e0a");
            deviceIds.add("2a5910ae5acb07d54523e757c1477d1a");
            deviceIds.add("cc02baecdf40c5ea2ea85d99463c0278");
            deviceIds.add("0faf8fa39fcb275ee90df528eedae7e0");
            deviceIds.add("4e8ad3fa7e6e9570c2e7a3b8d8d4ffc8");
            deviceIds.add("8897900942ebc03186780cf6442763ee");
            deviceIds.add("f76ee7f89ef3794f8b5a6d8fa0398c54");
            deviceIds.add("95684bed5bd8200cc6580ad70905461f");
            deviceIds.add("58b12af4175014362cde71a197c953c3");

            deviceIds.add("0f093136-96bc-40f3-b92f-60136c0df3b1");
            deviceIds.add("0bcf696f-8b68-4454-9efa-8d1c86c30cd0");
            deviceIds.add("8b6f9535-99dc-40e7-9aba-23449e6ce766");
            deviceIds.add("e5a621b3-f5fd-470c-8cfe-3aa63b7b41ce");
            AdSettings.addTestDevices(deviceIds);
            //// Admob
            new AdRequest.Builder()
                .addTestDevice("46C0DC0723A4604F9E5C012891AE745D")
                .addTestDevice("5410D150ABE57E0C3026553582FE1A51")
                .addTestDevice("AC7094C5DB912047C6550F122C5E5E69")
                .build();
        }
    }
}
