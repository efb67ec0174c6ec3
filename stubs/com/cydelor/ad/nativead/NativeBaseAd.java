// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.NativeBaseAd): a native ad. The
// stand-in's placeholder ad is one of these and fills a NativeViewBinder's views with plain words.
package com.cydelor.ad.nativead;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.ad.BaseAd;

public class NativeBaseAd extends BaseAd {
    static final String TITLE = "Sample ad";
    static final String DESCRIPTION = "This is a placeholder ad from the ad stand-in.";
    static final String BUTTON = "Open";
    static final String IMAGE = "Ad image";
    static final String AD_CHOICES = "Ad";

    public NativeBaseAd(int adId) {
        super(adId);
    }

    /**
     * Writes the words into the binder's views. The icon is left empty; a view group (image,
     * AdChoices) gets a text view with its words.
     */
    void fill(NativeViewBinder binder) {
        View root = binder.root;
        setWords(root.findViewById(binder.titleId), TITLE);
        setWords(root.findViewById(binder.descriptionId), DESCRIPTION);
        setWords(root.findViewById(binder.buttonId), BUTTON);
        setWords(root.findViewById(binder.imageId), IMAGE);
        setWords(root.findViewById(binder.adChoicesId), AD_CHOICES);
    }

    private static void setWords(View view, String words) {
        if (view instanceof TextView) {
            ((TextView) view).setText(words);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            TextView text = new TextView(group.getContext());
            text.setText(words);
            text.setTextColor(0xFF212121);
            text.setGravity(Gravity.CENTER);
            group.removeAllViews();
            group.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
