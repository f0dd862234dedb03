/*
 * Shows bundled emoji images from five asset folders as a paged grid of twelve slots, and opens
 * StikerEdit with the one the user taps. The category frames and the next and previous arrows
 * change the mode flags and currentPage. loadPage then clears the grid, fills stickerNames from
 * the cached asset listings and calls showStickerPage. If those listings are still empty, they are
 * first read once on a background task. showStickerPage loads each slot's image through Universal
 * Image Loader and keeps the file name in the slot's tag. Paging past the last page or before the
 * first moves round the category cycle, landing on the neighbour's first or last page. onCreate
 * must create the loader before initViews, because the first reload already cancels and starts
 * display tasks.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.state.AlertDialogManager;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.uri.UriUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Relies on AdBaseActivity for getHostContext, showLoadingIndicator and the banner and
 * interstitial calls used below.
 */
public class StickerActivity extends AdBaseActivity {

    /**
     * Set once in initImageLoader from the library singleton. resetStickerViews and
     * showStickerPage both dereference it, so it must be assigned before the first loadPage runs.
     */
    ImageLoader imageLoader;

    /**
     * Runtime simple class name of this object, used as the tag for every LogUtils.log call in the
     * class.
     */
    private String logTag = getClass().getSimpleName();

    private AlertDialogManager stickerHelper = new AlertDialogManager();


    /**
     * Arrow icons recoloured by the highlight and dim methods. Their frames below receive the
     * clicks.
     */
    private ImageView previousIcon;
    private ImageView nextIcon;

    /**
     * Category icons. highlightActiveCategory resets all of them to white and then tints the
     * active one with the theme colour.
     */
    private ImageView smileyIcon;
    private ImageView placesIcon;
    private ImageView objectsIcon;
    private ImageView natureIcon;
    private ImageView symbolsIcon;

    /**
     * The frames, not the icons, carry the listeners, so pageClickListener compares the clicked
     * view against these two references.
     */
    private FrameLayout nextFrame;
    private FrameLayout previousFrame;

    /**
     * Category frames compared by reference in categoryClickListener. Each maps to one select
     * method.
     */
    private FrameLayout smileyFrame;
    private FrameLayout placesFrame;
    private FrameLayout objectsFrame;

    private FrameLayout symbolsFrame;
    private FrameLayout natureFrame;

    /**
     * One bar per slot, with the same suffix as the matching stickerNN field. A bar is visible
     * only while that slot's image is loading.
     */
    private ProgressBar progressBar01;
    private ProgressBar progressBar02;
    private ProgressBar progressBar03;
    private ProgressBar progressBar04;
    private ProgressBar progressBar05;
    private ProgressBar progressBar06;
    private ProgressBar progressBar07;
    private ProgressBar progressBar08;
    private ProgressBar progressBar09;
    private ProgressBar progressBar10;
    private ProgressBar progressBar11;
    private ProgressBar progressBar12;

    /**
     * Twelve grid slots. Slot k shows stickerNames at index currentPage * pageSize + k - 1 and
     * keeps that file name as its tag, or a null tag when the page has no name for it.
     */
    private ImageView sticker01;
    private ImageView sticker02;
    private ImageView sticker03;
    private ImageView sticker04;
    private ImageView sticker05;
    private ImageView sticker06;
    private ImageView sticker07;
    private ImageView sticker08;
    private ImageView sticker09;
    private ImageView sticker10;
    private ImageView sticker11;
    private ImageView sticker12;


    /**
     * Must run after setContentView. It looks up every view, wires the three listeners, hides the
     * bars, tints the arrows and bars, and then loads the first page of the places category.
     */
    private void initViews() {

        //------------interface---------------------

        smileyIcon = findViewById(R.id.img_smiley_emoji);
        // The frame is the click target, while the icon beside it is only recoloured.
        smileyFrame = findViewById(R.id.frm_smiley_emoji);
        smileyFrame.setOnClickListener(categoryClickListener);

        natureIcon = findViewById(R.id.img_nature_emoji);
        natureFrame = findViewById(R.id.frm_nature_emoji);
        natureFrame.setOnClickListener(categoryClickListener);

        objectsIcon = findViewById(R.id.img_objects_emoji);
        objectsFrame = findViewById(R.id.frm_objects_emoji);
        objectsFrame.setOnClickListener(categoryClickListener);

        placesIcon = findViewById(R.id.img_places_emoji);
        placesFrame = findViewById(R.id.frm_places_emoji);
        placesFrame.setOnClickListener(categoryClickListener);

        symbolsIcon = findViewById(R.id.img_symbols_emoji);
        symbolsFrame = findViewById(R.id.frm_symbols_emoji);
        symbolsFrame.setOnClickListener(categoryClickListener);

        nextIcon = findViewById(R.id.img_next);
        nextFrame = findViewById(R.id.frm_next);
        // Next and previous share one listener, which tells them apart by reference.
        nextFrame.setOnClickListener(pageClickListener);

        previousIcon = findViewById(R.id.img_previous);
        previousFrame = findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);


        //------------------------stickers----------------

        sticker01 = findViewById(R.id.image01);
        // All twelve slots share one listener, which tells them apart only by the file name stored
        // in their tag.
        sticker01.setOnClickListener(stickerClickListener);
        sticker02 = findViewById(R.id.image02);
        sticker02.setOnClickListener(stickerClickListener);
        sticker03 = findViewById(R.id.image03);
        sticker03.setOnClickListener(stickerClickListener);
        sticker04 = findViewById(R.id.image04);
        sticker04.setOnClickListener(stickerClickListener);
        sticker05 = findViewById(R.id.image05);
        sticker05.setOnClickListener(stickerClickListener);
        sticker06 = findViewById(R.id.image06);
        sticker06.setOnClickListener(stickerClickListener);
        sticker07 = findViewById(R.id.image07);
        sticker07.setOnClickListener(stickerClickListener);
        sticker08 = findViewById(R.id.image08);
        sticker08.setOnClickListener(stickerClickListener);
        sticker09 = findViewById(R.id.image09);
        sticker09.setOnClickListener(stickerClickListener);
        sticker10 = findViewById(R.id.image10);
        sticker10.setOnClickListener(stickerClickListener);
        sticker11 = findViewById(R.id.image11);
        sticker11.setOnClickListener(stickerClickListener);
        sticker12 = findViewById(R.id.image12);
        sticker12.setOnClickListener(stickerClickListener);


        //--------------progress bar init--------
        progressBar01 = findViewById(R.id.progressBar01);
        // Hidden at start. The ImageLoadingListener in showStickerPage shows each bar when its
        // slot starts loading.
        progressBar01.setVisibility(View.GONE);

        progressBar02 = findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);

        progressBar03 = findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);

        progressBar04 = findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);

        progressBar05 = findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);

        progressBar06 = findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);

        progressBar07 = findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);

        progressBar08 = findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);

        progressBar09 = findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);

        progressBar10 = findViewById(R.id.progressBar10);
        progressBar10.setVisibility(View.GONE);

        progressBar11 = findViewById(R.id.progressBar11);
        progressBar11.setVisibility(View.GONE);

        progressBar12 = findViewById(R.id.progressBar12);
        progressBar12.setVisibility(View.GONE);


        // Sets both arrows white and tints all twelve bars with the APP_COLOR_THEME colour.
        // reloadCategory below tints the category icons.
        tintArrowsAndProgressBars();

        // Places is the starting category. Exactly one flag is set before reloadCategory reads
        // them in highlightActiveCategory and loadPage.
        smileyMode = false;
        placesMode = true;
        objectsMode = false;
        symbolsMode = false;
        natureMode = false;

        // -2 matches none of loadPage's directions, so currentPage keeps the 0 that reloadCategory
        // just set and the first page is shown.
        reloadCategory(-2);

    }


    /**
     * Opens the editor for the sticker in the tapped slot. A slot whose tag is null is ignored
     * apart from a log line.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // showStickerPage stores the asset file name here, and resetStickerViews sets it back
            // to null. Empty slots therefore reach the else branch.
            String stickerFileName = (String) v.getTag();

            if (stickerFileName != null) {

                openStickerEditor(stickerFileName);

            } else {
                LogUtils.log(logTag, "No photo");
            }

        }
    };


    /**
     * Compares the clicked view by reference against the five frames. A view matching none of them
     * only triggers the interstitial call.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Runs before the switch for every category click, including a click on the category
            // already shown, which reloads it.
            showInterstitialAd();

            if (v == smileyFrame) {
                // Passing -2 keeps currentPage at the 0 set by reloadCategory, so a category
                // picked from the bar opens on its first page.
                selectSmileyCategory(-2);
            } else if (v == natureFrame) {
                selectNatureCategory(-2);
            } else if (v == objectsFrame) {
                selectObjectsCategory(-2);
            } else if (v == placesFrame) {
                selectPlacesCategory(-2);
            } else if (v == symbolsFrame) {
                selectSymbolsCategory(-2);
            }
        }
    };

    /**
     * Moves one page within the category, or to the neighbouring category at either end. Every
     * branch except the itemCount 0 reset also calls showInterstitialAd and rotateAd.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            //reset the sticker list
            if (itemCount == 0) {

                // itemCount is 0 after reloadCategory until names are added, for example while
                // loadAssetLists is still listing. The click then restarts the category at page 0.
                LogUtils.log(logTag, "total page is " + itemCount);
                loadPage(0);

            } else {

                LogUtils.log(logTag, "page number:" + itemCount / pageSize);

                if (v == nextFrame) {

                    // The last page index is (itemCount - 1) / pageSize. With 30 names it is 2,
                    // and with 12 names it is 0, so a one-page category goes straight to the next
                    // category.
                    if (currentPage == (itemCount - 1) / pageSize) {

                        highlightNextButton();

                        // The cycle runs places, objects, symbols, nature, smiley and back to
                        // places, and each category opens on its first page.
                        advanceToNextCategory();

                        showInterstitialAd();

                        rotateAd();

                    } else {

                        // Both arrows go white before loadPage(1) increments currentPage.
                        highlightPreviousButton();
                        highlightNextButton();

                        // Reached only below the last page, so the increment stays within the
                        // range of pages.
                        loadPage(1);

                        showInterstitialAd();

                        rotateAd();
                    }
                } else if (v == previousFrame) {

                    if (currentPage == 0) {

                        // On page 0, moving to the previous category opens it at its last page by
                        // passing -3.
                        moveToPreviousCategory();

                        showInterstitialAd();

                        rotateAd();

                    } else {

                        highlightNextButton();
                        highlightPreviousButton();

                        // currentPage is above 0 in this branch, so the decrement cannot go below
                        // 0.
                        loadPage(-1);
                        showInterstitialAd();

                        rotateAd();

                    }
                }
            }
        }
    };

    /**
     * Equals the number of slots. showStickerPage fills offsets 0 to 11 from currentPage *
     * pageSize, so changing this value needs a matching set of slots.
     */
    private int pageSize = 12;
    /**
     * Zero-based page index within the current category.
     */
    private int currentPage = 0;
    /**
     * Number of names loaded for the current category. A value of 0 means reloadCategory has
     * cleared the list and the names still have to be added.
     */
    private int itemCount = 0;

    /**
     * Names of the current category in listing order. The list is cleared on every category change
     * and filled once per category by loadPage.
     */
    private ArrayList<String> stickerNames = new ArrayList<String>();
    /**
     * Folder prefix passed to toAssetUri. Each time loadPage fills stickerNames, it replaces this
     * with the active category folder plus a trailing slash.
     */
    private String assetFolder = "emoji/smiley";
    /**
     * Category flags. The select methods set exactly one of them, and loadPage,
     * highlightActiveCategory and the two cycle methods test them in fixed if/else orders.
     */
    private boolean smileyMode = false;
    private boolean placesMode = false;
    private boolean objectsMode = false;
    private boolean symbolsMode = false;
    private boolean natureMode = false;

    /**
     * Cached listings shared by all categories. An empty array means not listed yet, which makes
     * loadPage start loadAssetLists. The arrays are written on the background thread and read
     * later on the UI thread in loadPage.
     */
    private String[] smileyFiles = new String[0];
    private String[] symbolFiles = new String[0];
    private String[] placeFiles = new String[0];
    private String[] objectFiles = new String[0];
    private String[] natureFiles = new String[0];


    /**
     * Called by showStickerPage once currentPage is final. On the last page it sets the next arrow
     * white, and on page 0 the previous arrow; a one-page category matches both.
     */
    private void updateNavigationState() {

        if (currentPage == (itemCount - 1) / pageSize) {

            highlightNextButton();
        }

        if (currentPage == 0) {
            highlightPreviousButton();
        }
    }


    /**
     * MULTIPLY by #4D4D4D scales each colour channel to 77/255, about 30 percent, darkening the
     * arrow. It is reached only from advanceToNextCategory when no flag is set.
     */
    private void dimNextButton() {

        int dimColor = Color.parseColor("#4D4D4D");
        nextIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
    }


    /**
     * MULTIPLY by white leaves every channel unchanged, so the arrow shows in its own colours and
     * any earlier dimming is undone.
     */
    private void highlightNextButton() {

        int whiteColor = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same darkening as dimNextButton, for the previous arrow. It is reached only from
     * moveToPreviousCategory when no flag is set.
     */
    private void dimPreviousButton() {

        int dimColor = Color.parseColor("#4D4D4D");
        previousIcon.setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * White multiply again, restoring the previous arrow's own colours.
     */
    private void highlightPreviousButton() {

        int whiteColor = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * For each slot this sets a blank image, clears the tag so a click only logs "No photo", and
     * passes the view to cancelDisplayTask. All twelve progress bars are hidden afterwards.
     * Exceptions are logged and not rethrown.
     */
    private void resetStickerViews() {

        try {


            // Slots past the end of a short page keep this blank image and null tag, because
            // showStickerPage skips them.
            if (sticker01 != null) {

                sticker01.invalidate();
                sticker01.setImageBitmap(null);
                sticker01.setImageResource(R.drawable.transperent_full);
                sticker01.setTag(null);

                // Cancelling the slot's display task keeps a load started for the previous page
                // from landing in a slot that now belongs to the new page.
                imageLoader.cancelDisplayTask(sticker01);
            }

            if (sticker02 != null) {

                sticker02.invalidate();
                sticker02.setImageBitmap(null);
                sticker02.setImageResource(R.drawable.transperent_full);
                sticker02.setTag(null);

                imageLoader.cancelDisplayTask(sticker02);
            }

            if (sticker03 != null) {

                sticker03.invalidate();
                sticker03.setImageBitmap(null);
                sticker03.setImageResource(R.drawable.transperent_full);
                sticker03.setTag(null);

                imageLoader.cancelDisplayTask(sticker03);
            }

            if (sticker04 != null) {

                sticker04.invalidate();
                sticker04.setImageBitmap(null);
                sticker04.setImageResource(R.drawable.transperent_full);
                sticker04.setTag(null);

                imageLoader.cancelDisplayTask(sticker04);
            }

            if (sticker05 != null) {

                sticker05.invalidate();
                sticker05.setImageBitmap(null);
                sticker05.setImageResource(R.drawable.transperent_full);
                sticker05.setTag(null);

                imageLoader.cancelDisplayTask(sticker05);
            }

            if (sticker06 != null) {

                sticker06.invalidate();
                sticker06.setImageBitmap(null);
                sticker06.setImageResource(R.drawable.transperent_full);
                sticker06.setTag(null);

                imageLoader.cancelDisplayTask(sticker06);
            }

            if (sticker07 != null) {

                sticker07.invalidate();
                sticker07.setImageBitmap(null);
                sticker07.setImageResource(R.drawable.transperent_full);
                sticker07.setTag(null);

                imageLoader.cancelDisplayTask(sticker07);
            }

            if (sticker08 != null) {

                sticker08.invalidate();
                sticker08.setImageBitmap(null);
                sticker08.setImageResource(R.drawable.transperent_full);
                sticker08.setTag(null);

                imageLoader.cancelDisplayTask(sticker08);
            }

            if (sticker09 != null) {

                sticker09.invalidate();
                sticker09.setImageBitmap(null);
                sticker09.setImageResource(R.drawable.transperent_full);
                sticker09.setTag(null);

                imageLoader.cancelDisplayTask(sticker09);
            }

            if (sticker10 != null) {

                sticker10.invalidate();
                sticker10.setImageBitmap(null);
                sticker10.setImageResource(R.drawable.transperent_full);
                sticker10.setTag(null);

                imageLoader.cancelDisplayTask(sticker10);
            }

            if (sticker11 != null) {

                sticker11.invalidate();
                sticker11.setImageBitmap(null);
                sticker11.setImageResource(R.drawable.transperent_full);
                sticker11.setTag(null);

                imageLoader.cancelDisplayTask(sticker11);
            }

            if (sticker12 != null) {

                sticker12.invalidate();
                sticker12.setImageBitmap(null);
                sticker12.setImageResource(R.drawable.transperent_full);
                sticker12.setTag(null);

                imageLoader.cancelDisplayTask(sticker12);
            }


            if (progressBar01 != null) {
                // Hiding here covers bars left visible by loads that were just cancelled and may
                // not report back.
                setProgressBar01Visible(false);
            }


            if (progressBar02 != null) {
                setProgressBar02Visible(false);
            }

            if (progressBar03 != null) {
                setProgressBar03Visible(false);
            }

            if (progressBar04 != null) {
                setProgressBar04Visible(false);
            }


            if (progressBar05 != null) {
                setProgressBar05Visible(false);
            }


            if (progressBar06 != null) {
                setProgressBar06Visible(false);
            }


            if (progressBar07 != null) {
                setProgressBar07Visible(false);
            }

            if (progressBar08 != null) {

                setProgressBar08Visible(false);

            }

            if (progressBar09 != null) {
                setProgressBar09Visible(false);
            }

            if (progressBar10 != null) {
                setProgressBar10Visible(false);
            }

            if (progressBar11 != null) {
                setProgressBar11Visible(false);
            }

            if (progressBar12 != null) {
                setProgressBar12Visible(false);
            }


        } catch (Exception ex) {

            // An exception in one slot, such as from a null imageLoader, skips the later slots and
            // bars and is only logged.
            LogUtils.logException(ex);
        }
    }


    /**
     * StikerEdit receives the sticker under the key sticker_path. finish() closes this picker once
     * the editor has been started. StikerEdit's result goes on to this picker's caller.
     */
    private void openStickerEditor(String stickerFileName) {

        try {
            Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
            // The tag holds only the file name. The folder comes from assetFolder, which loadPage
            // set for the category whose page is on screen.
            intent.putExtra("sticker_path", UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerFileName));
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();

        } catch (Exception ex) {

            // If building the intent or starting the editor throws, finish is not reached and the
            // picker stays open.
            LogUtils.logException(ex);
        }
    }


    /**
     * Each select method sets its own flag, clears the other four and then reloads. A pageNumber
     * of -2 opens page 0, and -3 opens the last page.
     */
    private void selectSmileyCategory(int pageNumber) {

        smileyMode = true;
        placesMode = false;
        objectsMode = false;
        symbolsMode = false;
        natureMode = false;

        reloadCategory(pageNumber);
    }


    /**
     * Nature comes after symbols and before smiley in the next-category cycle.
     */
    private void selectNatureCategory(int pageNumber) {

        smileyMode = false;
        placesMode = false;
        objectsMode = false;
        symbolsMode = false;
        natureMode = true;

        reloadCategory(pageNumber);
    }


    /**
     * Objects comes after places and before symbols in the next-category cycle.
     */
    private void selectObjectsCategory(int pageNumber) {

        smileyMode = false;
        placesMode = false;
        objectsMode = true;
        symbolsMode = false;
        natureMode = false;

        reloadCategory(pageNumber);
    }


    /**
     * Places is the category chosen in initViews, and it comes after smiley in the cycle.
     */
    private void selectPlacesCategory(int pageNumber) {

        smileyMode = false;
        placesMode = true;
        objectsMode = false;
        symbolsMode = false;
        natureMode = false;

        reloadCategory(pageNumber);
    }


    /**
     * Symbols comes after objects and before nature in the next-category cycle.
     */
    private void selectSymbolsCategory(int pageNumber) {

        smileyMode = false;
        placesMode = false;
        objectsMode = false;
        symbolsMode = true;
        natureMode = false;

        reloadCategory(pageNumber);
    }

    /**
     * Resets paging so that loadPage takes its refill branch: with itemCount 0 and an empty list,
     * neither of its early show checks can pass. The arrows go white and the active icon is tinted
     * before the page loads.
     */
    private void reloadCategory(int pageNumber) {

        currentPage = 0;
        itemCount = 0;

        stickerNames.clear();

        highlightPreviousButton();
        highlightNextButton();

        highlightActiveCategory();

        loadPage(pageNumber);
    }


    /**
     * Lists all five folders, not just the active one, so later category switches find their
     * arrays filled. The direction is handed back to loadPage on the UI thread, so a -3 request
     * still opens the last page.
     */
    private void loadAssetLists(final int pageNumber) {


        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // An IOException stops the listing. Arrays listed before it keep their new
                    // contents, and the rest keep their old ones.
                    smileyFiles = getAssets().list("emoji/smiley");
                    symbolFiles = getAssets().list("emoji/symbols");
                    placeFiles = getAssets().list("emoji/places");
                    objectFiles = getAssets().list("emoji/objects");
                    natureFiles = getAssets().list("emoji/nature");

                } catch (IOException ex) {

                    LogUtils.logException(ex);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                super.onPostExecute(result);

                // showLoadingIndicator(true) is called in onPreExecute and false here, both on the
                // UI thread.
                showLoadingIndicator(false);

                // This second loadPage finds the arrays filled and adds the names. Because
                // reloadCategory reset currentPage, -2 and -3 behave as they did on the first
                // call.
                loadPage(pageNumber);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingIndicator(true);
            }
        };
        task.execute();
    }

    /**
     * Binds the current page's names to the twelve slots. It does nothing while stickerNames is
     * empty.
     */
    private void showStickerPage(int pageNumber) {

        if (stickerNames.size() > 0) {

            // -3 comes from moveToPreviousCategory and opens the last page. The last index is
            // (itemCount - 1) / pageSize. For example, 30 stickers give 29 / 12 = 2, which is the
            // page holding names 24 to 29, and 24 stickers give 23 / 12 = 1.
            if (pageNumber == -3) {

                //go the last page
                currentPage = (itemCount - 1) / pageSize;
                LogUtils.log(logTag, "page number:" + currentPage);
            }

            // Index of the page's first name. Page 2 gives 24, so the slots take names 24 to 35
            // where those exist.
            int firstSticker = (currentPage * pageSize);


            // Runs after any -3 jump so the arrow check sees the final page.
            updateNavigationState();


            // Each slot is filled only if the list reaches its offset. With 30 names on page 2,
            // the test fails from sticker07 on, since 30 is not greater than 24 + 6.
            if (stickerNames.size() > firstSticker) {

                // The tag is set before the load starts, so the slot can be tapped while its image
                // is still loading or after the load has failed.
                sticker01.setTag(stickerNames.get(firstSticker));

                // In every slot, onLoadingStarted shows that slot's bar and every other callback
                // hides it. On failReason the same URI is requested once more without a listener,
                // so the retry shows no bar.
                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker)), sticker01, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar01Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar01Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar01Visible(false);

                        // firstSticker is never reassigned, which lets the anonymous listeners
                        // capture it; the index is read again from stickerNames when the callback
                        // runs.
                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker)), sticker01);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar01Visible(false);
                    }
                });
            }


            // Slots 2 to 12 repeat slot 1's pattern with offsets 1 to 11, each using its own
            // progress bar setter.
            if (stickerNames.size() > (firstSticker + 1)) {

                sticker02.setTag(stickerNames.get(firstSticker + 1));

                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 1)), sticker02, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar02Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar02Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar02Visible(false);

                        // Second attempt for slot 2, with no listener, so progressBar02 stays
                        // hidden during the retry.
                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 1)), sticker02);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar02Visible(false);
                    }
                });
            }

            if (stickerNames.size() > (firstSticker + 2)) {

                sticker03.setTag(stickerNames.get(firstSticker + 2));

                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 2)), sticker03, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar03Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar03Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar03Visible(false);

                        // Retry for slot 3 with the same URI and no listener.
                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 2)), sticker03);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar03Visible(false);
                    }
                });
            }

            if (stickerNames.size() > (firstSticker + 3)) {

                sticker04.setTag(stickerNames.get(firstSticker + 3));

                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 3)), sticker04, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar04Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar04Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar04Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 3)), sticker04);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar04Visible(false);
                    }
                });
            }


            if (stickerNames.size() > (firstSticker + 4)) {

                // Offset 4 is the fifth name of the page; on page 1 that is index 16.
                sticker05.setTag(stickerNames.get(firstSticker + 4));

                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 4)), sticker05, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar05Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar05Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar05Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 4)), sticker05);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar05Visible(false);

                    }
                });
            }


            if (stickerNames.size() > (firstSticker + 5)) {

                sticker06.setTag(stickerNames.get(firstSticker + 5));

                // Sixth slot, at offset 5; on page 0 it shows stickerNames index 5.
                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 5)), sticker06, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar06Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        setProgressBar06Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar06Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 5)), sticker06);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar06Visible(false);
                    }
                });
            }


            if (stickerNames.size() > (firstSticker + 6)) {

                sticker07.setTag(stickerNames.get(firstSticker + 6));

                // Seventh slot. On page 2 of a 30-name list this call is skipped, because the test
                // above fails at offset 6.
                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 6)), sticker07, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar07Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar07Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar07Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 6)), sticker07);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar07Visible(false);
                    }
                });
            }


            if (stickerNames.size() > (firstSticker + 7)) {

                sticker08.setTag(stickerNames.get(firstSticker + 7));

                // Eighth slot, at offset 7; on page 1 it shows index 19.
                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 7)), sticker08, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        setProgressBar08Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        setProgressBar08Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar08Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 7)), sticker08);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                        setProgressBar08Visible(false);
                    }
                });
            }


            if (stickerNames.size() > (firstSticker + 8)) {

                sticker09.setTag(stickerNames.get(firstSticker + 8));

                // Ninth slot, at offset 8. Its started callback wraps the setter in a bare block,
                // which has no effect on behaviour.
                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 8)), sticker09, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        {
                            setProgressBar09Visible(true);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        setProgressBar09Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar09Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 8)), sticker09);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar09Visible(false);
                    }
                });
            }


            if (stickerNames.size() > (firstSticker + 9)) {

                sticker10.setTag(stickerNames.get(firstSticker + 9));

                // Tenth slot, at offset 9; on page 0 it shows index 9.
                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 9)), sticker10, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        {
                            setProgressBar10Visible(true);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        setProgressBar10Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar10Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 9)), sticker10);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar10Visible(false);
                    }
                });
            }


            if (stickerNames.size() > (firstSticker + 10)) {


                sticker11.setTag(stickerNames.get(firstSticker + 10));

                // Eleventh slot, at offset 10; on page 1 it shows index 22.
                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 10)), sticker11, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        {
                            setProgressBar11Visible(true);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        setProgressBar11Visible(false);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar11Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 10)), sticker11);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar11Visible(false);
                    }
                });
            }


            if (stickerNames.size() > (firstSticker + 11)) {

                // Offset 11 is the last one on a page. The next page starts at firstSticker +
                // pageSize, so page 0 ends at index 11 and page 1 starts at 12.
                sticker12.setTag(stickerNames.get(firstSticker + 11));

                imageLoader.displayImage(UriUtils.toAssetUri(this.getHostContext(), assetFolder, stickerNames.get(firstSticker + 11)), sticker12, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        {
                            setProgressBar12Visible(true);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        setProgressBar12Visible(false);


                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        setProgressBar12Visible(false);

                        imageLoader.displayImage(UriUtils.toAssetUri(getHostContext(), assetFolder, stickerNames.get(firstSticker + 11)), sticker12);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar12Visible(false);
                    }
                });
            }
        }

    }


    /**
     * getInstance returns the library's shared instance. A failure is logged and leaves
     * imageLoader null.
     */
    private void initImageLoader() {

        try {

            // Must complete before initViews, whose first loadPage calls cancelDisplayTask and
            // displayImage on this field.
            imageLoader = ImageLoader.getInstance();

        } catch (Exception ex) {

            LogUtils.logException(ex);
        }
    }

    /**
     * @param loadingDirection 1: next page -1: previous page
     */
    public void loadPage(int loadingDirection) {

        try {

            // The grid is cleared before any branch, so a page whose names are not ready yet stays
            // blank until the later call fills it.
            resetStickerViews();

            //--load category page-----------

            if (loadingDirection == 1) {

                currentPage++;
            } else if (loadingDirection == -1) {

                currentPage--;
            } else if (loadingDirection == 0) {

                // 0 comes from pageClickListener when itemCount is 0. -2 and -3 match no branch
                // and keep currentPage, which reloadCategory set to 0.
                currentPage = 0;
            }

            // Exclusive end of the page's index range, so page 1 gives 24.
            int lastSticker = (currentPage * pageSize) + pageSize;


            // There are enough names for a full page. With 30 names, pages 0 and 1 take this
            // branch.
            if (stickerNames.size() >= lastSticker) {

                showStickerPage(loadingDirection);

            } else {


                // A complete list that ends before the page end means the last partial page. Page
                // 2 of 30 names needs 36, but the list stops at 30.
                if (itemCount != 0 && (itemCount == stickerNames.size())) {

                    showStickerPage(loadingDirection);

                } else {


                    // Reached when itemCount is 0, just after reloadCategory. The folder is chosen
                    // for the first set flag in this order, and stickerNames is filled from its
                    // cached array.
                    if (smileyMode) {

                        assetFolder = "emoji/smiley" + "/";

                        // An empty array means not listed yet. The async listing then calls
                        // loadPage again with the same direction, and stickerNames stays empty for
                        // now.
                        if (smileyFiles != null && smileyFiles.length == 0) {

                            loadAssetLists(loadingDirection);

                        } else {

                            // Copies the cached names in the order AssetManager.list returned
                            // them, which fixes which names land on which page.
                            Collections.addAll(stickerNames, smileyFiles);
                        }

                    } else if (placesMode) {

                        assetFolder = "emoji/places" + "/";

                        if (placeFiles != null && placeFiles.length == 0) {

                            loadAssetLists(loadingDirection);

                        } else {

                            Collections.addAll(stickerNames, placeFiles);
                        }

                    } else if (objectsMode) {

                        assetFolder = "emoji/objects" + "/";

                        if (objectFiles != null && objectFiles.length == 0) {

                            loadAssetLists(loadingDirection);

                        } else {

                            Collections.addAll(stickerNames, objectFiles);
                        }

                    } else if (symbolsMode) {

                        assetFolder = "emoji/symbols" + "/";

                        if (symbolFiles != null && symbolFiles.length == 0) {

                            loadAssetLists(loadingDirection);

                        } else {

                            Collections.addAll(stickerNames, symbolFiles);
                        }

                    } else if (natureMode) {

                        assetFolder = "emoji/nature" + "/";

                        if (natureFiles != null && natureFiles.length == 0) {

                            loadAssetLists(loadingDirection);

                        } else {

                            Collections.addAll(stickerNames, natureFiles);
                        }
                    }

                    // Stays 0 when the async listing was started instead, so nothing is shown
                    // until that task calls back.
                    itemCount = stickerNames.size();

                    // The size comparison always holds right after the assignment, so only a
                    // non-zero count decides here.
                    if (itemCount != 0 && (itemCount == stickerNames.size())) {

                        showStickerPage(loadingDirection);
                    }
                }
            }

        } catch (Exception ex) {

            // Any exception ends this call after logging, and the grid stays as resetStickerViews
            // left it.
            LogUtils.logException(ex);
        }
    }


    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no space in the layout. The other eleven
     * setters work the same way for their own bar.
     */
    public void setProgressBar01Visible(boolean visible) {

        if (visible) {

            progressBar01.setVisibility(View.VISIBLE);
        } else {

            progressBar01.setVisibility(View.GONE);
        }
    }


    /**
     * Shown by slot 2's onLoadingStarted, and hidden by its other three callbacks and by
     * resetStickerViews.
     */
    public void setProgressBar02Visible(boolean visible) {

        if (visible) {

            progressBar02.setVisibility(View.VISIBLE);
        } else {

            progressBar02.setVisibility(View.GONE);
        }
    }


    public void setProgressBar03Visible(boolean visible) {

        if (visible) {

            progressBar03.setVisibility(View.VISIBLE);
        } else {

            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setProgressBar04Visible(boolean visible) {

        if (visible) {

            progressBar04.setVisibility(View.VISIBLE);
        } else {

            progressBar04.setVisibility(View.GONE);
        }
    }


    /**
     * Called once from initViews. The theme colour is read from AppUtils under APP_COLOR_THEME
     * with #424242 as the default, and MULTIPLY tints each bar's indeterminate drawable.
     */
    public void tintArrowsAndProgressBars() {

        try {

            int whiteColor = Color.parseColor("#FFFFFF");

            nextIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);

            String appTheme = AppUtils.getString(this.getHostContext(), "APP_COLOR_THEME", "#424242");

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse. The
            // catch then logs it, with the arrows already white and the bars left untinted.
            int highlightColor = Color.parseColor(appTheme);


            progressBar01.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar10.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar11.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
            progressBar12.getIndeterminateDrawable().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);

        } catch (Exception ex) {

            LogUtils.logException(ex);
        }

    }


    public void setProgressBar05Visible(boolean visible) {

        if (visible) {

            progressBar05.setVisibility(View.VISIBLE);
        } else {

            progressBar05.setVisibility(View.GONE);
        }
    }


    /**
     * White first clears any earlier theme tint on all five icons, so only the newly active
     * category stays coloured.
     */
    public void highlightActiveCategory() {

        int whiteColor = Color.parseColor("#FFFFFF");

        smileyIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
        symbolsIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
        objectsIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
        placesIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
        natureIcon.setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);

        String appTheme = AppUtils.getString(this.getHostContext(), "APP_COLOR_THEME", "#424242");

        int highlightColor = Color.parseColor(appTheme);

        // Tests the flags in the order smiley, places, objects, symbols, nature and tints only the
        // first one found set.
        if (smileyMode) {
            smileyIcon.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        } else if (placesMode) {
            placesIcon.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        } else if (objectsMode) {
            objectsIcon.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        } else if (symbolsMode) {
            symbolsIcon.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        } else if (natureMode) {
            natureIcon.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        }
    }


    public void setProgressBar06Visible(boolean visible) {

        if (visible) {

            progressBar06.setVisibility(View.VISIBLE);
        } else {

            progressBar06.setVisibility(View.GONE);
        }
    }


    /**
     * Called when next is pressed on the last page. Each log line names the category being left,
     * and the else branch runs only if no flag is set.
     */
    public void advanceToNextCategory() {

        if (placesMode) {

            LogUtils.log(logTag, "places_emojis_loaded:");

            selectObjectsCategory(-2);

        } else if (objectsMode) {

            LogUtils.log(logTag, "objects_emojis_loaded:");

            selectSymbolsCategory(-2);

        } else if (symbolsMode) {

            LogUtils.log(logTag, "symbols_emojis_loaded:");

            selectNatureCategory(-2);

        } else if (natureMode) {

            LogUtils.log(logTag, "nature_emojis_loaded:");

            selectSmileyCategory(-2);

        } else if (smileyMode) {

            LogUtils.log(logTag, "smiley_emojis_loaded:");

            selectPlacesCategory(-2);

        } else {

            dimNextButton();
        }
    }


    public void setProgressBar07Visible(boolean visible) {

        if (visible) {

            progressBar07.setVisibility(View.VISIBLE);
        } else {

            progressBar07.setVisibility(View.GONE);
        }
    }


    public void setProgressBar08Visible(boolean visible) {

        if (visible) {

            progressBar08.setVisibility(View.VISIBLE);
        } else {

            progressBar08.setVisibility(View.GONE);
        }
    }

    public void setProgressBar09Visible(boolean visible) {

        if (visible) {

            progressBar09.setVisibility(View.VISIBLE);
        } else {

            progressBar09.setVisibility(View.GONE);
        }
    }


    public void setProgressBar10Visible(boolean visible) {

        if (visible) {

            progressBar10.setVisibility(View.VISIBLE);
        } else {

            progressBar10.setVisibility(View.GONE);
        }
    }


    /**
     * Calls showLoadingIndicator(false) after any result delivered to this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        showLoadingIndicator(false);
    }


    /**
     * Order matters: the layout must be set before initViews looks up views, and imageLoader must
     * exist before initViews triggers the first loadPage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker);

        initImageLoader();
        initViews();

        // The banner and the interstitial check are set up only when AppUtils.isAdsEnabled returns
        // true for the host context.
        if (AppUtils.isAdsEnabled(this.getHostContext())) {

            setupBannerAd(R.id.adLayout);

            maybeShowInterstitial();
        }
    }


    /**
     * Hides the banner, then resetStickerViews cancels each slot's pending display task and hides
     * the bars, and recycleImages drops the slot drawables before super.onDestroy runs.
     */
    @Override
    public void onDestroy() {

        hideBannerAd(true);
        resetStickerViews();
        recycleImages();

        super.onDestroy();
    }


    /**
     * Shown by slot 11's onLoadingStarted and hidden by its other callbacks and by
     * resetStickerViews.
     */
    public void setProgressBar11Visible(boolean visible) {

        if (visible) {

            progressBar11.setVisibility(View.VISIBLE);
        } else {

            progressBar11.setVisibility(View.GONE);
        }
    }


    public void setProgressBar12Visible(boolean visible) {

        if (visible) {

            progressBar12.setVisibility(View.VISIBLE);
        } else {

            progressBar12.setVisibility(View.GONE);
        }
    }


    /**
     * Reverse of advanceToNextCategory, passing -3 so that showStickerPage jumps to the last page.
     * For example, leaving objects opens places at page (n - 1) / 12 for n places names.
     */
    public void moveToPreviousCategory() {

        if (placesMode) {

            LogUtils.log(logTag, "places_emojis_loaded:");

            selectSmileyCategory(-3);

        } else if (objectsMode) {

            LogUtils.log(logTag, "objects_emojis_loaded:");

            selectPlacesCategory(-3);

        } else if (symbolsMode) {

            LogUtils.log(logTag, "symbols_emojis_loaded:");

            selectObjectsCategory(-3);

        } else if (natureMode) {

            LogUtils.log(logTag, "nature_emojis_loaded:");

            selectSymbolsCategory(-3);

        } else if (smileyMode) {

            LogUtils.log(logTag, "smiley_emojis_loaded:");

            selectNatureCategory(-3);

        } else {

            dimPreviousButton();
        }
    }


    /**
     * Clears all twelve slots in three separate passes. Each pass has its own try, so an exception
     * in one does not skip the others.
     */
    public void recycleImages() {

        try {

            sticker01.setImageBitmap(null);
            sticker02.setImageBitmap(null);
            sticker03.setImageBitmap(null);
            sticker04.setImageBitmap(null);
            sticker05.setImageBitmap(null);
            sticker06.setImageBitmap(null);
            sticker07.setImageBitmap(null);
            sticker08.setImageBitmap(null);
            sticker09.setImageBitmap(null);
            sticker10.setImageBitmap(null);
            sticker11.setImageBitmap(null);
            sticker12.setImageBitmap(null);

        } catch (Exception ex) {

            LogUtils.logException(ex);
        }


        try {

            // A resource id of 0 leaves the ImageView with no drawable.
            sticker01.setImageResource(0);
            sticker02.setImageResource(0);
            sticker03.setImageResource(0);
            sticker04.setImageResource(0);
            sticker05.setImageResource(0);
            sticker06.setImageResource(0);
            sticker07.setImageResource(0);
            sticker08.setImageResource(0);
            sticker09.setImageResource(0);
            sticker10.setImageResource(0);
            sticker11.setImageResource(0);
            sticker12.setImageResource(0);

        } catch (Exception ex) {

            LogUtils.logException(ex);
        }


        try {

            // Final pass that detaches whatever drawable remains in each slot.
            sticker01.setImageDrawable(null);
            sticker02.setImageDrawable(null);
            sticker03.setImageDrawable(null);
            sticker04.setImageDrawable(null);
            sticker05.setImageDrawable(null);
            sticker06.setImageDrawable(null);
            sticker07.setImageDrawable(null);
            sticker08.setImageDrawable(null);
            sticker09.setImageDrawable(null);
            sticker10.setImageDrawable(null);
            sticker11.setImageDrawable(null);
            sticker12.setImageDrawable(null);

        } catch (Exception ex) {

            LogUtils.logException(ex);
        }
    }
}
