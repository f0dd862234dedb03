/*
 * Lets the user crop an image file whose path arrives in the intent, with a choice of crop ratios,
 * then saves the crop and passes its location on. onCreate reads the path, wires the ratio buttons
 * and Done to one shared click listener, and starts loading. Loading runs the file through the
 * media scanner, and the crop view then loads from the Uri that comes back, on the UI thread. Done
 * runs an AsyncTask whose background step writes a PNG into private storage, copies it into the
 * public pictures folder, then either sets the result or starts MagicActivity. The shared field
 * outputPath carries the public path and also serves as the success flag that onPostExecute reads.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ActionCode;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Crop screen for the image path passed in the "image_uri" extra. The user picks a crop ratio;
 * Done saves the crop as a PNG in the app's files dir, copies it into the public Pictures folder
 * and hands the public copy's path back as "cropp_path" to a caller waiting for the result, or else
 * opens MagicActivity with it.
 */
public class CropActivity extends AdBaseActivity {

    /**
     * Set in saveCroppedBitmap to the public copy's path and reset to null by the catch in
     * doInBackground, so after the task it is null exactly when an exception was thrown.
     */
    String outputPath;
    String tag = getClass().getSimpleName();
    private String imagePath;
    private CropImageView cropImageView;
    /**
     * Each of these maps to one CropMode in clickListener, which matches them by reference
     * equality against the clicked view.
     */
    private TextView freeCropButton, square11Button, ratio43Button, ratio169Button, ratio916Button, ratio34Button;
    Button doneButton;
    /**
     * Assigned in doInBackground right before saveCroppedBitmap, which writes to it and needs it
     * to be non-null.
     */
    File croppedFile;
    /**
     * One listener serves Done and all six ratio buttons; it branches on which field the clicked
     * view is.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean hasPermissionError = false;
            // The check comes before every branch, so even a ratio change needs storage
            // permission. A click made without it only triggers the request and is then dropped,
            // and the user has to tap again.
            if (!hasStoragePermission()) {
                hasPermissionError = true;
                requestStoragePermission(ActionCode.STORAGE_PERMISSION);
            }
            if (!hasPermissionError) {
                if (v == doneButton) {
                    try {
                        // onPreExecute and onPostExecute run on the UI thread and toggle the
                        // loading indicator; the file work in doInBackground runs off it.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                showLoadingIndicator(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // The name uses whole seconds, e.g. 12345678 ms gives
                                    // cropped_12345.png, so two saves within the same second write
                                    // to the same private file.
                                    croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                    saveCroppedBitmap();
                                    // The caller or the next screen gets outputPath, the public
                                    // copy, not croppedFile.
                                    if (getCallingActivity() != null) {
                                        // The result is set before finish below, so it is
                                        // delivered when this screen closes.
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", outputPath));
                                    } else {
                                        Intent i = new Intent(getApplicationContext(), MagicActivity.class);
                                        i.putExtra("image_uri", outputPath);
                                        startActivity(i);
                                    }
                                    // On success the screen is finished here, and onPostExecute
                                    // also calls finish because outputPath is non-null.
                                    finish();
                                } catch (Exception e) {
                                    // When saving throws, the next screen is not started and
                                    // onPostExecute says so and keeps this screen open.
                                    outputPath = null;
                                    LogUtils.logError(getHostContext(), "cropped_", e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void pv) {
                                super.onPostExecute(pv);
                                showLoadingIndicator(false);
                                // Because the catch nulls outputPath, a failure at any step of
                                // doInBackground, including setResult or startActivity, leads to
                                // the failure message.
                                if (outputPath == null) {
                                    permissionHelper.showMessage(getHostContext(), getString(com.selsaren.lilpump.photoeditor.free.R.string.failed_to_save));
                                } else {
                                    finish();
                                }
                            }
                        }.execute();
                    } catch (Exception e) {
                        LogUtils.logError(getHostContext(), "cropped_", e);
                    }
                } else if (v == freeCropButton) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == square11Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == ratio43Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == ratio169Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == ratio34Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (v == ratio916Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }
    };

    /**
     * Creates the destination's parent folders and the file itself, then copies the whole source
     * through FileChannel.transferFrom from position 0 for source.size() bytes. Opening with
     * FileOutputStream truncates an existing destination. Both channels are closed in finally,
     * even when the transfer throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * The "image_uri" extra holds a file-system path, since loadImageFromFile builds a File from
     * it; an empty string is handled like a missing one.
     */
    private void readImagePath() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("image_uri")) {
            imagePath = bundle.getString("image_uri");
            LogUtils.log(tag, "file_path:" + imagePath);
        }
        // finish() only schedules the close and does not return, so onCreate still goes on to
        // initViews. There new File(null) throws, and loadImageFromFile catches that and shows the
        // load failure.
        if (imagePath == null || imagePath.length() == 0) {
            LogUtils.log(tag, "finish!!!");
            finish();
        }
    }

    /**
     * The view starts in SQUARE mode, with handles always shown and guides only while touching.
     * Loading begins last, once cropImageView has been found.
     */
    private void initViews() {
        doneButton = (Button) findViewById(com.selsaren.lilpump.photoeditor.free.R.id.btn_done);
        doneButton.setOnClickListener(clickListener);
        cropImageView = (CropImageView) findViewById(com.selsaren.lilpump.photoeditor.free.R.id.cropimageview);
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setFrameColor(ContextCompat.getColor(getHostContext(), com.selsaren.lilpump.photoeditor.free.R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getHostContext(), com.selsaren.lilpump.photoeditor.free.R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getHostContext(), com.selsaren.lilpump.photoeditor.free.R.color.guide));
        freeCropButton = (TextView) findViewById(com.selsaren.lilpump.photoeditor.free.R.id.free_crop_btn);
        square11Button = (TextView) findViewById(com.selsaren.lilpump.photoeditor.free.R.id.crop_11_btn);
        ratio43Button = (TextView) findViewById(com.selsaren.lilpump.photoeditor.free.R.id.crop_43_btn);
        ratio169Button = (TextView) findViewById(com.selsaren.lilpump.photoeditor.free.R.id.crop_169_btn);
        ratio34Button = (TextView) findViewById(com.selsaren.lilpump.photoeditor.free.R.id.crop_34_btn);
        ratio916Button = (TextView) findViewById(com.selsaren.lilpump.photoeditor.free.R.id.crop_916_btn);
        freeCropButton.setOnClickListener(clickListener);
        square11Button.setOnClickListener(clickListener);
        ratio43Button.setOnClickListener(clickListener);
        ratio169Button.setOnClickListener(clickListener);
        ratio34Button.setOnClickListener(clickListener);
        ratio916Button.setOnClickListener(clickListener);
        loadImageFromFile();
    }

    /**
     * Writes the cropped bitmap as PNG, a lossless format for which the quality value 100 has no
     * effect. An IOException from that write is only printed, and the copy is still attempted.
     * Returns the private file's path.
     */
    private String saveCroppedBitmap() {
        Bitmap bitmap = cropImageView.getCroppedBitmap();
        try (FileOutputStream stream = new FileOutputStream(croppedFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.scanMedia(getHostContext(), croppedFile);

        LogUtils.log(tag, "crop_path:" + croppedFile.getAbsolutePath());
        // Keep a public copy of the crop in the pictures folder
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SelsaRen Hair Photo Editor/cropped_" + System.currentTimeMillis() / 1000 + ".png";
        File out = new File(outputPath);

        // A failed copy is thrown on, so no screen gets the path of a copy that does not exist.
        try {
            copyFile(croppedFile, out);
        } catch (IOException e) {
            // Wrapping in an unchecked exception keeps the method signature free of throws. The
            // catch(Exception) in doInBackground receives it and nulls outputPath.
            throw new RuntimeException(e);
        }

        return croppedFile.getAbsolutePath();
    }

    /**
     * Shows the indicator first; it is hidden again by the crop view's callbacks, the null-uri
     * branch, the not-a-file branch or the outer catch.
     */
    private void loadImageFromFile() {
        LogUtils.log(tag, "file_path:" + imagePath);
        try {
            showLoadingIndicator(true);
            File imgFile = new File(imagePath);
            // For a path that is not a regular file nothing is loaded, and the failure is shown.
            if (imgFile.isFile()) {
                // The scan yields a content Uri that the crop view loads from
                MediaScannerConnection.scanFile(getHostContext(), new String[] { imgFile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        // A null uri means the scan gave nothing to load: the crop view stays
                        // empty and the failure is shown.
                        if (uri != null) {
                            try {
                                // The scan callback need not arrive on the main thread, so the
                                // crop view work is posted to it.
                                getHostContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtils.log(tag, "picUri : " + String.valueOf(uri));
                                        try {
                                            // Loading runs asynchronously; both callbacks hide the
                                            // indicator, and onError also shows the failure
                                            // message.
                                            cropImageView.startLoad(uri, new com.isseiaoki.simplecropview.callback.LoadCallback() {
                                                @Override
                                                public void onError() {
                                                    showLoadingIndicator(false);
                                                    permissionHelper.showMessage(getHostContext(), getString(com.selsaren.lilpump.photoeditor.free.R.string.Fail_to_load_image));
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    showLoadingIndicator(false);
                                                }
                                            });
                                        } catch (Exception e) {
                                            LogUtils.logError(getHostContext(), tag, e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                LogUtils.logError(getHostContext(), tag, e);
                                showLoadingIndicator(false);
                                permissionHelper.showMessage(getHostContext(), getString(com.selsaren.lilpump.photoeditor.free.R.string.Fail_to_load_image));
                            }
                        } else {
                            getHostContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingIndicator(false);
                                    permissionHelper.showMessage(getHostContext(), getString(com.selsaren.lilpump.photoeditor.free.R.string.Fail_to_load_image));
                                }
                            });
                        }
                    }
                });
            } else {
                showLoadingIndicator(false);
                permissionHelper.showMessage(getHostContext(), getString(com.selsaren.lilpump.photoeditor.free.R.string.Fail_to_load_image));
            }
        } catch (Exception e) {
            LogUtils.logError(getHostContext(), tag, e);
            showLoadingIndicator(false);
            permissionHelper.showMessage(getHostContext(), getString(com.selsaren.lilpump.photoeditor.free.R.string.Fail_to_load_image));
        }
    }

    /**
     * Only hides any loading indicator still showing when a screen started from here returns.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLoadingIndicator(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is set before setContentView so the layout is shown full screen from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.selsaren.lilpump.photoeditor.free.R.layout.activity_crop);
        // imagePath must be read before initViews, because initViews ends by loading that path.
        readImagePath();
        initViews();
        // The banner and interstitial are set up only when isAdsEnabled allows it.
        if (AppUtils.isAdsEnabled(getHostContext())) {
            setupBannerAd(com.selsaren.lilpump.photoeditor.free.R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // A failure while hiding the banner is only logged, so super.onDestroy still runs.
            hideBannerAd(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }
}
