// Stand-in for SimpleCropView's load callback.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    /** The image could not be loaded. */
    void onError();

    /** The image is loaded and shown. */
    void onSuccess();
}
