// Stand-in for the maker's ad SDK (com.cydelor.ad.nativead.NativeViewBinder): which views of a
// layout show a native ad's parts.
package com.cydelor.ad.nativead;

import android.view.View;

/**
 * Holds a root view and the ids of the views that show a native ad's parts, set one at a time on
 * the Builder; any id that is not set stays 0.
 */
public class NativeViewBinder {
    final View root;
    final int titleId;
    final int iconId;
    final int imageId;
    final int descriptionId;
    final int buttonId;
    final int adChoicesId;

    private NativeViewBinder(Builder builder) {
        root = builder.root;
        titleId = builder.titleId;
        iconId = builder.iconId;
        imageId = builder.imageId;
        descriptionId = builder.descriptionId;
        buttonId = builder.buttonId;
        adChoicesId = builder.adChoicesId;
    }

    public static class Builder {
        private final View root;
        private int titleId;
        private int iconId;
        private int imageId;
        private int descriptionId;
        private int buttonId;
        private int adChoicesId;

        public Builder(View root) {
            this.root = root;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder iconId(int id) {
            iconId = id;
            return this;
        }

        public Builder imageId(int id) {
            imageId = id;
            return this;
        }

        public Builder descriptionId(int id) {
            descriptionId = id;
            return this;
        }

        public Builder buttonId(int id) {
            buttonId = id;
            return this;
        }

        public Builder adChoicesId(int id) {
            adChoicesId = id;
            return this;
        }

        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
