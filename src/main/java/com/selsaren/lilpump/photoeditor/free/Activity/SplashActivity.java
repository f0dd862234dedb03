/*
 * Drives the photo editor's home screen: it sizes image buttons from the screen, loads several
 * kinds of ads, fetches a featured apps list and routes each button to a photo source, the idea
 * dialog or the saved works screen. A picked photo flows from showPickPhotoDialog through the
 * storage permission gate to the camera or gallery, then through onActivityResult into
 * capturedFile, handleCapturedImage and openEditor. Actions that need storage permission ask for
 * it with a request code that onRequestPermissionsResult maps to an entry method, which checks
 * again and proceeds. onDestroy removes the pending retry, destroys the interstitial and stops the
 * request queue.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ActionCode;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AdHelper;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AdTimer;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.FilePathUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.selsaren.lilpump.photoeditor.free.Idea.IdeaItem;
import com.selsaren.lilpump.photoeditor.free.Idea.ideaGrid;
import com.selsaren.lilpump.photoeditor.free.adapter.FeaturedAppAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AdBaseActivity implements View.OnClickListener {

    ImageView menuButton;
    ImageView startButton;
    ImageView whatsDpButton;
    ImageView savedPhotoButton;
    ImageView letsStartButton;
    ImageView ideasButton;
    ImageView savePhotoButton;
    ImageView moreAppButton;
    ImageView rateUsButton;
    ImageView menuLogo;
    /**
     * Shared by openCamera, which fills it with a new image file, and onActivityResult, which may
     * replace it with a resolved path. handleCapturedImage reads it, so a null field or a missing
     * file leads to the missing-picture message.
     */
    File capturedFile;
    /**
     * Set when openEditor starts the editor and cleared by handleEditorCancelled when the editor
     * returns without RESULT_OK.
     */
    boolean isCropping = false;
    RecyclerView recyclerView;
    private TextView advertisingText;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Public and written by both loadInterstitialAdSafely and the ideas click handler; each
     * replaces it, and the click handler destroys the previous instance before replacing it.
     */
    public InterstitialAd facebookInterstitial;
    private NativeAdScrollView nativeAdView;
    private NativeAdsManager nativeAdsManager;
    /**
     * Rebuilt as a new list on each fetchIdeaList call; its order follows the JSON array and
     * matches the adapter positions used by the item click handler.
     */
    private ArrayList<IdeaItem> ideaList;
    /**
     * Stays null when there was no network in onCreate, because only fetchIdeaList assigns it.
     */
    private RequestQueue requestQueue;
    /**
     * Holds this activity for the ad and network helpers; it is null until onCreate assigns it.
     */
    private Activity activity;
    /**
     * Records in preferences whether this launch carried the notify_open extra, storing 1 when
     * present and 0 otherwise. When the intent has no extras at all, neither branch runs and the
     * value stored by an earlier launch is kept.
     */
    private void logNotificationOpen() {

        if (getIntent() != null && getIntent().getExtras() != null) {

            if (getIntent().hasExtra("notify_open")) {
                AppUtils.putInt(getHostContext(), "notification_open", 1);

            } else {
                AppUtils.putInt(getHostContext(), "notification_open", 0);
            }
        }
    }
    /**
     * Filled by initDataManager from the ImageLoader singleton; it stays null if getInstance
     * throws.
     */
    ImageLoader dataManager;
    /**
     * Posted with a 2000 ms delay after request 111 returns; it calls preloadIfNeeded only when
     * the network is up, so an offline device skips the preload. onDestroy removes it from handler
     * so it cannot run after the activity is gone.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getHostContext())) {
                preloadIfNeeded();
            }
        }
    };
    /**
     * Filled by layoutViews from the default display, in pixels, and used as the base for every
     * size and position there.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Looks up the image buttons and registers this activity as the click listener for the seven
     * that onClick dispatches; moreAppButton, rateUsButton and menuLogo get no listener here. It
     * must run before layoutViews, which sets layout params on these fields and would throw on
     * null otherwise.
     */
    private void bindViews() {
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);

        letsStartButton = (ImageView) findViewById(R.id.img_lets_start);
        letsStartButton.setOnClickListener(this);

        startButton = (ImageView) findViewById(R.id.imgStart);
        startButton.setOnClickListener(this);

        whatsDpButton = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpButton.setOnClickListener(this);

        savedPhotoButton = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoButton.setOnClickListener(this);

        ideasButton = (ImageView) findViewById(R.id.img_ideas);
        ideasButton.setOnClickListener(this);

        savePhotoButton = (ImageView) findViewById(R.id.img_save_photo);
        savePhotoButton.setOnClickListener(this);

        moreAppButton = (ImageView) findViewById(R.id.img_more_app);
        rateUsButton   = (ImageView) findViewById(R.id.img_rate_us);
        menuLogo = (ImageView) findViewById(R.id.menu_logo);


    }

    /**
     * Sizes and places views as integer percentages of the screen, with every X and Y offset taken
     * from screenWidth and the heights from screenHeight. On a 1080 x 1920 display, menuLogo gets
     * 216 x 384 px at (324, 324), and letsStartButton gets 108 x 134 px at (486, 615). Integer
     * division truncates, so 1920 * 7 / 100 gives 134 rather than 134.4.
     */
    private void layoutViews() {
       Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
         screenHeight = display.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * 20 / 100,screenHeight * 20 / 100);
        menuLogo.setLayoutParams(params);
        menuLogo.setX(screenWidth * 30 / 100);
        menuLogo.setY(screenWidth * 30 / 100);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth * 20 / 100,screenHeight * 20 / 100);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(screenWidth * 10 / 100,screenHeight * 7 / 100);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100,screenHeight * 6 / 100);
        RelativeLayout.LayoutParams paramsMoreapp = new RelativeLayout.LayoutParams(screenWidth * 12 / 100,screenHeight * 8 / 100);
        RelativeLayout.LayoutParams paramsRateus = new RelativeLayout.LayoutParams(screenWidth * 12 / 100,screenHeight * 7 / 100);

        letsStartButton.setLayoutParams(params3);
        ideasButton.setLayoutParams(params3);
        savePhotoButton.setLayoutParams(params4);
        moreAppButton.setLayoutParams(paramsMoreapp);
        rateUsButton.setLayoutParams(paramsRateus);

        // The Y offset is 107 percent of the width, for example 1155 px on a 1080 px wide screen,
        // so this placement relies on the screen being taller than it is wide.
        rateUsButton.setX(screenWidth * 28 / 100);
        rateUsButton.setY(screenWidth * 107/ 100);

        savePhotoButton.setX(screenWidth * 18 / 100);
        savePhotoButton.setY(screenWidth * 78 / 100);

        ideasButton.setX(screenWidth * 71 / 100);
        ideasButton.setY(screenWidth * 77 / 100);

        letsStartButton.setX(screenWidth * 45 / 100);
        letsStartButton.setY(screenWidth * 57 / 100);

        moreAppButton.setX(screenWidth * 60/ 100);
        moreAppButton.setY(screenWidth * 108/ 100);
    }

    /**
     * Opens the system chooser with a plain-text message whose subject is the app name and whose
     * body is the store page address for this package.
     */
    private void shareApp() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Opens the store details page through the market scheme; when no installed app handles that
     * scheme, startActivity throws ActivityNotFoundException and a toast appears instead of a
     * crash.
     */
    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Any exception from getInstance is logged and leaves dataManager null; checkForUpdates
     * fetches the singleton again on its own.
     */
    private void initDataManager() {
        try {
            dataManager = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a full-screen, untitled dialog with four idea categories; each option dismisses the
     * dialog and opens ideaGrid with its own url_path extra under request code REQUEST_IDEAS.
     * Nothing is shown when the dialog has no window. If storage permission is missing by then,
     * the option asks for it, and a grant brings the user back through requestIdeaDialog to this
     * dialog rather than straight to the grid.
     */
    private void showIdeaDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getHostContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_idea, null);
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_love = (LinearLayout) view.findViewById(R.id.ll_love);
            LinearLayout ll_english = (LinearLayout) view.findViewById(R.id.ll_english);
            LinearLayout ll_hug = (LinearLayout) view.findViewById(R.id.ll_hug);
            LinearLayout ll_hindi = (LinearLayout) view.findViewById(R.id.ll_hindi);
            dialog.setContentView(view);
            dialog.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the love and English options start an AdMob interstitial; the hug and
                    // Hindi options go straight on.
                    loadAdmobInterstitial();
                    dialog.dismiss();

                    if (!hasStoragePermission()) {
                        requestStoragePermission(ActionCode.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getHostContext(), ideaGrid.class);
                            intent.putExtra("url_path", "love");
                            startActivityForResult(intent, ActionCode.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
            ll_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAdmobInterstitial();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(ActionCode.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getHostContext(), ideaGrid.class);
                            intent.putExtra("url_path", "English");
                            startActivityForResult(intent, ActionCode.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
            ll_hug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(ActionCode.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getHostContext(), ideaGrid.class);
                            intent.putExtra("url_path", "hug");
                            startActivityForResult(intent, ActionCode.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
            ll_hindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(ActionCode.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent intent = new Intent(getHostContext(), ideaGrid.class);
                            intent.putExtra("url_path", "Hindi");
                            startActivityForResult(intent, ActionCode.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts a Volley request to the featured apps address, read from preferences under
     * more_apps_list_url with a built-in fallback, and fills ideaList from the response's FontView
     * array, one IdeaItem per entry built from its name, logo, package and image fields. Missing
     * fields become empty strings through optString. A body that is not JSON, lacks the array or
     * holds a non-object entry ends in the catch, which only prints the message, so populateIdeas
     * is not called and nothing is retried.
     */
    private void fetchIdeaList() {
        ideaList=new ArrayList<>();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, AppUtils.getString(activity, "more_apps_list_url", "https://moreapps.example/moreapps/list.php"),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  "+response);
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.optJSONArray("FontView");
                    System.out.println("jsonArray -->  "+jsonArray);
                    for (int s=0;s<jsonArray.length();s++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(s);
                        ideaList.add(new IdeaItem(jsonObject1.optString("name"),jsonObject1.optString("logo"),jsonObject1.optString("package"),jsonObject1.optString("image")));
                    }
                    populateIdeas();
                } catch (Exception e){
                    System.out.println("response --> "+e.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> "+error.getMessage());

            }
        }){

        };
        // One retry with a 60000 ms timeout and backoff multiplier 1, so Volley's second attempt
        // waits up to 60000 + 60000 * 1 = 120000 ms before the error listener runs.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(60000, 1, 1f)));
        // The queue is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);

    }

    /**
     * Called from the Volley listener on the main thread; it shows the advertising label and
     * attaches a new FeaturedAppAdapter over ideaList. A tap reads the package name at the tapped
     * position and opens its store page through ACTION_VIEW, so adapter positions must stay
     * aligned with ideaList.
     */
    private void populateIdeas() {
        advertisingText.setVisibility(View.VISIBLE);
        FeaturedAppAdapter adapter = new FeaturedAppAdapter(activity,ideaList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FeaturedAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String appLink = ideaList.get(position).getPackageName();
                Intent intent_upvote = new Intent(Intent.ACTION_VIEW);
                intent_upvote.setData(Uri.parse("https://play.google.com/store/apps/details?id="+appLink));
                startActivity(intent_upvote);

            }
        });

    }

    /**
     * Anchors the menu to menuButton whatever view is passed in, and every click returns true so
     * it counts as handled. The more-apps item turns on the loading indicator first, which
     * onActivityResult and onBackPressed turn off again.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, menuButton);
        popup.getMenuInflater().inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.m_share:
                        ShareUtils.shareApp(getHostContext());
                        break;

                    case R.id.m_rate:
                        ShareUtils.rateApp(getHostContext());
                        break;

                    case R.id.m_more:
                        try {
                            showLoadingIndicator(true);
                            ShareUtils.openMoreApps(getHostContext());
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Rejects a null or empty path with the missing-picture message; otherwise it sets isCropping
     * and starts Edit_photo with the file path under the image_uri extra and request code 9824,
     * whose result onActivityResult handles.
     */
    private void openEditor(String cropp_path) {
        if (cropp_path == null || cropp_path.length() == 0) {
            permissionHelper.showMessage(getHostContext(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            LogUtils.log(TAG, "cropp_path::" + cropp_path);
            isCropping = true;
            Intent main = new Intent(getHostContext(), Edit_photo.class);
            main.putExtra("image_uri", cropp_path);
            startActivityForResult(main, 9824);
        }
    }

    /**
     * The editor came back without a finished edit, so the home screen stays and only the flag
     * set in openEditor is cleared.
     */
    private void handleEditorCancelled() {
        isCropping = false;
    }

    /**
     * Entry point for the idea dialog behind the storage permission check; it is also the target
     * of REQUEST_IDEAS in onRequestPermissionsResult and of both ideas interstitial callbacks, so
     * after a grant or an ad the user lands in the dialog. Exceptions while building the dialog
     * are logged and the dialog is skipped.
     */
    public void requestIdeaDialog() {
        if (!hasStoragePermission()) {
            requestStoragePermission(ActionCode.REQUEST_IDEAS);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Creates a fresh AdMob interstitial on each call and shows it from the listener as soon as it
     * loads; if loading fails, nothing is shown. The field is replaced each time, so only the
     * latest instance stays reachable.
     */
    public void loadAdmobInterstitial() {
        admobInterstitial= new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                admobInterstitial.show();
            }
        });
    }
    /**
     * Starts a camera app to write a full-size photo into a new file from
     * AppUtils.createImageFile, under request code 191. From API 24 the file is shared through
     * FileProvider with the authority package name plus .provider, which must match the provider
     * declared for the app, because a file scheme Uri would throw FileUriExposedException there;
     * older versions use Uri.fromFile. Any failure, including no camera app, hides the indicator
     * and shows the missing-picture message.
     */
    public void openCamera() {
        try {
            showLoadingIndicator(true);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            capturedFile = AppUtils.createImageFile();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //SDK >=24
                LogUtils.log(TAG, "SDK >= N 24");
                Uri outputUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", capturedFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            } else {
                LogUtils.log(TAG, "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
            }
            startActivityForResult(cameraIntent, 191);
        } catch (Exception e) {
            LogUtils.logException(e);
            showLoadingIndicator(false);
            permissionHelper.showMessage(getHostContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }

    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for one image under request code 292. Unlike
     * openCamera, a failure here is only logged.
     */
    public void openGallery() {
        try {
            showLoadingIndicator(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Last step before the editor for both camera and gallery results: it opens the editor only
     * when capturedFile is set and the file is on disk, and shows the missing-picture message
     * otherwise, for example when a gallery Uri could not be resolved to a path.
     */
    public void handleCapturedImage() {

        if (capturedFile == null || !capturedFile.exists()) {
            permissionHelper.showMessage(getHostContext(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            String file_path = capturedFile.getAbsolutePath();
            LogUtils.log(TAG, "file_path::" + file_path);
            openEditor(file_path);
        }
    }

    /**
     * Asks a NativeAdsManager for five native ads; once they load, it replaces whatever is in the
     * native_ad container with a scroll view of height-120 ads. Errors are ignored, so the
     * container keeps its layout contents. It uses activity, so it must run after onCreate sets
     * that field.
     */
    public void loadNativeAds() {
        nativeAdsManager = new NativeAdsManager(activity, "", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAdView = new NativeAdScrollView(activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout adView = (LinearLayout) findViewById(R.id.native_ad);
                adView.removeAllViews();
                adView.addView(nativeAdView);

            }
            @Override
            public void onAdError(AdError adError) {
            }
        });

        nativeAdsManager.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Builds a full-screen pick dialog with camera and gallery options and applies the title and
     * text typefaces from AppUtils. Gallery goes through requestGalleryAccess; camera first checks
     * that the device has a camera, shows camera_not_found if not, and otherwise goes through
     * requestCameraAccess. Each option dismisses the dialog before acting.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getHostContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_pick_photo, null);
            TextView tvTitleText=(TextView)view.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.getTitleTypeface(getHostContext()));
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout llSelectFromCamera = (LinearLayout) view.findViewById(R.id.ll_select_from_camera);
            LinearLayout llSelectFromGallery = (LinearLayout) view.findViewById(R.id.ll_select_from_gallery);
            TextView tvCamera=(TextView)view.findViewById(R.id.tvcamera);
            tvCamera.setTypeface(AppUtils.getTextTypeface(getHostContext()));
            TextView tvGallery=(TextView)view.findViewById(R.id.tvgallery);
            tvGallery.setTypeface(AppUtils.getTextTypeface(getHostContext()));
            dialog.setContentView(view);
            dialog.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            llSelectFromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestGalleryAccess();
                }
            });
            llSelectFromCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!AppUtils.hasCamera(getHostContext())) {
                        permissionHelper.showMessage(getHostContext(), getString(R.string.camera_not_found));
                    } else {
                        requestCameraAccess();
                    }
                }
            });
        }
    }

    /**
     * Clears the image loader's disk and memory caches when more than seven days have passed since
     * the date stored under last_user_update, then stores today's date as dd-MM-yyyy. Both dates
     * are converted to yyyy-MM-dd before AppUtils.getDayDifference compares them. A stored date
     * ten days back gives 10, so the caches are cleared; exactly seven days clears nothing. The
     * date is written only after clearing succeeds, so a failure makes the next launch try again.
     */
    public void checkForUpdates() {

        String last_update = AppUtils.getString(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

        int day_different = AppUtils.getDayDifference(
                AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));

        LogUtils.log(TAG, "last_update:" + last_update);
        LogUtils.log(TAG, "current_update:" + current_update);
        LogUtils.log(TAG, "day_different:" + day_different);

        if (day_different > 7) {
            try {
                ImageLoader cacheManager = ImageLoader.getInstance();
                if (cacheManager == null) {
                    return;
                }
                cacheManager.stop();
                cacheManager.clearDiskCache();
                cacheManager.clearMemoryCache();

                AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Hides the loading indicator first for every result, since the camera, gallery and more-apps
     * flows turn it on. Code 9824 is the editor, 111 schedules retryRunnable, 191 the camera and
     * 292 the gallery; other codes do nothing here. Any exception while handling is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLoadingIndicator(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    // A finished edit finishes the activity returned by getHostContext; a
                    // cancelled one keeps it open and only clears isCropping.
                    getHostContext().finish();
                } else {
                    handleEditorCancelled();
                }
            } else if (requestCode == 111) {
                // Removing before posting keeps at most one pending retry, so repeated 111 results
                // do not stack runs.
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, 2000);
            } else if (requestCode == 191) {
                // successfully captured pick_photo
                if (resultCode == RESULT_OK) {
                    // The camera normally writes into capturedFile; only when that file is
                    // missing, such as when the field is null, does the code fall back to the Uri
                    // in data and resolve it to a path.
                    if (capturedFile == null || !capturedFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri fileUri = data.getData();
                            LogUtils.log(TAG, "fileUri Temp : " + fileUri.getPath());
                            String selectedImagePath = FilePathUtils.getPath(getHostContext(), fileUri);

                            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                                capturedFile = new File(selectedImagePath);
                                LogUtils.log(TAG, "fileUri : " + capturedFile.getAbsolutePath());
                            }
                        }
                    }
                    handleCapturedImage();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // Clearing first means a gallery result never reuses an earlier camera file.
                    capturedFile = null;
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        LogUtils.log(TAG, "tmp_fileUri : " + fileUri.getPath());

                        String selectedImagePath = FilePathUtils.getPath(getHostContext(), fileUri);

                        // When the path cannot be resolved, capturedFile stays null, and
                        // handleCapturedImage shows the missing-picture message.
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            LogUtils.log(TAG, "selectedImagePath : " + selectedImagePath);

                            capturedFile = new File(selectedImagePath);
                            LogUtils.log(TAG, "fileUri : " + capturedFile.getAbsolutePath());
                        }
                    }
                    handleCapturedImage();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Hides the indicator and ends the same way in both timer states: with a network it opens
     * ExitMoreApp and finishes this activity, and without one it runs the default back action,
     * each with the slide-left transition. The only difference is that AdTimer is started for 3000
     * ms when it is not already running.
     */
    @Override
    public void onBackPressed() {
        showLoadingIndicator(false);

        if (AdTimer.isTimerActive()) {

            if (AppUtils.isNetworkAvailable(this)) {

                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }

        } else {
            AdTimer.startTimer(3000);

            if (AppUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }

        }
    }

    /**
     * Every click first resets Common_Counter to 0 and calls AppUtils.handleCommonClick, with
     * failures logged, before the switch dispatches by view id. The advertising label also uses
     * this listener but has no case, so a tap on it runs only that first step. Menu opens the
     * popup, both start buttons open the pick dialog and both saved buttons open the works screen.
     */
    @Override
    public void onClick(View v) {

        try {

            AppUtils.putInt(getHostContext(), "Common_Counter", 0);
            AppUtils.handleCommonClick(getHostContext());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        switch (v.getId()) {
            case R.id.imgMenu:
                showPopupMenu(v);
                break;

            case R.id.imgStart:
            case R.id.img_lets_start:
               showPickPhotoDialog();
                break;

            // A new interstitial is built on each click, after the earlier one is destroyed. The
            // idea dialog opens both from the error callback and from the dismissed callback, so it
            // appears even when the ad cannot be loaded.
            case R.id.img_ideas:
            case R.id.imgWhatsDp:
                // This also destroys the instance created by loadInterstitialAdSafely in onCreate,
                // if the field still holds it.
                if (facebookInterstitial != null) {
                    facebookInterstitial.destroy();
                }
                facebookInterstitial = new InterstitialAd(this, "");
                facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        facebookInterstitial.show();

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        requestIdeaDialog();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        requestIdeaDialog();

                    }
                });
                facebookInterstitial.loadAd();
                break;


            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openMyWorks();
                break;
        }
    }

    /**
     * Shows connection_not_available when offline; otherwise turns on the loading indicator and
     * opens the more-apps screen through ShareUtils. Exceptions are logged.
     */
    public void onClickMoreApps(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getHostContext())) {
                permissionHelper.showMessage(getHostContext(), getString(R.string.connection_not_available));
            } else {
                showLoadingIndicator(true);
                ShareUtils.openMoreApps(getHostContext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Same network check as onClickMoreApps; before rating it stores -1 under app_open_count, then
     * opens the rating flow.
     */
    public void onClickRateUs(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getHostContext())) {
                permissionHelper.showMessage(getHostContext(), getString(R.string.connection_not_available));
            } else {

                AppUtils.putInt(getHostContext(), "app_open_count", -1);
                showLoadingIndicator(true);
                ShareUtils.rateApp(getHostContext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Same network check, then turns on the indicator and opens the share flow from ShareUtils.
     */
    public void onClickShareApp(View view) {
        try {
            if (!AppUtils.isNetworkAvailable(getHostContext())) {
                permissionHelper.showMessage(getHostContext(), getString(R.string.connection_not_available));
            } else {
                showLoadingIndicator(true);
                ShareUtils.shareApp(getHostContext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * logNotificationOpen reads the launch intent, bindViews must precede layoutViews, and
     * recyclerView gets its horizontal layout manager before fetchIdeaList is started, so the
     * adapter set by populateIdeas has a layout manager to work with. The featured list is fetched
     * only when the network is up; otherwise a toast shows and the label is hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        // activity must be set before loadNativeAds and fetchIdeaList, which both use it.
        activity = SplashActivity.this;
        loadNativeAds();
        loadInterstitialAdSafely();


        logNotificationOpen();

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Stores a summary such as " (1080 X 1920 Dpi-480)" for a 1080 x 1920 display at 480
            // dpi.
            String screen_info = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi + ")";
            AppUtils.putString(getHostContext(), "screen_information", screen_info);
            // The ad update date is written only when none is stored yet, so later launches keep
            // the first value.
            if (AppUtils.getString(getHostContext(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.putString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        initDataManager();
        bindViews();
        layoutViews();
        // A granted storage permission resets the stored denied flag; a missing one leaves the
        // flag as it was.
        if (hasStoragePermission()) {
            AppUtils.setPermissionDenied(getHostContext(), false);
        }
        checkForUpdates();

        AppUtils.putBoolean(getHostContext(), "show_progress", true);
        AppUtils.putInt(getHostContext(), "direct_position", 5);

        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        advertisingText=(TextView)findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The label is shown right away when online; populateIdeas shows it again once the list
        // arrives.
        if(AppUtils.isNetworkAvailable(activity)){
            fetchIdeaList();
            advertisingText.setVisibility(View.VISIBLE);
        }else {
            Toast.makeText(activity,"Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // A failure in ad cleanup is logged and the rest of onDestroy still runs, including
        // super.onDestroy.
        try {
            AdHelper.cleanUp(getHostContext());
            handler.removeCallbacks(retryRunnable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Only the instance currently held in facebookInterstitial is destroyed.
        if(facebookInterstitial!=null){
            facebookInterstitial.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }

        super.onDestroy();
    }

    /**
     * Ignores grantResults and checks hasStoragePermission again, then resumes the entry method
     * matching the request code: works screen, gallery, camera or idea dialog. When permission is
     * still missing nothing happens, so a denial ends the flow without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == ActionCode.REQUEST_MY_WORKS) { // request storage permission
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == ActionCode.REQUEST_GALLERY) { // request storage permission
            if (hasStoragePermission()) {
                requestGalleryAccess();
            }
        } else if (requestCode == ActionCode.REQUEST_CAMERA) { // request storage permission
            if (hasStoragePermission()) {
                requestCameraAccess();
            }
        } else if (requestCode == ActionCode.REQUEST_IDEAS) {
            if (hasStoragePermission()) {
                requestIdeaDialog();
            }
        }

    }

    /**
     * Overrides the base hook to load an interstitial at startup into the shared field and show it
     * as soon as it loads; load errors and the other callbacks are ignored.
     */
    @Override
    public void loadInterstitialAdSafely() {
        facebookInterstitial = new InterstitialAd(this, "");
        facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitial.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        facebookInterstitial.loadAd();

    }

    /**
     * Gate for the camera path: without storage permission it requests it under REQUEST_CAMERA,
     * and onRequestPermissionsResult calls this method again after a grant, which then reaches
     * openCamera.
     */
    public void requestCameraAccess() {
        if (!hasStoragePermission()) {
            requestStoragePermission(ActionCode.REQUEST_CAMERA);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Same gate for the gallery under REQUEST_GALLERY, ending in openGallery once permission is
     * held.
     */
    public void requestGalleryAccess() {
        if (!hasStoragePermission()) {
            requestStoragePermission(ActionCode.REQUEST_GALLERY);
        } else {
            try {
                openGallery();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Opens MyWorksActivity once storage permission is held; REQUEST_MY_WORKS serves both as the
     * permission request code and as the activity request code.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(ActionCode.REQUEST_MY_WORKS);
        } else {
            try {
                startActivityForResult(new Intent(getHostContext(), MyWorksActivity.class), ActionCode.REQUEST_MY_WORKS);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
