/*
 * Resolves a picked image Uri to a file-system path. File Uris give their path directly, and
 * content Uris are looked up by querying the MediaStore DATA column through the content resolver.
 * Media document Uris are first rewritten to a query on the external images table by id, and any
 * case that can't be resolved ends in null.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image Uri into a file path.
 */
public class FilePathUtils {

    /**
     * file: gives its path, content: the MediaStore DATA column; a media documents Uri ("image:77")
     * is read as the image with that id. Null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String selection = null;
            String[] selectionArgs = null;
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                selection = "_id=?";
                selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // A null cursor, a missing DATA column or an empty result all fall through to the null
            // at the end.
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(index);
                    }
                } finally {
                    // Runs on every path out of the try, including the return above, so the cursor
                    // is always closed.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
