// Stand-in for BadgeView (q.rorbin.badgeview.Badge), which no registry serves: the badge interface.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    /** Sets the number shown; 0 shows nothing. */
    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();

    /** Sets the badge's background colour. */
    Badge setBadgeBackgroundColor(int color);

    /** Draws the badge with or without a shadow. */
    Badge setShowShadow(boolean showShadow);

    /** Moves the badge in from its target's top-right corner, in dp when isDpValue, else in px. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Shows the badge over target. */
    Badge bindTarget(View target);
}
