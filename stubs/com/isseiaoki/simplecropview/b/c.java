// Stand-in for SimpleCropView's load callback.
package com.isseiaoki.simplecropview.b;

public interface c {
    /** The image could not be loaded. */
    void a();

    /** The image is loaded and shown. */
    void b();
}
