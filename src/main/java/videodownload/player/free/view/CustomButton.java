/*
 * A text view styled as a button: it starts on the normal download-button drawable with black
 * text, and setBackGround swaps that drawable later.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import videodownload.player.free.R;

public class CustomButton extends AppCompatTextView {

    public CustomButton(Context context, @Nullable AttributeSet attrs) {
        super(context , attrs);
        setBackGround(R.drawable.download_btn_normal);
        setTextColor(Color.BLACK);
    }


    /**
     * Above API 15 the resolved drawable goes through setBackground. Older levels take the
     * resource id through setBackgroundResource.
     */
    public void setBackGround(int drawRes){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            setBackground(getResources().getDrawable(drawRes)) ;
        else
            setBackgroundResource(drawRes);
    }
}
