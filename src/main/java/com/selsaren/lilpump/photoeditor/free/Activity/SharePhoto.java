/*
 * Displays the edited image from the path in the "image_uri" extra and sets up one share button
 * per target app, plus a chooser button. TARGET_IDS and TARGET_PACKAGES are parallel arrays that
 * pair each button with the package it shares to, and each button's visibility is decided once in
 * onCreate. Every click passes the same imagePath and the app name to ShareUtils, and any failure
 * is only logged, so the screen stays open.
 */
package com.selsaren.lilpump.photoeditor.free.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.selsaren.lilpump.photoeditor.free.R;

/**
 * Shows the image saved by MagicActivity ("image_uri") with share targets. An app's target is
 * shown only when that app is installed; "other" always opens the system chooser.
 */
public class SharePhoto extends AdBaseActivity {

    /**
     * Index i here must match index i in TARGET_PACKAGES because the loop in onCreate pairs them
     * by position, so a new target has to go into both arrays at the same place.
     */
    private static final int[] TARGET_IDS = {R.id.share_facebook, R.id.share_whatup,
            R.id.share_instagram, R.id.share_gplus, R.id.share_twitter};
    private static final String[] TARGET_PACKAGES = {"com.facebook.katana", "com.whatsapp",
            "com.instagram.android", "com.google.android.apps.plus", "com.twitter.android"};

    /**
     * Read once in onCreate and captured by every click listener; getStringExtra gives null when
     * the extra was not supplied.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_photo_layout);
        imagePath = getIntent().getStringExtra("image_uri");

        ImageView preview = (ImageView) findViewById(R.id.crop_photo);
        try {
            // A failed decode only leaves the preview empty, and the share buttons below are still
            // set up.
            preview.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        for (int i = 0; i < TARGET_IDS.length; i++) {
            // Copied into a final local so that each anonymous listener captures the package of
            // its own iteration.
            final String pkg = TARGET_PACKAGES[i];
            ImageView target = (ImageView) findViewById(TARGET_IDS[i]);
            // GONE rather than INVISIBLE, so a hidden button takes no room in the layout. The
            // check runs only here, so an app installed while this screen is open stays hidden.
            target.setVisibility(AppUtils.isAppInstalled(this, pkg) ? View.VISIBLE : View.GONE);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareUtils.shareWithApp(SharePhoto.this, imagePath, getString(R.string.app_name), pkg);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
        }

        findViewById(R.id.share_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareWithChooser(SharePhoto.this, imagePath, getString(R.string.app_name));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }
}
