/*
 * Drives the launcher activity, StartVideoActivity, under Robolectric and checks what it does on
 * launch, for the maker-specific auto-start prompt, for the start button's storage-permission
 * request and on back. Most tests build it through launch(), which also drains the main looper so
 * posted work has run before the asserts. The maker is set through ShadowBuild before launch so
 * the prompt decision sees it. The answer to the prompt is read back as the string "isFirstTime"
 * in the default shared preferences, which is also what stops a second prompt.
 */
package suit.outfit.xx.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import suit.outfit.xx.videoplayer.Start.StartVideoActivity;
import suit.outfit.xx.videoplayer.util.VideoUtils;

/** Jobs 1, 2, 3 and the way to the ads screen, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Registered with the shadow package manager only in the Xiaomi test, so OK there has a screen
     * to open; the huawei test registers nothing and expects no start.
     */
    private static final ComponentName MIUI_AUTOSTART = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // The app keeps its preferences in a static field; each test is a new process.
        VideoUtils.preferences = null;
    }

    /**
     * setup() takes the activity through create, start and resume; idle() then runs anything
     * posted to the main looper, such as the stub ad loader's callbacks, without which the ad
     * placeholder would still be empty.
     */
    private StartVideoActivity launch() {
        ActivityController<StartVideoActivity> controller = Robolectric.buildActivity(StartVideoActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Uses the latest dialog Robolectric recorded, so it fails with a NullPointerException when
     * launch showed none; the assert checks that the click dismissed the dialog.
     */
    private void clickDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        assertTrue(!dialog.isShowing());
    }

    /**
     * "Sample content" is the headline the stub NativeContentAd carries, and the banner's
     * background is the colour the stub AdView sets in loadAd.
     */
    @Test
    public void launchShowsNativeAdAndBanner() {
        StartVideoActivity activity = launch();
        FrameLayout placeholder = (FrameLayout) activity.findViewById(R.id.fl_adplaceholder);
        assertEquals(1, placeholder.getChildCount());
        NativeContentAdView ad = (NativeContentAdView) placeholder.getChildAt(0);
        assertEquals("Sample content", ((TextView) ad.getHeadlineView()).getText().toString());
        assertTrue(((AdView) activity.findViewById(R.id.adView)).getBackground() != null);
        assertTrue(activity.findViewById(R.id.btn_start).isShown());
    }

    /**
     * After OK the preference holds "no", so the second launch must show no dialog; reset() clears
     * the recorded dialog first, so the null check covers only that second launch.
     */
    @Test
    public void autoStartPromptOpensMakerSettingsOnceOnOk() {
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MIUI_AUTOSTART);
        StartVideoActivity activity = launch();
        clickDialogText(R.id.txtOk);
        assertEquals("no", PreferenceManager.getDefaultSharedPreferences(app).getString("isFirstTime", null));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MIUI_AUTOSTART, settings.getComponent());

        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoStartCancelOnlyStoresNo() {
        ShadowBuild.setManufacturer("vivo");
        StartVideoActivity activity = launch();
        clickDialogText(R.id.txtCancle);
        assertEquals("no", PreferenceManager.getDefaultSharedPreferences(app).getString("isFirstTime", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoStartOkWithoutSettingsScreenOpensNothing() {
        // No settings activity is registered for this maker, so OK closes the prompt without
        // starting anything.
        ShadowBuild.setManufacturer("huawei");
        StartVideoActivity activity = launch();
        clickDialogText(R.id.txtOk);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherMakersGetNoPrompt() {
        ShadowBuild.setManufacturer("samsung");
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * With the permission already granted, the click goes straight to MainActivity with no
     * request.
     */
    @Test
    public void startWithPermissionOpensTheList() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartVideoActivity activity = launch();
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Nothing is granted here, so the click asks for READ_EXTERNAL_STORAGE with request code 1;
     * the answer is then handed to the recreated instance, which must start MainActivity and stay
     * open.
     */
    @Test
    public void startAsksForPermissionThenFollowsTheAnswer() {
        ActivityController<StartVideoActivity> controller = Robolectric.buildActivity(StartVideoActivity.class).setup();
        controller.get().findViewById(R.id.btn_start).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The screen turns while the request shows; the answer reaches the new one.
        StartVideoActivity activity = controller.recreate().get();
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!activity.isFinishing());
    }

    /**
     * Android gives empty arrays when a permission request is interrupted; both that case and a
     * denial must finish the screen.
     */
    @Test
    public void deniedOrEmptyPermissionAnswerClosesTheScreen() {
        StartVideoActivity denied = launch();
        denied.findViewById(R.id.btn_start).performClick();
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        StartVideoActivity cancelled = launch();
        cancelled.findViewById(R.id.btn_start).performClick();
        cancelled.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(cancelled.isFinishing());
    }

    /**
     * Back does not simply close the screen: it starts AdsActivity and finishes this one.
     */
    @Test
    public void backOpensTheAdsScreen() {
        StartVideoActivity activity = launch();
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AdsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
