/*
 * Only measurement is overridden; drawing stays with the image view.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that scales its picture to its width and takes the height that keeps the
 * picture's aspect ratio (within the height it is allowed). Without a picture of known size, or
 * without a width to fill, it measures like an ImageView.
 */
public class ScalingImageView extends AppCompatImageView {

    public ScalingImageView(Context context) {
        super(context);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // A drawable with zero or negative intrinsic size, as a color drawable reports, gives no
        // ratio, and an UNSPECIFIED width gives no size to scale from.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic keeps the aspect ratio. A 1080 by 720 picture in a 360 px width gives
        // 360 * 720 / 1080 = 240 px. resolveSize then caps this under an AT_MOST height spec, or
        // replaces it with an EXACTLY height.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }
}
