// Stand-in for Facebook Audience Network (com.facebook.ads.AdSettings), which no registry serves:
// the test-device list an ad request would send.
package com.facebook.ads;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    public static synchronized void addTestDevices(Collection<String> deviceIds) {
        testDevices.addAll(deviceIds);
    }

    public static synchronized void clearTestDevices() {
        testDevices.clear();
    }
}
