package suit.outfit.xx.videoplayer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import suit.outfit.xx.videoplayer.MainActivity;
import suit.outfit.xx.videoplayer.VideoAdapter;
import suit.outfit.xx.videoplayer.model.VideoItem;

/**
 * App-wide state (preferences and the playlist) and the helpers the screens share.
 */
public class VideoUtils {
    /** Preference keys of the list's sort column and direction, read by LoadVideosTask. */
    public static final String SORT_COLUMN_KEY = "sortColumn";
    public static final String SORT_KEY = "sortOrder";

    public static SharedPreferences preferences;

    /** The playlist that the list publishes and the player walks. */
    public static ArrayList<VideoItem> videoList = new ArrayList<>();

    public static void initPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The media store's date_added, in seconds since the epoch, as a day, for example "16/12/2026".
     */
    public static String formatDate(String secondsSinceEpoch) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(Long.parseLong(secondsSinceEpoch) * 1000));
    }

    /**
     * Opens the auto-start settings screen of this device's maker. Makers other than those the
     * callers check, and devices without that screen, get nothing.
     */
    public static void openAutoStartSettings(Context context) {
        Intent intent = new Intent();
        switch (Build.MANUFACTURER.toLowerCase(Locale.ROOT)) {
            case "xiaomi":
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                break;
            case "letv":
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                break;
            case "oppo":
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                break;
            case "vivo":
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                break;
            case "huawei":
            case "honor":
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                break;
            default:
                return;
        }
        // Callers may hand in the application context, so the screen starts in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            context.startActivity(intent);
        }
    }

    /**
     * The row's "more" menu: Details shows the video's fields; Delete asks, then removes the file,
     * its media store row and the row of the list.
     */
    public static void showPopupMenu(View anchor, final Activity activity, final VideoItem video, final int position, String type) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(0, 1, 0, "Details");
        popup.getMenu().add(0, 2, 1, "Delete");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    showDetails(activity, video);
                } else {
                    confirmDelete(activity, video, position);
                }
                return true;
            }
        });
        popup.show();
    }

    private static void showDetails(Activity activity, VideoItem video) {
        String duration = video.duration == null ? "" : FileOperations.formatDuration(Long.parseLong(video.duration));
        new AlertDialog.Builder(activity)
                .setTitle("Details")
                .setMessage("Title: " + video.title
                        + "\nPath: " + video.path
                        + "\nSize: " + VideoAdapter.formatFileSize(new File(video.path).length())
                        + "\nDuration: " + duration
                        + "\nResolution: " + video.resolution
                        + "\nType: " + video.mimeType
                        + "\nDate: " + formatDate(video.dateAdded))
                .setPositiveButton("OK", null)
                .show();
    }

    private static void confirmDelete(final Activity activity, final VideoItem video, final int position) {
        new AlertDialog.Builder(activity)
                .setTitle("Delete")
                .setMessage("Delete " + video.title + "?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new File(video.path).delete();
                        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id = ?", new String[]{video.id});
                        VideoAdapter.videoList.remove(position);
                        MainActivity.videos.remove(video);
                        MainActivity.adapter.notifyDataSetChanged();
                    }
                })
                .show();
    }
}
