package com.eldarex.holders;

import android.widget.TextView;

/**
 * Settings holder class
 */
public class SettingsHolder {
    /**
     * TextView Title.
     */
    public TextView title;
}
