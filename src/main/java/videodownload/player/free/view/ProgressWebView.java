/*
 * A WebView that carries a 5-pixel horizontal progress bar as a child view. The bar is placed with
 * absolute layout params and moved on every scroll, so it stays at the top-left of the visible
 * area.
 */
package videodownload.player.free.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import videodownload.player.free.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
        // Full width and 5 px tall, starting at (0,0) in content coordinates.
        AbsoluteLayout.LayoutParams absoluteLayout = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                5, 0, 0);
        progressBar.setLayoutParams(absoluteLayout);
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Scroll offsets are content coordinates, so copying them into x and y keeps the bar on
        // screen. After scrolling down 300 px, for example, the bar sits at y=300.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        params.x = l;
        params.y = t;
        progressBar.setLayoutParams(params);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
