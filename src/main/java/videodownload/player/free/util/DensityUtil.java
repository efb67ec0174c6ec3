/*
 * Converts dp to pixels with a density held in static fields, places popups and sets how the
 * status bar is drawn. The density is first read from MyApp's resources when the class loads, and
 * init replaces it with a given context's value. dpToPx therefore follows the last init call and
 * never reads display metrics itself.
 */
package videodownload.player.free.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import videodownload.player.free.MyApp;

public class DensityUtil {

	/**
	 * Takes the density of the given context, so later conversions follow that screen's
	 * metrics (for an activity, the density AutoSize has set on it).
	 */
	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		scaledDensity = metrics.scaledDensity;
	}

	/**
	 * From API 21 lets the window draw the status bar background itself, so the colour set by
	 * BaseActivity.setStatusBarColor shows instead of a translucent bar.
	 */
	public static void initStatusBar(Activity activity) {
		if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	/**
	 * Screen position for a popup of contentView next to anchor: right-aligned to the screen,
	 * below the anchor, or above it when the space below is too small for the content.
	 */
	public static int[] getPopupLocation(Activity activity, View anchor, View contentView) {
		int[] location = new int[2];
		int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Measured without bounds, so the content reports its full natural size before it is ever
		// shown.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int contentHeight = contentView.getMeasuredHeight();
		int contentWidth = contentView.getMeasuredWidth();
		// The left edge is chosen so that the right edge touches the screen's right side: a 1080
		// px wide screen and 400 px of content give x = 680.
		location[0] = metrics.widthPixels - contentWidth;
		// The space below is the screen height minus the anchor's bottom. With height 1920, anchor
		// top 1600 and anchor height 100, that leaves 220, so 300 px of content opens above at y =
		// 1300.
		if (metrics.heightPixels - anchorLocation[1] - anchor.getHeight() < contentHeight) {
			location[1] = anchorLocation[1] - contentHeight;
		} else {
			location[1] = anchorLocation[1] + anchor.getHeight();
		}
		return location;
	}

	public static int dpToPx(float dpValue) {
		final float scale = density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static float dpToPxFloat(float dpValue) {
		final float scale = density;
		// Same sum as dpToPx but without the int cast, so the added 0.5 stays in the result: 10dp
		// at density 2.0 gives 20.5.
		return (dpValue * scale + 0.5f);
	}

	/**
	 * Read when the class loads, so MyApp's instance must already exist by then; init replaces
	 * them with a given context's values.
	 */
	private static float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
	private static float scaledDensity = MyApp.getInstance().getResources().getDisplayMetrics().scaledDensity;

}
