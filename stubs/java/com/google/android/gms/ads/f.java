// Stand-in for the ad SDK's interstitial ad: loaded once a request is made, marked used when
// shown; it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class f {
    String adUnitId;
    AdListener listener;
    private boolean loaded;

    public f(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdRequest request) {
        loaded = true;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
    }
}
