/*
 * A static help screen: BaseActivity applies the chosen language, the layout and status bar colour
 * are set, and the back arrow only finishes the activity.
 */
package videodownload.player.free.activity;

import android.os.Bundle;
import android.view.View;

import videodownload.player.free.R;

/**
 * How to download: a plain screen of steps, opened from the right menu and from the first-run tip.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setStatusBarColor(R.color.colorPrimary);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
