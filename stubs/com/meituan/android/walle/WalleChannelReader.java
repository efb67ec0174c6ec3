// Stand-in for Walle (com.meituan.android.walle.WalleChannelReader), which no registry serves.
// Walle reads a channel from the APK signing block; this build writes none, so no channel is found.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    /**
     * Always null: this build's APK carries no Walle channel.
     */
    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
