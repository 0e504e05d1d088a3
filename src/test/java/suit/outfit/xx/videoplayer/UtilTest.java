/*
 * Checks two helpers the app relies on: FileOperations.formatDuration, which takes milliseconds
 * and adds an hour field only from one hour on, and VideoUtils.openAutoStartSettings, which starts
 * nothing for a maker it has no settings screen for.
 */
package suit.outfit.xx.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import suit.outfit.xx.videoplayer.util.FileOperations;
import suit.outfit.xx.videoplayer.util.VideoUtils;

/** The branches the player's time labels and the auto-start prompt rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void durationsGainAnHourFieldFromOneHour() {
        // 3,599,999 ms is 59 min 59.999 s; the result "59:59" shows the fraction is dropped, not
        // rounded up to the hour.
        assertEquals("59:59", FileOperations.formatDuration(3_599_999));
        assertEquals("1:00:00", FileOperations.formatDuration(3_600_000));
    }

    @Test
    public void anUnknownMakerGetsNoSettingsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        VideoUtils.openAutoStartSettings(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
