/*
 * Runs a single-photo editing screen. onCreate reads a file path from the "image_uri" extra,
 * findViews wires the controls and starts loading that file, and setBaseBitmap keeps the decoded
 * image as originalBitmap and shows it in backgroundImage. Each tap goes through
 * toolClickListener, which opens one tool at a time: sticker and text screens whose results return
 * through onActivityResult as StickerView overlays, GPUImage lookup filters computed off the main
 * thread from originalBitmap, seek-bar color filters aimed by whichever indicator view is visible,
 * a brush overlay, crop and gallery replacement. hasEdits, set along these paths, decides whether
 * leaving asks to save, and SaveImageTask renders mainFrameLayout to a file before finishing or
 * opening the share screen.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.Brusheffect.BrushResManager;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ActionCode;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.FilePathUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.model.SplashData;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.state.AlertDialogManager;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.sticker.StickerView;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.touch.BrushTouchListener;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.touch.StickerTouchListener;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.adapter.BrushAdapter;
import com.selsaren.lilpump.photoeditor.free.adapter.EffectAdapter;
import com.selsaren.lilpump.photoeditor.free.options.LabelOption;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Relies on members inherited from AdBaseActivity, such as getHostContext, showLoadingIndicator,
 * hasStoragePermission, startActivityWithAd and the banner and interstitial calls; this class only
 * decides when and in what order they are called.
 */
public class MagicActivity extends AdBaseActivity {

    ImageView imgHue;
    ImageView imgTemp;
    ImageView imgCancel;
    ImageView imgSaveEffect;
    ImageView imgBack;
    SeekBar adjustSeekBar;
    ColorSeekBar tempColorSeekBar;
    HorizontalScrollView effectScrollView;
    /**
     * The six indicator views also act as the adjustment selection. seekBarListener,
     * resetAdjustSeekBar and the cancel and apply branches each act on the first VISIBLE one,
     * checked in the order brightness, contrast, saturation, exposure, hue, temperature. The click
     * branches hide all six before showing one, so at most one is visible.
     */
    View indicatorBrightness;
    View indicatorContrast;
    View indicatorSaturation;
    View indicatorExposure;
    View indicatorHue;
    View indicatorTemp;
    LinearLayout bottomMenu;
    ImageLoader imageLoader;
    RelativeLayout mainFrameLayout;
    ImageView backgroundImage;
    RelativeLayout canvasLayout;

    ImageView imgCrop;
    ImageView imgAddPhoto;
    ImageView imgEmoji;
    ImageView imgText;
    ImageView imgEmojiRemove ;
    ImageView imgEffect ;
    ImageView imgSave;
    ImageView imgLock;
    ImageView imgAdjust;
    ImageView imgMagicBrush;
    LinearLayout llBrightness;
    LinearLayout llContrast;
    LinearLayout llSaturation;
    LinearLayout llExposure ;
    LinearLayout llHue;
    LinearLayout llTemp;
    LinearLayout adjustSeekBarLayout;
    LinearLayout bottomViewColor;
    ImageView imgBrightness;
    ImageView imgContrast;
    ImageView imgSaturation ;
    ImageView imgExposure;

    /**
     * Created and registered in onCreate through registerUpdateReceiver, and unregistered in
     * onDestroy; it stays null if construction throws, which the unregister step checks.
     */
    UpdateReceiver updateReceiver;
    /**
     * The file that crop works from. It is set from the "image_uri" extra in onCreate and replaced
     * only by a gallery pick; a crop result is shown on screen but does not change it.
     */
    File imageFile;
    private String imagePath;
    /**
     * gpuImage and gpuImageFilter are created once in onCreate and reused by every FilterLoadTask,
     * which swaps a new lookup bitmap into the same filter on each run.
     */
    private GPUImage gpuImage;
    private jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter gpuImageFilter;
    /**
     * The one sticker currently in edit mode, or null before the first sticker is added.
     */
    private StickerView selectedSticker;
    private AlertDialogManager messageHelper = new AlertDialogManager();
    /**
     * Starts true, so backgroundImage has no touch listener until the lock button is tapped once.
     */
    boolean locked = true;
    /**
     * Base image from the most recent setBaseBitmap. Every lookup filter is computed from it, so
     * choosing a second filter replaces the first instead of stacking on it.
     */
    private Bitmap originalBitmap;
    /**
     * Last image produced by FilterLoadTask, or originalBitmap after setBaseBitmap or when filter
     * 0 is chosen.
     */
    private Bitmap currentBitmap;
    private String logTag = getClass().getSimpleName();
    private AlertDialog saveDialog;
    private BrushResManager brushResManager;
    private OverlayBrushView brushOverlay;
    private LinearLayout layMagicBrushDelete;
    private LinearLayout layMagicBrushUndo;
    private LinearLayout layMagicBrushDone;
    private LinearLayout brushEffectsHor;
    private RecyclerView brushEffectsList;
    private LinearLayout effectsHor;
    private LinearLayout llAdjust;
    private LinearLayout llBrush;
    private RecyclerView effectsList;

    /**
     * Must run before findViews, because findViews ends in loadImage, which uses imageLoader for
     * both cache eviction and loading. An exception is only logged and leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Looks up every view, routes almost all taps to toolClickListener, sets up the two horizontal
     * lists whose adapters arrive later from the thumbnail tasks, and finally starts loading
     * imagePath. It needs setContentView and initImageLoader to have run first.
     */
    private void findViews() {
        mainFrameLayout = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);

        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

        imgCrop = (ImageView) findViewById(R.id.img_crop);
        // toolClickListener tells buttons apart by comparing the tapped view with these fields, so
        // a new tool needs a field assignment here and a matching branch there.
        imgCrop.setOnClickListener(toolClickListener);
        imgAddPhoto = (ImageView) findViewById(R.id.img_add_photo);
        imgAddPhoto.setOnClickListener(toolClickListener);
        imgEmoji = (ImageView) findViewById(R.id.img_emoji);
        imgEmoji.setOnClickListener(toolClickListener);
        imgText = (ImageView) findViewById(R.id.img_textplus);
        imgText.setOnClickListener(toolClickListener);
        imgEffect = (ImageView) findViewById(R.id.img_effect);
        imgEffect.setOnClickListener(toolClickListener);
        imgEmojiRemove = (ImageView) findViewById(R.id.img_emojiremove);
        imgEmojiRemove.setOnClickListener(toolClickListener);
        imgSave = (ImageView) findViewById(R.id.img_save);
        imgSave.setOnClickListener(toolClickListener);
        imgLock = (ImageView) findViewById(R.id.img_lock);
        imgLock.setOnClickListener(toolClickListener);
        imgAdjust = (ImageView) findViewById(R.id.img_adj);
        imgAdjust.setOnClickListener(toolClickListener);
        imgMagicBrush = (ImageView) findViewById(R.id.img_magic_brush);
        imgMagicBrush.setOnClickListener(toolClickListener);

        //Adjust
        effectScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        imgBrightness = (ImageView) findViewById(R.id.img_brightness);
        imgContrast = (ImageView) findViewById(R.id.img_contrast);
        imgSaturation = (ImageView) findViewById(R.id.img_saturation);
        imgExposure = (ImageView) findViewById(R.id.img_exposure);
        imgHue = (ImageView) findViewById(R.id.img_hue);
        imgTemp = (ImageView) findViewById(R.id.img_temp);
        imgCancel = (ImageView) findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(toolClickListener);
        imgSaveEffect = (ImageView) findViewById(R.id.img_saveEffect);
        imgSaveEffect.setOnClickListener(toolClickListener);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(toolClickListener);

        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempColorSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
        // One listener serves the five numeric adjustments; temperature uses the ColorSeekBar and
        // its own listener instead.
        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tempColorSeekBar.setOnColorChangeListener(tempChangeListener);
        llBrightness = (LinearLayout) findViewById(R.id.ll_img_brightness);
        llContrast = (LinearLayout) findViewById(R.id.ll_img_contrast);
        llSaturation = (LinearLayout) findViewById(R.id.ll_img_saturation);
        llExposure = (LinearLayout) findViewById(R.id.ll_img_exposure);
        llHue = (LinearLayout) findViewById(R.id.ll_img_hue);
        llTemp = (LinearLayout) findViewById(R.id.ll_img_temp);
        llBrightness.setOnClickListener(toolClickListener);
        llContrast.setOnClickListener(toolClickListener);
        llSaturation.setOnClickListener(toolClickListener);
        llExposure.setOnClickListener(toolClickListener);
        llHue.setOnClickListener(toolClickListener);
        llTemp.setOnClickListener(toolClickListener);

        indicatorBrightness = findViewById(R.id.indicator_brightness);
        indicatorContrast = findViewById(R.id.indicator_contrast);
        indicatorSaturation = findViewById(R.id.indicator_saturation);
        indicatorExposure = findViewById(R.id.indicator_exposure);
        indicatorHue = findViewById(R.id.indicator_hue);
        indicatorTemp = findViewById(R.id.indicator_temp);

        adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        bottomViewColor = (LinearLayout) findViewById(R.id.bottom_view_color);


        //Magic Brush
        llAdjust = (LinearLayout) findViewById(R.id.ll_adj);
        llBrush = (LinearLayout) findViewById(R.id.ll_bursh);
        // Singleton for the host context; its getBrush(position) later turns a tapped brush
        // thumbnail index into the brush set on brushOverlay.
        brushResManager = BrushResManager.getInstance(getHostContext());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
        layMagicBrushDelete = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        layMagicBrushDelete.setOnClickListener(toolClickListener);
        layMagicBrushUndo = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        layMagicBrushUndo.setOnClickListener(toolClickListener);
        layMagicBrushDone = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        layMagicBrushDone.setOnClickListener(toolClickListener);
        brushEffectsHor = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
        // Horizontal orientation makes the brush thumbnails scroll sideways; the list stays empty
        // until loadBrushThumbs sets its adapter.
        final LinearLayoutManager layoutOverlayManager = new LinearLayoutManager(this);
        layoutOverlayManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsList.setLayoutManager(layoutOverlayManager);
        brushEffectsList.setItemAnimator(new DefaultItemAnimator());


        effectsHor = (LinearLayout) findViewById(R.id.effects_hor);
        llAdjust = (LinearLayout) findViewById(R.id.ll_adj);
        effectsList = (RecyclerView) findViewById(R.id.effects_layout);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsList.setLayoutManager(layoutManager);
        effectsList.setItemAnimator(new DefaultItemAnimator());

        // scaleToFit is true here. The bitmap arrives later through the loader callback, and
        // because originalBitmap is still null at that point, this first load does not set
        // hasEdits.
        loadImage(imagePath, true);

    }

    /**
     * Single handler for every tool button, adjustment item and brush action; the branch is picked
     * by which field the tapped view is.
     */
    View.OnClickListener toolClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // These two calls run on every tap, whatever the button, and before the permission
            // check.
            showInterstitialAd();
            rotateAd();
            // Without storage permission the tap only requests it with
            // ActionCode.STORAGE_PERMISSION, and no tool branch below runs for this tap.
            if (!hasStoragePermission()) {
                requestStoragePermission(ActionCode.STORAGE_PERMISSION);
            } else {
                // Any sticker in edit mode is taken out of it before the chosen tool acts.
                clearStickerEdit();

                if (v == imgCrop) {
                    llAdjust.setVisibility(View.GONE);
                    llBrush.setVisibility(View.GONE);
                    try {
                        // Compared with VISIBLE because hideView leaves the panel INVISIBLE, not
                        // GONE.
                        if (effectsHor.getVisibility() == View.VISIBLE)
                            hideView(effectsHor);
                        // The crop screen receives the file at imageFile, so filters, adjustments
                        // and stickers shown on screen are not part of what gets cropped.
                        cropCurrentImage();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == imgAddPhoto) {
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE)
                            hideView(effectsHor);
                        // The gallery result returns with request code 292 and is handled in
                        // onActivityResult.
                        pickImage();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == imgEmoji) {
                    llAdjust.setVisibility(View.GONE);
                    llBrush.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE)
                            hideView(effectsHor);
                        hideBannerAd(false);
                        Intent intent = new Intent(getHostContext(), StickerActivity.class);
                        if (AppUtils.isAdsEnabled(getHostContext())) {
                            // 333 is the request code onActivityResult matches to add the returned
                            // sticker file.
                            startActivityWithAd(getHostContext(), intent, 333);
                        } else {
                            startActivityForResult(intent, 333);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == imgText) {
                    llAdjust.setVisibility(View.GONE);
                    llBrush.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE)
                            hideView(effectsHor);
                        hideBannerAd(false);
                        Intent intent = new Intent(getHostContext(), TextActivity.class);
                        if (AppUtils.isAdsEnabled(getHostContext())) {
                            // 444 is the request code onActivityResult matches to read "text_path"
                            // and add it as a sticker.
                            startActivityWithAd(getHostContext(), intent, 444);
                        } else {
                            startActivityForResult(intent, 444);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == imgEffect) {
                    llAdjust.setVisibility(View.GONE);
                    llBrush.setVisibility(View.GONE);
                    try {
                        try {
                            // filterLoaded is set as soon as the task starts, not when it
                            // finishes, so a second tap while it loads does not start another
                            // task; the panel toggles on every tap either way.
                            if (!filterLoaded) {
                                loadFilterThumbs();
                                filterLoaded = true;
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        } else {
                            showView(effectsHor);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == imgEmojiRemove) {
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE)
                            hideView(effectsHor);
                        // Removes every sticker from the canvas and the list, then shows
                        // originalBitmap again, dropping any lookup filter result. Because
                        // originalBitmap is non-null here, setBaseBitmap also sets hasEdits to
                        // true, so back still asks to save.
                        canvasLayout.removeAllViews();
                        stickerViews.clear();
                        if (originalBitmap != null) {
                            setBaseBitmap(originalBitmap);
                        } else {
                            // Only taken when no image has loaded yet; the file is reloaded
                            // unscaled.
                            loadImage(imagePath, false);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == imgSave) {
                    llBrush.setVisibility(View.GONE);
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE)
                            hideView(effectsHor);
                        // Built with shareAfterSave true and finishAfterSave false, so a
                        // successful save opens the share screen, and openShare then finishes this
                        // activity.
                        new SaveImageTask(true, false).execute(mainFrameLayout);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == imgLock) {
                    if (locked) {
                        locked = false;
                        imgLock.setImageResource(R.drawable.btn_unlock);
                        // A new StickerTouchListener wrapping stickerTouchListener is created on
                        // each unlock; locking removes it by passing null.
                        backgroundImage.setOnTouchListener(new StickerTouchListener(stickerTouchListener));
                    } else {
                        locked = true;
                        imgLock.setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }
                } else if (v == imgAdjust) {
                    toggleAdjustPanel();
                } else if (v == imgMagicBrush) {
                    // Brush mode hides bottomMenu, so the brush panel's Done button is what brings
                    // the menu back.
                    clearStickerEdit();
                    hideView(effectsHor);
                    llAdjust.setVisibility(View.GONE);
                    llBrush.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    try {
                        // brushLoaded is set right after the task starts, so the thumbnails are
                        // built at most once per activity.
                        if (!brushLoaded) {
                            loadBrushThumbs();
                            brushLoaded = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == layMagicBrushDelete) {
                    // Both act only on brushOverlay; stickers and the background image are
                    // untouched.
                    brushOverlay.clearBrushes();
                } else if (v == layMagicBrushUndo) {
                    brushOverlay.undo();
                } else if (v == layMagicBrushDone) {
                    // drawingDisabled is static, so it applies to every OverlayBrushView at once.
                    // Drawing is turned back on only when a brush thumbnail is picked, after that
                    // adapter's 500 ms delay.
                    OverlayBrushView.drawingDisabled = true;
                    llBrush.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                }

                else if (v == llBrightness) {
                    // Every adjustment branch follows the same order: hide all indicators, show
                    // its own, scroll the strip, then resetAdjustSeekBar. The reset must come
                    // after the indicator is shown because it reads which indicator is visible to
                    // choose its values.
                    hideAllIndicators();
                    indicatorBrightness.setVisibility(View.VISIBLE);
                    // requestChildFocus makes the horizontal strip scroll to bring the tapped item
                    // into view.
                    effectScrollView.requestChildFocus(llBrightness, llBrightness);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    // makeVisible shows the slider row at once, without the fade that showView
                    // uses.
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == llContrast) {
                    hideAllIndicators();
                    indicatorContrast.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(indicatorContrast, indicatorContrast);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == llSaturation) {
                    hideAllIndicators();
                    indicatorSaturation.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(indicatorSaturation, indicatorSaturation);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == llExposure) {
                    hideAllIndicators();
                    indicatorExposure.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(indicatorExposure, indicatorExposure);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == llHue) {
                    hideAllIndicators();
                    indicatorHue.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(indicatorHue, indicatorHue);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == llTemp) {
                    hideAllIndicators();
                    indicatorTemp.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(indicatorTemp, indicatorTemp);
                    resetAdjustSeekBar();
                    // Temperature shows the ColorSeekBar and hides the numeric slider, the reverse
                    // of the other five branches.
                    tempColorSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (v == imgCancel) {
                    // Removes the live color filter and hides the slider row. Setting the progress
                    // afterwards triggers seekBarListener if the value actually changes, and
                    // because the indicator is still visible that listener sets a filter for
                    // offset 0.
                    backgroundImage.setColorFilter(0);
                    makeGone(adjustSeekBarLayout);
                    if (indicatorBrightness.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);

                    } else if (indicatorContrast.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);

                    } else if (indicatorSaturation.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);

                    } else if (indicatorExposure.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);

                    } else if (indicatorHue.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);

                    } else if (indicatorTemp.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(70);


                    }
                } else if (v == imgSaveEffect) {
                    // Applies the live adjustment only while bottomViewColor is showing; otherwise
                    // the tap does nothing here.
                    if (bottomViewColor.getVisibility() == View.VISIBLE) {
                        if (indicatorBrightness.getVisibility() == View.VISIBLE) {
                            // The captured bitmap includes the color filter; clearing the filter
                            // and showing the capture bakes the adjustment into the view's pixels.
                            // originalBitmap is not updated, so a later lookup filter or Remove
                            // starts again from the image before this adjustment.
                            Bitmap b = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekBarLayout);
                        } else if (indicatorContrast.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekBarLayout);
                        } else if (indicatorSaturation.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekBarLayout);
                        } else if (indicatorExposure.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekBarLayout);
                        } else if (indicatorHue.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekBarLayout);
                        } else if (indicatorTemp.getVisibility() == View.VISIBLE) {
                            Bitmap b = AppUtils.getBitmapFromView(backgroundImage);
                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(b);
                            makeGone(adjustSeekBarLayout);
                        }
                    }
                } else if (v == imgBack) {
                    // Mirrors onBackPressed except that there is no step closing the effects panel
                    // first.
                    if (hasEdits) {
                        clearStickerEdit();
                        showSaveDialog();
                    } else
                        finish();
                }
            }

        }

    };

    /**
     * Guards loadFilterThumbs so the filter list is built at most once.
     */
    private boolean filterLoaded = false;
    private ArrayList<LabelOption> filterItems = new ArrayList<LabelOption>();


    /**
     * Fills 21 entries named "filter_0" to "filter_20". FilterLoadTask treats position 0 as the
     * unfiltered image and position i as drawable "lookup" + (i - 1), so the lookups used are
     * lookup0 to lookup19. Runs on the background thread of loadFilterThumbs and clears the list
     * first.
     */
    private void buildFilterItems() {
        filterItems.clear();
        for (int i = 0; i < 21; i++) {
            filterItems.add(new LabelOption("filter_" + i, false));
        }
    }

    /**
     * Asset URIs for the brush thumbnails, filled by loadBrushThumbs and handed to BrushAdapter.
     */
    private ArrayList<String> brushThumbPaths = new ArrayList<String>();
    private boolean brushLoaded = false;

    /**
     * Fills brushThumbPaths with ten fixed asset URIs in the background, then on the main thread
     * builds the adapter and hooks brush selection. The loading indicator is shown in onPreExecute
     * and hidden at the end of onPostExecute.
     */
    private void loadBrushThumbs() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Show the Loader
                showLoadingIndicator(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    brushThumbPaths.clear();
                    brushThumbPaths.add("assets://brushthumb/b1.png");
                    brushThumbPaths.add("assets://brushthumb/b2.png");
                    brushThumbPaths.add("assets://brushthumb/b3.png");
                    brushThumbPaths.add("assets://brushthumb/b4.png");
                    brushThumbPaths.add("assets://brushthumb/b5.png");
                    brushThumbPaths.add("assets://brushthumb/b6.png");
                    brushThumbPaths.add("assets://brushthumb/b7.png");
                    brushThumbPaths.add("assets://brushthumb/b8.png");
                    brushThumbPaths.add("assets://brushthumb/b9.png");
                    brushThumbPaths.add("assets://brushthumb/b10.png");
                } catch (Exception e) {
                    try {
                        LogUtils.logException(e);
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The adapter is created in onPostExecute, on the main thread, after the path list
                // is complete, together with the shared imageLoader it uses.
                final BrushAdapter adapter = new BrushAdapter(MagicActivity.this, brushThumbPaths, imageLoader);
                brushEffectsList.setAdapter(adapter);
                adapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final View view, final int position) {
                        // The Handler is created inside a main-thread callback and so posts back
                        // to the main thread. After 500 ms it sets the brush for the tapped index
                        // and re-enables drawing. For example, tapping the third thumbnail calls
                        // getBrush(2).
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                brushOverlay.setBrushResFoundMap(brushResManager.getBrush(position));
                                OverlayBrushView.drawingDisabled = false;
                            }
                        }, 500);
                    }
                });
                showLoadingIndicator(false);

            }
        }.execute();

    }

    /**
     * Closes the brush panel and the effects panel, then fades the adjust panel in or out
     * depending on whether it is currently VISIBLE.
     */
    private void toggleAdjustPanel() {
        llBrush.setVisibility(View.GONE);
        hideView(effectsHor);
        if (llAdjust.getVisibility() == View.VISIBLE) {
            hideView(llAdjust);
        } else {
            showView(llAdjust);
        }
    }

    /**
     * Listens only for in-process LocalBroadcastManager broadcasts whose action is the package
     * name plus ".UPDATE_ACTION", for example "a.b.UPDATE_ACTION" for package "a.b". Failures are
     * printed, not rethrown.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getHostContext().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getHostContext()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when registration never happened, because of the null check; any exception is
     * logged.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and drops the reference, so showSaveDialog
     * always builds a fresh dialog.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing())
                    saveDialog.dismiss();
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Builds the 21 filter entries in the background, then on the main thread marks entry 0 as
     * checked, attaches EffectAdapter and hooks selection to FilterLoadTask.
     */
    private void loadFilterThumbs() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Show the Loader
                showLoadingIndicator(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    buildFilterItems();

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Entry 0, the unfiltered image, starts selected so the list matches what is on
                // screen.
                if (filterItems.size() > 0) {
                    filterItems.get(0).checked = true;
                }
                final EffectAdapter adapter = new EffectAdapter(MagicActivity.this, filterItems);
                effectsList.setAdapter(adapter);
                adapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final View view, final int position) {
                        // Keeps a single checked entry: every entry is cleared, the tapped one is
                        // set, then the adapter redraws.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).checked = false;
                        }
                        filterItems.get(position).checked = true;
                        adapter.notifyDataSetChanged();
                        // Any pick counts as an edit, including position 0, which restores the
                        // unfiltered image.
                        hasEdits = true;
                        // A new task per tap; each one computes from originalBitmap with the
                        // shared gpuImage and shows its result when it finishes.
                        new FilterLoadTask(position).execute();
                    }
                });
                showLoadingIndicator(false);
            }
        }.execute();

    }

    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the previous sticker out of edit mode before putting the new one in, so at most one
     * sticker is in edit at a time; an exception is only logged.
     */
    private void setActiveSticker(StickerView stickerView) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = stickerView;
            stickerView.setInEdit(true);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void loadImage(String file_path, final boolean scaleToFit) {
        LogUtils.log(logTag, "file_path:" + file_path);
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + file_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtils.log(logTag, "onLoadingStarted");
                showLoadingIndicator(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                LogUtils.log(logTag, "onLoadingFailed");
                showLoadingIndicator(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.log(logTag, "Image Loaded");
                showLoadingIndicator(false);
                // scaleToFit is true for the first load and for crop results, which are scaled to
                // fit the screen width. Gallery picks and restores use the bitmap as loaded.
                if (scaleToFit) {
                    float scale = computeFitScale(loadedImage);
                    Bitmap scaledBitmap = scaleBitmap(loadedImage, scale);
                    setBaseBitmap(scaledBitmap);
                } else {
                    setBaseBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.log(logTag, "onLoadingCancelled");
                showLoadingIndicator(false);
            }
        });
    }

    // Scale that fits the bitmap's width into the screen width minus the image margins
    private float computeFitScale(Bitmap bitmap) {
        // Display width in pixels minus the image's side margins, divided by the bitmap width. For
        // example, 1080 − (20 + 20) = 1040, and a 2080-pixel-wide bitmap gives a scale of 0.5.
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        width = width - (params.leftMargin + params.rightMargin);
        return (float) width / bitmap.getWidth();
    }

    private void makeGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Sends the path as "image_uri" with request code 393; the cropped file comes back as
     * "cropp_path" in onActivityResult.
     */
    private void openCrop(String file_path) {
        hideBannerAd(false);
        Intent intent = new Intent(MagicActivity.this, CropActivity.class);
        intent.putExtra("image_uri", file_path);
        if (AppUtils.isAdsEnabled(getHostContext())) {
            startActivityWithAd(getHostContext(), intent, 393);
        } else {
            startActivityForResult(intent, 393);
        }
    }

    private void setBaseBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Any non-null load after the first image marks the editor as edited, so back then
            // asks to save. A null bitmap is ignored and leaves the current image on screen.
            if (originalBitmap != null) {
                hasEdits = true;
            }
            originalBitmap = bitmap;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Both sides are multiplied by the same factor and truncated to int, with filtering on. For
     * example, 2080×1561 at 0.5 gives 1040×780.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }


    /**
     * Wraps a decoded bitmap in a new StickerView over the photo, records it in stickerViews and
     * makes it the active sticker. A null bitmap is ignored, which is how failed decodes from
     * onActivityResult end up doing nothing.
     */
    public void addStickerFromBitmap(Bitmap bm) {
        if (bm != null) {
            try {
                hasEdits = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bm);
                // onRemove drops the sticker from both the list and the layout; onSelect moves
                // edit mode from the previously selected sticker to the tapped one and marks the
                // editor as edited.
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onRemove() {
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }

                    @Override
                    public void onSelect(StickerView view) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = view;
                        hasEdits = true;
                        selectedSticker.setInEdit(true);
                    }
                });
                // Each sticker view fills canvasLayout and is centered in it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.addView(sticker, layoutParams);
                // Recorded so the Remove tool can clear all stickers in one step.
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Shared by the five numeric adjustments. The target is chosen by the visible indicator, and
     * the resulting ColorFilter replaces whatever filter backgroundImage had.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With max 200 set by resetAdjustSeekBar, the offset p is always progress − 100, in
            // the range −100 to 100. For example, progress 150 gives 50, 100 gives 0 and 0 gives
            // −100.
            if (indicatorBrightness.getVisibility() == View.VISIBLE) {
                LogUtils.debug(logTag, "Brightness Adjust Seekbar");
                int p;
                if (progress != 100) {
                    p = progress - 100;
                } else {
                    p = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustBrightness(p));

            } else if (indicatorContrast.getVisibility() == View.VISIBLE) {
                LogUtils.debug(logTag, "Contrast Adjust Seekbar");
                int p;
                if (progress != 100) {
                    p = progress - 100;
                } else {
                    p = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustContrast(p));
            } else if (indicatorSaturation.getVisibility() == View.VISIBLE) {
                LogUtils.debug(logTag, "Saturation Adjust Seekbar");
                int p;
                if (progress != 100) {
                    p = progress - 100;
                } else {
                    p = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustSaturation(p));
            } else if (indicatorExposure.getVisibility() == View.VISIBLE) {
                LogUtils.debug(logTag, "Exposure Adjust Seekbar");
                int p;
                if (progress != 100) {
                    p = progress - 100;
                } else {
                    p = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustExposure(p));
            } else if (indicatorHue.getVisibility() == View.VISIBLE) {
                LogUtils.debug(logTag, "Hue Adjust Seekbar");
                int p;
                if (progress != 100) {
                    p = progress - 100;
                } else {
                    p = 0;
                }
                backgroundImage.setColorFilter(ColorFilterUtils.adjustHue(p));

            }
        }
    };

    /**
     * Starts SharePhoto with the saved path as "image_uri" and finishes this activity, so
     * returning from sharing does not come back to the editor.
     */
    public void openShare(String shareImagePath) {
        final Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", shareImagePath);

        startActivity(intent);
        this.finish();
    }

    /**
     * Splits the chosen color into its red, green and blue parts and applies the matching
     * temperature filter, but only while the temperature indicator is visible.
     */
    ColorSeekBar.OnColorChangeListener tempChangeListener = new ColorSeekBar.OnColorChangeListener() {

        @Override
        public void onColorChanged(int position, int value, int color) {
            if (indicatorTemp.getVisibility() == View.VISIBLE) {
                LogUtils.debug(logTag, "Tempature Adjust Seekbar");
                backgroundImage.setColorFilter(ColorFilterUtils.adjustTemperature(Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
    };

    /**
     * Every sticker currently on the canvas; it is cleared by the Remove tool and updated by each
     * sticker's onRemove.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();
    /**
     * Set by stickers, filters, background touches and any image load after the first, and cleared
     * only after a successful save. When true, back shows the save dialog instead of leaving.
     */
    boolean hasEdits = false;

    /**
     * On API 16 and above it fades alpha to 0 over 100 ms and sets INVISIBLE when the fade ends;
     * below that it sets INVISIBLE at once. The view keeps its layout space either way.
     */
    public void hideView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            v.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves all six indicators INVISIBLE, so no adjustment is selected until a branch shows one
     * again.
     */
    public void hideAllIndicators() {
        indicatorBrightness.setVisibility(View.INVISIBLE);
        indicatorContrast.setVisibility(View.INVISIBLE);
        indicatorExposure.setVisibility(View.INVISIBLE);
        indicatorHue.setVisibility(View.INVISIBLE);
        indicatorSaturation.setVisibility(View.INVISIBLE);
        indicatorTemp.setVisibility(View.INVISIBLE);

    }

    /**
     * Must be called after the new indicator is shown. The five numeric sliders get max 200 with
     * progress 100, which seekBarListener turns into offset 0, and temperature puts its color bar
     * at position 50.
     */
    public void resetAdjustSeekBar() {
        if (indicatorBrightness.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);

        } else if (indicatorContrast.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (indicatorSaturation.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (indicatorExposure.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (indicatorHue.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (indicatorTemp.getVisibility() == View.VISIBLE) {
            tempColorSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Takes the selected sticker out of edit mode but keeps the reference, so the next selection
     * still clears it.
     */
    public void clearStickerEdit() {

        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Listener and Handlers
     */
    BrushTouchListener stickerTouchListener = new BrushTouchListener() {
        // Only ACTION_DOWN has an effect: touching the background while it is unlocked counts as
        // an edit and takes any sticker out of edit mode. The UP and MOVE checks do nothing.
        public void onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hasEdits = true;
                clearStickerEdit();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the indicator that pickImage shows before leaving, whichever request comes back.
        showLoadingIndicator(false);
        LogUtils.log(logTag, "requestCode: " + requestCode);
        LogUtils.log(logTag, "resultCode : " + resultCode);
        if (requestCode == 444) {
            // Each branch sets the banner up again when ads are enabled, since the launching code
            // hid it before starting the other screen.
            if (AppUtils.isAdsEnabled(getHostContext())) {
                setupBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                if (data.getExtras().containsKey("text_path")) {
                    String textpath = data.getStringExtra("text_path");
                    if (textpath != null && textpath.length() != 0) {
                        Bitmap bitmap = null;
                        try {
                            // Decodes the text image file and adds it as a sticker; a null decode
                            // is skipped and decode errors are only logged.
                            bitmap = BitmapFactory.decodeFile(textpath);
                            if (bitmap != null) {
                                LogUtils.log(logTag, "decodeFile getHeight is " + bitmap.getHeight());
                                LogUtils.log(logTag, "decodeFile getHeight is " + bitmap.getWidth());
                                addStickerFromBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            }

        } else if (requestCode == 333) {
            // 333 is the emoji tool. StikerEdit forwards its saved sticker file as "sticker_path".
            if (AppUtils.isAdsEnabled(getHostContext())) {
                setupBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("sticker_path") != null) {
                // A null decode from the sticker file is passed on and ignored by
                // addStickerFromBitmap.
                addStickerFromBitmap(BitmapFactory.decodeFile(data.getStringExtra("sticker_path")));
            }

        } else if (requestCode == 292) {
            if (AppUtils.isAdsEnabled(getHostContext())) {
                setupBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                showInterstitialAd();
                File pickedFile = null;
                // Gallery result for request 292. The returned URI is turned into a file path
                // through FilePathUtils.getPath, and that path is used only if the file exists.
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    LogUtils.log(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = FilePathUtils.getPath(getHostContext(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        LogUtils.log(logTag, "selectedImagePath : " + selectedImagePath);
                        pickedFile = new File(selectedImagePath);
                        LogUtils.log(logTag, "fileUri : " + pickedFile.getAbsolutePath());
                    }
                }

                // When the returned URI gives no path, the missing-picture message is shown and
                // imageFile keeps the photo on screen.
                if (pickedFile != null && pickedFile.exists()) {
                    // imageFile and imagePath now point to the picked photo, so a later crop works
                    // from it. The load is unscaled, and since an image is already shown,
                    // setBaseBitmap sets hasEdits.
                    imageFile = pickedFile;
                    imagePath = imageFile.getAbsolutePath();
                    LogUtils.log(logTag, "file_path::" + imagePath);
                    loadImage(imagePath, false);
                } else {
                    messageHelper.showMessage(getHostContext(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }

        } else if (requestCode == 393) {
            if (AppUtils.isAdsEnabled(getHostContext())) {
                setupBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                // Crop result for request 393. It is loaded scaled to the screen width, while
                // imageFile is left unchanged, so cropping again starts from the earlier file.
                if (data.getExtras().containsKey("cropp_path")) {
                    String cropp_path = data.getStringExtra("cropp_path");
                    if (cropp_path != null && cropp_path.length() != 0) {
                        loadImage(cropp_path, true);
                    }
                }
            }

        }
    }

    /**
     * Asks whether to save before leaving. Save runs SaveImageTask with both flags set, which
     * finishes after saving, and Discard finishes at once; cancelling the dialog keeps the editor
     * open.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostContext()));
            alertDialogBuilder.setTitle(R.string.save_changes)
                    .setMessage(R.string.save_changes_msg)
                    .setCancelable(true)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null)
                                    dialog.dismiss();
                                // finishAfterSave takes precedence in onPostExecute, so this path
                                // finishes without opening the share screen.
                                new SaveImageTask(true, true).execute(mainFrameLayout);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    })
                    .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null)
                                    dialog.dismiss();
                                getHostContext().finish();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });

            saveDialog = alertDialogBuilder.create();
            saveDialog.show();
            // Button colors are set after show() because AlertDialog creates its buttons only when
            // shown. The positive color comes from the "APP_COLOR_THEME" preference, with
            // "#424242" as the default, parsed by Color.parseColor.
            int colorPrimary = Color.parseColor(AppUtils.getString(getHostContext(), "APP_COLOR_THEME", "#424242"));
            Button negBtn = saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negBtn.setTextColor(getResources().getColor(R.color.txt_light_gray));
            Button posBtn = saveDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            posBtn.setTextColor(colorPrimary);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Passed to AppUtils.saveBitmap by SaveImageTask as format, file name and quality.
     */
    private String saveFormat = "png";
    /**
     * Computed once, when the activity is created, from seconds since the epoch, so every save
     * from one activity instance uses the same name.
     */
    private String saveFileName = "SelsaRen Hair Photo Editor_" + System.currentTimeMillis() / 1000;
    private int saveQuality = 100;

    public void pickImage() {
        try {
            hideBannerAd(false);
            showLoadingIndicator(true);
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_PICK);
            galleryIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (AppUtils.isAdsEnabled(getHostContext())) {
                startActivityWithAd(getHostContext(), galleryIntent, 292);
            } else {
                startActivityForResult(galleryIntent, 292);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void cropCurrentImage() {
        // imageFile is the photo passed in through "image_uri", or the one a gallery pick set later.
        if (imageFile != null && imageFile.exists()) {
            String file_path = imageFile.getAbsolutePath();
            LogUtils.log(logTag, "file_path::" + file_path);
            openCrop(file_path);
        } else {
            messageHelper.showMessage(getHostContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Renders the layout passed to execute into a bitmap, saves it in the background and then, on
     * the main thread, clears hasEdits and finishes or shares according to the two flags.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {
        final boolean finishAfterSave;
        final boolean shareAfterSave;

        public SaveImageTask(boolean shareAfterSave, boolean finishAfterSave) {
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingIndicator(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {

            String shareImagePath = null;
            try {
                // params[0] is mainFrameLayout in both callers, so the saved image contains the
                // photo with everything drawn on top of it.
                Bitmap bitmap = AppUtils.getBitmapFromView(params[0]);
                if (bitmap != null) {
                    // shareImagePath stays null when the capture returns null or saving throws;
                    // onPostExecute treats null or empty as a failure.
                    shareImagePath = AppUtils.saveBitmap(getHostContext()
                            , bitmap
                            , saveFileName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                LogUtils.logError(getHostContext(), "SaveFilesTask", e);
            }
            return shareImagePath;
        }

        @Override
        protected void onPostExecute(String shareImagePath) {
            super.onPostExecute(shareImagePath);
            try {
                showLoadingIndicator(false);
                if (shareImagePath != null && shareImagePath.length() != 0) {
                    hasEdits = false;
                    // finishAfterSave is checked first, so a task built with both flags finishes
                    // without opening the share screen. A null or empty path says the save
                    // failed: the loader is hidden and hasEdits stays true.
                    if (finishAfterSave) {
                        getHostContext().finish();
                    } else if (shareAfterSave) {
                        openShare(shareImagePath);
                    }
                } else {
                    Toast.makeText(getHostContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Reached when something in the block above throws.
                Toast.makeText(getHostContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Handles the in-process update broadcast, parses its JSON payload with Gson and stores the
     * server and ad flags through AppUtils.putBoolean.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log(logTag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The action is checked again even though the IntentFilter already limits delivery to
            // this action.
            if (intent.getAction().equals(getHostContext().getPackageName() + ".UPDATE_ACTION")) {
                LogUtils.log(logTag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(getHostContext().getPackageName() + ".SPLASH_DATA")) {
                    String response = extras.getString(getHostContext().getPackageName() + ".SPLASH_DATA");
                    if (response != null && response.length() > 0) {
                        LogUtils.log(logTag, "UpdateAppData response:" + response);
                        Type splashDataType = new com.google.gson.reflect.TypeToken<SplashData>() {
                        }.getType();
                        // Gson maps the JSON string into SplashData through a TypeToken; a null
                        // result falls through both status checks and changes nothing.
                        SplashData splashData = new com.google.gson.Gson().fromJson(response, splashDataType);
                        // Status 1 or 2 clears SERVER_UPDATE and sets the ad flag from adStatus;
                        // only adStatus 1 enables ads and calls releaseAds.
                        if (splashData != null && (splashData.status == 1 || splashData.status == 2)) {

                            AppUtils.putBoolean(getHostContext(), ActionCode.SERVER_UPDATE, false);
                            if (splashData.adStatus == 1) {
                                AppUtils.putBoolean(getHostContext(), ActionCode.IS_AD_ENABLED_KEY, true);
                                releaseAds();
                            } else {
                                AppUtils.putBoolean(getHostContext(), ActionCode.IS_AD_ENABLED_KEY, false);
                            }
                            // The update dialog appears only for updateType 1 or 2 and only when
                            // the server versionCode is higher than the installed one; for
                            // example, 12 against an installed 11 shows it.
                            if (splashData.updateInfo != null && (splashData.updateInfo.updateType == 1 || splashData.updateInfo.updateType == 2)) {
                                if (splashData.updateInfo.versionCode > AppUtils.getVersionCode(getHostContext())) {
                                    messageHelper.showUpdateDialog(getHostContext(), splashData.updateInfo.updateType, splashData.updateInfo.message);
                                }
                            }
                        } else if (splashData != null && splashData.status == 3) {
                            // Status 3 sets SERVER_UPDATE and shows the no-service message; any
                            // other status is ignored.
                            AppUtils.putBoolean(getHostContext(), ActionCode.SERVER_UPDATE, true);
                            messageHelper.showMessageDialog(getHostContext(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }

            }

        }
    }

    /**
     * Order matters: the layout must be set before findViews, and initImageLoader must run before
     * findViews because findViews ends in loadImage. gpuImage and its filter are ready before any
     * FilterLoadTask can be started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            imageFile = new File(imagePath);
        } else {
            // finish() only schedules the close; the rest of onCreate still runs with imagePath
            // and imageFile unset.
            finish();
        }
        initImageLoader();
        registerUpdateReceiver();
        gpuImageFilter = new jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter();
        gpuImage = new GPUImage(getHostContext());
        findViews();
    }

    /**
     * Hides the banner and unregisters the receiver before the superclass teardown; an exception
     * is only logged so that super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            hideBannerAd(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Back closes an open effects panel first; otherwise unsaved edits show the save dialog, and
     * with no edits the default back behavior leaves.
     */
    @Override
    public void onBackPressed() {
        if (effectsHor.getVisibility() == View.VISIBLE) {
            hideView(effectsHor);
        } else {
            if (hasEdits) {
                clearStickerEdit();
                showSaveDialog();
            } else
                super.onBackPressed();
        }
    }

    /**
     * On API 16 and above the alpha animates to 1 over 100 ms and VISIBLE is set only when the
     * animation ends, so a hidden view appears at full opacity after the delay; below API 16 it
     * shows at once.
     */
    public void showView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            v.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one lookup filter to originalBitmap off the main thread and shows the result;
     * filterIndex comes from the tapped position in the effects list.
     */
    private class FilterLoadTask extends AsyncTask<Void, Void, Bitmap> {
        int filterIndex = 1;

        public FilterLoadTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingIndicator(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Position 0 skips GPUImage and restores the unfiltered base image.
                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;

                } else {
                    // The lookup drawable is found by name at position − 1, so position 5 loads
                    // "lookup4". It is decoded and set on the shared filter before the base image
                    // is passed to gpuImage.
                    gpuImageFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", getPackageName())));

                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(gpuImageFilter);

                    // The result replaces currentBitmap; originalBitmap stays unchanged as the
                    // source for later picks.
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();

                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // If anything above throws, the previous currentBitmap is returned and shown again.
            return currentBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            showLoadingIndicator(false);

            // A null result leaves the image on screen as it was; the loading indicator is hidden
            // in either case.
            if (result != null) {
                backgroundImage.setImageBitmap(result);
            }
        }
    }

}
