/*
 * A RelativeLayout that draws its own rounded card: an optional shadow, a solid or gradient fill,
 * its children, an optional border, and, when there is no shadow, a mask that trims everything to
 * the rounded shape. onSizeChanged builds the shared path and region from the insets, the shadow
 * size or padding, and per-corner radii read from XML. dispatchDraw paints along that path, and
 * dispatchTouchEvent refuses touches outside the region. A single Paint, fillPaint, serves every
 * pass, so each pass sets the style, shader and transfer mode it needs.
 */
package videodownload.player.free.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.Arrays;

import videodownload.player.free.R;

public class RelativeCarView extends RelativeLayout {

    private static final String TAG = RelativeCarView.class.getSimpleName();

    // 轮廓的粗细
    private int shadowRadius = 0;
    private int shadowColor = Color.GRAY;
    private int backgroundColor = Color.WHITE;
    // 圆角半径
    private int radius = 0;
    // 设置控件四周的偏移
    private int insetX = 0;
    private int insetY = 0;
    // 边框的设置
    private int borderWidth = 0;
    private int borderColor = Color.TRANSPARENT;

    private boolean pressAnimated = false;
    private boolean gradientEnabled = false;

    /**
     * Eight values, an x and a y radius per corner, in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private float[] cornerRadii = new float[8];

    private Paint fillPaint;
    private Paint shadowPaint;
    private Path path;
    /**
     * The rounded shape as a region, used only for touch hit tests.
     */
    private Region clipRegion;
    /**
     * The rectangle the path is built around, recomputed on every size change.
     */
    private RectF bounds;

    private int gradientStartColor;
    private int gradientMidColor;
    private int gradientEndColor;

    public RelativeCarView(Context context) {
        this(context, null);
    }

    public RelativeCarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeCarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.loadAttributes(attrs);
    }

    /**
     * Without attributes the defaults apply and cornerRadii stays all zero, so corners are square
     * until setRadius runs. The paints, path and region are created in either case.
     */
    private void loadAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray ta = this.getContext().obtainStyledAttributes(attributeSet, R.styleable.RelativeCarView);
            this.backgroundColor = ta.getColor(R.styleable.RelativeCarView_rcv_bgColor, backgroundColor);
            this.radius = ta.getDimensionPixelSize(R.styleable.RelativeCarView_rcv_radius, radius);
            this.shadowRadius = ta.getDimensionPixelSize(R.styleable.RelativeCarView_rcv_elevation, shadowRadius);
            this.shadowColor = ta.getColor(R.styleable.RelativeCarView_rcv_elevationColor, shadowColor);
            this.pressAnimated = ta.getBoolean(R.styleable.RelativeCarView_rcv_animPress, pressAnimated);
            this.insetX = ta.getDimensionPixelSize(R.styleable.RelativeCarView_rcv_insetX, insetX);
            this.insetY = ta.getDimensionPixelSize(R.styleable.RelativeCarView_rcv_insetY, insetY);
            // Each gradient color falls back to the background color read just above, so an unset
            // stop matches the plain fill.
            this.gradientStartColor = ta.getColor(R.styleable.RelativeCarView_rcv_fadeStartColor, backgroundColor);
            this.gradientMidColor = ta.getColor(R.styleable.RelativeCarView_rcv_fadeCenterColor, backgroundColor);
            this.gradientEndColor = ta.getColor(R.styleable.RelativeCarView_rcv_fadeEndColor, backgroundColor);
            this.gradientEnabled = ta.getBoolean(R.styleable.RelativeCarView_rcv_useGradient, gradientEnabled);
            // getDimension returns a float, truncated here to whole pixels.
            this.borderWidth = (int) ta.getDimension(R.styleable.RelativeCarView_rcv_strokeWidth, borderWidth);
            this.borderColor = ta.getColor(R.styleable.RelativeCarView_rcv_strokeColor, borderColor);

            // Every corner defaults to rcv_radius. For example, a radius of 8dp with only
            // rcv_cornerTopLeft set to 0 gives a square top-left corner and 8dp on the rest.
            int defRadius = this.radius;
            int leftTopRadius = ta.getDimensionPixelSize(R.styleable.RelativeCarView_rcv_cornerTopLeft, defRadius);
            int rightTopRadius = ta.getDimensionPixelSize(R.styleable.RelativeCarView_rcv_cornerTopRight, defRadius);
            int leftBottomRadius = ta.getDimensionPixelSize(R.styleable.RelativeCarView_rcv_cornerBottomLeft, defRadius);
            int rightBottomRadius = ta.getDimensionPixelSize(R.styleable.RelativeCarView_rcv_cornerBottomRight, defRadius);

            this.cornerRadii[0] = this.cornerRadii[1] = leftTopRadius;
            this.cornerRadii[2] = this.cornerRadii[3] = rightTopRadius;
            this.cornerRadii[4] = this.cornerRadii[5] = rightBottomRadius;
            this.cornerRadii[6] = this.cornerRadii[7] = leftBottomRadius;

            ta.recycle();
        }

        this.path = new Path();
        this.clipRegion = new Region();
        this.bounds = new RectF(0f, 0f, 0f, 0f);
        this.fillPaint = new Paint();
        this.shadowPaint = new Paint();
        this.shadowPaint.setAntiAlias(true);
        this.fillPaint.setAntiAlias(true);
        // The shadow blurs by shadowRadius with no offset, so it spreads evenly on all sides.
        this.shadowPaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor);

        if (shadowRadius > 0)
            // 阴影需要软件层绘制
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);

    }


    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        super.setBackgroundColor(color);
    }

    /**
     * Calls onSizeChanged with the current size to rebuild the path and region without waiting for
     * a layout pass, then redraws.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        // Every corner takes the new radius; the path and clip are rebuilt for the current size.
        Arrays.fill(this.cornerRadii, radius);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With a shadow, the shape shrinks by inset plus shadowRadius on each side so the blur
        // fits inside the view, and padding is ignored. For example, a 200x100 view with inset 4
        // and shadow 6 gives bounds from 10,10 to 190,90. Without a shadow, padding plus inset set
        // the edges instead.
        if (this.shadowRadius > 0) {
            bounds.left = this.insetX + this.shadowRadius;
            bounds.top = this.insetY + this.shadowRadius;
            bounds.right = (w - this.insetX - this.shadowRadius);
            bounds.bottom = (h - this.insetY - this.shadowRadius);
        } else {
            bounds.left = this.getPaddingLeft() + this.insetX;
            bounds.top = this.getPaddingTop() + this.insetY;
            bounds.right = w - this.getPaddingRight() - this.insetX;
            bounds.bottom = h - this.getPaddingBottom() - this.insetY;
        }

        this.path.reset();
        this.path.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        // The clip passed to setPath is the shape's bounding box, so the region covers exactly the
        // rounded area.
        Region rectRegion = new Region((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
        this.clipRegion.setPath(this.path, rectRegion);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.shadowRadius > 0) {
            this.fillPaint.setColor(0);
            this.shadowPaint.setStyle(Paint.Style.FILL);
            // The shadow paint fills the path, and its shadow layer casts the blur around it. The
            // fill drawn next covers the interior.
            canvas.drawPath(this.path, this.shadowPaint);
        }

        // A gradient is created only while fillPaint has no shader. It runs horizontally across
        // the current width at mid height, with the start, center and end colors at 0, 0.5 and 1.
        if ((this.fillPaint.getShader() == null) && this.gradientEnabled) {
            Shader gradient = new LinearGradient(0f, this.getHeight() / 2, this.getWidth(), this.getHeight() / 2, new int[]{this.gradientStartColor, this.gradientMidColor, this.gradientEndColor}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            this.fillPaint.setShader(gradient);
        }

        // The border and clip passes below leave stroke style and a transfer mode on fillPaint.
        this.fillPaint.setXfermode(null);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // When a gradient shader is set, it supplies the colors and only this color's alpha still
        // applies.
        this.fillPaint.setColor(this.backgroundColor);
        canvas.drawPath(this.path, this.fillPaint);

        // Children, border and mask are drawn into an offscreen layer, so the DST_IN mask affects
        // only them and not the shadow or fill already on the canvas.
        canvas.saveLayer(new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        if (this.borderWidth > 0) {
            // Clearing the shader keeps the border a solid color. It also makes the next draw
            // rebuild the gradient for the current size.
            this.fillPaint.setShader(null);
            this.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            this.fillPaint.setStrokeWidth(this.borderWidth);
            this.fillPaint.setColor(this.borderColor);
            this.fillPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(this.path, this.fillPaint);
        }

        if (this.shadowRadius <= 0) {
            // DST_IN keeps layer pixels only where the filled path lands, trimming children to the
            // rounded corners. With a shadow this pass is skipped and children are not trimmed.
            this.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            this.fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.path, this.fillPaint);
        }

        // Pops the layer and composites the masked content onto the canvas.
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches outside the rounded shape, including the shadow and inset margins, get false. On
        // a down event that means this view receives none of the rest of the gesture. Before the
        // first size change the region is empty, so every touch is refused.
        if (!this.clipRegion.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }

        // On press down, scale goes to 0.9 and alpha to 0.5 and both return to 1 over 200 ms. The
        // event still goes on to the children.
        if (this.pressAnimated && event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.9f, 1.0f).setDuration(200L).start();
            ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.9f, 1.0f).setDuration(200L).start();
            ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.5f, 1.0f).setDuration(200L).start();
        }

        return super.dispatchTouchEvent(event);
    }
}
