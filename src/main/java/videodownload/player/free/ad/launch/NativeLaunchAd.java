/*
 * Shows a native ad for slot 528 over the launching activity and reports its state through handler
 * messages. setupViews inflates the ad layout from a stub and, when a network is available, starts
 * a five-second countdown that closes the ad. loadAd requests the ad if the cache needs one and
 * binds the views; its show callback stops the countdown and reveals the ad no sooner than one
 * second after creation. closeAd can be reached from the skip button, the countdown, onPause or
 * onDestroy. It hides the view, sends its messages, marks the ad closed and frees the cached slot.
 */
package videodownload.player.free.ad.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.common.utils.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.ad.AdCache;
import videodownload.player.free.ad.AdManager;

public class NativeLaunchAd extends LaunchAd {
    private ViewStubCompat adStub;
    private View adView;
    private ConstraintLayout adLayout;
    private RelativeLayout skinLayout;
    private ImageView logoIcon;
    private TextView skipButton;

    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Seconds left before closeAd; decremented once per timer tick on the handler's thread.
     */
    private int countdown = 5;

    /**
     * Set by closeAd. It keeps showViews from revealing a closed ad and keeps onPause and
     * onDestroy from closing it twice.
     */
    private boolean closed = false;

    public NativeLaunchAd(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupViews() {
        adStub = activity.findViewById(R.id.vsc_home_page_ads_launch_view);
        adStub.setLayoutResource(R.layout.layout_start_up);
        adView = adStub.inflate();
        // An empty listener still makes the overlay clickable, so taps are consumed instead of
        // reaching the views beneath.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        adLayout = adView.findViewById(R.id.cl_ad_layout);

        skinLayout = adView.findViewById(R.id.rl_ad_skin);
        logoIcon = adView.findViewById(R.id.ad_logo_icon);
        skipButton = adView.findViewById(R.id.tv_ad_skip);

        View.OnClickListener clickSkip = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        };

        skipButton.setOnClickListener(clickSkip);

        if (MyApp.getInstance().isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            adView.setVisibility(View.GONE);
            // Without a network the ad is hidden at once, and the handler gets the same final
            // message that closeAd sends.
            handler.sendEmptyMessage(36867);
        }
    }

    @Override
    public void loadAd() {
        if (AdCache.needsReload(528)) {
            AdManager.getInstance().requestAd(528, "start_app_channel", loadListener);
        }
         int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = adLayout.findViewById(R.id.rl_ad_img).getLayoutParams();
        // Keeps a 36:19 width-to-height ratio; for example, a 1080 px wide display gives 570 px,
        // and the outer container adds 4.5 dp above and below.
        int defaultHeight = (int) (width * 19.0f / 36.0f);
        layoutParams.height = defaultHeight + DensityUtils.dpToPx(activity, 4.5f) * 2;

        adLayout.findViewById(R.id.fl_native_img).getLayoutParams().height = defaultHeight;

       NativeViewBinder nativeAdView = new NativeViewBinder.Builder(adLayout)
                .titleId(R.id.tv_ad_title)//title
                .iconId(R.id.iv_ad_icon)//icon
                .imageId(R.id.fl_native_img)//ad img
                .descriptionId(R.id.tv_ad_desc)//desc
                .buttonId(R.id.tv_ad_button)//button
                .adChoicesId(R.id.fb_adchoicesrootview)//adchoice
                .build();

        AdManager.getInstance().setNativeAdView(528, nativeAdView, new AdCache.ShowListener() {
            @Override
            public void onShown() {
                handler.sendEmptyMessage(36865);
                ImageView ivAdIcon = adLayout.findViewById(R.id.iv_ad_icon);
                adLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked a second later so the icon has time to load; the second icon is
                        // shown only when the first has no drawable.
                        if (ivAdIcon.getDrawable() == null) {
                            adLayout.findViewById(R.id.iv_ad_icon_2).setVisibility(View.VISIBLE);
                        } else {
                            adLayout.findViewById(R.id.iv_ad_icon_2).setVisibility(View.INVISIBLE);
                        }
                    }
                }, 1000);

                // Once shown, the countdown no longer closes the ad; it stays until skip, pause or
                // destroy.
                stopCountdown();
                long now = System.currentTimeMillis();
                long offset = now - createdAt;

                // show the ad no earlier than one second after creation
                if (offset >= 1000L) {
                    showViews();
                } else {
                    // For example, an ad shown 400 ms after creation runs showViews 600 ms later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showViews();
                        }
                    }, 1000L - offset);
                }
            }

            @Override
            public void onClosed() {

            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // onDestroy has the same check, so a paused-then-destroyed ad runs closeAd once.
        if (!closed) {
            closeAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!closed) {
            closeAd();
        }
    }

    private void showViews() {
        // A delayed call may arrive while the activity is finishing; nothing is changed then.
        if (activity.isFinishing()) {
            return;
        }

        if (!closed) {
            logoIcon.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
        }

        // From API 18 on, the skin stays if the ad was closed in the meantime; on older versions
        // it is always hidden.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
            if (!closed) {
                skinLayout.setVisibility(View.GONE);
            }
        } else {
            skinLayout.setVisibility(View.GONE);
        }
    }

    private void startCountdown() {
        // Reuses existing objects. stopCountdown nulls both, so after a cancel a fresh Timer and
        // task are made, since a cancelled Timer cannot schedule again.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer runs on its own thread, so the count and closeAd go through the
                    // handler. The first tick comes after one second and then one every second, so
                    // from 5 closeAd runs about five seconds after start.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            if (countdown == 0) {
                                closeAd();
                            }
                        }
                    });
                }
            };
        }
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    private void closeAd() {
        // Sends two handler messages around setting closed. It then requests a replacement for the
        // slot through a different channel only if the cache needs one, and releases the cached
        // ad.
        stopCountdown();
        adView.setVisibility(View.GONE);
        handler.sendEmptyMessage(36866);
        closed = true;
        handler.sendEmptyMessage(36867);
        if (AdCache.needsReload(528)) {
            AdManager.getInstance().requestAd(528, "destroy_ad_channel", null);
        }
        AdCache.releaseAd(528);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
