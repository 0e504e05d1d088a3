/*
 * Start screen that loads a native ad into a placeholder and a banner ad, sets up analytics and
 * push notifications, and on some devices offers a one-time auto-start settings dialog. Tapping
 * the splash image records the action "play" and opens MainActivity, but only once
 * READ_EXTERNAL_STORAGE is granted. When it is not granted, checkStoragePermission requests it
 * with code 1 and onRequestPermissionsResult carries the flow on from there. The pending action
 * survives recreation through onSaveInstanceState and the bundle read in onCreate. Back opens
 * AdsActivity instead of returning to the previous screen.
 */
package suit.outfit.xx.videoplayer.Start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import suit.outfit.xx.videoplayer.AdsActivity;
import suit.outfit.xx.videoplayer.MainActivity;
import suit.outfit.xx.videoplayer.R;
import suit.outfit.xx.videoplayer.util.VideoUtils;

public class StartVideoActivity extends AppCompatActivity {
    /**
     * The step waiting on the storage permission. The splash tap sets it to "play" and
     * onRequestPermissionsResult reads it.
     */
    String action;
    Activity activity;
    private Context context;
    /**
     * Kept in a field so the button listeners, which are created before the dialog exists, can
     * dismiss it.
     */
    AlertDialog dialog;
    private FrameLayout adContainer;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set by the ad loader callbacks. It becomes true once either native ad type is shown and
     * false after a failed load; isAppInstallAd tells which type it was, and the ad itself is kept
     * in contentAd or installAd.
     */
    private boolean adLoaded;
    private boolean isAppInstallAd;

    private NativeContentAd contentAd;
    private NativeAppInstallAd installAd;
    ImageView splashImage;
    ProgressDialog progressDialog;

    private AdView adView;

    /**
     * Registers each asset view with the NativeAppInstallAdView and then fills those views from
     * the ad. The view must be inflated from the app-install layout, since the ids and casts below
     * assume its widgets.
     */
    private void populateAppInstallAd(NativeAppInstallAd ad, NativeAppInstallAdView view) {
        ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        view.setHeadlineView(view.findViewById(R.id.popup_appinstall_headline_dialog));
        view.setMediaView((MediaView) view.findViewById(R.id.popup_appinstall_image_dialog));
        view.setBodyView(view.findViewById(R.id.popup_appinstall_body_dialog));
        view.setCallToActionView(view.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        view.setIconView(view.findViewById(R.id.popup_appinstall_app_icon_dialog));
        view.setStarRatingView(view.findViewById(R.id.ad_stars));
        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) view.getBodyView()).setText(ad.getBody());
        ((Button) view.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) view.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        // A missing rating hides the stars with INVISIBLE, which keeps their space in the layout,
        // unlike the GONE used for a missing logo in the content ad.
        if (ad.getStarRating() == null) {
            view.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) view.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            view.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is registered, so the SDK links the ad to the views
        // set above.
        view.setNativeAd(ad);
    }

    /**
     * Same pattern as populateAppInstallAd for the content ad format, which uses a logo and a
     * large image instead of an icon and a star rating.
     */
    private void populateContentAd(NativeContentAd ad, NativeContentAdView view) {
        view.findViewById(R.id.contentAdsImage_dialog);
        view.setHeadlineView(view.findViewById(R.id.contentAdsTitle_dialog));
        view.setBodyView(view.findViewById(R.id.contentAdsBody_dialog));
        view.setImageView(view.findViewById(R.id.contentAdsImage_dialog));
        view.setCallToActionView(view.findViewById(R.id.contentAction_dialog));
        view.setLogoView(view.findViewById(R.id.contentAdsLogo_dialog));

        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) view.getBodyView()).setText(ad.getBody());

        ((Button) view.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) view.getCallToActionView()).setText(ad.getCallToAction());

        // The logo is optional. When there is none, the view is set to GONE and takes no space.
        NativeAd.Image logo = ad.getLogo();
        if (logo == null) {
            view.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) view.getLogoView()).setImageDrawable(logo.getDrawable());
            view.getLogoView().setVisibility(View.VISIBLE);
        }

        // Only the first image is shown. With an empty list, the image view stays as it was
        // inflated.
        if (ad.getImages().size() > 0) {
            ((ImageView) view.getImageView()).setImageDrawable(ad.getImages().get(0).getDrawable());
        }

        view.setNativeAd(ad);
    }

    /**
     * Returns true when reading external storage is already allowed. Otherwise it asks for the
     * permission with request code 1 and returns false, and the answer arrives later in
     * onRequestPermissionsResult under case 1.
     */
    private boolean checkStoragePermission() {
        String s = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        int readExternalStorage = ContextCompat.checkSelfPermission(this, s);
        List<String> listOfStrings = new ArrayList<>();

        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listOfStrings.add(s);
        }

        if (!listOfStrings.isEmpty()) {
            ActivityCompat.requestPermissions(this, listOfStrings.toArray(new String[listOfStrings.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Both buttons store isFirstTime as "no", so onCreate never shows this prompt again. Only OK
     * goes on to open the auto-start settings.
     */
    private void showSettingDialog() {

        View settingDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_setting, null);

        TextView txtCancle = (TextView) settingDialogView.findViewById(R.id.txtCancle);
        TextView txtOk = (TextView) settingDialogView.findViewById(R.id.txtOk);


        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Initialises the shared preferences on demand in the same way onCreate does.
                if (VideoUtils.preferences == null) {
                    VideoUtils.initPreferences(getApplicationContext());
                }

                SharedPreferences.Editor editor = VideoUtils.preferences.edit();
                editor.putString("isFirstTime", "no");
                // commit writes synchronously, so the flag is saved before the settings screen
                // opens.
                editor.commit();

                dialog.dismiss();
                VideoUtils.openAutoStartSettings(StartVideoActivity.this);

            }
        });


        txtCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (VideoUtils.preferences == null) {
                    VideoUtils.initPreferences(getApplicationContext());
                }

                SharedPreferences.Editor editor = VideoUtils.preferences.edit();
                editor.putString("isFirstTime", "no");
                editor.commit();

                dialog.dismiss();

            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(null);
        builder.setView(settingDialogView);
        builder.setCancelable(true);

        dialog = builder.create();
        // The window background is made transparent so that only the inflated layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();


    }

    /**
     * Requests one native ad, which may arrive in either the app-install or the content format.
     * Whichever callback fires inflates its layout, populates it and replaces anything already in
     * adContainer. Video assets start muted.
     */
    private void loadNativeAds() {
        AdLoader.Builder adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_add));
        adLoader.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_popup_dialog, null);
                populateAppInstallAd(ad, appInstallAdView);
                adContainer.removeAllViews();
                adContainer.addView(appInstallAdView);
                adLoaded = true;
                isAppInstallAd = true;
                installAd = ad;

            }
        });
        adLoader.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView nativeContentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.native_content_ads_dialog, null);
                populateContentAd(ad, nativeContentAdView);
                adContainer.removeAllViews();
                adContainer.addView(nativeContentAdView);
                adLoaded = true;
                isAppInstallAd = false;
                contentAd = ad;
            }
        });
        adLoader.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
        adLoader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load only clears the flag and leaves the placeholder as it is.
                adLoaded = false;
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // Back starts AdsActivity and finishes this screen, replacing the default back behaviour.
        startActivity(new Intent(getApplicationContext(), AdsActivity.class));
        finish();
    }

    @Override
    @SuppressLint({"WrongConstant"})
    protected void onCreate(Bundle bundle) {

        // Set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);

        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        this.context = this;
        this.activity = this;
        // A permission answer can reach a recreated screen, which must still know what was asked.
        if (bundle != null) {
            action = bundle.getString("action");
        }
        // From here on, context is the application context, which the MainActivity intents use.
        this.context = getApplicationContext();
        this.splashImage = ((ImageView) findViewById(R.id.btn_start));

        // Two independent ad loads run here: the native ad goes into the placeholder and the
        // banner goes into adView.
        loadNativeAds();
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        context = getApplicationContext();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Notifications that arrive while the app is open are shown as system notifications. The
        // device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        if (VideoUtils.preferences == null) {
            VideoUtils.initPreferences(context);
        }

        // The key defaults to "yes", so the prompt appears on each launch until one of its buttons
        // stores "no".
        if (VideoUtils.preferences.getString("isFirstTime", "yes").equals("yes")) {

            // Only a fixed list of manufacturers, matched case-insensitively, get the prompt. On
            // other devices it is skipped and the flag stays "yes".
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("xiaomi") || android.os.Build.MANUFACTURER.equalsIgnoreCase("Letv") || android.os.Build.MANUFACTURER.equalsIgnoreCase("oppo") || android.os.Build.MANUFACTURER.equalsIgnoreCase("vivo") || android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei") || android.os.Build.MANUFACTURER.equalsIgnoreCase("Honor")) {
                showSettingDialog();
            }

        }
        this.splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set before the permission check so the permission callback knows it should open
                // MainActivity.
                action = "play";

                // While the request is pending, navigation continues in onRequestPermissionsResult
                // instead of here.
                if (!checkStoragePermission()) {
                    return;
                }
                Intent intent = new Intent(StartVideoActivity.this.context, MainActivity.class);
                StartVideoActivity.this.startActivity(intent);
            }

        });


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putString("action", action);
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, the one checkStoragePermission uses, is handled. Any other code returns at
        // once.
        switch (requestCode) {
            case 1:
                // An empty result, which comes back when the request is interrupted, counts as a
                // refusal. Either way, the screen closes.
                if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    finish();
                } else if (action.equalsIgnoreCase("play")) {
                    Intent intent = new Intent(this.context, MainActivity.class);
                    startActivity(intent);
                } else {
                    // Any other action opens a store web page through a VIEW intent. If no app can
                    // handle it, the exception is caught and nothing happens.
                    try {
                        this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example Studio&hl=en")));
                        return;
                    } catch (ActivityNotFoundException e) {
                        return;
                    }
                }
            // Case 1 falls through to here, which only returns.
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a progress dialog that is still showing when the screen comes back to the
        // foreground.
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
            this.progressDialog.dismiss();
        }

    }

}
