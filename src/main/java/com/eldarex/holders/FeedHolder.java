package com.eldarex.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.utils.CircularImageView;

import java.util.ArrayList;

/**
 * This Holder adapts the Feed events screen.
 */
public class FeedHolder {
    /**
     * ImageView Main Event Image.
     */
    public ImageView eventImage;
    /**
     * TextView Hosted by.
     */
    public TextView hostBy;
    /**
     * CircularImageView Hosted by Image.
     */
    public CircularImageView hostedByImage;
    /**
     * ImageView Amuta Logo Image.
     */
    public ImageView amutaLogo;
    /**
     * TextView Event Name.
     */
    public TextView title;
    /**
     * TextView Location Banner.
     */
    public TextView location;
    /**
     * TextView Date Banner.
     */
    public TextView date;
    /**
     * TextView Countdown days.
     */
    public TextView days;
    /**
     * TextView Countdown hours.
     */
    public TextView hours;
    /**
     * TextView Countdown min.
     */
    public TextView min;
    /**
     * TextView Countdown sec.
     */
    public TextView sec;
    /**
     * Array of LinearLayouts Statuses.
     */
    public ArrayList<LinearLayout> statuses;
    /**
     * LinearLayout Video Banner Layout.
     */
    public LinearLayout videoTitleLayout;
    /**
     * LinearLayout Regular Banner Layout.
     */
    public LinearLayout regularEventTitleLayout;
    /**
     * TextView For text.
     */
    public TextView forText;
    /**
     * RelativeLayout Video Layout.
     */
    public RelativeLayout videoLayout;
    /**
     * TextView Video Price.
     */
    public TextView eventStartedPrice;
    /**
     * TextView Regular Price.
     */
    public TextView regularPrice;
    /**
     * TextView Rsvp status.
     */
    public TextView rsvpText;
    /**
     * Adapter position of the row currently bound to this holder.
     */
    public int itemPosition;
}
