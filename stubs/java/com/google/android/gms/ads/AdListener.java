// Stand-in for the ad SDK's AdListener: the callbacks the app overrides; nothing calls them but a
// failed load, which this stand-in never has.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
