/*
 * Activity base that turns taps into click events without per-view listeners. dispatchTouchEvent
 * hands each touch to handleTouch before normal dispatch. On ACTION_DOWN and again on ACTION_UP
 * the view tree under the finger is searched from the decor view, and a click is reported through
 * AutoEventUtils only when both searches end on the same view. View tags steer the search: tags
 * starting with auto_ignore stop it, and tags starting with auto mark a target.
 */
package com.cydelor.common.eventcollector.auto;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cydelor.common.eventcollector.CommonActivity;

public class AutoEventCollectorActivity extends CommonActivity {

    /**
     * Set in onAttachedToWindow; the touch search starts from decorView, and the tag prefixes are
     * compared against the text of each view's tag.
     */
    private View decorView;
    /**
     * Target found on ACTION_DOWN; the next ACTION_UP consumes and clears it, or the next
     * ACTION_DOWN replaces it.
     */
    private ClickTarget pressedTarget;
    private String activityName;
    private String autoTag;
    private String ignoreTag;
    private String autoPrefix;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        decorView = getWindow().getDecorView();
        activityName = getClass().getSimpleName();
        autoTag = "auto";
        ignoreTag = "auto_ignore";
        autoPrefix = "auto_";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are only observed: the result of super is returned unchanged, so tracking never
        // consumes or alters dispatch.
        if (AutoEventUtils.isEnabled()) {
            handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedTarget != null) {
                ClickTarget releasedTarget = findTarget(event);
                // Because view identity is compared, a press that slides onto another view before
                // release is not counted.
                if (releasedTarget != null && pressedTarget.view == releasedTarget.view) {
                    String name;
                    if (!TextUtils.isEmpty(releasedTarget.customName)) {
                        name = releasedTarget.customName;
                    } else {
                        name = releasedTarget.path;
                    }
                    View view = releasedTarget.view;
                    String text = "noText";
                    try {
                        if (view instanceof TextView) {
                            // getText returns a CharSequence; if it is not a String, as with
                            // styled text, the cast throws, the catch swallows it and the label
                            // keeps noText.
                            text = (String) ((TextView) view).getText();
                        }
                    } catch (Exception ignored) {
                    }
                    // A view tagged with a custom name keeps it. Any other label is the text plus
                    // the view id, for example "OK_2131230817"; a view without an id gives "OK_-1".
                    if (TextUtils.isEmpty(releasedTarget.customName)) {
                        name = text + "_" + releasedTarget.view.getId();
                    }
                    AutoEventUtils.trackClick(this, name);
                }
                // Cleared whether or not a click was reported, so one press yields at most one
                // event.
                pressedTarget = null;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedTarget = findTarget(event);
        }
    }

    private ClickTarget findTarget(MotionEvent event) {
        // Each search gets a fresh ClickTarget that starts at the decor view with the activity's
        // simple class name as path; searchTarget then changes it in place.
        return searchTarget(new ClickTarget(decorView, activityName), event, 0);
    }

    /**
     * Depth-first walk that reuses one ClickTarget: view is overwritten with the child being
     * tried, hitCount counts every view the touch lies inside, and path grows by ClassName[index]
     * once hitCount passes maxDepth. Example: with the decor view as hit 1 and a FrameLayout as
     * hit 2, maxDepth becomes 4, so path only gains segments from hit 5 onward.
     */
    private ClickTarget searchTarget(ClickTarget parentTarget, MotionEvent event, int siblingIndex) {
        View view = parentTarget.view;
        ClickTarget result = null;
        boolean touchInside = isTouchInside(view, event);

        if (touchInside) {
            parentTarget.hitCount++;

            // Only on the second hit, a view whose class is not LinearLayout raises maxDepth from
            // 3 to 4, skipping one more level before path segments are added.
            if (parentTarget.hitCount == 2) {
                String className = view.getClass().getSimpleName();
                if (!"LinearLayout".equals(className)) {
                    parentTarget.maxDepth += 1;
                }
            }

            if (parentTarget.hitCount > parentTarget.maxDepth) {
                parentTarget.path = parentTarget.path + "." + view.getClass().getSimpleName() + "[" + siblingIndex + "]";
            }
        } else {
            return result;
        }
        Object tag = view.getTag();
        if (tag != null) {
            String tagStr = tag.toString();
            // The ignore test must come first because auto_ignore also starts with auto and auto_;
            // a matching view ends its branch with no target.
            if (tagStr.startsWith(ignoreTag)) {
                return null;
            } else if (tagStr.startsWith(autoTag)) {
                // A tag such as auto_login sets customName to login; a bare auto tag, or one like
                // autoSave, returns the target with no custom name.
                if (tagStr.startsWith(autoPrefix)) {
                    parentTarget.customName = tagStr.replace(autoPrefix, "");
                }
                return parentTarget;
            }
        }

        if (view instanceof ViewGroup) {
            // A touch inside a list view yields no target, so list rows are not tracked by this
            // search.
            if (view instanceof AbsListView) {
                return null;
            }
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            // An empty container counts as the clicked view itself.
            if (count == 0) {
                return parentTarget;
            }
            // topmost children are checked first
            for (int i = count - 1; i >= 0; i--) {
                // The shared target now points at child i, and the first child whose subtree
                // yields a target ends the loop; if none does, null is returned even though the
                // container itself was hit.
                parentTarget.view = viewGroup.getChildAt(i);
                result = searchTarget(parentTarget, event, i);
                if (result != null) {
                    break;
                }
            }
        } else {
            // Any non-container view the touch lies inside is the target.
            result = parentTarget;
        }
        return result;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds using strict inequalities,
     * so a touch exactly on an edge pixel counts as outside; a view that is not VISIBLE never
     * matches.
     */
    private boolean isTouchInside(View view, MotionEvent event) {
        boolean ret = false;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int w = view.getWidth();
            int h = view.getHeight();
            if (rawX > x && rawX < (x + w) && rawY > y && rawY < (y + h)) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * Search state shared by one findTarget call: the current view, the dotted path, an optional
     * name from an auto_ tag, the number of views hit so far, and how many hit levels to skip
     * before path records segments.
     */
    private static class ClickTarget {
        View view;
        String path;
        String customName;
        int hitCount = 0;
        int maxDepth = 3;

        ClickTarget(View view, String path) {
            this.view = view;
            this.path = path;
        }
    }
}
