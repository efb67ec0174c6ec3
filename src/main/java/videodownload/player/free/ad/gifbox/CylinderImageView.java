/*
 * Draws one bitmap, decoded from a styled attribute, scrolling rightwards in a loop across a view
 * whose height is the bitmap's height. Each onDraw shifts the bitmap by speed pixels and, once its
 * left edge enters the view, also draws a second copy to its left. While scrolling is set, every
 * frame posts the next invalidate, so startScroll begins the loop and stopScroll ends it after the
 * current frame. Detaching recycles the bitmap, after which onDraw draws nothing.
 */
package videodownload.player.free.ad.gifbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import videodownload.player.free.R;

public class CylinderImageView extends View {

    private Bitmap image = null;

    /**
     * Kept only by the one-argument constructor; the attribute constructor replaces it with a
     * whole number of pixels.
     */
    private float speed = 2f;

    private Matrix frontMatrix;
    private Matrix backMatrix;

    /**
     * Pixels the front copy has moved right; an int, so the float speed added each frame is
     * truncated.
     */
    private int offset = 0;
    private boolean wrapped = false;

    private int imageHeight, imageWidth;

    private boolean scrolling;


    public CylinderImageView(Context context) {
        super(context);
        initView();
    }

    public CylinderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GiftViewScrollingView);
        speed = ta.getFloat(R.styleable.GiftViewScrollingView_gvs_speed, 1f);
        // With the default 1 dp on a density 2.0 screen this gives (int)(2 + 0.5) = 2 pixels per
        // frame.
        speed = dpToPx(context, speed);
        int imgRes = ta.getResourceId(R.styleable.GiftViewScrollingView_gvs_image, 0);
        image = BitmapFactory.decodeResource(getResources(), imgRes);

        ta.recycle();

        initView();

        imageHeight = image.getHeight();
        imageWidth = image.getWidth();

        frontMatrix = new Matrix();
        backMatrix = new Matrix(frontMatrix);
    }


    private void initView() {

    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the one-argument constructor, which sets no image or matrices, and a bitmap
        // recycled on detach.
        if (image == null || image.isRecycled()) {
            return;
        }

        // Offset 0 or a full image width returns to the start position, with the bitmap's right
        // edge on the view's right edge.
        if (offset >= imageWidth || offset == 0) {
            offset = 0;
            frontMatrix.setTranslate(-imageWidth + getMeasuredWidth(), 0);
        }

        if (!wrapped) {
            // Until the gap opens, the back copy is reset to one image width left of the origin
            // each frame; after that it only advances by speed.
            backMatrix.setTranslate(-imageWidth, 0);
        }

        frontMatrix.setTranslate(-imageWidth + getMeasuredWidth(), 0);
        frontMatrix.postTranslate(offset, 0);
        canvas.drawBitmap(image, frontMatrix, null);

        // the second copy fills the gap once the first one scrolls past the edge
        if ((imageWidth - offset) <= getMeasuredWidth()) {
            // For a 1000 px bitmap in a 400 px view this holds from offset 600, when the front
            // copy's left edge reaches x = 0.
            wrapped = true;

            backMatrix.postTranslate(speed, 0);
            canvas.drawBitmap(image, backMatrix, null);
        } else {
            wrapped = false;
        }

        offset += speed;

        // Posting queues the next frame after this draw returns, so frames keep coming until
        // stopScroll clears the flag.
        if (scrolling) {
            post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    public void stopScroll() {
        scrolling = false;
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
        if (image != null) {
            image.recycle();
        }
    }
}
