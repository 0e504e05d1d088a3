/*
 * Runs the ads screen under Robolectric against a local HTTP server that is started once for the
 * class and serves files from stubs/banner-server. Each test builds a fresh screen through open(),
 * which reaches it from the start screen's back press, resets the shared Volley queue and points
 * the banner address at the local server. grid() forces a fixed layout so the RecyclerView has
 * rows to inspect, and allLoaded() decides when every row's image has arrived. Banner fetches run
 * on Volley's own threads, so tests that wait for them sleep in real time and then drain the main
 * looper, where responses land.
 */
package suit.outfit.xx.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import suit.outfit.xx.videoplayer.Start.StartVideoActivity;

/** Jobs 17 and 18: the ads screen's banners from the banner server stand-in, and its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdsScreenTest {
    /**
     * Port 8765 here must match the port handed to python3 and the port polled for readiness
     * below.
     */
    private static final String BANNERS = "http://127.0.0.1:8765/homeads/banner/banner.json";
    private static Process server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBannerServer() throws Exception {
        // Python's built-in http.server, bound to the loopback address only; standard output and
        // errors both go to target/banner-server.log.
        server = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1", "--directory", "stubs/banner-server")
                .redirectOutput(new File("target/banner-server.log")).redirectErrorStream(true).start();
        // Polls until a socket connects: up to 101 attempts 100 ms apart, about ten seconds, after
        // which the last connection failure is rethrown and the class fails to start.
        for (int tries = 0; ; tries++) {
            try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (java.io.IOException notYet) {
                if (tries == 100) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopBannerServer() {
        // Kills the python process so the server does not outlive the class.
        server.destroy();
    }

    /** Back on the start screen, as a user reaches this screen, with its banner setting pointed here. */
    private AdsActivity open() {
        // The app keeps its request queue in a static field; each test is a new process.
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
        // setup() takes the start screen through create, start and resume; its back press is what
        // launches the ads screen, captured here as the next started intent.
        StartVideoActivity start = Robolectric.buildActivity(StartVideoActivity.class).setup().get();
        start.onBackPressed();
        ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class, shadowOf(start).getNextStartedActivity());
        // Set before setup() so that the fetch the screen makes while being set up goes to the
        // local server.
        controller.get().bannerUrl = BANNERS;
        return controller.setup().get();
    }

    private static RecyclerView grid(AdsActivity ads) {
        RecyclerView grid = (RecyclerView) ads.findViewById(R.id.recyclergrid_list);
        // Robolectric lays nothing out by itself; measuring and laying out at 720 by 1280 makes
        // the RecyclerView bind and attach its rows so that they can be counted.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid;
    }

    private static boolean allLoaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A row counts as loaded only once its progress bar is GONE; VISIBLE or INVISIBLE both
            // mean it is still waiting.
            if (grid.getChildAt(i).findViewById(R.id.progressBar).getVisibility() != View.GONE) {
                return false;
            }
        }
        // An empty grid is not loaded, so the polling loop keeps waiting until rows exist.
        return grid.getChildCount() > 0;
    }

    @Test
    public void bannersAreFetchedShownAndOpened() throws InterruptedException {
        AdsActivity ads = open();
        RecyclerView grid = grid(ads);
        // Up to 200 rounds, about ten seconds of real sleep, while Volley's threads fetch; each
        // round advances the main looper 20 ms so that callbacks posted there run, then lays the
        // grid out again to pick up new rows.
        for (int i = 0; i < 200 && !allLoaded(grid); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            grid = grid(ads);
        }
        // The served banner.json is expected to list three banners, and all three fit on one
        // 1280-pixel screen as children.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, grid.getChildCount());
        assertTrue(allLoaded(grid));
        assertTrue(((ImageView) grid.getChildAt(0).findViewById(R.id.ads_list_item)).getDrawable() != null);

        // Tapping the second banner opens its url through ACTION_VIEW; the intent is recorded on
        // the application, not on the activity.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8765/apps/two", open.getDataString());
        // Started from the application context, it needs a task of its own.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Two lookups must return one queue, so every request shares a single Volley RequestQueue.
        assertSame(VolleySingleton.getInstance(app).getRequestQueue(), VolleySingleton.getInstance(app).getRequestQueue());
    }

    @Test
    public void offlineShowsAToastAndSendsNothing() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before any request is built.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdsActivity ads = open();
        assertEquals("Please check the internet connectivity", ShadowToast.getTextOfLatestToast());
        // Real time passes and the looper drains, so a response would have arrived had a request
        // been sent; the grid must still be empty.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid(ads).getAdapter().getItemCount());
    }

    @Test
    public void anElementWithoutUrlStopsTheParsing() throws Exception {
        AdsActivity ads = open();
        RecyclerView.Adapter first = grid(ads).getAdapter();
        // The second element lacks url: parsing stops there, the grid keeps the adapter it already
        // had, and that adapter ends with only the first banner.
        ads.showBanners(new JSONArray("[{\"icon\": \"a.png\", \"url\": \"http://a\"}, {\"icon\": \"b.png\"}, {\"icon\": \"c.png\", \"url\": \"http://c\"}]"));
        assertSame(first, grid(ads).getAdapter());
        assertEquals(1, first.getItemCount());

        // A complete array, by contrast, installs a new adapter on the grid.
        ads.showBanners(new JSONArray("[{\"icon\": \"a.png\", \"url\": \"http://a\"}]"));
        assertNotSame(first, grid(ads).getAdapter());
    }

    @Test
    public void exitDialogShowsTheAdAndLeavesEitherWay() {
        AdsActivity ads = open();
        // Drains the main looper before the back press; the dialog that follows is expected to
        // carry exactly one ad view.
        shadowOf(Looper.getMainLooper()).idle();
        ads.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.ad_container)).getChildCount());
        // Exit both closes the dialog and finishes the ads screen.
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(ads.isFinishing());
        assertFalse(dialog.isShowing());

        // A second screen checks the other path: the on-screen back view opens the same dialog,
        // and not now returns to the start screen before finishing.
        AdsActivity again = open();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notnow).performClick();
        assertEquals(StartVideoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
