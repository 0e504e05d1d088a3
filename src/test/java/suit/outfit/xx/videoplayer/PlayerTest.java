/*
 * Exercises the video player under Robolectric, both as the list opens it, with a three-entry
 * playlist published to VideoUtils.videoList before each test, and as another app opens it with an
 * ACTION_VIEW file URI. open() builds the activity through setup, drains the main looper and gives
 * the ShadowVideoView a 120,000 ms duration, so the timings the tests assert are fractions of two
 * minutes. Gestures are built as MotionEvents dispatched to relative_view, and the main looper is
 * drained after each lift and click so that work the player posts runs before assertions.
 * Listeners the player sets on the VideoView, for completion, error and info, are fetched from the
 * shadow or the view's field and invoked directly.
 */
package suit.outfit.xx.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import suit.outfit.xx.videoplayer.model.VideoItem;
import suit.outfit.xx.videoplayer.util.VideoUtils;

/** Jobs 7 to 15: the player, started as the list or another app starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Titles and file stems of the playlist; openFromList passes NAMES[pos] as the title the list
     * would send.
     */
    private static final String[] NAMES = {"alps", "beach", "concert"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can drive lifecycle steps such as pause, destroy and configuration change
     * on the current player.
     */
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity player;

    @Before
    public void playlist() {
        // The list publishes its videos before it opens the player.
        VideoUtils.videoList = new ArrayList<>();
        // Only the path strings matter: they are compared with the URI the VideoView receives.
        for (String name : NAMES) {
            VideoItem video = new VideoItem();
            video.title = name;
            video.path = "/sdcard/Movies/" + name + ".mp4";
            VideoUtils.videoList.add(video);
        }
    }

    private VideoPlayerActivity open(Intent intent) {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        player = controller.get();
        // The shadow reports this duration from here on; the 02:00 total is asserted only after
        // the info callback in openAndRender has run.
        video().setDuration(120_000);
        return player;
    }

    private VideoPlayerActivity openFromList(int pos) {
        // The same three extras, videoFilePath, pos and title, that the list sends when a row is
        // tapped.
        return open(new Intent(app, VideoPlayerActivity.class).putExtra("videoFilePath", VideoUtils.videoList.get(pos).path)
                .putExtra("pos", pos).putExtra("title", NAMES[pos]));
    }

    /** The list opens the first video, and it starts to render. */
    private VideoView openAndRender() {
        openFromList(0);
        // The player's info listener is read from VideoView's private mOnInfoListener field and
        // called directly, as no media actually plays.
        VideoView view = (VideoView) player.findViewById(R.id.videoview);
        ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(view, "mOnInfoListener")).onInfo(null, 3, 0);
        return view;
    }

    private ShadowVideoView video() {
        return shadowOf((VideoView) player.findViewById(R.id.videoview));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares icons by the drawable resource they were created from, which Robolectric
        // records.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time of the gesture in progress, shared by every event until the next ACTION_DOWN, as
     * Android expects within one gesture.
     */
    private long downTime;

    /** One event of a finger on the video; what the lift schedules then runs. */
    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Meta state is 0, and the event time is the current uptime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        player.findViewById(R.id.relative_view).dispatchTouchEvent(event);
        if (action == MotionEvent.ACTION_UP) {
            // Draining after the lift runs any work the lift posted before the caller asserts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger on the video from one point to another, lifted there. */
    private void swipe(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // Four equal MOVE steps between the two points, so the player sees a gradual drag that
        // ends exactly at the target.
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controlsPlayPauseLockAndScale() {
        openFromList(0);
        // Play pause toggles the VideoView between START and PAUSE and swaps its icon to match.
        click(R.id.img_play_pause);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(R.drawable.ic_pause, icon(R.id.img_play_pause));
        click(R.id.img_play_pause);
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(R.drawable.ic_play, icon(R.id.img_play_pause));

        // Locking hides the top bar and the controls, shows only the unlock button and requests
        // orientation 1; unlocking restores all three and requests 4.
        click(R.id.img_screen_lock);
        assertEquals(View.GONE, player.findViewById(R.id.rel_top_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.rel_control).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_screen_unlock).getVisibility());
        assertEquals(1, player.getRequestedOrientation());
        click(R.id.img_screen_unlock);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rel_top_view).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rel_control).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.img_screen_unlock).getVisibility());
        assertEquals(4, player.getRequestedOrientation());

        // Four taps cycle the scale mode and wrap round to STRETCH, each toast naming the new mode
        // and each icon following it.
        String[] toasts = {"STRETCH", "FIT TO SCREEN", "CROP", "STRETCH"};
        int[] icons = {R.drawable.ic_strech, R.drawable.ic_fitscreen, R.drawable.ic_crop, R.drawable.ic_strech};
        for (int i = 0; i < toasts.length; i++) {
            click(R.id.img_video_scale);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(R.id.img_video_scale));
        }
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, player.findViewById(R.id.videoview).getLayoutParams().width);
    }

    @Test
    public void playlistMovesForwardBackwardAndOnCompletion() {
        // Starting from beach at 1, forward reaches concert at 2 and backward twice reaches alps
        // at 0; completion then advances to beach.
        openFromList(1);
        click(R.id.img_video_forward);
        assertEquals("concert", text(R.id.img_video_name));
        assertEquals(VideoUtils.videoList.get(2).path, video().getVideoURIString());
        click(R.id.img_video_backward);
        click(R.id.img_video_backward);
        assertEquals("alps", text(R.id.img_video_name));

        // The completion listener is fetched from the shadow and called with a bare MediaPlayer.
        video().getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("beach", text(R.id.img_video_name));
        assertEquals(VideoUtils.videoList.get(1).path, video().getVideoURIString());
    }

    @Test
    public void videoFromAnotherAppPlaysAloneWithoutResumeDialog() {
        // A saved position for clip.mp4 and the PAUSED flag are stored first, yet the external URI
        // must still open with no resume dialog.
        SharedPreferences resume = app.getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        resume.edit().putInt("clip.mp4", 9000).putBoolean("PAUSED", true).commit();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/clip.mp4")));
        // The title is the URI's last path segment, and the URI string is played unchanged.
        assertEquals("clip.mp4", text(R.id.img_video_name));
        assertEquals("file:///sdcard/Download/clip.mp4", video().getVideoURIString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // For an external video, forward, backward and completion all leave the same clip loaded.
        click(R.id.img_video_forward);
        click(R.id.img_video_backward);
        video().getOnCompletionListener().onCompletion(null);
        assertEquals("clip.mp4", text(R.id.img_video_name));
        assertEquals("file:///sdcard/Download/clip.mp4", video().getVideoURIString());
    }

    @Test
    public void seekBarDragSeeksMutedAndSwipePreviewsThenSeeks() {
        VideoView view = openAndRender();
        // The 120,000 ms total shows as 02:00 once rendering has started.
        assertEquals("02:00", text(R.id.txt_total_time));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The SeekBar listener methods are called on the activity directly: starting a drag mutes
        // the music stream, and stopping it unmutes.
        player.onStartTrackingTouch(seekBar);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Progress 250 is expected to land at 30,000 ms, a quarter of the 120,000 ms duration.
        player.onProgressChanged(seekBar, 250, true);
        assertEquals(30_000, view.getCurrentPosition());
        assertEquals("00:30", text(R.id.txt_current_time));
        player.onStopTrackingTouch(seekBar);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // A quarter of the width to the right is a quarter of the duration further.
        int width = view.getWidth();
        // Moving from a quarter to half the width adds 30,000 ms to the current 30,000, previewed
        // as 01:00 while the video is paused; the lift then seeks to 60,000 and resumes.
        touch(MotionEvent.ACTION_DOWN, width * 0.25f, 600);
        touch(MotionEvent.ACTION_MOVE, width * 0.5f, 600);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rel_swip_forward).getVisibility());
        assertEquals("01:00", text(R.id.txt_swip_forward_min));
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        touch(MotionEvent.ACTION_UP, width * 0.5f, 600);
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(60_000, view.getCurrentPosition());
    }

    @Test
    public void verticalSwipesSetVolumeOnTheRightAndBrightnessOnTheLeft() {
        openFromList(0);
        View surface = player.findViewById(R.id.videoview);
        int width = surface.getWidth();
        int height = surface.getHeight();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume starts at 0 so that the swipe's result can be checked as an absolute value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        // On the right side, upward by half the height, from 90% to 40%, is expected to raise the
        // volume by half the maximum; the label is the volume over the maximum as a truncated
        // percentage, so a maximum of 15 would give 7 and 46%.
        swipe(width * 0.75f, height * 0.9f, width * 0.75f, height * 0.4f);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max / 2, volume);
        assertEquals((int) (volume * 1.0 / max * 100) + "%", text(R.id.txt_voice_control));
        assertEquals(R.drawable.ic_volume_up_white_36dp, icon(R.id.img_voice_control));
        // Downward by 80% of the height is more than enough to reach 0, where the label becomes
        // off and the icon switches to the muted one.
        swipe(width * 0.75f, height * 0.1f, width * 0.75f, height * 0.9f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("off", text(R.id.txt_voice_control));
        assertEquals(R.drawable.ic_volume_off_white_36dp, icon(R.id.img_voice_control));

        // On the left side, upward by a fifth of the height is expected to set window brightness
        // to about 0.7, and the same label shows 70%.
        swipe(width * 0.25f, height * 0.8f, width * 0.25f, height * 0.6f);
        assertEquals(0.7f, player.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals("70%", text(R.id.txt_voice_control));
    }

    @Test
    public void leavingSavesThePositionAndReopeningOffersResume() {
        openFromList(1);
        ((VideoView) player.findViewById(R.id.videoview)).seekTo(42_000);
        // Pausing the activity stores the position under the file name beach.mp4 and sets PAUSED
        // in LastVideoContinue.
        controller.pause();
        SharedPreferences resume = app.getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        assertEquals(42_000, resume.getInt("beach.mp4", 0));
        assertTrue(resume.getBoolean("PAUSED", false));

        // Reopening the same video waits on the resume dialog with no URI set; here its negative
        // button loads the video and seeks to the saved 42,000 ms.
        openFromList(1);
        assertNull(video().getVideoURIString());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(VideoUtils.videoList.get(1).path, video().getVideoURIString());
        assertEquals(42_000, ((VideoView) player.findViewById(R.id.videoview)).getCurrentPosition());

        // The positive button instead resets the saved position to 0, clears PAUSED and loads the
        // video from the start.
        openFromList(1);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, resume.getInt("beach.mp4", -1));
        assertFalse(resume.getBoolean("PAUSED", true));
        assertEquals(VideoUtils.videoList.get(1).path, video().getVideoURIString());
    }

    @Test
    public void sixErrorsReloadAndTheSeventhShowsTheClosingDialog() {
        openFromList(0);
        for (int i = 0; i < 6; i++) {
            // Clears the shadow's uri each round, so the assertion below shows that the error
            // handler set the URI again.
            ReflectionHelpers.setField(video(), "uri", null);
            // Handled, so VideoView shows no error dialog of its own and does not complete.
            assertTrue(video().getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
            assertEquals(VideoUtils.videoList.get(0).path, video().getVideoURIString());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The seventh error opens the closing dialog, and its positive button finishes the player.
        assertTrue(video().getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
    }

    @Test
    public void tapShowsTheControlsWhichHideAfterThreeSeconds() {
        openFromList(0);
        View decor = player.getWindow().getDecorView();
        // The player starts fullscreen; a tap clears the flag so that system UI and the controls
        // show.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        long tapped = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 300, 600);
        touch(MotionEvent.ACTION_UP, 300, 600);
        assertEquals(0, decor.getSystemUiVisibility());
        // Idles to 2,900 ms after the tap, just before the 3,000 ms hide, then 200 ms more to
        // cross it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tapped + 2900 - SystemClock.uptimeMillis()));
        assertEquals(0, decor.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void progressLoopRunsAgainAfterABrightnessSwipeAndEndsWithThePlayer() {
        VideoView view = openAndRender();
        // A slow swipe with the controls shown: the progress tick and the auto-hide fall due while it is held.
        touch(MotionEvent.ACTION_DOWN, view.getWidth() * 0.25f, view.getHeight() * 0.8f);
        touch(MotionEvent.ACTION_MOVE, view.getWidth() * 0.25f, view.getHeight() * 0.6f);
        // Holds the finger for four seconds, long enough for the per-second progress tick and the
        // three-second hide to fall due mid-swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        touch(MotionEvent.ACTION_UP, view.getWidth() * 0.25f, view.getHeight() * 0.6f);
        // After the lift, a seek shows up in the time label within a second, so the progress loop
        // is running again; three more seconds then hide the controls.
        view.seekTo(30_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:30", text(R.id.txt_current_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, player.getWindow().getDecorView().getSystemUiVisibility());

        // Once the player is destroyed the loop stops, so a later seek leaves the label at 00:30.
        controller.pause().stop().destroy();
        view.seekTo(60_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:30", text(R.id.txt_current_time));
    }

    @Test
    public void rotationRefitsTheContainerAndAppliesSixteenByNine() {
        openFromList(0);
        // Switching to landscape qualifiers and delivering a configuration change makes the player
        // size its container to the full display.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        View container = player.findViewById(R.id.relative_view);
        assertEquals(width, container.getLayoutParams().width);
        assertEquals(height, container.getLayoutParams().height);
        View video = player.findViewById(R.id.videoview);
        assertEquals(width, video.getLayoutParams().width);
        // The video takes the full width and a 16:9 height computed with integer division, for
        // example 1280 wide gives 720 high.
        assertEquals(width * 9 / 16, video.getLayoutParams().height);
    }
}
