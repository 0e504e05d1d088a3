/*
 * Shows a grid of banner entries fetched as a JSON array over HTTP, and preloads a native ad that
 * is later shown inside an exit dialog. onCreate starts the native-ad load and the banner request,
 * then builds the RecyclerView over the still-empty item list; the Volley response later refills
 * that list and rebuilds the adapter in showBanners. The ad loader callbacks write the shared
 * fields nativeAdLoaded, nativeAdIsInstall and installAd or contentAd, which showExitDialog reads
 * to inflate and fill a fresh ad view of the matching type. Back presses open that dialog, whose
 * buttons either send the task to the background and finish, or open StartVideoActivity and
 * finish.
 */
package suit.outfit.xx.videoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import suit.outfit.xx.videoplayer.Start.StartVideoActivity;

public class AdsActivity extends AppCompatActivity {

    LinearLayout backButton;
    /**
     * Replaced by a new instance each time showBanners receives a response.
     */
    AdAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set true by either ad-loaded callback and false on load failure; showExitDialog adds an ad
     * only while it is true.
     */
    private boolean nativeAdLoaded;
    /**
     * Chooses whether showExitDialog reads installAd or contentAd; it only has meaning while
     * nativeAdLoaded is true, and the format that loaded last sets it.
     */
    private boolean nativeAdIsInstall;
    private NativeContentAd contentAd;
    private NativeAppInstallAd installAd;
    /**
     * Shared by reference with each adapter built here; showBanners clears it and refills it.
     */
    private ArrayList<AdItem> items = new ArrayList<>();
    String bannerUrl = "http://ads.example/homeads/banner/banner.json";
    /**
     * Column count for the grid; with 1 the grid lays out as a single-column list.
     */
    int spanCount = 1;
    @Override
    public void onBackPressed() {
        // Back never leaves directly: the dialog's buttons decide whether to finish or move on.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ads);
        backButton = (LinearLayout)findViewById(R.id.back);
        // Both loads are asynchronous, and Volley delivers its response on the main thread after
        // onCreate returns, so recyclerView is assigned before showBanners can use it.
        loadNativeAds();
        fetchBanners();
        recyclerView = (RecyclerView) findViewById(R.id.recyclergrid_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount));
        adapter = new AdAdapter(getApplicationContext(),items);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the on-screen back button through onBackPressed so both paths open the
                // same exit dialog.
                onBackPressed();
            }
        });
    }

    /**
     * Registers each asset view by id on the ad view, fills it from the ad, then calls setNativeAd
     * last so the ad is bound to views that are already registered.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline_dialog));
        adView.setMediaView((MediaView) adView.findViewById(R.id.popup_appinstall_image_dialog));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon_dialog));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        // With no rating, INVISIBLE hides the stars but keeps their space, so the surrounding
        // layout does not shift.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Binds the content-ad asset views, fills text, logo and the main image, then binds the ad to
     * the view last.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adview) {
        adview.findViewById(R.id.contentAdsImage_dialog);
        adview.setHeadlineView(adview.findViewById(R.id.contentAdsTitle_dialog));
        adview.setBodyView(adview.findViewById(R.id.contentAdsBody_dialog));
        adview.setImageView(adview.findViewById(R.id.contentAdsImage_dialog));
        adview.setCallToActionView(adview.findViewById(R.id.contentAction_dialog));
        adview.setLogoView(adview.findViewById(R.id.contentAdsLogo_dialog));
        ((TextView) adview.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adview.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adview.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adview.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adview.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // GONE, unlike INVISIBLE, removes the logo's space when the ad carries no logo.
        if (logoImage == null) {
            adview.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adview.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adview.getLogoView().setVisibility(View.VISIBLE);
        }
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is shown; an ad with three images displays index 0 and nothing from
        // an empty list.
        if (images.size() > 0) {
            ((ImageView) adview.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adview.setNativeAd(nativeContentAd);
    }

    // Preloads a native ad so the exit dialog can show it later.
    private void loadNativeAds() {
        // The ad unit id is read from the native_add string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, this.getResources().getString(R.string.native_add));
        // Whichever format the loader returns triggers only its own listener; the view inflated
        // here is filled but never attached, and the stored ad is what the exit dialog reuses.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install_popup_dialog, null);
                populateAppInstallAd(nativeAppInstallAd, adView);
                nativeAdLoaded = true;
                nativeAdIsInstall = true;
                installAd = nativeAppInstallAd;
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.native_content_ads_dialog, null);
                populateContentAd(nativeContentAd, adView);
                nativeAdLoaded = true;
                nativeAdIsInstall = false;
                contentAd = nativeContentAd;
            }
        });
        // Video ads start muted.
        NativeAdOptions.Builder builder2 = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
        builder.withNativeAdOptions(builder2.build());
        AdListener adListener = new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Clears the flag so the exit dialog opens without an ad section.
                nativeAdLoaded = false;
            }
        };
        // loadAd returns at once; the results arrive through the listeners above.
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Turns each JSON element's icon and url into an AdItem, then installs a fresh adapter and
     * notifies the full range. On the first element that lacks either key it returns early, so
     * with three elements where element 1 has no url, only item 0 stays in the list and the
     * adapter is not rebuilt here.
     */
    public void showBanners(JSONArray array) {
        if(items != null){
            items.clear();
        }
        JSONObject jsonObject;
        for(int i=0;i<array.length();i++){
            try {
                jsonObject = array.getJSONObject(i);
                AdItem item = new AdItem();
                item.setImageUrl(jsonObject.getString("icon"));
                item.setClickUrl(jsonObject.getString("url"));
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // Sets a new layout manager and adapter on every response, so repeated responses replace
        // the grid contents instead of adding to them.
        try{
            adapter = new AdAdapter(getApplicationContext(),items);
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount));
            recyclerView.setAdapter(adapter);
            // Reports every position as inserted; five items notify positions 0 through 4.
            adapter.notifyItemRangeInserted(0, items.size());
        }catch(Exception e){

        }
    }


    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public boolean isNetworkAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnected();
    }
    public void fetchBanners(){
        // Without a network a toast is shown and no request is made, so the grid stays empty.
        if(isNetworkAvailable(getApplicationContext())){
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(bannerUrl, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    showBanners(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; the grid keeps whatever it showed before.
                    VolleyLog.d("ContentValues", "Error: " + error.getMessage());
                }
            });

            // Queued through the shared VolleySingleton, built from the application context rather
            // than the activity.
            VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(jsonArrayRequest, bannerUrl);
        }else{
            Toast.makeText(getApplicationContext(), "Please check the internet connectivity", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Inflates the exit layout and, if an ad has loaded, inflates a fresh ad view of the matching
     * type, fills it with the stored ad and places it in ad_container. Any exception while
     * building the ad leaves the container untouched, and the dialog still opens.
     */
    public void showExitDialog() {
        View view = getLayoutInflater().inflate(R.layout.exit_diolog,null);
        LinearLayout exitButton = (LinearLayout)view.findViewById(R.id.exit);
        LinearLayout notNowButton = (LinearLayout)view.findViewById(R.id.notnow);
        LinearLayout adLayout = (LinearLayout)view.findViewById(R.id.ad_container);
        try{
            if (nativeAdLoaded) {
                NativeAdView adView;
                if (nativeAdIsInstall) {
                    NativeAppInstallAdView installAdView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install_popup_dialog, null);
                    adView = installAdView;
                    populateAppInstallAd(installAd, installAdView);
                } else {
                    NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.native_content_ads_dialog, null);
                    adView = contentAdView;
                    populateContentAd(contentAd, contentAdView);
                }
                // Clears whatever the container already holds so only the newly built ad view is
                // shown.
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }
        }catch(Exception e){

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Being cancelable, the dialog can be dismissed with back or an outside tap, which neither
        // exits nor navigates.
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        // The transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before finishing keeps the dialog window from outliving its activity;
                // moveTaskToBack then sends the whole task to the background.
                dialog.dismiss();
                moveTaskToBack(true);
                finish();
            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), StartVideoActivity.class);
                startActivity(intent);
                // Finishing after the start means back from StartVideoActivity does not return to
                // this screen.
                finish();
            }
        });
    }
}
