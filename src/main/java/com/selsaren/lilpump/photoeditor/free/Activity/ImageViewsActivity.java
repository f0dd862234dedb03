/*
 * Shows saved images full screen one at a time and lets the user page through them, delete the
 * shown one, set it as wallpaper or share it. onCreate reads an optional starting image and index
 * from the intent, posts a list reload from AppUtils.getSavedImages and binds the views; the
 * posted reload only runs after the views exist. currentIndex, totalCount, frameImages and
 * currentImage are shared by the navigation, delete and display paths, and every full-screen
 * display goes through displayImage, whose load callbacks turn the action buttons off and back on.
 * Navigation taps, and the backward steps taken after a delete, also call the inherited ad hooks.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.google.gson.Gson;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ActionCode;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.state.AlertDialogManager;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.model.FrameImageInfo;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.uri.UriUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.zoom.ImageScaleController;
import com.selsaren.lilpump.photoeditor.free.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Relies on AdBaseActivity for the storage permission calls, the loading indicator, getHostContext
 * and the ad calls used below.
 */
public class ImageViewsActivity extends AdBaseActivity {
    private static final String barcolor = "#FFFFFF";
    private ImageView shareImage, previousImage, nextImage, downloadImage, wallpaperImage, fullPhoto;
    private FrameLayout shareButton, nextButton, previousButton, downloadButton, wallpaperButton;
    private ImageScaleController imageScaler;
    /**
     * Image on screen and the target of delete, wallpaper and share; set from the intent's JSON or
     * from frameImages at currentIndex, and while it is null action taps return without doing
     * anything.
     */
    private FrameImageInfo currentImage;
    private AlertDialog shareDialog;
    ImageLoader imageLoader;
    private String tag = getClass().getSimpleName();
    private AlertDialogManager messageHelper = new AlertDialogManager();
    private boolean imageLoaded = false;
    /**
     * Filled only by the runnable posted in refreshFrameList, so it is still empty when initViews
     * first calls loadCurrentImage.
     */
    private ArrayList<FrameImageInfo> frameImages = new ArrayList<FrameImageInfo>();
    /**
     * Position in frameImages, seeded from the start extra; navigation keeps it within 0 to
     * totalCount-1, but right after deleting the last image it equals totalCount until
     * navigateOnBoundary steps back.
     */
    private int currentIndex = 0;
    /**
     * Holds the total extra until the first refresh runs; each refresh then overwrites it with
     * frameImages.size(), so the two agree from then on.
     */
    private int totalCount = 0;
    /**
     * Handles the delete, wallpaper and share slots, all of which need storage permission first.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean permissionRequested = false;
            // Without storage permission the tap only triggers the request; this handler does not
            // replay the action, so the user taps again once permission is granted.
            if (!hasStoragePermission()) {
                permissionRequested = true;
                requestStoragePermission(ActionCode.STORAGE_PERMISSION);
            }

            if (!permissionRequested) {
                // Reached when neither the intent JSON nor the list has supplied an image yet, for
                // instance before the posted refresh has run.
                if (currentImage == null) {
                    return;
                }
                // the download slot shows a delete icon and removes the saved image
                if (v == downloadButton) {
                    // A null or empty path means there is no file to act on, so a message is shown
                    // instead.
                    if (currentImage.filePath != null && currentImage.filePath.length() > 0) {
                        File mediaFile = new File(currentImage.filePath);
                        AppUtils.deleteFile(getHostContext(), mediaFile);
                        // Operation 1 makes the reload step to a neighbouring image through
                        // navigateOnBoundary, since the deleted entry drops out of the reloaded
                        // list.
                        refreshFrameList(1);
                    } else {
                        messageHelper.showMessage(getHostContext(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperButton) {
                    setAsWallpaper();
                } else if (v == shareButton) {
                    shareCurrentPhoto();
                }
            }
        }
    };

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                showNextImage();
            } else if (v == previousButton) {
                showPreviousImage();
            }
        }
    };

    /**
     * Built by the no-argument constructor while the activity is created on the main thread, so
     * posted runnables run on the main looper and can touch views and the list.
     */
    Handler refreshHandler = new Handler();

    /**
     * Runs only after a completed load; with a single image both checks hold and both disabled
     * helpers run, while for a middle index neither runs.
     */
    private void updateArrowColors() {

        if (currentIndex == totalCount - 1) {
            setNextDisabledColor();
        }

        if (currentIndex == 0) {
            setPreviousDisabledColor();
        }
    }

    private void setNextDisabledColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setNextEnabledColor() {
        Color.parseColor(barcolor);
    }

    private void setPreviousDisabledColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setPreviousEnabledColor() {
        Color.parseColor(barcolor);
    }

    /**
     * At the last index the index stays put, but onImageNavigated and showNavigationInterstitial still
     * run, so every tap is counted.
     */
    private void showNextImage() {

        if (currentIndex < totalCount - 1) {
            ++currentIndex;

            setNextEnabledColor();
            setPreviousEnabledColor();

            loadCurrentImage();

            onImageNavigated();

            showNavigationInterstitial();
        } else {
            setNextDisabledColor();
            onImageNavigated();

            showNavigationInterstitial();
        }
    }

    /**
     * Mirror of showNextImage: at index 0 the index stays put but the ad hooks still run.
     * navigateOnBoundary also calls it after a delete, so those steps count as navigation taps
     * too.
     */
    private void showPreviousImage() {

        if (currentIndex > 0) {
            --currentIndex;


            setNextEnabledColor();
            setPreviousEnabledColor();

            loadCurrentImage();

            onImageNavigated();

            showNavigationInterstitial();
        } else {
            setPreviousDisabledColor();
            onImageNavigated();

            showNavigationInterstitial();
        }
    }

    // Counts the tap toward the banner rotation (MyWorks pages with rotateAd too).
    private void onImageNavigated() {
        rotateAd();
    }

    // Counts the tap toward an interstitial and shows one when allowed, as MyWorks paging does.
    private void showNavigationInterstitial() {
        showInterstitialAd();
    }

    /**
     * Shows the image only when the index is below the list size, so an empty list or an index
     * equal to totalCount shows nothing; a negative start index makes get throw, which is logged
     * here.
     */
    private void loadCurrentImage() {
        try {

            if (frameImages.size() > currentIndex) {
                currentImage = frameImages.get(currentIndex);

                displayImage();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Blanks the view before loading so the previous image is not left on screen while the new one
     * decodes. The URI is built from currentImage, so callers must have set it.
     */
    private void displayImage() {
        fullPhoto.setImageResource(android.R.color.transparent);
        fullPhoto.setImageBitmap(null);

        imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), currentImage),
                fullPhoto, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showLoadingIndicator(true);

                        // Only onLoadingComplete turns the buttons back on, so after a failed or
                        // cancelled load they stay disabled until another image finishes loading.
                        disableActionButtons();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap bitmap) {
                        try {

                            showLoadingIndicator(false);

                            imageScaler.reset();

                            imageScaler.update();

                            imageLoaded = true;

                            enableActionButtons();

                            // Arrow state is checked against the index and count as they stand
                            // when the load completes, not when it started.
                            updateArrowColors();
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            showLoadingIndicator(false);
                            messageHelper.showMessage(getHostContext(), getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        try {
                            showLoadingIndicator(false);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    private void enableActionButtons() {
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableActionButtons() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Both dismiss and cancel run and the field is cleared, so the next showShareDialog always
     * builds a fresh dialog; with no dialog this does nothing, and exceptions are logged rather
     * than thrown to the caller.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }

                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A non-empty path that does not point to a regular file passes this check but is then ignored
     * by scanAndSetWallpaper without any message.
     */
    private void setAsWallpaper() {
        if (currentImage.filePath != null && currentImage.filePath.length() > 0) {
            scanAndSetWallpaper(currentImage.filePath);
        } else {
            messageHelper.showMessage(getHostContext(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * start and total are read with getString and parsed as base-10 integers, so senders must put
     * them as strings; FrameCategory carries a FrameImageInfo as JSON. Missing keys leave index 0,
     * count 0 and no image.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }

            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }

            if (extras.containsKey("FrameCategory")) {
                String strFrameCategory = extras.getString("FrameCategory");
                LogUtils.log(tag, "FrameCategory Image Deatails::" + strFrameCategory);
                currentImage = new Gson().fromJson(strFrameCategory, FrameImageInfo.class);
            }
        }
    }

    /**
     * Both the full-screen view and the share preview use this shared loader, so it must be set
     * before initViews triggers the first display.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Each action's FrameLayout gets the listener while its inner ImageView only carries the icon;
     * the listeners tell the actions apart by comparing the clicked view with these FrameLayout
     * fields.
     */
    private void initViews() {
        nextImage = ((ImageView) findViewById(R.id.img_next));
        nextButton = ((FrameLayout) findViewById(R.id.frm_next));
        nextButton.setOnClickListener(navClickListener);

        previousImage = ((ImageView) findViewById(R.id.img_previous));
        previousButton = ((FrameLayout) findViewById(R.id.frm_previous));
        previousButton.setOnClickListener(navClickListener);

        shareImage = ((ImageView) findViewById(R.id.imgShare));
        shareButton = ((FrameLayout) findViewById(R.id.frmShare));
        shareButton.setOnClickListener(actionClickListener);

        downloadImage = ((ImageView) findViewById(R.id.imgDownload));
        downloadImage.setImageResource(R.drawable.ic_delete);
        downloadButton = ((FrameLayout) findViewById(R.id.frmDownload));
        downloadButton.setOnClickListener(actionClickListener);

        wallpaperImage = ((ImageView) findViewById(R.id.imgSetAsWallpaper));
        wallpaperButton = ((FrameLayout) findViewById(R.id.frmSetAsWallpaper));
        wallpaperButton.setOnClickListener(actionClickListener);

        fullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        // The controller must exist before any load completes, because onLoadingComplete calls
        // reset and update on it.
        imageScaler = new ImageScaleController(fullPhoto);
        imageScaler.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        parseBarColor();

        // An image passed in the extras is shown at once. Otherwise it falls back to the list at
        // currentIndex, which the posted refreshFrameList shows once it has filled the list.
        if (currentImage != null) {
            displayImage();
        } else {
            loadCurrentImage();
        }
    }

    /**
     * Runs after a delete, once the list is reloaded, with currentIndex still at the deleted
     * position. Deleting index 2 of three leaves totalCount 2, equal to the index, so it steps
     * back to 1; deleting index 1 of three leaves 1 below 2 and the last branch steps back to 0;
     * deleting the only image gives 0 equal to 0 and closes the screen.
     */
    private void navigateOnBoundary() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getHostContext().onBackPressed();
            } else {
                showPreviousImage();
            }
        } else if (totalCount == 1 && currentIndex == 0) {
            // Two images with index 0 deleted: the survivor now sits at index 0.
            loadCurrentImage();
        } else if (totalCount > 1 && currentIndex == 0) {
            // The first image was deleted: the next one has slid into index 0.
            loadCurrentImage();
        } else {
            showPreviousImage();
        }
    }

    /**
     * Replaces any open share dialog with one showing a preview of filePath and one button per
     * target app; each target button closes the dialog, turns on the loading indicator and hands
     * the file to that package, while the other button goes through a system chooser.
     */
    public void showShareDialog(final Activity activity, final String filePath) {
        try {
            dismissShareDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getHostContext()));

            View dlgShareView = getHostContext().getLayoutInflater().inflate(
                    R.layout.dialog_share_photo_layout, null);
            builder.setView(dlgShareView);
            ImageView image = (ImageView) dlgShareView.findViewById(R.id.crop_photo);

            // drop cached copies so the preview shows the current file
            MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());

            imageLoader.displayImage("file://" + filePath, image);

            ImageView facebook = (ImageView) dlgShareView.findViewById(R.id.share_facebook);
            facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        // The indicator turned on here is hidden again in onActivityResult.
                        showLoadingIndicator(true);

                        ShareUtils.shareWithApp(getHostContext(), filePath,
                                getString(R.string.app_name), "com.facebook.katana");

                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            ImageView whatsapp = (ImageView) dlgShareView.findViewById(R.id.share_whatup);
            whatsapp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        dismissShareDialog();
                        showLoadingIndicator(true);

                        ShareUtils.shareWithApp(getHostContext(), filePath,
                                getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            ImageView instagram = (ImageView) dlgShareView.findViewById(R.id.share_instagram);
            instagram.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoadingIndicator(true);

                        ShareUtils.shareWithApp(getHostContext(), filePath, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            ImageView gplus = (ImageView) dlgShareView.findViewById(R.id.share_gplus);
            gplus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        dismissShareDialog();
                        showLoadingIndicator(true);

                        ShareUtils.shareWithApp(getHostContext(), filePath, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
            ImageView Twitter = (ImageView) dlgShareView.findViewById(R.id.share_twitter);
            Twitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoadingIndicator(true);
                        ShareUtils.shareWithApp(getHostContext(), filePath, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            ImageView other = (ImageView) dlgShareView.findViewById(R.id.share_other);
            other.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the dismiss sits in this try, so the indicator and chooser still run if
                    // it fails.
                    try {
                        dismissShareDialog();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    showLoadingIndicator(true);
                    ShareUtils.shareWithChooser(getHostContext(), filePath, getString(R.string.app_name));
                }
            });

            // Buttons are hidden for apps that are not installed, checked by the same package
            // names passed to shareWithApp.
            if (AppUtils.isAppInstalled(getHostContext(),
                    "com.facebook.katana")) {
                facebook.setVisibility(View.VISIBLE);
            } else {
                facebook.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getHostContext(),
                    "com.whatsapp")) {
                whatsapp.setVisibility(View.VISIBLE);
            } else {
                whatsapp.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getHostContext(),
                    "com.instagram.android")) {
                instagram.setVisibility(View.VISIBLE);
            } else {
                instagram.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getHostContext(),
                    "com.google.android.apps.plus")) {
                gplus.setVisibility(View.VISIBLE);
            } else {
                gplus.setVisibility(View.GONE);
            }

            if (AppUtils.isAppInstalled(getHostContext(),
                    "com.twitter.android")) {
                Twitter.setVisibility(View.VISIBLE);
            } else {
                Twitter.setVisibility(View.GONE);
            }

            shareDialog = builder.create();

            shareDialog.show();

            // The theme colour comes from AppUtils with a default and is applied after show,
            // because AlertDialog creates its buttons only when shown.
            int active = Color.parseColor(AppUtils.getString(getHostContext(), "APP_COLOR_THEME", "#424242"));

            shareDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(active);
            shareDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(active);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Runs the media scanner on the file first to get a content URI for the set-as intent; the
     * scan callback does not arrive on the main thread, hence runOnUiThread before starting any
     * activity or touching views.
     */
    public void scanAndSetWallpaper(final String filePath) {
        try {

            File file = new File(filePath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getHostContext(), new String[]{
                                file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String filePath,
                                                        final Uri picUri) {

                                try {
                                    getHostContext().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            showLoadingIndicator(false);

                                            LogUtils.log(tag, "picUri : "
                                                    + String.valueOf(picUri));

                                            try {
                                                // ATTACH_DATA through a chooser lists apps that can
                                                // use the image, such as wallpaper pickers; if
                                                // starting it throws, the image is opened with
                                                // ACTION_VIEW instead.
                                                Intent intent = new Intent(
                                                        Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(picUri,
                                                        "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(
                                                        intent, "Set as:"));
                                            } catch (Exception ex) {
                                                LogUtils.logException(ex);

                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(picUri,
                                                            "image/*");
                                                    startActivity(intent);
                                                } catch (Exception exx) {
                                                    LogUtils.logException(exx);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception exx) {
                                    // This catch covers only posting the runnable; failures inside
                                    // it are handled by its own catches.
                                    LogUtils.logException(exx);

                                    showLoadingIndicator(false);

                                    messageHelper
                                            .showMessage(getHostContext(),
                                                    getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception exx) {
            LogUtils.logException(exx);

            showLoadingIndicator(false);

            messageHelper.showMessage(getHostContext(), getString(R.string.Fail_to_load_image));
        }
    }

    public void refreshFrameList(final int operation) {
        // The runnable runs on a later pass of refreshHandler's looper, not inside this call, so
        // frameImages and totalCount change only after the caller returns. From onCreate that is
        // after initViews has run.
        refreshHandler.post(new Runnable() {

            @Override
            public void run() {
                // Clearing before refilling means a refresh without storage permission leaves an
                // empty list and totalCount 0, which after a delete sends navigateOnBoundary to
                // onBackPressed.
                frameImages.clear();

                if (hasStoragePermission()) {
                    frameImages.addAll(AppUtils.getSavedImages());
                }

                totalCount = frameImages.size();
                // Operation 1 follows a delete and moves to a neighbouring image. Any other value
                // reloads the list and count, and shows the image at currentIndex when no image
                // came in the extras.
                if (operation == 1) {
                    navigateOnBoundary();
                } else if (currentImage == null) {
                    loadCurrentImage();
                }
            }
        });
    }

    public void parseBarColor() {
        try {
            Color.parseColor(barcolor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void shareCurrentPhoto() {
        // currentImage must be non-null here; actionClickListener returns early before calling
        // this when it is null.
        if (currentImage.filePath != null && currentImage.filePath.length() > 0) {
            showShareDialog(getHostContext(), currentImage.filePath);
        } else {
            messageHelper.showMessage(getHostContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the loading indicator the share buttons turn on, whatever request code or result
        // came back.
        showLoadingIndicator(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);

        // Extras are read first because initViews picks between the passed image and the list
        // based on currentImage, and the loader is fetched before initViews because displayImage
        // uses it. refreshFrameList is called before initViews, but its runnable runs only after
        // onCreate returns.
        readIntentExtras();
        initImageLoader();
        refreshFrameList(0);
        initViews();

        // All ad setup is skipped when AppUtils reports ads disabled.
        if (AppUtils.isAdsEnabled(getHostContext())) {

            setupBannerAd(R.id.adLayout);

            maybeShowInterstitial();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // A failure while hiding the banner is logged so super.onDestroy still runs.
            hideBannerAd(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        super.onDestroy();
    }
}
