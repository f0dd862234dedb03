/*
 * Lets the user lay sticker bitmaps over a photo passed in the "image_uri" extra, then hands the
 * composed frame to the crop screen. On create it fills the emoji lists in the background. It also
 * copies the "sticker" asset files to shared storage and, once that finishes, unzips the sticker
 * archive there. Stickers come back through an "ACTION_DASH" broadcast carrying a file path, are
 * decoded by the image loader and added to canvasView as StickerView children. The activeSticker
 * field, the stickerViews list and the edited flag are shared by the touch, click, back and dialog
 * handlers.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.sticker.StickerView;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.touch.StickerTouchListener;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.touch.BrushTouchListener;
import com.selsaren.lilpump.photoeditor.free.adapter.EmojiAdapter;
import com.selsaren.lilpump.photoeditor.free.options.TextOption;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends AdBaseActivity implements View.OnClickListener {
    /**
     * Full-screen emoji picker, rebuilt on each showStickerDialog call. loadEmojiAssets reads it
     * to refresh the grid once the lists are filled.
     */
    private Dialog stickerDialog;
    RelativeLayout mainFrame;
    /**
     * The one sticker in edit mode. addSticker, onSelect and setActiveSticker switch it, while
     * clearActiveSticker only turns its edit mode off.
     */
    private StickerView activeSticker;
    private AlertDialog alertDialog;
    ImageView btn_lock;
    ImageLoader imageLoader;
    Uri stickerUri;
    ImageView img_celebrity, img_main, img_men, img_women, img_kids, img_other, img_next;
    RelativeLayout canvasView;

    /**
     * assetFolder is the asset directory whose files copyAssetFiles copies. stickerFolder names
     * both the folder created under storage and the archive "sticker.zip" that extraction reads.
     */
    String assetFolder = "sticker";
    String stickerFolder = "sticker";
    /**
     * Target directory for unzip, set to ShareUtils.STORAGE_DIR in onCreate.
     */
    String baseDir;
    String zipPath;


    String imagePath;
    /**
     * Starts true, so img_main has no touch listener until the lock button is pressed once.
     */
    boolean locked = true;
    /**
     * Set by every click handled in onClick and by the save button. When true, back opens the save
     * dialog instead of leaving.
     */
    boolean edited = false;
    /**
     * Quality, format and base file name that SaveImageTask passes to AppUtils.saveBitmap.
     */
    private int imageQuality = 100;
    private String imageFormat = "png";
    private String tempName = "temp";


    View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Edit mode is cleared on any click routed here, though only btn_lock toggles the
            // lock.
            clearActiveSticker();
            if (v == btn_lock) {

                // Unlocking installs a StickerTouchListener on img_main that wraps
                // stickerTouchListener; locking removes it by passing null.
                if (locked) {
                    locked = false;
                    btn_lock.setImageResource(R.drawable.btn_unlock);
                    img_main.setOnTouchListener(new StickerTouchListener(stickerTouchListener));
                } else {
                    locked = true;
                    btn_lock.setImageResource(R.drawable.btn_lock);
                    img_main.setOnTouchListener(null);
                }

            }
        }
    };

    /**
     * Used by mainFrame and, while unlocked, by img_main, so touching either turns off edit mode
     * of the active sticker on every event.
     */
    BrushTouchListener stickerTouchListener = new BrushTouchListener() {

        @Override
        public void onTouch(View touchedView, MotionEvent event) {
            clearActiveSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    /**
     * Registration failures, and in unregisterStickerReceiver failures such as a receiver that was
     * never registered, are printed and swallowed so neither lifecycle method throws.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter(
                    "ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * StickerViews currently on canvasView. addSticker appends each one, and each sticker's
     * onRemove callback takes itself out.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Dismisses the dialog if it is showing, then cancels it and drops the reference, so a later
     * showSaveDialog starts from null. Any exception is only logged.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);


        // Started before the intent check, so it runs even when the activity finishes for a
        // missing extra.
        loadEmojiAssets();

        // Without an "image_uri" extra the activity finishes, but finish() only schedules that.
        // The rest of onCreate still runs with imagePath null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            LogUtils.log(TAG, "file_path:" + imagePath);
        } else {
            finish();
        }

        // The receiver stays registered until onDestroy, so stickers broadcast while another
        // screen is in front are still added here.
        registerStickerReceiver();

        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        btn_lock = (ImageView) findViewById(R.id.img_lock);
        btn_lock.setOnClickListener(lockClickListener);

        //Set Extra Param
        baseDir = ShareUtils.STORAGE_DIR;
        // With stickerFolder "sticker" this is STORAGE_DIR + "sticker.zip", the archive that
        // extractStickerZip unpacks into baseDir.
        zipPath = ShareUtils.STORAGE_DIR + stickerFolder + ".zip";

        File file = new File(ShareUtils.STORAGE_DIR
                + stickerFolder);

        // Creates the storage folder together with any missing parents.
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        //SETTING STICKER
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touching the frame takes edit mode off the active sticker through stickerTouchListener.
        mainFrame.setOnTouchListener(new StickerTouchListener(stickerTouchListener));

        img_celebrity = (ImageView) findViewById(R.id.img_celebrity);
        img_main = (ImageView) findViewById(R.id.img_main);
        img_main.setOnClickListener(this);

        img_men = (ImageView) findViewById(R.id.img_men);
        img_women = (ImageView) findViewById(R.id.img_women);
        img_kids = (ImageView) findViewById(R.id.img_kids);
        img_other = (ImageView) findViewById(R.id.img_other);
        img_next = (ImageView) findViewById(R.id.img_next);

        // Glide loads the photo from the path string into img_main asynchronously.
        Glide.with(getHostContext())
                .load(imagePath)
                .into(img_main);
        img_celebrity.setOnClickListener(this);
        img_men.setOnClickListener(this);
        img_women.setOnClickListener(this);
        img_kids.setOnClickListener(this);
        img_other.setOnClickListener(this);
        img_next.setOnClickListener(this);

        // Ads are set up here and again in onResume, which follows onCreate, so on first display
        // both steps run twice.
        if (AppUtils.isAdsEnabled(getHostContext())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
        // Runs last. The loading indicator it shows stays up until the extraction task it chains
        // has finished.
        copyAssetsAndExtract();
    }

    public void showStickerDialog(Context activity) {

        // Any earlier dialog is dismissed, so at most one picker exists at a time.
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }
        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerView = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        // Two-column grid. The RecyclerView gets half the inline padding on left and right, e.g.
        // 16 px inline padding gives 8 px on each side, next to the item decoration built from the
        // full value.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        // Adapter and item click listener
        EmojiAdapter emojiAdapter = new EmojiAdapter(this, emojiGridItems);
        // The adapter shows emojiGridItems while the click handler reads emojiItems at the same
        // position. loadEmojiAssets fills both from listings of the same "emoji1" folder, so a
        // position is expected to name the same file in both.
        recyclerView.setAdapter(emojiAdapter);
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                String path = "";

                stickerUri = Uri.parse("/android_asset/" + emojiItems.get(position).text);
                path = "/android_asset/" + emojiItems.get(position).text;
                System.out.println("stiker_path--------1" + stickerUri.toString());

                try {
                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                    intent.putExtra("sticker_path", path);
                    startActivity(intent);
                    // The dialog closes only after startActivity returns. If starting fails, the
                    // exception is logged and the picker stays open.
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        ImageView imgBack = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerDialog.dismiss();
            }
        });
        stickerDialog.show();
    }

    /**
     * The previous sticker leaves edit mode before the new one enters it, so at most one shows
     * editing through this path. A null sticker ends in the caught exception with activeSticker
     * already set to null.
     */
    private void setActiveSticker(StickerView sticker) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = sticker;
            sticker.setInEdit(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void addSticker(Bitmap bitmap) {
        // Null bitmaps are ignored, and any failure while building or attaching the view is
        // logged.
        if (bitmap != null) {
            try {
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onRemove() {
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onSelect(StickerView view) {
                        // Moves edit mode from the current sticker to the tapped one without going
                        // through setActiveSticker.
                        activeSticker.setInEdit(false);
                        activeSticker = view;
                        activeSticker.setInEdit(true);
                    }
                });
                // Each sticker view covers the whole canvasView and is centered in it.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, params);
                stickerViews.add(sticker);
                // The newest sticker becomes the active one.
                setActiveSticker(sticker);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only ACTION_DASH broadcasts that carry a "sticker_path" extra are acted on.
            if (intent.getAction().equals("ACTION_DASH")) {

                final Bundle bundle = intent.getExtras();

                if (bundle != null && bundle.containsKey("sticker_path")) {
                    // imageLoader is fetched here, right before loadSticker uses it. loadSticker
                    // depends on this call having run first.
                    initImageLoader();
                    String path = bundle.getString("sticker_path");

                    LogUtils.log(TAG, "sticker_path:--NEW " + path);
                    loadSticker(path);
                }
            }
        }
    };

    /**
     * Copies until read returns -1, writing only the count read each time; e.g. a 2500-byte file
     * goes out as 1024, 1024 and 452 bytes. Neither stream is closed here.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int length;

        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }
    }

    /**
     * Copies on a background thread, then starts extractStickerZip from onPostExecute on the main
     * thread. Unzipping therefore never begins before copying ends, even when copying fails.
     */
    private void copyAssetsAndExtract() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                LogUtils.log(TAG, "##COPYAZIP");
                // Hidden only in extractStickerZip's onPostExecute.
                showLoadingIndicator(true);
            }

            @Override
            protected Void doInBackground(Void... paramsTask) {
                try {
                    copyAssetFiles();

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected void onPostExecute(Void param) {

                LogUtils.log(TAG, "##extractZIP START");
                extractStickerZip();
            }
        }.execute();
    }

    /**
     * Each name listed under assetFolder is written flat to STORAGE_DIR + name, overwriting any
     * file there. An asset named sticker.zip therefore lands exactly at zipPath.
     */
    private void copyAssetFiles() {
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {
            files = assetManager.list(assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            // A failure on one entry is logged, and the loop goes on with the next.
            try {
                in = assetManager.open(assetFolder + "/" + filename);

                Log.e(TAG, "assets Path : " + assetFolder + "/" + filename);

                out = new FileOutputStream(ShareUtils.STORAGE_DIR
                        + filename);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());

            }
        }
    }

    public void loadSticker(String sticker_path) {
        LogUtils.log(TAG, "sticker_path OLD:" + sticker_path);
        // Drop cached copies so an edited sticker at the same path is reloaded
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + sticker_path, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + sticker_path, imageLoader.getDiskCache());
        // Loading shows the indicator, and completion, failure and cancel each hide it. Only a
        // non-null bitmap becomes a sticker.
        imageLoader.loadImage("file://" + sticker_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoadingIndicator(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                showLoadingIndicator(false);

                if (loadedImage != null) {
                    LogUtils.log(TAG, " photoImg.getHeight():" + loadedImage.getHeight());
                    LogUtils.log(TAG, "photoImg.getWidth():" + loadedImage.getWidth());
                    addSticker(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                showLoadingIndicator(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showLoadingIndicator(false);
            }
        });
    }

    public void extractStickerZip() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... paramsTask) {
                try {
                    // Extracts into baseDir. unzip catches and logs its own errors, so this catch
                    // sees only what escapes it.
                    unzip(zipPath, baseDir);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
                // The archive is deleted after extraction. If it still exists, deleteFile by name,
                // which acts on the app's private files, and a delete through the canonical path
                // are tried as well.
                File f = new File(zipPath);
                f.delete();
                if (f.exists()) {
                    try {
                        getApplicationContext().deleteFile(f.getName());
                        f.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Ends the loading indicator shown by copyAssetsAndExtract.
                showLoadingIndicator(false);
                LogUtils.log(TAG, "##extractZIP DONE");
            }
        }.execute();
    }

    public void unzip(String zipFile, String location) {
        try {

            //Open the file
            File archive = new File(zipFile);
            // Any exception while opening or reading the archive stops the rest of the extraction
            // and is logged with its message.
            ZipFile zipfile = new ZipFile(archive);

            //Create target location folder
            File targetDir = new File(location);
            // mkdir creates only the last level of location.
            targetDir.mkdir();
            // The trailing separator keeps a sibling such as "/data/dirX" from matching the prefix
            // "/data/dir".
            String targetPath = targetDir.getCanonicalPath() + File.separator;

            //Extract file names
            for (Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String entryName = entry.getName();
                File destFile = new File(location, entryName);
                // Entries whose canonical path leaves targetPath are skipped. With location "/s/",
                // the entry "../x.png" resolves to "/x.png" and is never written.
                if (!destFile.getCanonicalPath().startsWith(targetPath)) {
                    LogUtils.log(TAG, "Skipping entry outside target folder: " + entryName);
                    continue;
                }
                // Parent folders are made for each entry, so file entries extract even when the
                // archive lists no directory entries.
                destFile.getParentFile().mkdirs();

                //extract files if not a directory
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
                    int bytesRead;

                    // buffer for writing file
                    byte[] data = new byte[2048];

                    //extracts file
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);

                    // bytesRead holds the number of bytes just read, from 1 to 2048, not a byte
                    // value. Only that many bytes are written.
                    while ((bytesRead = is.read(data, 0, 2048)) != -1) {
                        dest.write(data, 0, bytesRead);
                    }


                    dest.flush();
                    dest.close();
                    is.close();
                }
            }
            zipfile.close();

        } catch (Exception e) {
            LogUtils.log(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only edit mode is turned off. activeSticker keeps its reference, which onSelect relies on.
     */
    public void clearActiveSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops broadcast delivery and closes the save dialog and the sticker picker when the
        // activity goes away.
        unregisterStickerReceiver();
        dismissAlertDialog();
        if (stickerDialog != null) {
            stickerDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, including the first one right after onCreate.
        if (AppUtils.isAdsEnabled(getHostContext())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

    }

    public void showSaveDialog() {
        try {
            // Any earlier save dialog is dismissed first, so alertDialog holds only the latest
            // one.
            dismissAlertDialog();

            // Show a dialog to ask if the image should be saved or discarded
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getHostContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Save only keeps edited true and shows a toast. The activity stays open,
                        // and nothing is written.
                        edited = true;
                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Discard finishes the host activity, which drops all stickers.
                                getHostContext().finish();
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }

                        }
                    });

            alertDialog = builder.create();
            alertDialog.show();

            // The colors are set after show(), once getButton can return the buttons. The positive
            // color comes from the stored "APP_COLOR_THEME" string, defaulting to "#424242"; a
            // value that Color.parseColor rejects throws into the catch below.
            int appColor = Color.parseColor(AppUtils.getString(getHostContext(), "APP_COLOR_THEME", "#424242"));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(appColor);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {

        // Edit mode is cleared before either path.
        clearActiveSticker();
        // Every onClick sets edited, so any button tap here, even on the photo, makes back ask
        // before leaving.
        if (edited) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void initImageLoader() {
        try {
            // Gets the shared ImageLoader instance that loadSticker uses.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    public void onClick(View v) {

        // These four steps run for every click before dispatch, including the img_main tap that
        // only clears edit mode.
        edited = true;
        clearActiveSticker();
        showInterstitialAd();
        rotateAd();

        switch (v.getId()) {

            case R.id.img_next: {
                try {
                    // Renders mainFrame to a bitmap on a background thread. Edit mode was already
                    // cleared above, before the capture starts.
                    new SaveImageTask(true, false).execute(mainFrame);
                } catch (Exception e) {

                    LogUtils.logException(e);

                }
            }
            break;
            case R.id.img_main:
                clearActiveSticker();
                break;
            case R.id.img_celebrity: {

                clearActiveSticker();
                showStickerDialog(getHostContext());

            }
            break;
            case R.id.img_men: {

                Intent intent;
                // Each slot cN, with N from 1 to 20, carries an asset folder path ending in "/".
                // Here "c" is "one", c1 to c16 are filled, and c17 to c20 hold "NO/NO/NO".
                intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("c", "one");
                intent.putExtra("c1", "sticker/men/hair_style/");
                intent.putExtra("c2", "sticker/men/mustache/");
                intent.putExtra("c3", "sticker/men/beard/");
                intent.putExtra("c4", "sticker/men/goggles/");
                intent.putExtra("c5", "sticker/men/caps/");

                intent.putExtra("c6", "sticker/men/turben/");
                intent.putExtra("c7", "sticker/men/tie/");
                intent.putExtra("c8", "sticker/men/eye_lence/");
                intent.putExtra("c9", "sticker/men/suit/");
                intent.putExtra("c10", "sticker/men/jacket/");

                intent.putExtra("c11", "sticker/men/kurta/");
                intent.putExtra("c12", "sticker/men/shirt/");
                intent.putExtra("c13", "sticker/men/sherwani/");
                intent.putExtra("c14", "sticker/men/tshirt/");
                intent.putExtra("c15", "sticker/men/police_suit/");

                intent.putExtra("c16", "sticker/men/six_pack/");

                intent.putExtra("c17", "NO/NO/NO");
                intent.putExtra("c18", "NO/NO/NO");
                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");
                startActivity(intent);

            }
            break;
            case R.id.img_women: {

                Intent intent;
                intent = new Intent(getApplicationContext(), StickerList.class);
                // Group "two" fills c1 to c18, and c19 and c20 hold "NO/NO/NO".
                intent.putExtra("c", "two");
                intent.putExtra("c1", "sticker/women/hairstyle/");
                intent.putExtra("c2", "sticker/women/flower_crown/");
                intent.putExtra("c3", "sticker/women/gold_crown/");
                intent.putExtra("c4", "sticker/women/chain/");
                intent.putExtra("c5", "sticker/women/neckless/");

                intent.putExtra("c6", "sticker/women/bindi/");
                intent.putExtra("c7", "sticker/women/eyebrow/");
                intent.putExtra("c8", "sticker/women/eyelashes/");
                intent.putExtra("c9", "sticker/women/earing/");
                intent.putExtra("c10", "sticker/women/piercing/");

                intent.putExtra("c11", "sticker/women/lips/");
                intent.putExtra("c12", "sticker/women/caps/");
                intent.putExtra("c13", "sticker/women/goggles/");
                intent.putExtra("c14", "sticker/women/short_dress/");
                intent.putExtra("c15", "sticker/women/long_dress/");
                intent.putExtra("c16", "sticker/women/shari/");
                intent.putExtra("c17", "sticker/women/sweatshirt/");
                intent.putExtra("c18", "sticker/women/tshirt/");

                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");

                startActivity(intent);
            }
            break;
            case R.id.img_kids: {

                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                // Kids sends only "sticker_type" with "kid" and none of the c keys.
                intent.putExtra("sticker_type", "kid");
                startActivity(intent);
            }
            break;
            case R.id.img_other: {

                Intent intent;
                intent = new Intent(getApplicationContext(), StickerList.class);
                // Group "three" fills c1 to c10 and pads c11 to c20 with "NO/NO/NO". This case has
                // no break and runs on into default, which does nothing more.
                intent.putExtra("c", "three");
                intent.putExtra("c1", "sticker/other/birthday/");
                intent.putExtra("c2", "sticker/other/love/");
                intent.putExtra("c3", "sticker/other/monstar/");
                intent.putExtra("c4", "sticker/other/text/");
                intent.putExtra("c5", "sticker/other/dogy_face/");

                intent.putExtra("c6", "sticker/other/emoji/");
                intent.putExtra("c7", "sticker/other/flower/");
                intent.putExtra("c8", "sticker/other/creackers/");
                intent.putExtra("c9", "sticker/other/animal/");
                intent.putExtra("c10", "sticker/other/girl/");

                intent.putExtra("c11", "NO/NO/NO");
                intent.putExtra("c12", "NO/NO/NO");
                intent.putExtra("c13", "NO/NO/NO");
                intent.putExtra("c14", "NO/NO/NO");
                intent.putExtra("c15", "NO/NO/NO");

                intent.putExtra("c16", "NO/NO/NO");
                intent.putExtra("c17", "NO/NO/NO");
                intent.putExtra("c18", "NO/NO/NO");
                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");

                startActivity(intent);

            }
            default:
                break;
        }
    }


    // Saves the current editor frame as an image and opens it in the crop screen
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {
        /**
         * Both flags are stored by the constructor. The save and crop steps below run the same
         * whatever their values.
         */
        final boolean openCrop;
        final boolean keepOriginal;

        public SaveImageTask(boolean openCrop, boolean keepOriginal) {
            this.openCrop = openCrop;
            this.keepOriginal = keepOriginal;
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {

            String file = null;
            try {
                // A null bitmap from rendering skips saving, and any thrown exception is logged.
                // Either way, null comes back.
                Bitmap bitmap = AppUtils.getBitmapFromView(params[0]);
                if (bitmap != null) {
                    file = AppUtils.saveBitmap(getHostContext(), bitmap, tempName, imageQuality, imageFormat);
                }
            } catch (Exception e) {
                LogUtils.logError(getHostContext(), "SaveFilesTask", e);
            }
            return file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoadingIndicator(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                showLoadingIndicator(false);

                // Only a non-empty saved path opens CropActivity, under the same "image_uri" key
                // this activity reads. On null, the indicator simply goes away.
                if (result != null && result.length() != 0) {
                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri", result);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // The toast covers failures in starting the crop screen. Failed saves arrive here
                // as null and do not reach it.
                Toast.makeText(getHostContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }

        }

    }


    ArrayList<TextOption> emojiItems = new ArrayList<TextOption>();

    /**
     * Load Emoji Assets in advance
     */
    private void loadEmojiAssets() {
        // The lists are filled off the main thread and stay empty until doInBackground finishes;
        // a sticker dialog opened before then is refreshed once they are filled.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // All five folders are listed, but only the emoji1 results are kept. They are
                    // fetched twice, so each list is built from its own array.
                    String files[] = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");
                    String gridFiles[] = getAssets().list("emoji1");

                    // Each list is cleared before refilling, so a repeated run does not duplicate
                    // entries.
                    emojiItems.clear();
                    for (String fileNameStr : files) {

                        TextOption item = new TextOption();

                        item.text = "emoji1/" + fileNameStr;
                        emojiItems.add(item);
                    }
                    // These emojis fill the grid of the sticker dialog
                    emojiGridItems.clear();

                    for (String fileNameStr : gridFiles) {

                        TextOption item = new TextOption();

                        item.text = "emoji1/" + fileNameStr;
                        emojiGridItems.add(item);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Refreshes only a picker that already exists. A picker built later reads the
                // filled list directly.
                if (stickerDialog != null) {
                    ((RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie)).getAdapter().notifyDataSetChanged();
                }
            }

        }.execute();
    }

    /**
     * The list the picker adapter displays. It is declared here but initialized with the other
     * fields before onCreate runs.
     */
    ArrayList<TextOption> emojiGridItems = new ArrayList<>();

}
