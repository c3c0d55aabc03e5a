/*
 * Holds one image view reference for an amutot list row.
 */
package com.eldarex.holders;

import android.widget.ImageView;

public class AmutotHolder {
    public ImageView image;
}
