/*
 * A LinearLayoutManager subclass with only the context constructor, so its layout behaviour is the
 * base class's.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's own LinearLayoutManager for its lists; vertical by default.
 */
public class CustomLinearLayoutManger extends LinearLayoutManager {

    public CustomLinearLayoutManger(Context context) {
        super(context);
    }
}
