/*
 * A CheckBox subclass that only passes the three standard view constructors through, so layouts
 * can inflate it by class name; it adds no behaviour of its own.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box of the app's dialogs, such as "never remind" in SSLDialog.
 */
public class CommonCheckBox extends CheckBox {

    public CommonCheckBox(Context context) {
        super(context);
    }

    public CommonCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
