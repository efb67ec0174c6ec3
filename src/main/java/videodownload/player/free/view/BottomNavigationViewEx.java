/*
 * Extends the bottom navigation bar so its item views can be reached and styled by position. Every
 * public helper first finds the internal menu view among the bar's own children, then walks that
 * view's children, so item indices follow menu order. The label and shifting setters map onto
 * LabelVisibilityMode values of the base view. The click hook replaces each item view's listener
 * with one that calls the caller's listener and then selects the item through setCurrentItem, so
 * selection still happens after a tap.
 */
package videodownload.player.free.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import videodownload.player.free.R;

/**
 * A BottomNavigationView with setters for its item views: icon and text size, shifting, label
 * visibility, the current item by index, and a click listener that sees each item view before
 * the item is selected.
 */
@SuppressLint("RestrictedApi")
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scans the bar's direct children for the menu view that holds the item views, and returns
     * null if the bar has none.
     */
    private BottomNavigationMenuView getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The item view at the given index (0 is the first item), for example to pin a badge to it.
     */
    public View getItemView(int position) {
        return getMenuView().getChildAt(position);
    }

    /**
     * The menu view's children are the item views, so this count matches the number of menu items
     * shown.
     */
    public int getItemCount() {
        return getMenuView().getChildCount();
    }

    /**
     * Converts dp to pixels with the screen density, and the int cast truncates: 24 dp at density
     * 2.75 gives 66 pixels, while 25 dp gives 68.75, stored as 68.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Icon width and height in dp, for every item.
     */
    public void setIconSize(int widthDp, int heightDp) {
        for (int i = 0; i < getItemCount(); i++) {
            // Each item view holds its own icon view under the design library's id, so the size is
            // set one item at a time.
            View icon = getItemView(i).findViewById(android.support.design.R.id.icon);
            // Reusing the icon's existing layout params keeps its other layout fields, and
            // setLayoutParams then requests a new layout with the new size.
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = dpToPx(widthDp);
            params.height = dpToPx(heightDp);
            icon.setLayoutParams(params);
        }
    }

    /**
     * Text size in sp of the item titles, selected or not.
     */
    public void setTextSize(float sp) {
        for (int i = 0; i < getItemCount(); i++) {
            // Each item has two label views, smallLabel and largeLabel, one for each selection
            // state. Giving both the same size keeps the title the same size whether the item is
            // selected or not.
            View item = getItemView(i);
            ((TextView) item.findViewById(android.support.design.R.id.smallLabel)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            ((TextView) item.findViewById(android.support.design.R.id.largeLabel)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * True gives the shifting mode (titles only under the selected item); false keeps every item
     * the same width with its title.
     */
    public void setShiftingEnabled(boolean enabled) {
        // AUTO leaves the choice of shifting to the base view's own rule, which depends on the
        // item count, while LABELED always shows every title.
        setLabelVisibilityMode(enabled ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * False stops the selected item (icon and text) from moving aside when it is selected.
     */
    public void setItemTextEnabled(boolean enabled) {
        setItemHorizontalTranslationEnabled(enabled);
    }

    /**
     * False shows the icons alone, without titles.
     */
    public void setLabelVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /**
     * Selects the item at the index, as a tap on it would.
     */
    public void setCurrentItem(int index) {
        // Maps the index to a menu item id and selects by id, so index 1 selects the second menu
        // item and the bar's selection listener fires as it would on a tap.
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    /**
     * A tap on an item first goes to listener, with the item view carrying its index under the
     * tag R.id.position, and then selects the item as usual.
     */
    public void setNavigationOnItemClick(final View.OnClickListener listener) {
        // Only the item views present at the time of the call are wired, and calling this again
        // replaces every item's click listener.
        for (int i = 0; i < getItemCount(); i++) {
            final int index = i;
            View item = getItemView(i);
            // The tag key is an app resource id, so the listener reads the index with
            // getTag(R.id.position) on the view it receives.
            item.setTag(R.id.position, index);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the selection changes. setCurrentItem then does the
                    // selection that the replaced default click listener would have done.
                    listener.onClick(v);
                    setCurrentItem(index);
                }
            });
        }
    }
}
