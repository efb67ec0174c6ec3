package videodownload.player.free.utils;

import videodownload.player.free.MyApp;

public class DisplayUtils {

	public static int dpToPx(float dpValue) {
		final float scale = density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static float dpToPxFloat(float dpValue) {
		final float scale = density;
		return (dpValue * scale + 0.5f);
	}

	/**
	 * Read once when the class loads, so MyApp's instance must already exist by then.
	 */
	private static float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
	private static float scaledDensity = MyApp.getInstance().getResources().getDisplayMetrics().scaledDensity;

}
