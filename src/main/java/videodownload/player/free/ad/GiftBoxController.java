/*
 * Turns an anchor view into a button that opens a full-screen gift box dialog with a loading
 * animation and loads an InterstitialAd of the given type. The ad is shown only if it loads while
 * the dialog is still open, and the dialog closes one second after the ad appears. hideRunnable,
 * posted on the shared Handler, closes the dialog on a failure or after 15 seconds, and dismissing
 * the dialog cancels it and stops the animation. Each open builds a new dialog and destroys any
 * earlier ad before loading.
 */
package videodownload.player.free.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.cydelor.ad.BaseAdError;
import com.cydelor.ad.interstitial.InterstitialAd;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.common.eventcollector.EventCollector;

import java.util.HashMap;

import videodownload.player.free.MyApp;
import videodownload.player.free.R;
import videodownload.player.free.ad.gifbox.GiftView;
import videodownload.player.free.util.toast.ToastUtil;

public class GiftBoxController implements View.OnClickListener {
    protected InterstitialAd adController;
    protected GiftView giftView;
    private int adType;
    private Dialog dialog;
    private View anchorView;
    private Handler handler;
    private Activity activity;

    private Runnable hideRunnable;

    /**
     * Clicks on anchorView open the gift box dialog, which loads an ad of adType; hideRunnable
     * closes the dialog when the load fails or times out.
     */
    public GiftBoxController(Activity activity, Handler handler, int adType, View anchorView) {
        this.activity = activity;
        this.handler = handler;
        this.adType = adType;
        this.anchorView = anchorView;
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        anchorView.setOnClickListener(this);
    }

    /**
     * giftView is looked up after setContentView so that it comes from this dialog's own layout.
     */
    private void createDialog() {
        dialog = new Dialog(activity, R.style.Theme_dialog_giftbox);
        dialog.setContentView(R.layout.show_ad_fresh);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed();
            }
        });
        giftView = dialog.findViewById(R.id.giftbox_loading);
    }

    private void loadAd() {
        // The previous InterstitialAd is destroyed first, so only one listener can act on the
        // dialog.
        releaseAd();

        adController  = new InterstitialAd(activity, adType);
        adController.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                // Guards against a callback that arrives after releaseAd has cleared the
                // controller.
                if(adController == null){
                    return;
                }else {
                    // If the timeout or the user has already closed the dialog, the loaded ad is
                    // not shown.
                    if (dialog != null && dialog.isShowing() && adController.isLoaded()) {
                        try {
                            // show() can throw IllegalStateException; the exception is printed and
                            // the dialog stays up until hideRunnable runs.
                            adController.show();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onAdFailed(String str) {
                // Removing the callback and then posting it runs the hide at once, instead of
                // waiting for the 15-second timeout.
                handler.removeCallbacks(hideRunnable);
                handler.post(hideRunnable);
            }

            @Override
            public void onAdShown() {
                // Closes the dialog 1000 ms after the ad is shown; that dismissal also cancels
                // hideRunnable through onDialogDismissed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 1000);
            }
            @Override
            public void onAdFailed(BaseAdError error) {
                handler.removeCallbacks(hideRunnable);
                handler.post(hideRunnable);
            }

            @Override
            public void onAdClicked() {
                // No operation
            }

            @Override
            public void onAdClosed() {
                // No operation
            }

            @Override
            public void onAdImpression() {
                // No operation
            }
        });

        adController.loadAd();
    }

    /**
     * Returns false when no dialog has been created yet, which is also when giftView is still
     * null.
     */
    protected boolean onDialogDismissed() {
        if (dialog != null) {
            giftView.stopAnimation();
            handler.removeCallbacks(hideRunnable);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets callers drop the current ad and clear any animation on anchorView.
     */
    public void reset() {
        if (adController != null) {
            releaseAd();
        }
        stopAnimation();
    }

    private void releaseAd() {
        if (adController != null) {
            adController.destroy();
            adController = null;
        }
    }

    public void stopAnimation() {
        if (anchorView != null) {
            anchorView.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the activity is finishing, so no dialog is shown on a closing
        // activity.
        if (activity.isFinishing()) {
            return;
        }
        // A click while the dialog is open closes it instead of opening another one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            createDialog();
            // When offline, the new dialog is created but not shown, and no ad is requested.
            if (!MyApp.getInstance().isNetworkAvailable()) {
                ToastUtil.show(activity,R.string.sns_msg_network_unavailable);
                return;
            }
            dialog.show();
            giftView.startAnimation(activity);
            handler.removeCallbacks(hideRunnable);
            // 15000 ms is the longest the loading dialog stays up when no ad arrives.
            handler.postDelayed(hideRunnable, 15000);
            // Tracking errors are swallowed so that they cannot stop the ad load below.
            try{
                HashMap<String,String> eventValues = new HashMap<>();
                EventCollector.trackEvent(activity.getApplicationContext(), "giftbox_button_click", eventValues);
            }  catch (Exception e) {
            }
            // The load starts after the dialog is visible, so onAdLoaded finds it showing.
            loadAd();
        }
    }
}
