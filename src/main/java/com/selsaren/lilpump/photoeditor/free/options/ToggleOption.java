/*
 * Pairs a label with an enabled flag, both public and set by the constructor.
 */
package com.selsaren.lilpump.photoeditor.free.options;

public class ToggleOption
{
    public String label;
    public boolean enabled;

    public ToggleOption(String label, boolean enabled)
    {
        this.label = label;
        this.enabled = enabled;
    }
}
