/*
 * Renders the app's first two screens to PNG files, using Robolectric with native graphics on a
 * 360 by 640 dp xhdpi screen. After launch it lets 4000 ms more pass on the main looper before
 * writing the launch ad, then taps Skip, waits 1000 ms and writes the home page.
 */
package videodownload.player.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import videodownload.player.free.activity.MainActivity;

/**
 * The start command (see README). Robolectric hosts MyApp and MainActivity as a device would; the
 * first screen (the launch ad over the home page) goes to target/launch.png, and the home page,
 * after the ad's Skip button is pressed, to target/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch(null).get();
        AppHost.idle(4000);
        write(activity, "target/launch.png");
        activity.findViewById(R.id.tv_ad_skip).performClick();
        AppHost.idle(1000);
        write(activity, "target/screen.png");
    }

    private static void write(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the 360 by 640 dp xhdpi screen gives
        // a 720 by 1280 pixel image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the absolute path, because the relative path depends on the working directory the
        // test runs in.
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
