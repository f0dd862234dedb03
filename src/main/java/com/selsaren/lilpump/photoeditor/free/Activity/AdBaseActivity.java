/*
 * Manages ads, a progress indicator and storage permissions for activities built on this base,
 * around one LinearLayout ad container shared by all banner paths. setupBannerAd posts
 * delayedLoadRunnable, which reaches refreshBanner and then loadAdView. Depending on the
 * "reload_ad_view" preference, that either loads this activity's own Google or Facebook banner,
 * with at most one switch to the other network on failure, or places the AdUtils shared banner,
 * polling until it is ready and then scheduling rotateRunnable. Interstitials come from a static
 * preloaded ad shown before a screen starts, or from a per-activity ad shown directly. The
 * handler, the three runnables, adLoaded, allowFallback, bannerVisible and rotateEnabled are
 * shared state, so every path that stops ads cancels the same three callbacks.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

/**
 * Lifecycle overrides pause, resume and destroy the banners, and every scheduled ad callback runs
 * on the handler created with the activity.
 */
public class AdBaseActivity extends AppCompatActivity {
    /**
     * Looked up lazily on first use, from R.id.adLayout in the load methods or from the id passed
     * to setupBannerAd, and kept afterwards; every use checks it for null because the layout may
     * lack the view.
     */
    protected LinearLayout adContainer;
    public String TAG = "LocalBaseActivity";
    /**
     * Built on the first showLoadingIndicator(true) and reused for later calls.
     */
    com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.progressview.ProgressView progressView;
    /**
     * Used by requestStoragePermission only after the first request has been made and no rationale
     * is due.
     */
    public com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.state.AlertDialogManager permissionHelper = new com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.state.AlertDialogManager();
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the posted
     * runnables run on that same thread.
     */
    public Handler handler = new Handler();
    /**
     * Per-activity interstitial used by loadInterstitialAd, separate from the static
     * preloadedInterstitialAd used by startActivityWithAd.
     */
    protected InterstitialAd interstitialAd;
    private com.facebook.ads.AdView facebookBannerAd;
    private AdView googleBannerAd;
    private ProgressDialog progressDialog;
    /**
     * One-shot fallback flag: each load method stores its argument here, and a failure listener
     * clears it before loading the other network with false. For example, loadGoogleBannerAd(true)
     * fails, the flag becomes false, loadFacebookBannerAd(false) runs, and a Facebook failure then
     * stops there instead of bouncing back.
     */
    private boolean allowFallback = false;

    /**
     * One listener instance is attached to every new Google banner, so it always acts on whichever
     * view googleBannerAd currently holds.
     */
    private AdListener googleBannerListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                // Clearing adLoaded lets the next loadAdView call with "reload_ad_view" on treat
                // the banner as missing and load again.
                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
                LogUtils.log("LocalBaseActivity", "isRetry: " + allowFallback);
                // The flag is cleared before the switch because loadFacebookBannerAd also writes
                // it; clearing it first means only one fallback happens per original request.
                if (allowFallback) {
                    allowFallback = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                // adLoaded true gates rotateAd and stops loadAdView from replacing this banner.
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Facebook counterpart of googleBannerListener, attached to each new Facebook banner.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            try {
                adLoaded = true;

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                // Destroying and nulling the view here, together with adLoaded false, lets
                // loadAdView rebuild a banner on a later refresh.
                adLoaded = false;
                if (facebookBannerAd != null) {
                    facebookBannerAd.destroy();
                    facebookBannerAd = null;
                }

                // Mirror of the Google failure path: a first Facebook attempt falls back once to a
                // Google banner loaded without further fallback.
                if (allowFallback) {
                    allowFallback = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * allowFallback true marks a first attempt that may fall back to Facebook once. It also picks
     * between two size constants.
     */
    private void loadGoogleBannerAd(boolean allowFallback) {
        LogUtils.log(TAG, "loadGoogleBannerAdd Call");
        adLoaded = false;
        this.allowFallback = allowFallback;
        // The container is resolved only once; later calls reuse it even if it came from a
        // different id via setupBannerAd.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);

            // Software rendering for the ad container on API 21 and Nexus devices
            try {
                boolean clearLayer = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                // Lowercasing the model name makes the match case-insensitive, so "Nexus 5" and
                // "nexus 5" both match.
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (clearLayer || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // The old banner is destroyed before the field is overwritten, because after that this
        // class keeps no reference to it.
        if (googleBannerAd != null) {
            googleBannerAd.destroy();
        }
        googleBannerAd = new AdView(getHostContext());
        googleBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        if (allowFallback) {
            googleBannerAd.setAdSize(AdSize.BANNER);
        } else {
            googleBannerAd.setAdSize(AdSize.SMART_BANNER);
        }

        // Attach the shared listener before loadAd so load results reach it.
        googleBannerAd.setAdListener(googleBannerListener);

        googleBannerAd.loadAd(new AdRequest.Builder().build());

        // The view is attached whether or not the load succeeds; removeAllViews keeps exactly one
        // banner in the container. Only GONE is switched to VISIBLE, so a container left INVISIBLE
        // by hideBannerAd(false) stays invisible.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(googleBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a dialog only when the "show_progress" preference is true; the dialog is built once
     * and reused. Its cancelability follows "rotate_data" at build time. Hiding dismisses and
     * nulls it only if it is showing, so the next show rebuilds it with current preference values.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            try {
                try {

                    boolean direct = AppUtils.getBoolean(getHostContext(), "show_progress", false);
                    if (direct) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(AppUtils.getDialogContext(getHostContext()));
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);
                            if (AppUtils.getBoolean(getHostContext(), "rotate_data", false)) {
                                progressDialog.setCancelable(false);
                            } else {
                                progressDialog.setCancelable(true);
                            }
                        }
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Static, so one preloaded interstitial is shared by every activity using this base and
     * outlives the activity that requested it.
     */
    private static InterstitialAd preloadedInterstitialAd;

    /**
     * Each call replaces the shared ad with a new instance built on the application context, and
     * its listener only logs. Callers check isLoading first to avoid discarding a request in
     * flight.
     */
    private void preloadInterstitialAd() {
        LogUtils.log(TAG, "preloadGoogleInterstitialAd  Call");
        preloadedInterstitialAd = new InterstitialAd(getApplicationContext());
        preloadedInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        preloadedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    LogUtils.log(TAG, "preloadGoogleInterstitialAd New onAdLoaded");

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        LogUtils.log(TAG, "preloadGoogleInterstitialAd  New Request");
        preloadedInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(ShareUtils.FIRST_TEST_DEVICE).addTestDevice(ShareUtils.SECOND_TEST_DEVICE).addTestDevice(ShareUtils.THIRD_TEST_DEVICE).build());
    }

    /**
     * Starts the target for a result, first showing the shared interstitial when allowed. It
     * starts at once when "show_progress" is on, ads are disabled, purchased or removed, the
     * device is offline, or "direct_position" is 0 (it defaults to 5; only zero versus nonzero
     * matters here). Otherwise it counts the navigation and shows the preloaded ad when both the
     * count check passes and the ad is loaded, starting the target only after the ad closes. A
     * null intent shows or skips the ad but starts nothing. An exception is logged, and the target
     * is then not started.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {

        try {

            if (AppUtils.getBoolean(getHostContext(), "show_progress", false)) {
                if (intent != null)
                    activity.startActivityForResult(intent, requestCode);
            } else if (AppUtils.isAdsEnabled(getHostContext())) {
                if (AppUtils.isPurchased(getHostContext()) || AppUtils.isAdsRemoved(getHostContext())) {
                    if (intent != null)
                        activity.startActivityForResult(intent, requestCode);
                } else {
                    if (AppUtils.isNetworkAvailable(getHostContext())) {

                        int direct = AppUtils.getInt(getHostContext(), "direct_position", 5);
                        if (direct != 0) {

                            // The counter grows on every eligible navigation, even when no ad ends
                            // up shown.
                            AppUtils.increaseInterstitialCount(getHostContext());

                            if (AppUtils.canShowInterstitial(getHostContext())) {
                                if ((preloadedInterstitialAd != null) && preloadedInterstitialAd.isLoaded()) {
                                    LogUtils.log(TAG, "interstitialAd Already Loaded");
                                    // The count is reset only when an ad is actually shown, so ads
                                    // are spaced by the check in canShowInterstitial.
                                    AppUtils.resetInterstitialCount(getHostContext());
                                    preloadedInterstitialAd.show();
                                    // Start the activity once the shown ad is dismissed
                                    preloadedInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            preloadInterstitialAd();
                                            if (intent != null)
                                                activity.startActivityForResult(intent, requestCode);
                                        }
                                    });
                                } else {
                                    // No ad ready: ask for one unless one is loading, and start
                                    // the screen.
                                    if (preloadedInterstitialAd == null || !preloadedInterstitialAd.isLoading()) {
                                        preloadInterstitialAd();
                                    }
                                    if (intent != null)
                                        activity.startActivityForResult(intent, requestCode);
                                }
                            } else {
                                // The count check failed: request a new ad only if none exists or
                                // the current one is neither loaded nor loading, so a ready ad is
                                // kept for the next eligible navigation.
                                if (preloadedInterstitialAd != null && !preloadedInterstitialAd.isLoaded() && !preloadedInterstitialAd.isLoading()) {
                                    preloadInterstitialAd();
                                } else if (preloadedInterstitialAd == null) {
                                    preloadInterstitialAd();
                                }


                                if (intent != null)
                                    activity.startActivityForResult(intent, requestCode);
                            }

                        } else {

                            if (intent != null)
                                activity.startActivityForResult(intent, requestCode);
                        }

                    } else {
                        if (intent != null)
                            activity.startActivityForResult(intent, requestCode);
                    }
                }
            } else {
                if (intent != null)
                    activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Same flow as loadGoogleBannerAd using a Facebook banner; with allowFallback true, a failure
     * switches once to Google through facebookBannerListener.
     */
    public void loadFacebookBannerAd(boolean allowFallback) {
        LogUtils.log(TAG, "loadFacebookBannerAdd Call");
        adLoaded = false;

        this.allowFallback = allowFallback;

        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);

            // Software rendering for the ad container on API 21 and Nexus devices
            try {
                boolean clearLayer = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (clearLayer || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // Read from a boolean resource, so its value can differ by resource qualifier.
        boolean is_tablet = (getResources().getBoolean(R.bool.is_tablet));

        LogUtils.log("LocalBaseActivity", "isRetry: " + allowFallback);
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
        if (allowFallback) {
            facebookBannerAd = new com.facebook.ads.AdView(getHostContext(), "", is_tablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerAd = new com.facebook.ads.AdView(getHostContext(), "", is_tablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        facebookBannerAd.setAdListener(facebookBannerListener);

        facebookBannerAd.loadAd();

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * First load after setupBannerAd; network is checked again at run time because 1500 ms have
     * passed since scheduling.
     */
    protected Runnable delayedLoadRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getHostContext())) {
                refreshBanner();
            }
        }
    };

    /**
     * Polling step used by refreshBanner while the shared AdUtils view is not yet loaded;
     * refreshBanner checks the network itself.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBanner();
        }
    };

    /**
     * Set true by banner load callbacks and by refreshBanner; read by loadAdView and rotateAd.
     */
    protected boolean adLoaded = false;

    /**
     * Mirrors the "rotate_data" preference, read in setupBannerAd and again in rotateAd; it
     * changes the branch taken in rotateRunnable.
     */
    protected boolean rotateEnabled = false;

    protected void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    /**
     * stub is a view id, used only when the container is still null. With ads enabled, not
     * purchased or removed, and online, the first load is scheduled 1500 ms later, removing any
     * pending one first so repeated calls do not stack. Any other case releases ads instead.
     */
    public void setupBannerAd(int stub) {

        setRotateEnabled(AppUtils.getBoolean(getHostContext(), "rotate_data", false));

        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(stub);

            try {

                // Unlike the load methods, which only match API 21 exactly, this check switches to
                // software layers on API 21 and every later level.
                boolean clearLayer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (clearLayer || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        try {
            if (AppUtils.isAdsEnabled(getHostContext())) {
                if (AppUtils.isPurchased(getHostContext()) || AppUtils.isAdsRemoved(getHostContext())) {
                    releaseAds();
                } else {

                    if (AppUtils.isNetworkAvailable(getHostContext())) {
                        handler.removeCallbacks(delayedLoadRunnable);
                        handler.postDelayed(delayedLoadRunnable, 1500);
                    } else {
                        releaseAds();
                    }
                }
            } else {
                releaseAds();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Cancels all three scheduled callbacks but destroys no banner. With "reload_ad_view" off, it
     * empties the container and uses GONE (frees layout space) when isBottomHide is true,
     * otherwise INVISIBLE (keeps the space). With the preference on, the views stay in place.
     */
    public void hideBannerAd(boolean isBottomHide) {
        try {
            handler.removeCallbacks(delayedLoadRunnable);
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        try {
            boolean direct = AppUtils.getBoolean(getHostContext(), "reload_ad_view", false);
            if (!direct && adContainer != null) {
                adContainer.removeAllViews();
                if (isBottomHide) {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * shouldShowRequestPermissionRationale returns false both before the first request and after
     * the user chose not to be asked again, so the "firstTimePermission" preference tells these
     * apart. The order is write rationale, read rationale, first time (asks for both and records
     * it), and otherwise the settings dialog from permissionHelper.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int permissionCode) {
        boolean isFistTime = AppUtils.getBoolean(getHostContext(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getHostContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCode);
        } else if (isFistTime) {
            AppUtils.putBoolean(getHostContext(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getHostContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionCode);

        } else {
            permissionHelper.showPermissionDialog(getHostContext());
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a malformed "APP_COLOR_THEME" value;
     * that is caught and logged, and the indicator then does not run. Hiding only calls stop when
     * the view was ever created.
     */
    public void showLoadingIndicator(boolean isShow) {
        if (isShow) {
            try {
                if (progressView == null) {
                    progressView = new com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.progressview.ProgressView(getHostContext());
                }

                int color = Color.parseColor(AppUtils.getString(getHostContext(), "APP_COLOR_THEME", "#424242"));
                progressView.setColor(color);

                progressView.run();
            } catch (Exception e) {
                try {

                    LogUtils.logException(e);
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
            }
        } else {
            try {
                if (progressView != null) {
                    progressView.stop();
                }
            } catch (Exception e) {
                try {

                    LogUtils.logException(e);
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
            }
        }
    }

    /**
     * Returns this activity typed as FragmentActivity, which AppCompatActivity extends, for
     * helpers and permission calls that need an activity.
     */
    public FragmentActivity getHostContext() {
        return AdBaseActivity.this;
    }

    /**
     * Does nothing offline or without a container. With "reload_ad_view" on, a new banner loads
     * only when none exists or the last one did not load; provider 1 means Google, 2 means
     * Facebook, and any other value Google, always with one fallback allowed. For example,
     * provider 2 failing leads to a Google load with fallback off. With the preference off, the
     * shared AdUtils view replaces the container content.
     */
    protected void loadAdView() {
        if (AppUtils.isNetworkAvailable(getHostContext()) && adContainer != null) {
            try {

                boolean direct = AppUtils.getBoolean(getHostContext(), "reload_ad_view", false);
                if (direct) {
                    if ((googleBannerAd == null && facebookBannerAd == null) || !adLoaded) {
                        final int ads_start_index = AppUtils.getBannerAdProvider(getApplicationContext());
                        if (ads_start_index == 1) {
                            loadGoogleBannerAd(true);
                        } else if (ads_start_index == 2) {
                            loadFacebookBannerAd(true);
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    }
                } else {
                    LogUtils.log(TAG, "AddUtils.getAdView Call");
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(AdUtils.getAdView(getHostContext()));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * With "reload_ad_view" off, polls the shared view. At t=0 it is not loaded, so the container
     * is hidden, a request is made and a retry is posted. At t=1500 it is loaded, so it is
     * attached and rotateRunnable is posted for t=4500. Each poll removes the pending refresh
     * first, so only one is queued.
     */
    protected void refreshBanner() {
        if (AppUtils.isNetworkAvailable(getHostContext())) {
            handler.removeCallbacks(refreshRunnable);

            boolean direct = AppUtils.getBoolean(getHostContext(), "reload_ad_view", false);
            if (direct) {
                loadAdView();
            } else {
                if (AdUtils.isAdViewLoaded(getHostContext())) {
                    loadAdView();
                    adLoaded = true;
                    handler.removeCallbacks(rotateRunnable);
                    handler.postDelayed(rotateRunnable, 3000);
                } else {
                    adLoaded = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    AdUtils.requestAdView(getHostContext());
                    handler.postDelayed(refreshRunnable, 1500);
                }
            }
        }
    }

    /**
     * Callbacks are removed before super.onDestroy so no posted runnable runs against a destroyed
     * activity's views.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(delayedLoadRunnable);
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (googleBannerAd != null) {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }
            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
                facebookBannerAd = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    /**
     * The shared view is paused only when it exists and has loaded; the Google banner is paused
     * whenever present.
     */
    @Override
    protected void onPause() {
        try {
            if (AdUtils.hasAdView(getHostContext())) {
                if (AdUtils.isAdViewLoaded(getHostContext())) {
                    AdUtils.pauseAdView(getHostContext());
                }
            }
            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onPause();
    }

    /**
     * Resumes in the same order as onPause after the framework resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (AdUtils.hasAdView(getHostContext())) {
                if (AdUtils.isAdViewLoaded(getHostContext())) {
                    AdUtils.resumeAdView(getHostContext());
                }
            }
            if (googleBannerAd != null) {
                googleBannerAd.resume();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Toggle state for rotateRunnable; rotateAd resets it to false before each rotation.
     */
    protected boolean bannerVisible = true;

    // Shows the banner, or while rotation is off hides it once and shows it again after a delay
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            // With rotateEnabled true it only makes a GONE container visible. Otherwise, starting
            // from bannerVisible false as rotateAd sets it, the first run hides the container and
            // reposts, and 3000 ms later the second run shows it again and stops. When reached
            // from refreshBanner with bannerVisible still true, a single run shows the container.
            if (rotateEnabled) {
                bannerVisible = false;
                if (adContainer != null) {
                    if (adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!bannerVisible) {
                    bannerVisible = true;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    handler.postDelayed(rotateRunnable, 3000);
                } else {
                    bannerVisible = false;
                    if (adContainer != null) {
                        if (adContainer.getVisibility() == View.GONE) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }
    };

    /**
     * Acts only when a container exists and a banner has loaded. Each call advances the rotation
     * counter, and when canShowRotateAd allows, it rereads "rotate_data", resets the toggle and
     * runs rotateRunnable at once, replacing any pending run.
     */
    public void rotateAd() {
        try {
            LogUtils.log(TAG, "rotateAd Call");
            if (adContainer != null) {
                if (adLoaded) {
                    LogUtils.log(TAG, "rotateAd Call with add loaded");
                    AppUtils.increaseRotateCount(getHostContext());
                    if (AppUtils.canShowRotateAd(getHostContext())) {
                        setRotateEnabled(AppUtils.getBoolean(getHostContext(), "rotate_data", false));
                        LogUtils.log(TAG, "canShowRotateAd Now");
                        bannerVisible = false;
                        handler.removeCallbacks(rotateRunnable);
                        handler.post(rotateRunnable);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);

        }
    }

    /**
     * Cancels all callbacks, empties and hides the container, destroys the shared view if it
     * loaded, and destroys the Google banner. adLoaded becomes false so a later loadAdView will
     * load again.
     */
    public void releaseAds() {
        try {
            handler.removeCallbacks(delayedLoadRunnable);
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(rotateRunnable);

            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            try {
                if (AdUtils.hasAdView(getHostContext())) {
                    if (AdUtils.isAdViewLoaded(getHostContext())) {
                        AdUtils.destroyAdView(getHostContext());
                    }
                }
                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Counterpart of startActivityWithAd: when "show_progress" is on it always tries, otherwise it
     * acts only when "direct_position" is 0, the case where startActivityWithAd shows nothing.
     * showInterstitialAd repeats the ads-enabled, purchase and network checks.
     */
    public void maybeShowInterstitial() {
        boolean force = AppUtils.getBoolean(getHostContext(), "show_progress", false);
        if (force) {
            showInterstitialAd();
        } else {
            if (AppUtils.isAdsEnabled(getHostContext())) {
                if (!(AppUtils.isPurchased(getHostContext()) || AppUtils.isAdsRemoved(getHostContext()))) {
                    if (AppUtils.isNetworkAvailable(getHostContext())) {

                        int direct = AppUtils.getInt(getHostContext(), "direct_position", 5);
                        if (direct == 0) {
                            showInterstitialAd();
                        }
                    }
                }
            }
        }
    }

    /**
     * Preloads the shared ad only in the configuration where startActivityWithAd would use it:
     * "show_progress" off, ads allowed, online and "direct_position" nonzero.
     */
    public void preloadIfNeeded() {
        boolean force = AppUtils.getBoolean(getHostContext(), "show_progress", false);
        if (!force) {
            if (AppUtils.isAdsEnabled(getHostContext())) {
                if (!(AppUtils.isPurchased(getHostContext()) || AppUtils.isAdsRemoved(getHostContext()))) {
                    if (AppUtils.isNetworkAvailable(getHostContext())) {
                        int direct = AppUtils.getInt(getHostContext(), "direct_position", 5);
                        if (direct != 0) {
                            preloadInterstitialAd();
                        }
                    }
                }
            }
        }
    }

    /**
     * The counters are refreshed, then incremented, before canShowDirectAd decides, so every call
     * counts even when no ad loads.
     */
    public void showInterstitialAd() {
        try {
            if (AppUtils.isAdsEnabled(getHostContext())) {
                if (AppUtils.isPurchased(getHostContext()) || AppUtils.isAdsRemoved(getHostContext())) {

                } else {
                    if (AppUtils.isNetworkAvailable(getHostContext())) {
                        AppUtils.refreshAdCounters(getHostContext());
                        AppUtils.increaseDirectAdCount(getHostContext());
                        if (AppUtils.canShowDirectAd(getHostContext())) {
                            loadInterstitialAdSafely();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Lets callers request an interstitial without handling load errors; exceptions are only
     * logged.
     */
    protected void loadInterstitialAdSafely() {
        try {
            loadInterstitialAd();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows a ready ad at once. Otherwise it builds a new ad on the activity context, shows the
     * progress dialog (only when "show_progress" is on) and loads. Whichever of opened, failed or
     * loaded fires first hides the dialog, and a successful load shows the ad immediately.
     */
    protected void loadInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            LogUtils.log(TAG, "interstitialAd Loaded");
            this.interstitialAd.show();
        } else {
            LogUtils.log(TAG, "interstitialAd Load");
            showProgress(true);
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            this.interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(ShareUtils.FIRST_TEST_DEVICE).addTestDevice(ShareUtils.SECOND_TEST_DEVICE).addTestDevice(ShareUtils.THIRD_TEST_DEVICE).build());
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        showProgress(false);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        showProgress(false);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        showProgress(false);
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                }
            });
        }
    }

    /**
     * Below API 23, permissions are granted at install, so true is returned; from API 23 both
     * write and read storage must be granted.
     */
    public boolean hasStoragePermission() {
        boolean hasStoragePermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getHostContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = false;
            } else if (ContextCompat.checkSelfPermission(getHostContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = false;
            }
        }
        return hasStoragePermission;
    }
}
