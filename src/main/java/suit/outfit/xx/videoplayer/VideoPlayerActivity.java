/*
 * Plays one video full screen in a VideoView, taken either from the intent's data Uri or from an
 * entry in the shared VideoUtils.videoList playlist, with swipe gestures, sliding control bars and
 * saved resume positions. onCreate binds the views and calls loadVideo, which sizes the container,
 * hides the controls, may ask whether to resume, and attaches the prepared, info, completion and
 * error listeners. A main-looper Handler runs a once-a-second progress loop and a delayed
 * auto-hide, and GestureListener and the touch listener turn swipes into seek, volume and
 * brightness changes that onGestureEnd then commits. Resume state lives in the "LastVideoContinue"
 * preferences as a position per file name plus one shared "PAUSED" flag.
 */
package suit.outfit.xx.videoplayer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Method;

import suit.outfit.xx.videoplayer.util.FileOperations;
import suit.outfit.xx.videoplayer.util.VideoUtils;

/**
 * Serves as the click listener for every control button and as the SeekBar listener, so both kinds
 * of input go through the methods below.
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Gives access to STREAM_MUSIC, which the volume swipe sets and the SeekBar drag mutes.
     */
    private AudioManager audioManager;
    /**
     * Holds the latest top-bar animator from hideToolbar or showToolbar so that loadVideo can
     * cancel it. On the first load from onCreate no animator exists yet, and loadVideo's catch
     * covers that case.
     */
    ValueAnimator toolbarAnimator;
    GestureDetector gestureDetector;
    /**
     * True while the SeekBar thumb is held, which pauses the progress loop and the auto-hide.
     */
    private boolean isSeeking;
    /**
     * Static, so it is shared across instances; the resume dialog buttons, onPause and the back,
     * forward and backward clicks read it.
     */
    static Uri videoUri;
    SharedPreferences prefs;
    /**
     * True when the activity was opened with a data Uri instead of a path extra. That turns off
     * playlist stepping and skips the resume dialog.
     */
    boolean fromIntentUri = false;
    /**
     * While true, onScroll ignores every swipe.
     */
    boolean isLocked = false;
    /**
     * Index into VideoUtils.videoList, first read from the "pos" extra and then stepped by
     * completion and by the forward and backward buttons.
     */
    int playlistIndex;
    private int maxVolume;
    /**
     * Set only when rendering starts. Until then onProgressChanged multiplies by 0, so any thumb
     * drag seeks to 0.
     */
    private long videoDuration;
    /**
     * -1 means no swipe seek is pending; otherwise it holds the target position in milliseconds
     * that message 3 applies.
     */
    private long seekTarget = -1;
    private ImageView lockButton;
    private ImageView backwardButton;
    private ImageView forwardButton;
    ImageView unlockButton;
    private TextView titleText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private RelativeLayout topBar;
    private RelativeLayout controlPanel;
    private VideoView videoView;
    private RelativeLayout gestureOverlay;
    private ImageView scaleButton;
    private ImageView playPauseButton;
    private TextView tipText;
    /**
     * RATIO_ORIGINAL, RATIO_4_3 and RATIO_16_9 are the modes that applyAspect accepts; aspectMode
     * starts at RATIO_16_9.
     */
    private static int RATIO_ORIGINAL = 0;
    private static int RATIO_4_3 = 1;
    private static int RATIO_16_9 = 2;
    private TextView voiceText;
    private RelativeLayout seekOverlay;
    private ImageView voiceIcon;
    private SeekBar seekBar;
    private ImageView backButton;
    private RelativeLayout videoContainer;
    private RelativeLayout loadingView;
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * -1 means the starting brightness has not been read for the current gesture; onGestureEnd
     * resets it.
     */
    private float screenBrightness = -1;
    /**
     * -1 means the starting volume has not been read for the current gesture; onGestureEnd resets
     * it.
     */
    private int startVolume = -1;
    /**
     * Cycles 0, 1, 2 and back to 0 as the scale button is pressed.
     */
    int scaleMode = 0;
    private TextView seekTimeText;
    /**
     * Counts playback errors over the life of the activity and is never reset, so the retries are
     * shared across playlist items.
     */
    private int errorCount = 0;
    private int aspectMode = RATIO_16_9;

    private int hideDelayMs = 3000;
    /**
     * True during a scroll gesture. It stops the progress loop and the auto-hide so they do not
     * overwrite the seek preview.
     */
    private boolean isUserDragging = false;

    // 1: refresh progress, 2: hide controls, 3: apply pending seek, 4: hide overlays
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // updateProgress itself returns early while seeking or dragging. The loop only
                    // reschedules when neither flag is set, so it stops during a drag until
                    // onGestureEnd or onStopTrackingTouch posts message 1 again.
                    updateProgress();
                    if (!isSeeking && !isUserDragging) {
                        sendMessageDelayed(obtainMessage(1), 1000);
                        updatePlayPauseIcon();
                    }
                    return;
                case 2:
                    // A hide that falls due during a drag is dropped, not deferred; the end of the
                    // drag schedules a new one.
                    if (!isSeeking && !isUserDragging)
                        hideControls();
                    return;
                case 3: {
                    seekTimeText.setText("4.1");
                    seekOverlay.setVisibility(View.GONE);
                    // Applies the swipe target and restarts playback that seekByFraction paused.
                    // Resetting seekTarget to -1 keeps a later onGestureEnd from applying it
                    // twice.
                    videoView.seekTo((int) seekTarget);
                    videoView.start();
                    seekTarget = -1;
                }
                return;
                case 4:
                    // Posted 500 ms after a gesture ends, so the volume or brightness readout
                    // lingers briefly.
                    gestureOverlay.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    return;
            }
        }
    };


    /**
     * Maps detector callbacks to seeking, volume and brightness. The axis and the screen side are
     * fixed on the first scroll event of each touch and then held until the next down.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean scrollPending;
        private boolean horizontalScroll;
        private boolean rightSide;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            isUserDragging = false;

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            isUserDragging = false;
            // Reset on every down so that the next touch chooses its axis and side again.
            scrollPending = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isLocked) {
                isUserDragging = true;
                float startX = e1.getX();
                // Both distances are measured from the gesture's start point, not per event, so
                // each adjustment is relative to the value captured at the start. Example: a 300
                // px swipe up on a 1000 px tall view gives 0.3.
                float ydistance = e1.getY() - e2.getY();
                float xdistance = startX - e2.getX();
                if (scrollPending) {
                    // The axis comes from the first scroll delta, and a tie counts as horizontal.
                    horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                    // Touches starting on the right half of the screen change the volume; those on
                    // the left change the brightness.
                    rightSide = startX > getResources().getDisplayMetrics().widthPixels * 0.5f;
                    scrollPending = false;
                }

                if (horizontalScroll) {
                    // xdistance is start minus current, so negating it makes a rightward drag
                    // positive. Example: dragging 540 px right on a 1080 px wide view gives 0.5,
                    // which means half the duration forward.
                    seekByFraction(-xdistance / videoView.getWidth());
                } else {
                    float height = ydistance / videoView.getHeight();
                    if (rightSide) {
                        adjustVolume(height);
                    } else {
                        adjustBrightness(height);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @SuppressLint("WrongConstant")
        private void adjustBrightness(float distYf) {
            // The starting brightness is read once per gesture. A window value of 0 or below means
            // no override is set, so the gesture starts from 0.5 instead.
            if (screenBrightness < 0) {
                screenBrightness = getWindow().getAttributes().screenBrightness;

                if (screenBrightness <= 0.0f) {
                    screenBrightness = 0.5f;
                } else if (screenBrightness < 0.01f) {
                    screenBrightness = 0.01f;
                }
            }

            gestureOverlay.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // New value is the start plus the swipe fraction, clamped to 0.01 to 1. Example: a
            // start of 0.5 and a 0.3 swipe up give 0.8, which shows as 80%.
            attributes.screenBrightness = screenBrightness + distYf;
            if (attributes.screenBrightness > 1.0f)
                attributes.screenBrightness = 1.0f;
            else if (attributes.screenBrightness < 0.01f)
                attributes.screenBrightness = 0.01f;

            voiceText.setText((int) (attributes.screenBrightness * 100) + "%");
            voiceIcon.setImageResource(R.drawable.ic_brightness_6_white_36dp);
            getWindow().setAttributes(attributes);
        }

        @SuppressLint("WrongConstant")
        private void adjustVolume(float distYf) {
            // Read once per gesture, so the whole swipe is measured from this level.
            if (startVolume == -1) {
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (startVolume < 0)
                    startVolume = 0;
            }

            // Slides the control bars away while the volume readout is on screen.
            hideControlsNow();
            // Example: maxVolume 15, start 5 and fraction 0.4 give (int)6.0 + 5 = 11, then the
            // value is clamped to 0 through maxVolume.
            int deltaV = (int) (maxVolume * distYf) + startVolume;
            if (deltaV > maxVolume)
                deltaV = maxVolume;
            else if (deltaV < 0)
                deltaV = 0;

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deltaV, 0);
            // Example: 11 of 15 gives (int)73.33, which is 73%. A level of 0 shows "off" with the
            // muted icon.
            int i = (int) (deltaV * 1.0 / maxVolume * 100);
            String secontext = "" + i + '%';
            if (i == 0)
                secontext = "off";
            voiceIcon.setImageResource(i == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
            voiceText.setText(secontext);
            gestureOverlay.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        @SuppressLint("WrongConstant")
        private void seekByFraction(float distXf) {
            long currentPosition = videoView.getCurrentPosition();
            long duration = videoView.getDuration();
            // Example: for a 600000 ms video and a fraction of 0.1, deltaT is 60000, so the target
            // is the current position plus one minute, clamped to 0 through duration.
            long deltaT = (long) (duration * distXf);

            seekTarget = currentPosition + deltaT;

            if (seekTarget > duration) {
                seekTarget = duration;
            } else if (seekTarget <= 0) {
                seekTarget = 0;
                // When clamped at 0, deltaT becomes the real backward move so the one-second check
                // below uses the actual distance.
                deltaT = -currentPosition;
            }
            // The preview, the pause and the SeekBar update happen only for moves of at least a
            // whole second either way. seekTarget is already set, though, so onGestureEnd applies
            // even a shorter swipe.
            if ((int) deltaT / 1000 != 0) {
                if (seekBar != null) {
                    if (duration > 0) {
                        // The SeekBar max is 1000, so progress is in permille: a target of 150000
                        // of 600000 gives 250. The buffer percentage of 0 to 100 is scaled by 10
                        // to the same range.
                        seekBar.setProgress((int) (1000L * seekTarget / duration));
                    }
                    seekBar.setSecondaryProgress(videoView.getBufferPercentage() * 10);
                }
                // Paused so the preview position holds until message 3 seeks and restarts
                // playback.
                videoView.pause();
                seekOverlay.setVisibility(View.VISIBLE);
                seekTimeText.setText(FileOperations.formatDuration(seekTarget));
                currentTimeText.setText(FileOperations.formatDuration(seekTarget));
                totalTimeText.setText(FileOperations.formatDuration(duration));
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            isUserDragging = false;
            if (controlsVisible) {
                hideControlsNow();
            } else {

                // Showing the bars also schedules them to hide again after hideDelayMs.
                showControls(hideDelayMs);
            }
            return true;

        }

        /**
         * Same steps as the activity's hideControls, reachable from inside the listener for taps
         * and volume swipes.
         */
        public void hideControlsNow() {
            if (controlsVisible) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                hideToolbar(topBar);
                hideFloor(controlPanel);
                controlsVisible = false;
            }
        }
    }

    /**
     * Seeks to i milliseconds, then starts playback.
     */
    private void seekAndStart(int i, VideoView videoView) {
        videoView.seekTo(i);
        videoView.start();
    }

    /**
     * Returns 0 and leaves the views alone while seeking or dragging, so the preview is not
     * overwritten. Otherwise it sets permille progress and the current time, and returns the
     * position.
     */
    private long updateProgress() {
        if (isSeeking) {
            return 0;
        }

        if (isUserDragging) {
            return 0;
        }

        long currentPosition = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setProgress((int) (1000L * currentPosition / duration));
            }
            seekBar.setSecondaryProgress(videoView.getBufferPercentage() * 10);
        }
        currentTimeText.setText(FileOperations.formatDuration(currentPosition));
        return currentPosition;
    }

    private int getDisplayRotation() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Below API 8 it uses getOrientation. Otherwise it calls getRotation through reflection,
        // and any failure gives 0, which computeOrientation maps to portrait.
        if (Build.VERSION.SDK_INT < 8) {
            return display.getOrientation();
        } else {
            try {
                Method getRotation = display.getClass().getDeclaredMethod("getRotation");
                return (int) getRotation.invoke(display);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    private void hideFloor(final View createFloorView) {
        // Slides the bottom panel down by 75 dp, plus the status bar height on API 19 and up, over
        // 800 ms. This animator is not kept in a field, so loadVideo's cancel reaches only the
        // toolbar animator.
        ValueAnimator hideAnimator = ValueAnimator.ofFloat(Build.VERSION.SDK_INT >= 19 ? new float[]{0.0f, FileOperations.dpToPx(this, 75.0f) + FileOperations.getStatusBarHeight(this)} : new float[]{0.0f, FileOperations.dpToPx(this, 75.0f)});
        hideAnimator.setTarget(createFloorView);
        hideAnimator.setDuration(800).start();
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                createFloorView.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
            }
        });
    }

    private void cropVideo(final VideoView videoView) {
        final android.view.ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        point.x /= point.y;
        layoutParams.width /= layoutParams.height;
        // Whatever the lines above compute, the view ends with its own width and the full parent
        // height.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * True for null, for whitespace only, and for the literal text "null" once trimmed. Example: "
     * null " counts as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().equals("null") || s.trim().length() <= 0;
    }

    /**
     * Sizes the container to the screen, stops any toolbar animation, hides the bars, then sets
     * the URI, possibly only after the resume dialog is answered, and attaches all player
     * listeners.
     */
    private void loadVideo(final Uri uri) {
        screenWidth = FileOperations.getScreenWidth(this);
        screenHeight = FileOperations.getScreenHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;
        videoContainer.setLayoutParams(layoutParams);
        try {
            toolbarAnimator.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideControls();
        // With the PAUSED flag set and a stored position above 0: an intent-opened video loads
        // straight away, while a playlist video waits for the dialog, which sets the URI from
        // either button. In every other case the URI is set at once.
        if (isResumable()) {
            // The key is only the file name, so files with the same name in different folders
            // share one stored position. isResumable has just reloaded prefs, which this read
            // relies on.
            resumePosition = prefs.getInt(getFileName(uri), 0);
            if (resumePosition > 0) {
                if (fromIntentUri) {
                    videoView.setVideoURI(uri);
                    seekAndStart(0, videoView);

                } else {
                    offerResume(getFileName(uri), videoView);

                }
            } else {
                videoView.setVideoURI(uri);
            }
        } else {

            videoView.setVideoURI(uri);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(final MediaPlayer mediaPlayer) {
                // While the flag is set this seeks to the stored position on every prepare, so it
                // overrides the 0 passed by the intent-opened branch and repeats the seek made by
                // the Resume button.
                if (isResumable()) {
                    resumePosition = prefs.getInt(getFileName(uri), 0);
                    videoView.seekTo(resumePosition);
                }
                videoView.start();
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @SuppressLint("WrongConstant")
            public boolean onInfo(final MediaPlayer mediaPlayer, final int n, final int n2) {
                // Every info event, buffering too, ends by hiding the loading view and showing the
                // controls.
                if (n != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (n == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        tipText.setText("loading");
                        loadingView.setVisibility(View.VISIBLE);
                        updatePlayPauseIcon();
                    }
                } else {
                    // Duration is read only when the first frame renders; it feeds the total time
                    // label and onProgressChanged.
                    videoDuration = videoView.getDuration();
                    totalTimeText.setText(FileOperations.formatDuration(videoDuration));
                }

                loadingView.setVisibility(View.GONE);
                showControls(hideDelayMs);
                updatePlayPauseIcon();
                // Returning false reports the event as not handled.
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @SuppressLint("WrongConstant")
            public void onCompletion(final MediaPlayer mediaPlayer) {
                // Shows the loading view and stops playback, then releases the player before any
                // move to the next item.
                loadingView.setVisibility(View.VISIBLE);
                updatePlayPauseIcon();
                videoView.stopPlayback();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }

                // The check passes for any valid index. After the last item the index goes one
                // past the end and playItem ignores it, so playback stops there. Example: with 3
                // items, index 2 becomes 3. The finished file's position is saved first.
                if (!fromIntentUri && playlistIndex <= VideoUtils.videoList.size() - 1) {
                    saveResume(getFileName(uri), videoView);
                    playlistIndex++;
                    playItem(playlistIndex);

                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(final MediaPlayer mediaPlayer, final int n, final int n2) {
                // The count is checked before it is incremented, so errors 1 through 6 each reset
                // the player and reload the same URI, and the seventh error shows the exit dialog.
                if (errorCount > 5) {
                    new AlertDialog.Builder(VideoPlayerActivity.this).setMessage("error.....").setPositiveButton(R.string.VideoView_error_button, new ExitOnClickListener()).setCancelable(false).show();
                } else {
                    videoView.stopPlayback();
                    mediaPlayer.release();
                    videoView.setVideoURI(uri);
                }
                errorCount++;
                // Returning true keeps VideoView from also showing its own error dialog, whose
                // button fires completion and would move on in the playlist.
                return true;
            }

            // Finishes the activity when the error dialog's only button is pressed.
            class ExitOnClickListener implements DialogInterface.OnClickListener {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    VideoPlayerActivity.this.finish();
                }
            }
        });
    }

    private void hideToolbar(final View view) {
        // Slides the top bar up by 55 dp, plus the status bar height on API 19 and up, over 800
        // ms. The animator is stored so that loadVideo can cancel it.
        toolbarAnimator = ValueAnimator.ofFloat(Build.VERSION.SDK_INT >= 19 ? new float[]{0.0f, -(FileOperations.dpToPx(this, 55.0f) + FileOperations.getStatusBarHeight(this))} : new float[]{0.0f, -FileOperations.dpToPx(this, 55.0f)});
        toolbarAnimator.setTarget(view);
        toolbarAnimator.setDuration(800).start();
        toolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                view.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
            }
        });
    }

    /**
     * Starts true to match the bars as laid out, so the first hideControls in loadVideo actually
     * slides them away. It guards both show and hide against running twice.
     */
    private boolean controlsVisible = true;

    @SuppressLint("WrongConstant")
    private void showControls(final int n) {
        // When the bars are already visible this returns without restarting the progress loop or
        // the hide timer.
        if (controlsVisible) {
            return;
        }
        // Visibility 0 clears the fullscreen flag, so the status bar returns with the controls.
        getWindow().getDecorView().setSystemUiVisibility(0);
        showToolbar(topBar);
        showFloor(controlPanel);
        controlsVisible = true;

        // Starts the progress loop at once and replaces any pending hide. n of 0 leaves the bars
        // up with no hide scheduled.
        uiHandler.sendEmptyMessage(1);
        uiHandler.removeMessages(2);
        if (n != 0) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), n);
        }
    }


    private boolean isResumable() {
        // Reassigns prefs each time. loadVideo's reads of the stored position depend on this call
        // coming first.
        prefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);
        return prefs.getBoolean("PAUSED", false);
    }

    private void hideControls() {
        if (controlsVisible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            hideToolbar(topBar);
            hideFloor(controlPanel);
            controlsVisible = false;
            return;
        }

    }

    /**
     * Sizes the view to the full display in pixels with no left margin, the same sizing that
     * onCreate applies.
     */
    private void fitVideoToScreen() {
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = displayMetrics.heightPixels;
        layoutParams.leftMargin = 0;
        videoView.setLayoutParams(layoutParams);
    }

    private void stretchVideo() {
        // Ends with the same layout as cropVideo: the view's own width and the full parent height.
        final android.view.ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        point.x /= point.y;
        layoutParams.width /= layoutParams.height;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Chooses the pause icon while playing and the play icon otherwise.
     */
    private void updatePlayPauseIcon() {
        playPauseButton.setImageResource(videoView.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    /**
     * Runs on an up event the detector did not consume, such as the end of a swipe. It clears the
     * captured start values so the next gesture reads fresh ones.
     */
    private void onGestureEnd() {
        isUserDragging = false;
        startVolume = -1;
        screenBrightness = -1;
        if (seekTarget >= 0) {
            // A pending preview seek is applied at once.
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessage(3);
        }
        // Any drag stops auto-hide and the progress loop, so both are scheduled again, the loop
        // once.
        uiHandler.removeMessages(1);
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), hideDelayMs);
        uiHandler.sendEmptyMessageDelayed(1, 1000);
        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, 500);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int computeOrientation() {
        switch (getDisplayRotation()) {
            default:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            case Surface.ROTATION_270:
                return Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Stored position in milliseconds, read from prefs by loadVideo, onPrepared and the Resume
     * button.
     */
    int resumePosition;
    String videoPath;
    String videoTitle;

    /**
     * Builds a File only to take the last path segment of the Uri text. Example:
     * "/storage/x/clip.mp4" gives "clip.mp4". This name is the preferences key.
     */
    String getFileName(Uri uri) {
        File file = new File(uri.toString());
        return file.getName();
    }

    public void playItem(int i) {

        // Only the upper bound is checked. A negative index throws inside the try and is only
        // logged.
        if (VideoUtils.videoList.size() > 0 && i < VideoUtils.videoList.size()) {
            try {
                videoPath = VideoUtils.videoList.get(i).path;
                titleText.setText(VideoUtils.videoList.get(i).title);
                videoUri = Uri.parse(videoPath);
                loadVideo(videoUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so one button must be chosen, and no URI is set until then.
     * The positive button, labelled "Start Over", clears the stored position and the flag. The
     * negative button, "Resume", seeks to the stored position.
     */
    public void offerResume(final String key, final VideoView videoView) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("Do you wish to resume from where you stopped?")
                .setCancelable(false)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(key)
                .setPositiveButton("Start Over", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearResume(key);
                        videoView.setVideoURI(videoUri);
                    }
                });
        b.setNegativeButton("Resume", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resumePosition = prefs.getInt(key, 0);
                videoView.setVideoURI(videoUri);
                seekAndStart(resumePosition, videoView);
            }
        });
        AlertDialog d = b.create();
        d.show();

    }

    /**
     * Only the lower bound is checked. Example: backward pressed at index 0 makes it -1, nothing
     * loads and the current video keeps playing. A later forward press moves it back to 0 and
     * reloads the first item.
     */
    public void playPreviousItem(int i) {
        if (VideoUtils.videoList.size() > 0 && i >= 0) {
            try {
                videoPath = VideoUtils.videoList.get(i).path;
                titleText.setText(VideoUtils.videoList.get(i).title);
                videoUri = Uri.parse(videoPath);
                loadVideo(videoUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument is the file-name key. Clearing the shared PAUSED flag turns resume off for
     * every file, not only this one. commit writes synchronously.
     */
    public void clearResume(String videoUri) {
        prefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(videoUri, 0);
        edit.putBoolean("PAUSED", false);
        edit.commit();
    }

    /**
     * Stores the current position in milliseconds under the file-name key and sets the shared
     * PAUSED flag, which makes every file with a stored position resumable.
     */
    public void saveResume(final String videoUri, final VideoView videoView) {
        prefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);
         final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(videoUri, videoView.getCurrentPosition());
        edit.putBoolean("PAUSED", true);
        edit.commit();
    }

    @SuppressLint("WrongConstant")
    public void applyAspect(final int i) {
        int n = 0;
        int n2 = 0;
        this.screenWidth = FileOperations.getScreenWidth(this);
        this.screenHeight = FileOperations.getScreenHeight(this);
        final int requestedOrientation = this.getRequestedOrientation();
        // In landscape the height stays at screen height and the width
        // is derived. Example: height 1080 gives 1920 for 16:9 and 1440 for 4:3. Integer division
        // comes first, so height 1000 gives 111 * 16 = 1776.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (i == VideoPlayerActivity.RATIO_ORIGINAL) {
                n = this.videoView.getWidth();
                n2 = this.videoView.getHeight();
            } else if (i == VideoPlayerActivity.RATIO_4_3) {
                n = this.screenHeight / 3 * 4;
                n2 = this.screenHeight;
            } else if (i == VideoPlayerActivity.RATIO_16_9) {
                n = this.screenHeight / 9 * 16;
                n2 = this.screenHeight;
            }
        } else if (i == VideoPlayerActivity.RATIO_ORIGINAL) {
            n = this.videoView.getWidth();
            n2 = this.videoView.getHeight();
        } else if (i == VideoPlayerActivity.RATIO_4_3) {
            n = this.screenWidth;
            n2 = this.screenWidth * 3 / 4;
        } else if (i == VideoPlayerActivity.RATIO_16_9) {
            n = this.screenWidth;
            n2 = this.screenWidth * 9 / 16;
        }
        // The original mode uses the view's current size. A view not yet laid out, or an unknown
        // mode, leaves n or n2 at 0, and nothing changes.
        if (n > 0 && n2 > 0) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.videoView.getLayoutParams();
            layoutParams.width = n;
            layoutParams.height = n2;
            this.videoView.setLayoutParams(layoutParams);
        }
    }

    public Uri getIntentUri() {
        return getIntent().getData();
    }

    @Override
    public void onBackPressed() {
        // Only the default behaviour; the position is still saved because onPause runs as the
        // activity closes.
        super.onBackPressed();
    }


    @Override
    @SuppressLint("WrongConstant")
    public void onClick(android.view.View view) {
        // The top bar is also registered here, but its id reaches the default branch, so its
        // clicks are consumed and do nothing.
        switch (view.getId()) {
            case R.id.img_back: {
                // Saves the position and sets the resume flag before leaving.
                saveResume(getFileName(videoUri), videoView);
                finish();
            }
            return;
            case R.id.img_play_pause: {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    updatePlayPauseIcon();
                    return;
                }
                videoView.start();
                updatePlayPauseIcon();
                // Leaves the switch and then the method, the same as a return.
                break;
            }
            case R.id.img_screen_lock: {
                // Locking hides both bars and the readouts, shows only the unlock button, fixes
                // the orientation to the current rotation, and makes onScroll ignore swipes.
                controlPanel.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
                voiceIcon.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);
                setRequestedOrientation(computeOrientation());
                isLocked = true;
            }
            return;
            case R.id.img_screen_unlock: {
                controlPanel.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.GONE);
                voiceIcon.setVisibility(View.VISIBLE);
                voiceText.setVisibility(View.VISIBLE);
                // Unlocking hands the orientation back to the sensor.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                isLocked = false;
            }
            return;
            case R.id.img_video_backward: {
                // Saves the outgoing file's position before stepping the index.
                if (!fromIntentUri && playlistIndex >= 0) {
                    saveResume(getFileName(videoUri), videoView);
                    playlistIndex--;
                    playPreviousItem(playlistIndex);
                }
            }
            return;
            case R.id.img_video_forward: {
                if (!fromIntentUri && playlistIndex <= VideoUtils.videoList.size() - 1) {
                    saveResume(getFileName(videoUri), videoView);
                    playlistIndex++;
                    playItem(playlistIndex);
                }
            }
            return;
            case R.id.img_video_scale:{
                // Presses cycle through stretch at 1, fit to screen at 2, then crop, which resets
                // the mode to 0 for the next cycle.
                scaleMode++;
				if(scaleMode==1){
					scaleButton.setImageResource(R.drawable.ic_strech);
					stretchVideo();
					Toast.makeText(this,"STRETCH",Toast.LENGTH_SHORT).show();
				}else if(scaleMode==2){
					scaleButton.setImageResource(R.drawable.ic_fitscreen);
					fitVideoToScreen();
					Toast.makeText(this,"FIT TO SCREEN",Toast.LENGTH_SHORT).show();
				}else{
					scaleButton.setImageResource(R.drawable.ic_crop);
					cropVideo(videoView);
					Toast.makeText(this,"CROP",Toast.LENGTH_SHORT).show();
					scaleMode=0;
				}
			}
            return;
            default:
                return;
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Fullscreen is set only when not landscape.
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The container is resized to the new screen size first, so applyAspect computes from the
        // updated dimensions.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.videoContainer.getLayoutParams();
        layoutParams.height = FileOperations.getScreenHeight(this);
        layoutParams.width = FileOperations.getScreenWidth(this);
        this.videoContainer.setLayoutParams(layoutParams);
        applyAspect(this.aspectMode);
    }

    @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoTitle = getIntent().getStringExtra("title");
        // A blank value means the activity was opened with a data Uri instead, which the check
        // below handles.
        videoPath = getIntent().getStringExtra("videoFilePath");//path or uri of the selected video
        setContentView(R.layout.video_player_activity);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // The first flag must be set and the second cleared for setStatusBarColor to apply.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        playlistIndex = getIntent().getIntExtra("pos", 0);//videoList item position

        titleText = (TextView) findViewById(R.id.img_video_name);
        // Uses the intent's data Uri and its file name as the title when no path extra was passed;
        // otherwise parses the path and uses the title extra.
        if (isBlank(videoPath)) {
            videoUri = getIntentUri();
            fromIntentUri = true;
            titleText.setText(getFileName(videoUri));

        } else {
            videoUri = Uri.parse(videoPath);
            titleText.setText(videoTitle);
        }
        this.videoView = (VideoView) findViewById(R.id.videoview);
        this.scaleButton = (ImageView) findViewById(R.id.img_video_scale);
        this.scaleButton.setOnClickListener(this);
        this.lockButton = (ImageView) findViewById(R.id.img_screen_lock);
        this.lockButton.setOnClickListener(this);
        this.backwardButton = (ImageView) findViewById(R.id.img_video_backward);
        this.backwardButton.setOnClickListener(this);
        this.forwardButton = (ImageView) findViewById(R.id.img_video_forward);
        this.forwardButton.setOnClickListener(this);
        this.unlockButton = (ImageView) findViewById(R.id.img_screen_unlock);
        this.unlockButton.setOnClickListener(this);
        this.topBar = (RelativeLayout) findViewById(R.id.rel_top_view);
        this.topBar.setOnClickListener(this);
        this.videoContainer = (RelativeLayout) findViewById(R.id.relative_view);
        this.loadingView = (RelativeLayout) findViewById(R.id.load_view);
        this.gestureOverlay = (RelativeLayout) findViewById(R.id.relative_voice_container);
        this.backButton = (ImageView) findViewById(R.id.img_back);
        this.backButton.setOnClickListener(this);
        this.playPauseButton = (ImageView) findViewById(R.id.img_play_pause);
        this.playPauseButton.setOnClickListener(this);
        this.voiceIcon = (ImageView) findViewById(R.id.img_voice_control);
        this.controlPanel = (RelativeLayout) findViewById(R.id.rel_control);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Starts the video view at the full display size, matching fitVideoToScreen.
        layoutParams1.width = displayMetrics.widthPixels;
        layoutParams1.height = displayMetrics.heightPixels;
        layoutParams1.leftMargin = 0;
        videoView.setLayoutParams(layoutParams1);
        this.tipText = (TextView) findViewById(R.id.txt_tip);
        this.voiceText = (TextView) findViewById(R.id.txt_voice_control);
        this.totalTimeText = (TextView) findViewById(R.id.txt_total_time);
        this.currentTimeText = (TextView) findViewById(R.id.txt_current_time);
        this.seekOverlay = (RelativeLayout) findViewById(R.id.rel_swip_forward);
        this.seekTimeText = (TextView) findViewById(R.id.txt_swip_forward_min);

        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        // A max of 1000 lets progress be written in permille of the duration.
        this.seekBar.setMax(1000);
        this.seekBar.setOnSeekBarChangeListener(this);

        this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The same stream the volume swipe changes.
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.gestureDetector = new GestureDetector(this, new GestureListener());
        this.videoContainer.setClickable(true);
        this.videoContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // The detector sees every event first. When it consumes the up of a tap,
                // onGestureEnd is skipped.
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    return true;
                }
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    VideoPlayerActivity.this.onGestureEnd();
                }
                return false;
            }
        });
        loadVideo(videoUri);
    }
    /**
     * Slides the top bar back from above the screen to its resting position over 800 ms, the
     * reverse of hideToolbar.
     */
    public void showToolbar(final View view) {
        this.toolbarAnimator = ValueAnimator.ofFloat(Build.VERSION.SDK_INT >= 19 ? new float[]{-(FileOperations.dpToPx(this, 55.0f) + FileOperations.getStatusBarHeight(this)), 0.0f} : new float[]{-FileOperations.dpToPx(this, 55.0f), 0.0f});
        this.toolbarAnimator.setTarget(view);
        this.toolbarAnimator.setDuration(800).start();
        this.toolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                view.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved before pausing. Every pause sets the shared resume flag, so the next load of a
        // file with a stored position offers to resume.
        saveResume(getFileName(videoUri), videoView);
        videoView.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The setProgress calls made by the progress loop and the swipe
        // preview arrive with fromUser false. Example: videoDuration 600000 and progress 250 seek
        // to 150000.
        if (fromUser) {
            final int seekTo = (int) (videoDuration * progress * 1.0 / 1000);
            videoView.seekTo(seekTo);
            currentTimeText.setText(FileOperations.formatDuration(seekTo));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop reschedules itself, so it and the other delayed messages end here.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Mutes the music stream while the thumb is dragged and stops the progress loop through
        // isSeeking.
        isSeeking = true;
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Unmutes and restarts the auto-hide and the progress loop that the drag stopped.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        isSeeking = false;
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), hideDelayMs);
        uiHandler.sendEmptyMessageDelayed(1, 1000);
    }

    public void showFloor(final View view) {
        // Slides the bottom panel up from 75 dp below, plus the status bar height on API 19 and
        // up, to its resting position over 800 ms, the reverse of hideFloor.
        final ValueAnimator ofFloat = ValueAnimator.ofFloat(Build.VERSION.SDK_INT >= 19 ? new float[]{FileOperations.dpToPx(this, 75.0f) + FileOperations.getStatusBarHeight(this), 0.0f} : new float[]{FileOperations.dpToPx(this, 75.0f), 0.0f});
        ofFloat.setTarget(view);
        ofFloat.setDuration(800).start();
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                view.setTranslationY((float) valueAnimator.getAnimatedValue());
            }
        });
    }
}
