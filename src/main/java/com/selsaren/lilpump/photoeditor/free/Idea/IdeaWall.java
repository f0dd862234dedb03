/*
 * Shows one numbered remote image at a time and lets the user step through the set, with
 * wraparound at both ends. Each image URL is a prefix from the launching intent plus the position
 * and ").jpg". onCreate reads the prefix and start position, picks the set size from words in the
 * prefix, wires the buttons and loads the first image through Glide. The save, wallpaper and share
 * buttons all call startDownload, which sets the target file fields before a background
 * DownloadTask writes the file. The task's completion then reads pendingAction to decide whether
 * to only save, open a "Set as" chooser, or share, and delete removes the saved file and swaps the
 * buttons back.
 */
package com.selsaren.lilpump.photoeditor.free.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.Activity.AdBaseActivity;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends AdBaseActivity implements View.OnClickListener {

    ImageView fullPhotoView;
    ImageView setWallpaperView;
    ImageView downloadView;
    ImageView shareView;
    ImageView previousView;
    ImageView nextView;
    ImageView downloadIconView;
    ProgressBar progressBar;

    FrameLayout wallpaperLayout;
    FrameLayout downloadLayout;
    FrameLayout deleteLayout;

    /**
     * Counts previous and next taps together; every fourth tap (4, 8, 12, …) calls
     * loadInterstitialAdSafely.
     */
    int clickCount = 0;
    String imageUrl;
    String savedFilePath;
    String fileName;
    String saveDirectory;

    /**
     * Every image URL is this prefix followed by the position and ").jpg", so position 7 gives
     * prefix + "7).jpg".
     */
    String imageUrlPrefix;

    /**
     * One-based image index, kept in 1..imageCount by wrapPosition when it moves one step at a
     * time.
     */
    int position = 0;
    /**
     * The default of 90 stays when the prefix contains none of the keywords checked in onCreate.
     */
    int imageCount = 90;
    /**
     * Set together with savedFilePath in startDownload. The background task writes to this File,
     * while completion, delete and share read the path string.
     */
    File imageFile;
    int pendingAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without this extra, position is 0, which wrapPosition turns into the last image.
            position = bundle.getInt("imgposition", 0);
            imageUrlPrefix = getIntent().getExtras().getString("imgurl_name");

        }

        // The checks run in order and the first match wins, so a prefix containing both "English"
        // and "love" gets 144. Matching is case-sensitive.
        if(imageUrlPrefix.contains("English"))
        {
            imageCount = 144;
        }else if(imageUrlPrefix.contains("Hindi"))
        {
            imageCount = 60;
        }else if(imageUrlPrefix.contains("hug"))
        {
            imageCount = 144;
        }else if(imageUrlPrefix.contains("love"))
        {
            imageCount = 90;
        }

        Color.parseColor("#424242");
        Color.parseColor("#77777777");

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // The pinch-to-zoom touch handler becomes the touch listener, so the user can zoom and pan
        // the full photo.
        fullPhotoView.setOnTouchListener(new com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler(IdeaWall.this));

        setWallpaperView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadView = (ImageView) findViewById(R.id.imgDownload);
        shareView = (ImageView) findViewById(R.id.imgShare);


        previousView = (ImageView) findViewById(R.id.img_previous);
        nextView = (ImageView) findViewById(R.id.img_next);
        downloadIconView = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        downloadIconView.setOnClickListener(this);



        wallpaperLayout = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadLayout = (FrameLayout) findViewById(R.id.frmDownload);
        deleteLayout = (FrameLayout) findViewById(R.id.frmdelete);
        deleteLayout.setOnClickListener(this);
        // The delete button stays hidden until a download succeeds; onFinished then shows it and
        // hides the download button.
        deleteLayout.setVisibility(View.GONE);

        nextView.setOnClickListener(this);
        previousView.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        // This bar (progress00) tracks downloads in DownloadTask and is separate from the
        // image-load spinner (R.id.progress) used in loadImage.
        progressBar = (ProgressBar) findViewById(R.id.progress00);

        // Must run after imageCount is chosen, or an incoming 0 would wrap to the default 90
        // instead of the set's last image.
        wrapPosition(position);
        imageUrl = imageUrlPrefix + position + ").jpg";

        // With no network no image load is attempted, and the user sees only the connection
        // dialog.
        if (AppUtils.isNetworkAvailable(this.getHostContext())) {

            imageUrl = imageUrlPrefix + position + ").jpg";
            loadImage(imageUrl);

        } else {
            permissionHelper.showDialog(this.getHostContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));

        }

        // With no path, the delete handler does nothing until a download sets one.
        savedFilePath = null;

        if (AppUtils.isNetworkAvailable(this.getHostContext())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

    }

    /**
     * Shows the spinner, then Glide fetches the URL asynchronously and fits it centred into
     * fullPhotoView with a crossfade. Both listener callbacks hide the spinner and return false,
     * so Glide still shows the image or handles the error itself.
     */
    private void loadImage(String imageUrl) {

        final ProgressBar loader = (ProgressBar) findViewById(R.id.progress);
        loader.setVisibility(View.VISIBLE);

        Glide.with(getApplicationContext())
                .load(imageUrl)
                .fitCenter()
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader.setVisibility(View.GONE);
                        return false;

                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader.setVisibility(View.GONE);

                        return false;
                    }
                })
                .into(fullPhotoView);


    }

    /**
     * Handles only a single step past either end. With 60 images, next from 60 gives 61, which
     * becomes 1, and previous from 1 gives 0, which becomes 60. Values in range, and any other
     * out-of-range value, pass through unchanged. The parameter shadows the field, so the checks
     * read the argument while the writes go to the field.
     */
    private void wrapPosition(int position) {
        if (position == 0) {
            this.position = imageCount;
        }
        if (position == imageCount + 1) {
            this.position = 1;
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears Glide's in-memory cache when leaving, so decoded images from this screen are
        // released.
        Glide.get(getApplicationContext()).clearMemory();
        finish();

    }

    @Override
    public void onClick(View view) {

        LogUtils.log("imgposition","imgposition-PUB------>"+position);
        switch (view.getId()) {

            case R.id.img_previous:

                clickCount ++;

                if(clickCount%4 == 0){
                    loadInterstitialAdSafely();
                }

                // The field is stepped first and then passed to wrapPosition, which corrects it
                // only if it stepped past 1.
                this.position -= 1;
                wrapPosition(this.position);
                imageUrl = imageUrlPrefix + position + ").jpg";

                loadImage(imageUrl);
                LogUtils.log("imgposition","imgposition------->"+position);
                break;
            case R.id.img_next:
                clickCount ++;

                if(clickCount%4 == 0){
                    loadInterstitialAdSafely();
                }
                this.position += 1;
                wrapPosition(this.position);
                imageUrl = imageUrlPrefix + position + ").jpg";

                loadImage(imageUrl);

                LogUtils.log("imgposition","imgposition-+------>"+position);

                break;
            // The three download cases differ only in the pendingAction value set after the
            // download starts.
            case R.id.frmSetAsWallpaper:
                if (AppUtils.isNetworkAvailable(this.getHostContext())) {

                    imageUrl = imageUrlPrefix + position + ").jpg";

                    startDownload(imageUrl);
                    // This is set after execute, yet it still takes effect in time. onFinished
                    // runs on the UI thread only after this click handler has returned. 1 means
                    // set the image via scanAndSetWallpaper, 2 means share through ShareUtils, and 0 means
                    // save only.
                    pendingAction = 1;
                } else {

                    permissionHelper.showDialog(this.getHostContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    return;
                }

                break;
            case R.id.frmDownload:
                if (AppUtils.isNetworkAvailable(this.getHostContext())) {

                    imageUrl = imageUrlPrefix + position + ").jpg";

                    startDownload(imageUrl);
                    pendingAction = 0;
                } else {

                    permissionHelper.showDialog(this.getHostContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    return;
                }

                break;
            case R.id.action_bar_icon_downloand:
                if (AppUtils.isNetworkAvailable(this.getHostContext())) {

                    imageUrl = imageUrlPrefix + position + ").jpg";

                    startDownload(imageUrl);
                    pendingAction = 2;
                } else {

                    permissionHelper.showDialog(this.getHostContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    return;
                }

                break;
            case R.id.frmdelete:

                // Deletes the file from the most recent startDownload. The button is reachable
                // only after onFinished has shown it for a successful download.
                if (savedFilePath != null) {

                    File savedFile = new File(savedFilePath);
                    savedFile.delete();

                    downloadLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);

                    permissionHelper.showMessage(this.getHostContext(), this.getString(R.string.Deleted_successfully));

                }

                break;

            default:
                break;
        }

    }

    private void startDownload(String url) {

        // The second-resolution timestamp and the position keep file names apart. The "_0" is
        // literal, so position 7 ends "_07.jpg" and position 12 ends "_012.jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        saveDirectory = AppUtils.getSaveDirectory(this.getHostContext(), true);
        fileName = "SelsaRen Hair Photo Editor_" + timeStamp + "_0" + position + ".jpg";
        imageFile = new File(saveDirectory + "/" + fileName);
        savedFilePath = saveDirectory + "/" + fileName;
        // The path fields are set before execute because doInBackground reads imageFile on the
        // background thread.
        new DownloadTask().execute(new String[]{url});

    }

    /**
     * A raw AsyncTask whose overrides cast the Object arrays to String arrays and forward to
     * downloadFile, onProgress and onFinished. onPreExecute shows the bar on the UI thread,
     * doInBackground downloads, and onPostExecute passes the path or null to onFinished.
     */
    class DownloadTask extends AsyncTask {

        protected String downloadFile(String... url) {

            try {

                // Only the first URL passed to execute is used.
                URL url1 = new URL(url[0]);

                // This connection is used only to read the content length; the bytes come from a
                // second stream opened by url1.openStream().
                URLConnection conexion = url1.openConnection();
                conexion.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int fileLength = conexion.getContentLength();

                // download the file; both streams are closed on every path
                try (InputStream input = new BufferedInputStream(url1.openStream(),
                        8192);
                     OutputStream output = new FileOutputStream(imageFile)) {
                    // Copies in 1024-byte chunks, writing exactly count bytes each time, so a
                    // short final read is handled.
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress(new String[]{"" + (int) (total * 100 / fileLength)});
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                // Returns the path only after the try-with-resources block has flushed and closed
                // the output stream.
                return imageFile.getPath();

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // null tells onFinished that the download failed.
            return null;

        }

        /**
         * Receives the published percentages but does nothing with them.
         */
        protected void onProgress(String... progress) {
        }

        /**
         * Runs on the UI thread after the background work. It hides the download progress and,
         * when the download succeeded, swaps the download button for the delete button.
         */
        protected void onFinished(String result) {

            progressBar.setVisibility(View.GONE);
            if (result == null) {
                permissionHelper.showMessage(IdeaWall.this.getHostContext(), IdeaWall.this.getString(R.string.failed_to_save));
                return;
            }
            permissionHelper.showMessage(IdeaWall.this.getHostContext(), IdeaWall.this.getString(R.string.Downloaded_successfully));

            downloadLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);

            // These are two separate checks, but each resets pendingAction to 0 before acting, so
            // at most one runs per download.
            if (savedFilePath != null) {
                if (pendingAction == 1) {
                    pendingAction = 0;
                    scanAndSetWallpaper(savedFilePath);
                }
                if (pendingAction == 2) {
                    pendingAction = 0;

                    ShareUtils.shareImage(IdeaWall.this.getHostContext(), savedFilePath, fileName);
                }

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFinished((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((String[]) values);
        }
    }

    /**
     * Acts only when the path names an existing regular file. The media scanner registers the file
     * and returns its content Uri through an asynchronous callback, which hands the work to the UI
     * thread with runOnUiThread. It first offers an ATTACH_DATA "Set as:" chooser, and if starting
     * that throws, it falls back to a plain ACTION_VIEW of the image.
     */
    public void scanAndSetWallpaper(String filePath) {

        try {
            final File file = new File(filePath);
            if (file.isFile()) {

                MediaScannerConnection.scanFile(getHostContext(),
                        new String[]{
                                file.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {

                                try {
                                    IdeaWall.this.getHostContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.log(IdeaWall.this.TAG, "picUri : " + String.valueOf(uri));
                                            try {
                                                Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                                                intent.addCategory("android.intent.category.DEFAULT");
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                IdeaWall.this.startActivity(Intent.createChooser(intent, "Set as:"));

                                            } catch (Exception e2) {
                                                LogUtils.logException(e2);

                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    IdeaWall.this.startActivity(intent);

                                                } catch (Exception e3) {
                                                    LogUtils.logException(e3);

                                                }

                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    LogUtils.logException(e);

                                    // This message appears only when scheduling the runnable
                                    // throws; failures inside the runnable are only logged.
                                    permissionHelper.showMessage(IdeaWall.this.getHostContext(), IdeaWall.this.getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }

        } catch (Exception e2) {

            LogUtils.logException(e2);

            // Covers exceptions thrown while starting the scan itself, such as from creating the
            // File or calling scanFile.
            permissionHelper.showMessage(IdeaWall.this.getHostContext(), IdeaWall.this.getString(R.string.Fail_to_load_image));
        }

    }
}
