// Stand-in for the ad SDK's content ad: a plain ad with a logo and one image.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
    private final Image logo = new Image(Color.rgb(33, 150, 243));
    private final List<Image> images = Collections.singletonList(new Image(Color.rgb(156, 39, 176)));

    public NativeContentAd() {
        super("Sample content", "A content ad from the stand-in ad service.");
    }

    public List<Image> getImages() {
        return images;
    }

    public Image getLogo() {
        return logo;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
