/*
 * Shows the app's toasts and AlertDialogs. Each builder uses the context returned by
 * AppUtils.getDialogContext, while button actions use the original context to start intents and
 * finish activities. Dialogs are shown at once and nothing is returned, so callers react only
 * through the actions wired here: opening settings, opening the store, or finishing the activity.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.state;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;

/**
 * Toasts and the app's message dialogs.
 */
public class AlertDialogManager {

    /** Explains why storage is needed and offers the app's settings page to grant it. */
    public void showPermissionDialog(final Context context) {
        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(AppUtils.getDialogContext(context))
                .setTitle("Permission required")
                .setMessage("Storage permission is needed to open and save photos. Please allow it in the app settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A package Uri opens this app's own details page in the system settings,
                        // where the user can grant storage.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(AppUtils.getDialogContext(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Offers the store page of the app. updateType 1 may be put off; 2 is required, so the dialog
     * has no "Later" and cannot be cancelled.
     */
    public void showUpdateDialog(final Context context, int updateType, String message) {
        // Any updateType other than 2 is treated as optional: the dialog can be cancelled and gets
        // a Later button.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(context))
                .setTitle("Update available")
                .setMessage(message)
                .setCancelable(updateType != 2)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pkg = context.getPackageName();
                        try {
                            // Tries the store app first; without one, the market Uri has no
                            // handler and the browser link below is used instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                        }
                    }
                });
        if (updateType != 2) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }

    /**
     * A message with OK. finishOnOk closes the calling activity when OK is pressed (used when the
     * service is unavailable).
     */
    public void showMessageDialog(final Context context, String message, boolean cancelable, final boolean finishOnOk) {
        // cancelable controls the back button and outside taps; with false, OK is the only way out
        // of the dialog.
        new AlertDialog.Builder(AppUtils.getDialogContext(context))
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without an Activity context there is nothing to finish, so OK only
                        // dismisses.
                        if (finishOnOk && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
