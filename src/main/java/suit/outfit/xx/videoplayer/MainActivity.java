/*
 * Runs a fullscreen screen that lists the device's videos and shows ads around them. onCreate
 * starts three ad loads, checks a first-run preference that may open a settings prompt, and runs
 * LoadVideosTask to query the media store off the main thread. When the task finishes, it attaches
 * a VideoAdapter to the list. One native ad is stored for later, and showExitDialog renders it
 * into the dialog opened by Back or the back button. A second, small native ad goes straight into
 * a container on screen. Exiting from that dialog shows the interstitial if it has loaded, then
 * finishes the activity.
 */
package suit.outfit.xx.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

import suit.outfit.xx.videoplayer.model.VideoItem;
import suit.outfit.xx.videoplayer.util.VideoUtils;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Public static, so it is shared beyond this instance; LoadVideosTask clears it and then fills
     * it with the same VideoItem objects it adds to videoList.
     */
    public static ArrayList<VideoItem> videos = new ArrayList<>();
    public static VideoAdapter adapter;
    /**
     * Set by the background query; onItemClick reads rows from it by list position, so a load must
     * have finished before a click is handled.
     */
    public Cursor cursor;
    Activity activity;
    Context context;
    String sortOrder = "ASC", sortField = "title";
    /**
     * The per-instance result list, also published to VideoUtils.videoList once a non-empty load
     * completes.
     */
    ArrayList<VideoItem> videoList = new ArrayList();
    RecyclerView recyclerView;
    /**
     * Held in a field because the button listeners are created before the dialog exists and read
     * this field at click time to dismiss it.
     */
    android.support.v7.app.AlertDialog settingsDialog;
    Window window;
    public String videoPath;

    /**
     * These four fields are written by the native-ad callbacks in loadNativeAds and read by
     * showExitDialog; isInstallAd records which kind loaded last, and therefore whether installAd
     * or contentAd is rendered.
     */
    private boolean hasAdLoaded;
    private boolean isInstallAd;
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;
    /**
     * Assigned in onCreate; the small-ad callbacks that add views to it arrive after an
     * asynchronous load, so it must be set before they run.
     */
    private LinearLayout adContainer;
    private InterstitialAd interstitialAd;

    /**
     * Registers each asset view with the ad view, fills in the headline, button text and icon, and
     * then binds the ad. setNativeAd comes last so the SDK sees every registered asset view; the
     * media view gets its content from the ad through that binding.
     */
    private void populateInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView view) {
        VideoController videoController = ad.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        view.setHeadlineView(view.findViewById(R.id.popup_appinstall_headline_dialog));
        view.setMediaView((MediaView) view.findViewById(R.id.popup_appinstall_image_dialog));
        view.setCallToActionView(view.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        view.setIconView(view.findViewById(R.id.popup_appinstall_app_icon_dialog));
        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((Button) view.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) view.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        view.setNativeAd(ad);
    }

    /**
     * Fills a content-ad view the same way as populateInstallAd, but with a separate image view
     * and an optional logo instead of a media view and icon.
     */
    private void populateContentAd(NativeContentAd ad,
            NativeContentAdView view) {

        view.findViewById(R.id.contentAdsImage_dialog);

        view.setHeadlineView(view.findViewById(R.id.contentAdsTitle_dialog));
        view.setImageView(view.findViewById(R.id.contentAdsImage_dialog));
        view.setCallToActionView(view.findViewById(R.id.contentAction_dialog));
        view.setLogoView(view.findViewById(R.id.contentAdsLogo_dialog));

        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((Button) view.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) view.getCallToActionView()).setText(ad.getCallToAction());

        NativeAd.Image logo = ad.getLogo();
        // A content ad may come without a logo; the logo view is hidden then and shown again
        // otherwise, because a reused layout may still hold the earlier state.
        if (logo == null) {
            view.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) view.getLogoView()).setImageDrawable(logo.getDrawable());
            view.getLogoView().setVisibility(View.VISIBLE);
        }
        List<NativeAd.Image> images = ad.getImages();
        // Only the first image is shown; with an empty list the image view keeps whatever the
        // layout gives it.
        if (images.size() > 0) {
            ((ImageView) view.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        view.setNativeAd(ad);
    }

    /**
     * Compact form of populateInstallAd for the on-screen container: it shows body text in place
     * of a media view.
     */
    private void populateSmallInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView view) {
        VideoController videoController = ad.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        view.setHeadlineView(view.findViewById(R.id.popup_appinstall_headline_dialog));
        view.setCallToActionView(view.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        view.setIconView(view.findViewById(R.id.popup_appinstall_app_icon_dialog));
        view.setBodyView(view.findViewById(R.id.popup_appinstall_body_dialog));
        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) view.getBodyView()).setText(ad.getBody());
        ((Button) view.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) view.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        view.setNativeAd(ad);
    }

    /**
     * Compact form of populateContentAd: it shows body text and the optional logo, and no main
     * image.
     */
    private void populateSmallContentAd(NativeContentAd ad,
            NativeContentAdView view) {

        view.setHeadlineView(view.findViewById(R.id.contentAdsTitle_dialog));
        view.setBodyView(view.findViewById(R.id.contentAdsBody_dialog));
        view.setCallToActionView(view.findViewById(R.id.contentAction_dialog));
        view.setLogoView(view.findViewById(R.id.contentAdsLogo_dialog));

        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((Button) view.getCallToActionView()).setVisibility(View.VISIBLE);
        ((TextView) view.getBodyView()).setText(ad.getBody());
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) view.getCallToActionView()).setText(ad.getCallToAction());

        NativeAd.Image logo = ad.getLogo();
        if (logo == null) {
            view.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) view.getLogoView()).setImageDrawable(logo.getDrawable());
            view.getLogoView().setVisibility(View.VISIBLE);
        }
        view.setNativeAd(ad);
    }

    /**
     * Shows a prompt whose two buttons both store "isFirstTime" as "no", so the check in onCreate
     * will not show the prompt again. OK also opens the auto-start settings through VideoUtils.
     * Closing the prompt by cancelling writes nothing, so it appears again on the next launch.
     */
    private void showSettingDialog() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_setting, null);
        TextView tx = (TextView) rootView.findViewById(R.id.txtCancle);
        TextView ok = (TextView) rootView.findViewById(R.id.txtOk);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (VideoUtils.preferences == null) {
                    VideoUtils.initPreferences(getApplicationContext());
                }
                SharedPreferences.Editor edit = VideoUtils.preferences.edit();
                edit.putString("isFirstTime", "no");
                // commit writes the flag synchronously, before the dialog closes and the settings
                // screen opens.
                edit.commit();
                settingsDialog.dismiss();
                VideoUtils.openAutoStartSettings(getApplicationContext());
            }
        });
        tx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (VideoUtils.preferences == null) {
                    VideoUtils.initPreferences(getApplicationContext());
                }
                SharedPreferences.Editor edit = VideoUtils.preferences.edit();
                edit.putString("isFirstTime", "no");
                edit.commit();
                settingsDialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        alert.setTitle(null);
        alert.setView(rootView);
        alert.setCancelable(true);
        settingsDialog = alert.create();
        // Transparent, so only the inflated layout's own background shows.
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.show();
    }

    /**
     * Requests one native ad of either kind from the unit in native_add and stores it. The view
     * inflated in each callback is not added to the screen; showExitDialog inflates and fills a
     * new view from the stored ad each time it opens.
     */
    private void loadNativeAds() {

        AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, getResources().getString(R.string.native_add));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_popup_dialog, null);
                populateInstallAd(ad, adView);

                // Whichever ad kind arrives last sets isInstallAd, so the exit dialog renders the
                // matching stored ad.
                hasAdLoaded = true;
                isInstallAd = true;
                installAd = ad;
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.native_content_ads_dialog, null);
                populateContentAd(ad, adView);

                hasAdLoaded = true;
                isInstallAd = false;
                contentAd = ad;
            }
        });

        // Any video asset in these ads starts muted.
        builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the exit dialog falls back to its layout without a native ad.
                hasAdLoaded = false;
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a native ad from the native_add_small unit and places it directly into adContainer;
     * a failed load is ignored, leaving the container as the layout defines it.
     */
    private void loadSmallNativeAds() {

        AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, getResources().getString(R.string.native_add_small));

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.small_native_install_final, null);
                populateSmallInstallAd(ad, adView);

                // Clearing first keeps only one ad in the container if more than one callback
                // fires.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.small_native_ad_content_final, null);
                populateSmallContentAd(ad, adView);

                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).build().loadAd(new AdRequest.Builder().build());
    }


    /**
     * Creates the interstitial and starts its load during onCreate, so it may be ready when the
     * user exits. All its listener callbacks are empty, so readiness is only checked through
     * isLoaded in the exit handler.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interestial_add));

        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    /**
     * Builds and shows the exit dialog. If a native ad has loaded, a fresh ad view is filled from
     * the stored ad and put into the dialog's ad slot. "Not now" only dismisses the dialog, while
     * "exit" dismisses it and finishes the activity.
     */
    public void showExitDialog() {
        final View view = this.getLayoutInflater().inflate(R.layout.backdiolog, null);
        final LinearLayout next = (LinearLayout) view.findViewById(R.id.next);
        final LinearLayout notnow = (LinearLayout) view.findViewById(R.id.notnow);
        final LinearLayout exit = (LinearLayout) view.findViewById(R.id.exit);
        final LinearLayout nativeAdLayout = (LinearLayout) view.findViewById(R.id.native_diologmainactivity);


        // Any failure while rendering the stored ad is swallowed, so the dialog still opens with
        // its ad slot as laid out.
        try {
            if (hasAdLoaded) {
                NativeAdView adView;
                if (isInstallAd) {
                    adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install_popup_dialog, null);

                    populateInstallAd(installAd, (NativeAppInstallAdView) adView);

                } else {
                    adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.native_content_ads_dialog, null);

                    populateContentAd(contentAd, (NativeContentAdView) adView);
                }

                // Clears the slot before adding, so the ad view replaces any placeholder content
                // from the layout.
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(adView);
            }
        } catch (Exception e) {

        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(
                this);

        alert.setView(view);
        alert.setCancelable(true);
        final AlertDialog dialog = alert.create();
        // The transparent window lets only the inflated layout's own shape and background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        notnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // show is called only when the interstitial reports it is loaded, and any
                // exception is swallowed, so exiting never depends on the ad.
                try {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } catch (Exception e) {

                }
                dialog.dismiss();
                // finish runs right after show is requested, without waiting for the ad to be
                // closed.
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {

        // Back never leaves directly; it always goes through the exit dialog.
        showExitDialog();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        loadNativeAds();
        loadSmallNativeAds();
        loadInterstitialAd();


        activity = this;
        context = this;
        window = activity.getWindow();
        if (VideoUtils.preferences == null) {
            VideoUtils.initPreferences(context);
        }
        // A missing key defaults to "yes", so a fresh install counts as the first run until a
        // prompt button stores "no".
        if (VideoUtils.preferences.getString("isFirstTime", "yes").equals("yes")) {
            // The prompt is only shown on a fixed list of six manufacturer names, matched
            // case-insensitively against Build.MANUFACTURER.
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi") || Build.MANUFACTURER.equalsIgnoreCase("Letv") || Build.MANUFACTURER.equalsIgnoreCase("oppo") || Build.MANUFACTURER.equalsIgnoreCase("vivo") || Build.MANUFACTURER.equalsIgnoreCase("huawei") || Build.MANUFACTURER.equalsIgnoreCase("Honor")) {
                showSettingDialog();
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.videoRecyclerView);
        // The list's size does not depend on its contents, so adapter changes skip a full relayout
        // of the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The media query runs off the main thread, one load at a time, since loads share the
        // static list. The list is attached in onPostExecute.
        new LoadVideosTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[]{null});


        if (VideoUtils.preferences == null) {
            VideoUtils.initPreferences(context);
        }

        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showExitDialog();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // moveToPosition returns false for a position outside the cursor, in which case the click
        // is ignored. Otherwise the row's title and file path are passed to the player with the
        // position under "pos".
        if (cursor.moveToPosition(position)) {
            VideoItem video = new VideoItem();
            video.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            videoPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("videoFilePath", videoPath);
            intent.putExtra("pos", position);
            intent.putExtra("title", video.title);


            startActivity(intent);
        }
    }


    /**
     * Queries the media store for videos on a background thread and turns each row into a
     * VideoItem. It needs VideoUtils.preferences to be set already, which onCreate does before
     * starting it. onPostExecute runs on the main thread and attaches the results.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {
            try {
                // Both lists are cleared first, so a new load replaces earlier results instead of
                // adding to them.
                videoList.clear();
                videos.clear();
                // The sort clause is the stored column and direction joined by a space; with
                // nothing stored it is "title ASC", and a stored "duration" with "DESC" gives
                // "duration DESC".
                String sort = VideoUtils.preferences.getString(VideoUtils.SORT_COLUMN_KEY, "title") + " " + VideoUtils.preferences.getString(VideoUtils.SORT_KEY, "ASC");
                // managedQuery lets the activity manage this cursor's lifecycle; the cursor is
                // kept in the field for onItemClick.
                cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "title", "mime_type", "duration", "resolution", "date_added"}, null, null, sort);
                // With no rows, moveToFirst returns false and both lists stay empty.
                if (cursor.moveToFirst()) {
                    do {
                        VideoItem video = new VideoItem();
                        video.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        video.path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        video.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        Log.v("", video.title);
                        video.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                        video.duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                        video.resolution = cursor.getString(cursor.getColumnIndexOrThrow("resolution"));
                        video.dateAdded = cursor.getString(cursor.getColumnIndexOrThrow("date_added"));
                        // Every item starts unselected as the string "no".
                        video.selected = "no";
                        Log.v("", video.mimeType);
                        // The same object goes into both lists, so a change to an item is seen
                        // through either list.
                        videoList.add(video);
                        videos.add(video);
                    }
                    while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {

            }
            // Returns the videoList field itself, not a copy; the onPostExecute parameter named
            // videos refers to this list, not to the static field.
            return videoList;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videos) {
            super.onPostExecute(videos);
            // An empty result attaches no adapter, so the list keeps its previous state.
            if (videos.size() > 0) {
                VideoUtils.videoList = videoList;
                // Stored in the static field so the adapter outlives this activity instance.
                adapter = new VideoAdapter(context, activity, videos);
                recyclerView.setAdapter(adapter);
            }
        }
    }


}
