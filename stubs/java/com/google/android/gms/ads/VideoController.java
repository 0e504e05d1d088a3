// Stand-in for the ad SDK's VideoController: keeps the callbacks; the plain ads have no video.
package com.google.android.gms.ads;

public class VideoController {
    VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
