package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.model;

/**
 * A saved image, passed between screens as Gson JSON.
 */
public class FrameImageInfo {
    /** Absolute path, without a scheme. */
    public String filePath;
}
