/*
 * Pairs a caption string with a visibility flag, both public and set by the constructor.
 */
package com.selsaren.lilpump.photoeditor.free.options;

public class CaptionOption
{
    public String caption;
    public boolean visible;

    public CaptionOption(String caption, boolean visible)
    {
        this.caption = caption;
        this.visible = visible;
    }
}
