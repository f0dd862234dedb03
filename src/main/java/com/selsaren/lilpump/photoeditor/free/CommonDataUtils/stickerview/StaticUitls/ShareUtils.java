/*
 * Starts the store and sharing intents for an activity, each through startActivityForResult with
 * one of two request codes, so the calling screen gets onActivityResult when the user comes back.
 * Image sharing goes through imageIntent, which wraps the file in a FileProvider content Uri and
 * grants read access. The public share methods differ only in how that intent is targeted: a fixed
 * package, a chooser, or a chooser with a subject.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.selsaren.lilpump.photoeditor.free.R;

import java.io.File;

/**
 * Store links and sharing. Everything starts for a result, because the callers show a loading
 * indicator first and hide it in onActivityResult.
 */
public class ShareUtils {
    /** Working folder for the sticker files, ends with a separator. */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/.PhotoEditor/";

    /** Ad test devices added to every interstitial request. */
    public static final String FIRST_TEST_DEVICE = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final String SECOND_TEST_DEVICE = "5DD677E343281D1573F2E39A13FD1319";
    public static final String THIRD_TEST_DEVICE = "0A73336F960797611E93DBAFF22920DD";

    /** SplashActivity re-arms its ad retry on this result. */
    private static final int MORE_APPS_REQUEST = 111;
    /** Rating and sharing; the callers only hide their indicator on its result. */
    private static final int SHARE_REQUEST = 112;

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /** The store's search page for apps named like this one. */
    public static void openMoreApps(Activity activity) {
        String name = activity.getString(R.string.app_name);
        // Uri.encode escapes spaces and other reserved characters in the app name, so the whole
        // name stays inside the q parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(name)));
        activity.startActivityForResult(intent, MORE_APPS_REQUEST);
    }

    /** The app's store page, or a toast without a store app. */
    public static void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, SHARE_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /** Shares the app's store link as text. */
    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The text is the web store link, e.g. package a.b.c gives STORE_URL followed by a.b.c.
        share.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(share, "Share via"), SHARE_REQUEST);
    }

    /** Sends the image straight to targetPackage. */
    public static void shareWithApp(Activity activity, String filePath, String text, String targetPackage) {
        Intent share = imageIntent(activity, filePath, text);
        // setPackage limits resolution to that one app, so no chooser appears.
        share.setPackage(targetPackage);
        activity.startActivityForResult(share, SHARE_REQUEST);
    }

    public static void shareWithChooser(Activity activity, String filePath, String text) {
        activity.startActivityForResult(Intent.createChooser(imageIntent(activity, filePath, text), "Share via"), SHARE_REQUEST);
    }

    /** Shares a saved image with its file name as subject. */
    public static void shareImage(Activity activity, String filePath, String fileName) {
        Intent share = imageIntent(activity, filePath, null);
        // There is no EXTRA_TEXT here, since imageIntent gets null for text.
        share.putExtra(Intent.EXTRA_SUBJECT, fileName);
        activity.startActivityForResult(Intent.createChooser(share, "Share via"), SHARE_REQUEST);
    }

    /** ACTION_SEND of the file through the app's FileProvider, readable by the receiver. */
    private static Intent imageIntent(Activity activity, String filePath, String text) {
        // The authority is the package name plus ".provider", so the manifest must declare a
        // FileProvider with exactly that authority; getUriForFile throws IllegalArgumentException
        // for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(filePath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            share.putExtra(Intent.EXTRA_TEXT, text);
        }
        // The receiver gets a content Uri, not the path, so without this grant it could not open
        // the stream.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return share;
    }
}
