/*
 * Configures the ImageLoader singleton when the process starts, before any activity runs. Every
 * display without its own options then caches images both in memory and on disk.
 */
package com.selsaren.lilpump.photoeditor.free;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader every screen uses; ImageLoader calls throw until it is initialised.
 */
public class PhotoEditorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // init is called once per process, here, so screens use the singleton without setting it
        // up themselves.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }
}
