/*
 * A RelativeLayout that starts on the pressed tip background from every constructor. It can switch
 * between the two tip drawables from any thread by posting the change to an activity's UI thread.
 */
package videodownload.player.free.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import videodownload.player.free.R;

public class MyRelativeLayout extends RelativeLayout {
    public MyRelativeLayout(Context context) {
        super(context);
        setBackGround(R.drawable.shape_tip_solid_pressed);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackGround(R.drawable.shape_tip_solid_pressed);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackGround(R.drawable.shape_tip_solid_pressed);
    }

    /**
     * true selects shape_tip_solid_normal and false selects shape_tip_solid_pressed. A null
     * activity returns without posting anything.
     */
    public void applyBackgroundOnUiThread(Activity activity , boolean isPressed){
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPressed) {
                    setBackGround(R.drawable.shape_tip_solid_normal);
                }else
                    setBackGround(R.drawable.shape_tip_solid_pressed);
            }
        });

    }

    /**
     * Above API 15 the drawable is set through setBackground. Lower levels use
     * setBackgroundResource with the id.
     */
    public void setBackGround(int drawable){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            setBackground(getResources().getDrawable(drawable)) ;
        else
            setBackgroundResource(drawable);
    }
}
