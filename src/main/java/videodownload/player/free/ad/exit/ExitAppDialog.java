/*
 * Full-screen white dialog with no title bar that shows the exit native ad. onCreate inflates the
 * layout. initAdLayout sizes the image area from the screen width, binds the ad views and asks
 * ExitAdManager to render the ad. Once the ad is shown, a delayed check chooses which icon to
 * display, and closing the ad dismisses the dialog.
 */
package videodownload.player.free.ad.exit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.common.utils.DensityUtils;

import videodownload.player.free.R;
import videodownload.player.free.ad.AdCache;

public  class ExitAppDialog extends Dialog {

    private Activity activity;
    private ConstraintLayout adLayout;

    public ExitAppDialog( @NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit_app_layout);
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        adLayout = findViewById(R.id.cl_ad_layout);
        initAdLayout();
    }

    private void initAdLayout(){
        // Without an activity the screen width cannot be read, so the dialog closes at once.
        if (activity == null) {
            dismiss();
            return;
        }
        int mViewWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        View adImgLayout = adLayout.findViewById(R.id.rl_ad_img);
        ViewGroup.LayoutParams params = adImgLayout.getLayoutParams();
        // The image is 19/36 of the screen width: 1080 px gives 570 px. The outer layout adds
        // twice DensityUtils.dpToPx(activity, 4.5f) to that height.
        int imgHeight = (int) ((mViewWidth * 19.0f) / 36);
        params.height = imgHeight + DensityUtils.dpToPx(activity, 4.5f) * 2;
        View imgLayout = adLayout.findViewById(R.id.fl_native_img);
        params = imgLayout.getLayoutParams();
        // The inner image view gets exactly the 19/36 height; the extra twice 4.5 dp goes only to
        // the outer layout.
        params.height = imgHeight;
        NativeViewBinder nativeAdHolder = new NativeViewBinder.Builder(adLayout)
                .titleId(R.id.tv_ad_title)
                .iconId(R.id.iv_ad_icon)
                .imageId(R.id.fl_native_img)
                .descriptionId(R.id.tv_ad_desc)
                .buttonId(R.id.tv_ad_button)
                .adChoicesId(R.id.fb_adchoicesrootview)
                .build();
        ExitAdManager.getInstance().loadAd(nativeAdHolder, new AdCache.ShowListener() {
            @Override
            public void onShown() {
                final ImageView adIcon1 = adLayout.findViewById(R.id.iv_ad_icon);
                // 600 ms after onShown, the fallback icon iv_ad_icon_2 becomes visible if the ad
                // icon still has no drawable. If the icon has one, the fallback is made INVISIBLE,
                // which keeps its space.
                adLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(adIcon1.getDrawable() == null){
                            adLayout.findViewById(R.id.iv_ad_icon_2).setVisibility(View.VISIBLE);
                        }else{
                            adLayout.findViewById(R.id.iv_ad_icon_2).setVisibility(View.INVISIBLE);
                        }
                    }
                }, 600);
            }

            @Override
            public void onClosed() {
                // Closing the ad closes the whole dialog.
                dismiss();
            }
        });
    }
}
