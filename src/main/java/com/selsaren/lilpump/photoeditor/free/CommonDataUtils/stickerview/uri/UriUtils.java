/*
 * Builds image-loader URI strings by putting a scheme prefix in front of a path.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.uri;

import android.content.Context;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.model.FrameImageInfo;

/**
 * Image loader uris for saved images and asset files.
 */
public class UriUtils {

    public static String toFileUri(Context context, FrameImageInfo info) {
        return "file://" + info.filePath;
    }

    /** folder ends with "/", so nothing is put between it and fileName. */
    public static String toAssetUri(Context context, String folder, String fileName) {
        return "assets://" + folder + fileName;
    }
}
