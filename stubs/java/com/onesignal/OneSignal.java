// Stand-in for the push SDK: its builder keeps the settings and a() ends the set-up; it registers
// with no push service.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    static Builder settings;

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder b(Context context) {
        return new Builder();
    }

    public static class Builder {
        OSInFocusDisplayOption displayOption;
        boolean flag;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder a(boolean flag) {
            this.flag = flag;
            return this;
        }

        public void a() {
            settings = this;
        }
    }
}
