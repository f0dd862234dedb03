/*
 * Pairs a title with a checked flag, both public and set by the constructor.
 */
package com.selsaren.lilpump.photoeditor.free.options;

public class LabelOption
{
    public String title;
    public boolean checked;

    public LabelOption(String title, boolean checked)
    {
        this.title = title;
        this.checked = checked;
    }
}
