/*
 * Drives the video list under Robolectric from the start button through to the player, with a
 * MediaStoreProvider registered as the media store that the list reads. Each test seeds store rows
 * and real files through addVideo(), opens the list through the start screen with storage
 * permission granted, and forces a 720 by 1280 layout with list() so that rows exist to read. The
 * list's AsyncTask runs inline and the main looper is drained after creation, so the list is
 * complete when openList() returns. Row menus are driven by calling the popup's listener directly
 * with item id 1 for Details and 2 for Delete, the ids showPopupMenu assigns.
 */
package suit.outfit.xx.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import suit.outfit.xx.videoplayer.Start.StartVideoActivity;
import suit.outfit.xx.videoplayer.util.VideoUtils;

/** Jobs 4, 5, 6 and 16: the list of the media store's videos, its rows and menu, the way to the player, the ads and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Seconds since the epoch, the unit the date_added column holds; formatDate multiplies it by
     * 1000, and every row shares this one value.
     */
    private static final long DEC_16_2026_NOON = 1797422400L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Clears the static preferences handle so that the SharedPreferences object from one test
        // does not carry into the next.
        VideoUtils.preferences = null;
        // Registers the provider under media, the authority of MediaStore content URIs, so the
        // app's queries and deletes reach the rows inserted here.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The list task's query runs where the test can wait for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes a file of the given number of zero bytes so that its real length drives the size
     * label, then inserts a store row pointing at it; every row shares the mime type, the
     * resolution and the date.
     */
    private File addVideo(String title, long durationMs, int bytes) throws IOException {
        File file = new File(app.getFilesDir(), title + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("mime_type", "video/mp4");
        values.put("duration", durationMs);
        values.put("resolution", "1280x720");
        values.put("date_added", DEC_16_2026_NOON);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The app's own way in: the start button with the permission granted. */
    private MainActivity openList() {
        // Permission is granted before the start screen is built; the intent its start button
        // fires is then used to build MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartVideoActivity start = Robolectric.buildActivity(StartVideoActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Delivers what the list task posted back to the main thread, so rows are bound before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.videoRecyclerView);
        // A fixed 720 by 1280 layout, since Robolectric does not lay views out, lets the
        // RecyclerView create its row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEveryVideoInTheStoredOrder() throws IOException {
        // Sorted by duration, longest first, through the default preferences the app reads:
        // 3,723,000, 600,000 and 65,000 ms give the order concert, alps, beach.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(VideoUtils.SORT_COLUMN_KEY, "duration").putString(VideoUtils.SORT_KEY, "DESC").commit();
        addVideo("beach", 65_000, 10);
        // 1536 bytes is 1.5 times 1024, which shows as 1.50 KB.
        addVideo("concert", 3_723_000, 1536);
        addVideo("alps", 600_000, 10);

        RecyclerView list = list(openList());
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("concert", text(first, R.id.txt_video_name));
        assertEquals("Duration: 01:02:03", text(first, R.id.txt_duration));
        assertEquals("16/12/2026", text(first, R.id.txt_video_dimention));
        assertEquals("Size: 1.50 KB", text(first, R.id.txt_size));
        assertEquals("alps", text(list.getChildAt(1), R.id.txt_video_name));
        assertEquals("beach", text(list.getChildAt(2), R.id.txt_video_name));
    }

    @Test
    public void noVideosSetNoAdapter() {
        // With an empty store the list sets no adapter at all, rather than an empty one.
        assertNull(list(openList()).getAdapter());
    }

    @Test
    public void tappingARowOpensThePlayerWithThatVideo() throws IOException {
        addVideo("alps", 600_000, 10);
        File beach = addVideo("beach", 65_000, 10);
        MainActivity main = openList();
        // With no sort stored, row 1 is expected to be beach, the second video inserted; the
        // clickable area is rel_video_item, not the row root.
        list(main).getChildAt(1).findViewById(R.id.rel_video_item).performClick();

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(beach.getPath(), play.getStringExtra("videoFilePath"));
        // pos is the row index, which the player uses as its place in the playlist.
        assertEquals(1, play.getIntExtra("pos", -1));
        assertEquals("beach", play.getStringExtra("title"));
        // The adapter's list and the app-wide playlist are one object, so the player walks exactly
        // the rows the list shows.
        assertSame(VideoAdapter.videoList, VideoUtils.videoList);
        assertEquals(2, VideoUtils.videoList.size());
    }

    private void chooseFromRowMenu(RecyclerView list, int row, int itemId) {
        list.getChildAt(row).findViewById(R.id.linear_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener that ShadowPopupMenu captured, passing the real menu item, which
        // drives the branch in showPopupMenu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void rowMenuShowsDetailsAndDeletes() throws IOException {
        addVideo("alps", 600_000, 10);
        File beach = addVideo("beach", 65_000, 1536);
        MainActivity main = openList();
        RecyclerView list = list(main);

        // Details for beach: 1536 bytes read from the file give 1.50 KB, 65,000 ms is 65 seconds,
        // under an hour, so formatDuration gives 01:05, and date_added gives the formatted day.
        chooseFromRowMenu(list, 1, 1);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        for (String field : new String[]{"beach", beach.getPath(), "1.50 KB", "01:05", "1280x720", "video/mp4", "16/12/2026"}) {
            assertTrue(details, details.contains(field));
        }

        chooseFromRowMenu(list, 1, 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming deletes the file, the store row with beach's _id, the entry at position 1 of
        // VideoAdapter.videoList and beach in MainActivity.videos, then refreshes the adapter.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(beach.exists());
        // The provider itself is queried, so a count of 1 shows that the delete reached the media
        // store and not just the screen.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals(1, MainActivity.videos.size());
        assertEquals("alps", text(list(main).getChildAt(0), R.id.txt_video_name));
    }

    @Test
    public void smallAdShowsAndExitDialogCarriesTheLargeAd() {
        // The small native ad fills native_ad_container with one NativeContentAdView, even when no
        // videos are listed.
        MainActivity main = openList();
        LinearLayout small = (LinearLayout) main.findViewById(R.id.native_ad_container);
        assertEquals(1, small.getChildCount());
        assertEquals("Sample content", ((TextView) ((NativeContentAdView) small.getChildAt(0)).getHeadlineView()).getText().toString());

        // The system back key and the back view both open the exit dialog; not now only dismisses
        // it, while exit also finishes the activity.
        main.onBackPressed();
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ((LinearLayout) exitDialog.findViewById(R.id.native_diologmainactivity)).getChildCount());
        exitDialog.findViewById(R.id.notnow).performClick();
        assertFalse(exitDialog.isShowing());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.back).performClick();
        exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        exitDialog.findViewById(R.id.exit).performClick();
        assertFalse(exitDialog.isShowing());
        assertTrue(main.isFinishing());
    }
}
