// Stand-in for BadgeView (q.rorbin.badgeview), which no registry serves: the badge interface under
// the name its callers use.
package q.rorbin.badgeview;

import android.view.View;

public interface a {
    /** Sets the number shown; 0 shows nothing. */
    a a(int badgeNumber);

    int getBadgeNumber();

    /** Sets the badge's background colour. */
    a b(int color);

    /** Draws the badge with or without a shadow. */
    a a(boolean showShadow);

    /** Moves the badge in from its target's top-right corner, in dp when isDpValue, else in px. */
    a a(float offsetX, float offsetY, boolean isDpValue);

    /** Shows the badge over target. */
    a a(View target);
}
