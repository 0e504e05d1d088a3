// Stand-in for the ad SDK's native ad: the text assets both formats share, and Image, whose
// getDrawable() gives its drawable.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    private final String headline;
    private final String body;

    NativeAd(String headline, String body) {
        this.headline = headline;
        this.body = body;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public static class Image {
        private final Drawable drawable;

        Image(int color) {
            drawable = new ColorDrawable(color);
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
