/*
 * Loads one sticker image from the app's assets, shows it, and on Done writes it to the cache
 * directory as a PNG. The asset path comes from the extra with either URI-style prefix removed.
 * The decoded bitmap is kept in a field so that saveSticker writes the same image later. Whether
 * the caller used startActivityForResult decides how the saved path is returned.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the asset sticker named by the "sticker_path" extra ("/android_asset/emoji1/x.png" or
 * "assets://emoji/smiley/x.png"). Done writes it to a new PNG file and hands that path back: as
 * the result when a caller waits for one, otherwise as an "ACTION_DASH" broadcast.
 */
public class StikerEdit extends AdBaseActivity {

    /**
     * Set in onCreate only when the asset opens and decodes; saveSticker compresses this bitmap.
     */
    private Bitmap sticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stiker_edit);

        ImageView stickerImage = (ImageView) findViewById(R.id.img_sticker);
        try {
            // Only a leading prefix is removed, because of the ^ anchor, so
            // "/android_asset/emoji1/x.png" becomes "emoji1/x.png", the root-relative form
            // AssetManager.open expects. A path with neither prefix is passed on unchanged.
            String assetPath = getIntent().getStringExtra("sticker_path")
                    .replaceFirst("^/android_asset/", "").replaceFirst("^assets://", "");
            InputStream in = getAssets().open(assetPath);
            sticker = BitmapFactory.decodeStream(in);
            in.close();
            stickerImage.setImageBitmap(sticker);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSticker();
            }
        });
    }

    /**
     * The file name carries the time in ms, so each Done gives a new file and Edit_photo's image
     * loader never shows a cached copy. On a failed write nothing is sent and the screen stays.
     */
    private void saveSticker() {
        try {
            File file = new File(getCacheDir(), "sticker_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 has no effect for PNG, which is lossless.
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            String path = file.getAbsolutePath();
            // Started for a result (MagicActivity, forwarded by StickerActivity): return it.
            // Started from Edit_photo: its global receiver adds the sticker.
            if (getCallingActivity() != null) {
                setResult(RESULT_OK, new Intent().putExtra("sticker_path", path));
            } else {
                sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", path));
            }
            finish();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
