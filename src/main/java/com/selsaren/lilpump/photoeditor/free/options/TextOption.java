/*
 * Holds a text and a selected flag, with the text starting null and the flag starting false.
 */
package com.selsaren.lilpump.photoeditor.free.options;

public class TextOption
{
    public String text;
    public boolean selected = false;
}
