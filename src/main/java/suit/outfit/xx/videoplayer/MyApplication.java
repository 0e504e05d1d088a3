/*
 * Saves the application context in a static field when the process's Application is created.
 */
package suit.outfit.xx.videoplayer;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
