package com.eldarex.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder for one row of the new-event type list.
 */
public class CreateNewEventHolder {
    /**
     * LinearLayout Main Layout.
     */
    public LinearLayout mainLayout;
    /**
     * TextView Event Title.
     */
    public TextView title;
    /**
     * ImageView Event Icon.
     */
    public ImageView icon;
}
