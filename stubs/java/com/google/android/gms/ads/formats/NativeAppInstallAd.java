// Stand-in for the ad SDK's app-install ad: a plain ad with an icon and a star rating.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.VideoController;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon = new Image(Color.rgb(76, 175, 80));
    private final VideoController videoController = new VideoController();

    public NativeAppInstallAd() {
        super("Sample app", "An app-install ad from the stand-in ad service.");
    }

    public Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return 4.5;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
