/*
 * Inflates gift_layout, which holds a car picture, a money icon, two gas icons and two
 * CylinderImageView backgrounds, and animates them together. startAnimation loads the car drawable
 * through Glide and shows the icons. It starts a repeating diagonal move on the money icon, starts
 * the first gas puff at once and the second a second later, and starts both backgrounds scrolling.
 * stopAnimation, also run on detach, stops the scrolling, drops the pending second puff and
 * cancels every gas AnimatorSet recorded in gasAnimators.
 */
package videodownload.player.free.ad.gifbox;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import videodownload.player.free.R;

public class GiftView extends RelativeLayout {
    private Context context;
    /**
     * Every set started by animateGas is added here so stopAnimation can cancel it; the list is
     * cleared after cancelling, so a later start records fresh sets.
     */
    private final List<AnimatorSet> gasAnimators = new ArrayList<>();
    private TranslateAnimation moveAnimation;
    private ImageView carImage;
    private ImageView moneyIcon;
    private ImageView gasSecondIcon;
    private ImageView gasFirstIcon;
    private CylinderImageView frontScroll;
    private CylinderImageView behindScroll;


    /**
     * Does not inflate the layout. Only the one- and two-argument constructors reach initViews, so
     * a view built through this one has null children.
     */
    public GiftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        View widgetView = LayoutInflater.from(context).inflate(R.layout.gift_layout, this);
        carImage = widgetView.findViewById(R.id.car_gif);
        moneyIcon = widgetView.findViewById(R.id.iv_money);
        gasSecondIcon = widgetView.findViewById(R.id.gas_second_iv);
        gasFirstIcon = widgetView.findViewById(R.id.gas_first_iv);
        frontScroll = widgetView.findViewById(R.id.scrollingView_front);
        behindScroll = widgetView.findViewById(R.id.scrollingView_behind);


        // Start and end points come from the icon's position at inflation; the icon travels 140 dp
        // right and 70 dp down every 2000 ms, repeating without end.
        moveAnimation = new TranslateAnimation(moneyIcon.getX(), moneyIcon.getX() + dpToPx(context, 140f), moneyIcon.getY(), moneyIcon.getY() + dpToPx(context, 70f));
        moveAnimation.setDuration(2000L);
        moveAnimation.setRepeatCount(Animation.INFINITE);

    }

    /**
     * starting all animations
     */
    public void startAnimation(Context context) {
        //loading the car drawable
        Glide.with(context).load(R.drawable.gift_car)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(carImage);

        moneyIcon.setVisibility(View.VISIBLE);
        gasFirstIcon.setVisibility(View.VISIBLE);
        gasSecondIcon.setVisibility(View.VISIBLE);

        animateGas(gasFirstIcon);
        // Half of the 2000 ms gas cycle, so the two puffs grow and shrink out of step.
        gasFirstIcon.postDelayed(gasSecondRunnable, 1000L);

        moneyIcon.startAnimation(moveAnimation);
        moveAnimation.setStartOffset(2015L);
        //scrolling views for background.
        behindScroll.startScroll();
        frontScroll.startScroll();

    }

    /**
     * stopping the background scrolling, the pending second gas and the gas animators.
     */
    public void stopAnimation() {
        behindScroll.stopScroll();
        frontScroll.stopScroll();
        // Removed through the same view it was posted on, so a stop within the first second also
        // prevents the second puff.
        gasFirstIcon.removeCallbacks(gasSecondRunnable);
        for (AnimatorSet set : gasAnimators) {
            set.cancel();
        }
        gasAnimators.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * Runnable for starting second gas
     */
    private Runnable gasSecondRunnable = new Runnable() {
        @Override
        public void run() {
            animateGas(gasSecondIcon);
        }
    };


    /**
     * Each call starts a new set of three 2000 ms repeating animators on the view: a 30 dp slide
     * right from its current translationX, and a scale on both axes from 0 up to 1.5 and back to
     * 0.
     */
    private void animateGas(View view) {
        //flying animation(translationX)
        float translationX = view.getTranslationX();
        ObjectAnimator flyX = ObjectAnimator.ofFloat(view, "translationX", translationX, translationX + dpToPx(context, 30f));
        flyX.setDuration(2000L);
        flyX.setRepeatCount(Animation.INFINITE);
        //vertical scale animation (scaleY)
        ObjectAnimator flyY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.5f, 0f);
        flyY.setDuration(2000L);
        flyY.setRepeatCount(Animation.INFINITE);
        //horizontal scale animation (scaleX)
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.5f, 0f);
        scaleX.setDuration(2000L);
        scaleX.setRepeatCount(Animation.INFINITE);
        //play all animations together
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(flyX, flyY, scaleX);
        animatorSet.start();
        gasAnimators.add(animatorSet);

    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 30 dp at density 3.0 gives (int)(90 + 0.5) = 90 pixels.
        return (int) (dp * scale + 0.5f);
    }


}
