/*
 * Wraps a PopupWindow that is configured once, at build time. The Builder collects the context and
 * the content view, and build hands them to the private constructor, which sets the window to wrap
 * its content, take focus and close on outside touches. showAtLocation returns the menu itself, so
 * it can be chained after build. dismiss may be called any number of times.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A menu shown in a PopupWindow at a given place. A tap outside it dismisses it.
 */
public class PopupMenu {
    private PopupWindow popupWindow;

    private PopupMenu(Builder builder) {
        popupWindow = new PopupWindow(builder.context);
        popupWindow.setContentView(builder.contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable window receives key events, so the Back key closes the popup.
        popupWindow.setFocusable(true);
        // A background is needed for outside touches to dismiss the window on older platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public PopupMenu showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    /**
     * Checks isShowing first, so dismissing a menu that is already closed, or was never shown,
     * does nothing.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static class Builder {
        private Context context;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public PopupMenu build() {
            return new PopupMenu(this);
        }
    }
}
