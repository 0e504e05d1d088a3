// Stand-in for the ad SDK's VideoOptions: keeps whether ad videos start muted.
package com.google.android.gms.ads;

public class VideoOptions {
    final boolean startMuted;

    VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class Builder {
        private boolean startMuted;

        public Builder a(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions a() {
            return new VideoOptions(startMuted);
        }
    }
}
