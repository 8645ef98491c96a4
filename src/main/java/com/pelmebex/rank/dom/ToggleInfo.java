package com.pelmebex.rank.dom;

/**
 * Plain holder for a control's visibility, enabled state and text.
 */
public class ToggleInfo {
    public boolean visible;
    public boolean enabled;
    public String text;
}
