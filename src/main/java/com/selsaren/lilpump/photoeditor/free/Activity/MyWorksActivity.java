/*
 * Shows the saved images nine per page in fixed thumbnail slots, with previous and next buttons,
 * and opens a tapped image in ImageViewsActivity. onCreate sets the layout, gets the image loader
 * and calls initViews, which wires the listeners and calls reloadFrames. reloadFrames posts work
 * to the main-thread handler that refills frameList and calls changePage, which clears the slots,
 * moves pageIndex and calls loadPageImages to bind each slot to its entry. The fields frameList,
 * pageIndex, pageSize and totalCount are shared by every step, and the slot tags carry the entries
 * from loading to the tap handler. Returning from the viewer with request code 555 reloads the
 * list and keeps the current page while it still has entries.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ActionCode;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.state.AlertDialogManager;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.model.FrameImageInfo;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.uri.UriUtils;

import java.util.ArrayList;

public class MyWorksActivity extends AdBaseActivity
{
    /**
     * Tag passed to every LogUtils call in this activity; it holds the runtime simple class name,
     * so a subclass would log under its own name.
     */
    private String logTag = getClass().getSimpleName();
    private AlertDialogManager messageHelper = new AlertDialogManager();
    /**
     * Filled by initImageLoader in onCreate before initViews. Every thumbnail display, retry and
     * cancel goes through this one instance.
     */
    ImageLoader imageLoader;

    /**
     * noMediaText is shown only while frameList is empty, through updateEmptyState. pageText
     * receives the 1-based page number each time a page loads.
     */
    private TextView noMediaText, pageText;
    private ImageView nextIcon, previousIcon;
    /**
     * Slot k, counting from 1, shows frameList entry pageIndex * pageSize + (k - 1). Its tag holds
     * that FrameImageInfo, or null when the slot is empty.
     */
    private ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5, thumbnail6, thumbnail7, thumbnail8, thumbnail9;

    private FrameLayout nextButton, previousButton;
    /**
     * Progress bar k belongs to thumbnail k. The loader callbacks show it while that slot loads
     * and hide it when the load ends in any way.
     */
    private ProgressBar progress1, progress2, progress3, progress4, progress5, progress6, progress7, progress8, progress9;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Runnables posted from reloadFrames therefore run on the UI thread, after
     * the current callback returns.
     */
    private Handler reloadHandler = new Handler();

    /**
     * reloadFrames refills this list in place. The order returned by AppUtils.getSavedImages fixes
     * each entry's page and slot.
     */
    private ArrayList<FrameImageInfo> frameList = new ArrayList<>();

    /**
     * Shared by all nine thumbnails. It tells them apart by object identity, so each branch below
     * must compare against the matching field.
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View sender)
        {
            // Without storage permission this tap only asks for it and opens nothing. The user has
            // to tap again once access is granted.
            boolean permissionsMissing = false;

            if (!hasStoragePermission())
            {
                permissionsMissing = true;

                requestStoragePermission(ActionCode.STORAGE_PERMISSION);
            }

            if (!permissionsMissing)
            {
                // The tag was set by loadPageImages. clearPageImages resets it to null, so slots
                // beyond the end of the last page fall through to the "No photo" log.
                final FrameImageInfo categoryDescriptor = (FrameImageInfo) sender.getTag();

                if (categoryDescriptor != null)
                {
                    // The index is absolute within frameList, not within the page. For example, on
                    // the second page (pageIndex 1) the fourth slot gives 1 * 9 + 3 = 12.
                    int i = pageIndex * pageSize;
                    if (sender == thumbnail1)
                    {
                        i += 0;
                    }
                    else if (sender == thumbnail2)
                    {
                        i += 1;
                    }
                    else if (sender == thumbnail3)
                    {
                        i += 2;
                    }
                    else if (sender == thumbnail4)
                    {
                        i += 3;
                    }
                    else if (sender == thumbnail5)
                    {
                        i += 4;
                    }
                    else if (sender == thumbnail6)
                    {
                        i += 5;
                    }
                    else if (sender == thumbnail7)
                    {
                        i += 6;
                    }
                    else if (sender == thumbnail8)
                    {
                        i += 7;
                    }
                    else if (sender == thumbnail9)
                    {
                        i += 8;
                    }

                    // Receives both the tapped entry and its absolute index. The index lets the
                    // viewer know where in the full list it starts.
                    openFrameCategory(categoryDescriptor, i);
                }
                else
                {
                    LogUtils.log(logTag, "No photo");
                }
            }
        }
    };

    private void tintDarkGrey()
    {
        int dark = Color.parseColor("#4D4D4D");
    }

    private void tintGrey()
    {
        int grey = Color.parseColor("#424242");
    }

    private void tintDarkGreyAlt()
    {
        int dark = Color.parseColor("#4D4D4D");
    }

    private void tintGreyAlt()
    {
        int grey = Color.parseColor("#424242");
    }

    /**
     * Shared by the next and previous buttons. Every branch, including the ones that do not change
     * page, shows an interstitial and calls rotateAd.
     */
    View.OnClickListener navClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View sender)
        {
            // totalCount stays 0 until loadPageImages has run on a non-empty list. Taps before
            // that, or with nothing saved, only log.
            if (totalCount != 0)
            {
                if (sender == nextButton)
                {
                    LogUtils.log(logTag, "page number:" + (totalCount / pageSize));
                    // totalCount / pageSize is integer division and gives the index of the last
                    // page. With 20 images it is 2, and pages 0, 1 and 2 hold 9, 9 and 2 entries,
                    // so a tap on page 2 does not advance.
                    if (pageIndex == totalCount / pageSize)
                    {
                        tintDarkGrey();
                        showInterstitialAd();
                        rotateAd();
                    }
                    else
                    {
                        // This covers a count that is an exact multiple of nine. With 18 images,
                        // 18 / 9 = 2 would allow a page 2, but from page 1 the offset is (1 + 1) *
                        // 9 = 18, which equals the size, so the page stays put.
                        int offset = (pageIndex + 1) * pageSize;
                        if (frameList.size() == offset)
                        {
                            tintDarkGrey();
                            showInterstitialAd();
                            rotateAd();
                        }//no more photo
                        else
                        {
                            tintGrey();
                            tintGreyAlt();
                            // changePage(1) clears the slots, increments pageIndex and binds the
                            // new page synchronously, before the ad calls run.
                            changePage(1);
                            showInterstitialAd();
                            rotateAd();
                        }
                    }

                }
                else if (sender == previousButton)
                {
                    // The first page has index 0, so a previous tap here changes nothing but the
                    // ads.
                    if (pageIndex == 0)
                    {
                        tintDarkGreyAlt();
                        showInterstitialAd();
                        rotateAd();
                    }
                    else
                    {
                        tintGrey();
                        tintGreyAlt();
                        // This path is also reached from changePage when action 2 finds the
                        // current page beyond the end of the list; in that case it comes through
                        // performClick.
                        changePage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            }
            else
            {
                LogUtils.log(logTag, "total page is " + totalCount);
            }
        }
    };

    /**
     * This must equal the number of thumbnail slots, nine. The click offsets, the slot bounds
     * checks and the page arithmetic all assume that.
     */
    private int pageSize = 9;
    /**
     * Zero-based page index. Only changePage changes it, and reloadFrames keeps it unless the
     * action is 0, so the current page survives a reload.
     */
    private int pageIndex = 0;
    /**
     * This is a copy of frameList.size() taken in loadPageImages. It is updated only when the list
     * is non-empty, so it keeps its last value when the list is empty.
     */
    private int totalCount = 0;

    /**
     * Binds up to nine consecutive frameList entries, starting at pageIndex * pageSize, to the
     * slots in order. Callers clear the slots first, so unbound slots stay blank and untagged. It
     * does nothing at all when frameList is empty.
     */
    private void loadPageImages()
    {
        int totalCategorys = frameList.size();
        if (totalCategorys > 0)
        {
            totalCount = totalCategorys;
            LogUtils.log(logTag, "total images :" + totalCount);
            // pageIndex is zero-based, so the text shows one more; index 0 displays "1".
            pageText.setText("" + (pageIndex + 1));

            // First entry of this page. For example, page index 2 starts at 18.
            int offset = pageIndex * pageSize;

            preparePage();

            // Each slot has its own bounds check. A short last page binds only its first few
            // slots, and the rest keep the blank state left by clearPageImages.
            if (frameList.size() > offset)
            {
                // The tag is set before the load starts, so a tap works even while the thumbnail
                // is still loading.
                thumbnail1.setTag(frameList.get(offset));
                // Each slot's listener drives the progress bar with the same number: the first
                // override shows it and all the others hide it.
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset)), thumbnail1, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress1Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress1Visible(false);
                        }

                        // The retry has no listener, so this slot's progress bar stays hidden
                        // during it and a second failure is not retried again.
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress1Visible(false);
                            // retry without a listener after a failed load
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset)), thumbnail1);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress1Visible(false);
                        }
                    }
                );
            }

            // Slot 2 repeats the slot 1 pattern with offset + 1 and progress bar 2.
            if (frameList.size() > offset + 1)
            {
                thumbnail2.setTag(frameList.get(offset + 1));
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 1)), thumbnail2, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress2Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress2Visible(false);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress2Visible(false);
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 1)), thumbnail2);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress2Visible(false);
                        }
                    }
                );
            }

            // Slot 3 repeats the pattern with offset + 2 and progress bar 3.
            if (frameList.size() > offset + 2)
            {
                thumbnail3.setTag(frameList.get(offset + 2));
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 2)), thumbnail3, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress3Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress3Visible(false);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress3Visible(false);
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 2)), thumbnail3);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress3Visible(false);
                        }
                    }
                );
            }

            // Slot 4 repeats the pattern with offset + 3 and progress bar 4.
            if (frameList.size() > offset + 3)
            {
                thumbnail4.setTag(frameList.get(offset + 3));
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 3)), thumbnail4, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress4Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress4Visible(false);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress4Visible(false);
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 3)), thumbnail4);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress4Visible(false);
                        }
                    }
                );
            }

            // Slot 5 repeats the pattern with offset + 4 and progress bar 5.
            if (frameList.size() > offset + 4)
            {
                thumbnail5.setTag(frameList.get(offset + 4));
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 4)), thumbnail5, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress5Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress5Visible(false);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress5Visible(false);
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 4)), thumbnail5);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress5Visible(false);
                        }
                    }
                );
            }

            // Slot 6 repeats the pattern with offset + 5 and progress bar 6.
            if (frameList.size() > offset + 5)
            {
                thumbnail6.setTag(frameList.get(offset + 5));
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 5)), thumbnail6, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress6Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress6Visible(false);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress6Visible(false);
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 5)), thumbnail6);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress6Visible(false);
                        }
                    }
                );
            }
            // Slot 7 repeats the pattern with offset + 6 and progress bar 7.
            if (frameList.size() > offset + 6)
            {
                thumbnail7.setTag(frameList.get(offset + 6));
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 6)), thumbnail7, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress7Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress7Visible(false);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress7Visible(false);
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 6)), thumbnail7);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress7Visible(false);
                        }
                    }
                );
            }

            // Slot 8 repeats the pattern with offset + 7 and progress bar 8.
            if (frameList.size() > offset + 7)
            {
                thumbnail8.setTag(frameList.get(offset + 7));
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 7)), thumbnail8, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress8Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress8Visible(false);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress8Visible(false);
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 7)), thumbnail8);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress8Visible(false);
                        }
                    }
                );
            }
            // Slot 9 repeats the pattern with offset + 8, the last index of the page, for example
            // 26 on page index 2.
            if (frameList.size() > offset + 8)
            {
                thumbnail9.setTag(frameList.get(offset + 8));
                imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 8)), thumbnail9, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {
                            setProgress9Visible(true);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {
                            setProgress9Visible(false);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {
                            setProgress9Visible(false);
                            imageLoader.displayImage(UriUtils.toFileUri(getHostContext(), frameList.get(offset + 8)), thumbnail9);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {
                            setProgress9Visible(false);
                        }
                    }
                );
            }
        }
    }

    /**
     * Returns every slot to blank before a new page is bound. The null checks let it run before
     * initViews or during teardown. A single try covers all the steps, so the first exception
     * skips every remaining slot and is only logged.
     */
    private void clearPageImages()
    {
        try
        {
            if (thumbnail1 != null)
            {
                thumbnail1.invalidate();
                thumbnail1.setImageBitmap(null);
                // The transparent drawable replaces the bitmap, so an empty slot still occupies
                // its place but shows nothing.
                thumbnail1.setImageResource(R.drawable.transperent_full);
                // Clearing the tag is what makes a tap on an empty slot log "No photo" instead of
                // opening the entry from the previous page.
                thumbnail1.setTag(null);

                // Cancels any load still running for this view, so an image from the old page does
                // not arrive in the slot after the new page is bound.
                imageLoader.cancelDisplayTask(thumbnail1);
            }

            if (thumbnail2 != null)
            {
                thumbnail2.invalidate();
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageResource(R.drawable.transperent_full);
                thumbnail2.setTag(null);

                imageLoader.cancelDisplayTask(thumbnail2);
            }

            if (thumbnail3 != null)
            {
                thumbnail3.invalidate();
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageResource(R.drawable.transperent_full);
                thumbnail3.setTag(null);

                imageLoader.cancelDisplayTask(thumbnail3);
            }

            if (thumbnail4 != null)
            {
                thumbnail4.invalidate();
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageResource(R.drawable.transperent_full);
                thumbnail4.setTag(null);

                imageLoader.cancelDisplayTask(thumbnail4);
            }
            if (thumbnail5 != null)
            {
                thumbnail5.invalidate();
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageResource(R.drawable.transperent_full);
                thumbnail5.setTag(null);

                imageLoader.cancelDisplayTask(thumbnail5);
            }
            if (thumbnail6 != null)
            {
                thumbnail6.invalidate();
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageResource(R.drawable.transperent_full);
                thumbnail6.setTag(null);

                imageLoader.cancelDisplayTask(thumbnail6);
            }
            if (thumbnail7 != null)
            {
                thumbnail7.invalidate();
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageResource(R.drawable.transperent_full);
                thumbnail7.setTag(null);

                imageLoader.cancelDisplayTask(thumbnail7);
            }
            if (thumbnail8 != null)
            {
                thumbnail8.invalidate();
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageResource(R.drawable.transperent_full);
                thumbnail8.setTag(null);

                imageLoader.cancelDisplayTask(thumbnail8);
            }
            if (thumbnail9 != null)
            {
                thumbnail9.invalidate();
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageResource(R.drawable.transperent_full);
                thumbnail9.setTag(null);

                imageLoader.cancelDisplayTask(thumbnail9);
            }
            // Each call hides the bar with the same number.
            if (progress1 != null)
            {
                setProgress1Visible(false);
            }
            if (progress2 != null)
            {
                setProgress2Visible(false);
            }
            if (progress3 != null)
            {
                setProgress3Visible(false);
            }
            if (progress4 != null)
            {
                setProgress4Visible(false);
            }
            if (progress5 != null)
            {
                setProgress5Visible(false);
            }
            if (progress6 != null)
            {
                setProgress6Visible(false);
            }
            if (progress7 != null)
            {
                setProgress7Visible(false);
            }
            if (progress8 != null)
            {
                setProgress8Visible(false);
            }
            if (progress9 != null)
            {
                setProgress9Visible(false);
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
    }

    /**
     * This sends the entry string from gson.toJson, the start index and totalCount, all as String
     * extras, so the receiver has to parse the numbers. Request code 555 must stay in step with
     * onActivityResult. If anything throws, it is logged and no activity starts.
     */
    private void openFrameCategory(FrameImageInfo category, int start)
    {
        try
        {
            // A new Gson is built on each tap. The whole FrameImageInfo is serialised with its
            // default field mapping, so renaming its fields changes the JSON the viewer receives.
            Gson gson = new Gson();

            String output = gson.toJson(category);

            LogUtils.log(logTag, "FrameCategory::" + output);

            Intent i = new Intent(MyWorksActivity.this, ImageViewsActivity.class);

            // start is the absolute index worked out by the click listener, not the slot position
            // within the page.
            i.putExtra("start", start + "");
            i.putExtra("total", totalCount + "");
            i.putExtra("FrameCategory", output);

            startActivityForResult(i, 555);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * Gets the library's shared ImageLoader instance. If getInstance throws, the error is only
     * logged and imageLoader stays null for the later display calls.
     */
    private void initImageLoader()
    {
        try
        {
            imageLoader = ImageLoader.getInstance();
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
    }

    /**
     * Needs setContentView to have run first, since every findViewById here must find its view in
     * the gallery layout. It ends by scheduling the first load, so frameList is still empty when
     * this returns.
     */
    private void initViews()
    {
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        // The empty-state text is prepared here but hidden. updateEmptyState shows it after the
        // first reload if nothing was found.
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);


        pageText = (TextView) findViewById(R.id.txt_page);
        pageText.setVisibility(View.INVISIBLE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Both buttons share navClickListener, which tells them apart by identity. The icons
        // inside them get no listener of their own.
        nextButton.setOnClickListener(navClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        thumbnail1 = (ImageView) findViewById(R.id.image01);
        // Every thumbnail gets the same listener; the tag and the identity comparison decide what
        // a tap opens.
        thumbnail1.setOnClickListener(thumbnailClickListener);
        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbnailClickListener);
        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbnailClickListener);
        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbnailClickListener);
        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbnailClickListener);
        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbnailClickListener);
        thumbnail7 = (ImageView) findViewById(R.id.image07);
        thumbnail7.setOnClickListener(thumbnailClickListener);
        thumbnail8 = (ImageView) findViewById(R.id.image08);
        thumbnail8.setOnClickListener(thumbnailClickListener);
        thumbnail9 = (ImageView) findViewById(R.id.image09);
        thumbnail9.setOnClickListener(thumbnailClickListener);

        progress1 = (ProgressBar) findViewById(R.id.progressBar01);
        // Each bar starts hidden and is shown only while its slot's loader reports a running load.
        progress1.setVisibility(View.GONE);
        progress2 = (ProgressBar) findViewById(R.id.progressBar02);
        progress2.setVisibility(View.GONE);
        progress3 = (ProgressBar) findViewById(R.id.progressBar03);
        progress3.setVisibility(View.GONE);
        progress4 = (ProgressBar) findViewById(R.id.progressBar04);
        progress4.setVisibility(View.GONE);
        progress5 = (ProgressBar) findViewById(R.id.progressBar05);
        progress5.setVisibility(View.GONE);
        progress6 = (ProgressBar) findViewById(R.id.progressBar06);
        progress6.setVisibility(View.GONE);
        progress7 = (ProgressBar) findViewById(R.id.progressBar07);
        progress7.setVisibility(View.GONE);
        progress8 = (ProgressBar) findViewById(R.id.progressBar08);
        progress8.setVisibility(View.GONE);
        progress9 = (ProgressBar) findViewById(R.id.progressBar09);
        progress9.setVisibility(View.GONE);

        // Runs after all nine bars are found, because it dereferences each of them.
        tintProgressBars();

        // -2 matches none of changePage's branches, so pageIndex keeps its initial 0 and the first
        // page loads once the posted work runs.
        reloadFrames(-2);
    }

    /**
     * Runs at the end of every reload, whether or not permission was granted. It switches the "no
     * download" text on when the list is empty and off otherwise.
     */
    private void updateEmptyState()
    {
        if (frameList != null && frameList.isEmpty())
        {
            if (noMediaText.getVisibility() == View.GONE)
            {
                noMediaText.setVisibility(View.VISIBLE);
            }

            tintDarkGreyAlt();
            tintDarkGrey();
        }
        else
        {
            if (noMediaText.getVisibility() == View.VISIBLE)
            {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    private void preparePage()
    {
        if (pageIndex == totalCount / pageSize)
        {
            tintDarkGrey();
        }

        if (pageIndex == 0)
        {
            tintDarkGreyAlt();
        }
    }

    /**
     * The work runs later on reloadHandler, not inside the caller. The list is emptied first, so
     * without storage permission it stays empty, no page is loaded and the empty-state text is
     * shown.
     */
    public void reloadFrames(final int action)
    {
        // Posting means a call from onActivityResult or initViews returns at once. The clear, the
        // fetch and the page change happen on a later pass of the main looper.
        reloadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing in place keeps the same list object that the click listeners and
                // loadPageImages read.
                frameList.clear();

                if (hasStoragePermission())
                {
                    // AppUtils.getSavedImages decides the order of entries, and so which page and
                    // slot each image lands on.
                    frameList.addAll(AppUtils.getSavedImages());

                    // changePage runs only when permission was granted, so without it the previous
                    // thumbnails stay cleared only if something else cleared them.
                    changePage(action);
                }

                updateEmptyState();
            }
        });
    }

    /**
     * Always clears the slots, then moves pageIndex by action, then binds the page. Action 1 goes
     * forward, -1 back, 0 to the first page and 2 checks the page after a return from the viewer.
     * Any other value keeps the page as it is.
     */
    public void changePage(final int action)
    {
        try
        {
            // Clearing comes first, so loads still running for the old page are cancelled before
            // pageIndex changes.
            clearPageImages();

            if (action == 1)
            {
                // next page
                pageIndex++;
            }
            else if (action == -1)
            {
                // previous page
                pageIndex--;
            }
            else if (action == 0)
            {
                // first page
                pageIndex = 0;
            }
            else if (action == 2)
            {
                // Action 2 keeps the current page if it still starts inside the list. For example,
                // if page index 1 was showing and the list now has 9 entries, the offset 9 is not
                // below 9, so it steps back.
                if (frameList.size() > 0)
                {
                    int offset = pageIndex * pageSize;
                    LogUtils.log(logTag, "frameData.size():" + frameList.size());

                    LogUtils.log(logTag, "start:" + offset);

                    if (frameList.size() > offset)
                    {
                        // pageIndex not out of size limit
                        LogUtils.log(logTag, "No Need previous click");
                    }
                    else
                    {
                        // Re define pageIndex
                        LogUtils.log(logTag, "Need previous click");

                        // performClick runs navClickListener synchronously, so it goes through
                        // changePage(-1), which loads the previous page and shows an interstitial.
                        // Control then returns here and loadPageImages binds that page a second
                        // time. It steps back only one page.
                        previousButton.performClick();
                    }
                }
            }

            // Reached for every action, including unknown ones, so the slots are rebound after
            // every clear.
            loadPageImages();
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space. Slots 2 to 9 follow the
     * same pattern with their own bar.
     */
    public void setProgress1Visible(boolean active)
    {
        if (active)
        {
            progress1.setVisibility(View.VISIBLE);
        }
        else
        {
            progress1.setVisibility(View.GONE);
        }
    }

    public void setProgress2Visible(boolean active)
    {
        if (active)
        {
            progress2.setVisibility(View.VISIBLE);
        }
        else
        {
            progress2.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean active)
    {
        if (active)
        {
            progress3.setVisibility(View.VISIBLE);
        }
        else
        {
            progress3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean active)
    {
        if (active)
        {
            progress4.setVisibility(View.VISIBLE);
        }
        else
        {
            progress4.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the spinner drawable of all nine bars with the colour stored under "APP_COLOR_THEME",
     * or "#424242" if none is stored. MULTIPLY blends it with the drawable's own pixels rather
     * than replacing them.
     */
    public void tintProgressBars()
    {
        try
        {
            int colorDark = Color.parseColor("#424242");

            // Color.parseColor throws IllegalArgumentException for an unparseable string. The
            // catch below then logs it and every bar keeps its default look.
            int color = Color.parseColor(AppUtils.getString(getHostContext(), "APP_COLOR_THEME", "#424242"));

            progress1.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progress2.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progress3.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progress4.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progress5.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progress6.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progress7.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progress8.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            progress9.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    public void setProgress5Visible(boolean active)
    {
        if (active)
        {
            progress5.setVisibility(View.VISIBLE);
        }
        else
        {
            progress5.setVisibility(View.GONE);
        }
    }

    /**
     * Three separate passes, each in its own try, so a failure in one kind of reset does not stop
     * the next. It is called from onDestroy after clearPageImages, and only there in the code
     * shown.
     */
    public void clearAllImages()
    {
        try
        {
            thumbnail1.setImageBitmap(null);
            thumbnail2.setImageBitmap(null);
            thumbnail3.setImageBitmap(null);
            thumbnail4.setImageBitmap(null);
            thumbnail5.setImageBitmap(null);
            thumbnail6.setImageBitmap(null);
            thumbnail7.setImageBitmap(null);
            thumbnail8.setImageBitmap(null);
            thumbnail9.setImageBitmap(null);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
        try
        {
            // A resource id of 0 sets no drawable from resources, so this pass also drops the
            // transparent placeholder set by clearPageImages.
            thumbnail1.setImageResource(0);
            thumbnail2.setImageResource(0);
            thumbnail3.setImageResource(0);
            thumbnail4.setImageResource(0);
            thumbnail5.setImageResource(0);
            thumbnail6.setImageResource(0);
            thumbnail7.setImageResource(0);
            thumbnail8.setImageResource(0);
            thumbnail9.setImageResource(0);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }

        try
        {
            thumbnail1.setImageDrawable(null);
            thumbnail2.setImageDrawable(null);
            thumbnail3.setImageDrawable(null);
            thumbnail4.setImageDrawable(null);
            thumbnail5.setImageDrawable(null);
            thumbnail6.setImageDrawable(null);
            thumbnail7.setImageDrawable(null);
            thumbnail8.setImageDrawable(null);
            thumbnail9.setImageDrawable(null);
        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    public void setProgress6Visible(boolean active)
    {
        if (active)
        {
            progress6.setVisibility(View.VISIBLE);
        }
        else
        {
            progress6.setVisibility(View.GONE);
        }
    }

    public void setProgress7Visible(boolean active)
    {
        if (active)
        {
            progress7.setVisibility(View.VISIBLE);
        }
        else
        {
            progress7.setVisibility(View.GONE);
        }
    }

    public void setProgress8Visible(boolean active)
    {
        if (active)
        {
            progress8.setVisibility(View.VISIBLE);
        }
        else
        {
            progress8.setVisibility(View.GONE);
        }
    }

    public void setProgress9Visible(boolean active)
    {
        if (active)
        {
            progress9.setVisibility(View.VISIBLE);
        }
        else
        {
            progress9.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading indicator for any returning activity, then reloads only for the viewer's
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        showLoadingIndicator(false);

        // 555 must match the request code used in openFrameCategory. The result code and the data
        // are not checked, so a cancelled viewer reloads too.
        if (requestCode == 555)
        {
            try
            {
                // Action 2 keeps the current page, or steps back once if it now lies beyond the
                // list. reloadFrames only posts, so this catch sees errors from posting, not from
                // the reload itself.
                reloadFrames(2);
            }
            catch (Exception ex)
            {
                LogUtils.logException(ex);
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The gallery layout must be in place before initViews looks up its views.
        setContentView(R.layout.activity_gallary);
        // The loader is fetched before initViews schedules the first reload that will use it.
        initImageLoader();
        initViews();

        // The banner and interstitial are set up only when AppUtils.isAdsEnabled allows it.
        if (AppUtils.isAdsEnabled(getHostContext()))
        {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    @Override
    public void onDestroy()
    {
        // The banner is hidden first. Then clearPageImages cancels the slots' pending loads so
        // none complete into a destroyed view, and clearAllImages drops the images before
        // super.onDestroy.
        hideBannerAd(true);

        clearPageImages();

        clearAllImages();

        super.onDestroy();
    }
}
