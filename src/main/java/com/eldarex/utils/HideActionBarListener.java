package com.eldarex.utils;

/**
 * Handles ListView onScrollListener
 */
public interface HideActionBarListener {
    /**
     * Hides action bar above the list
     */
    public void hide();

    /**
     * Shows action bar above the list
     */
    public void show();

    /**
     * set actionbar view to the desired position
     * @param pos position
     */
    public void setActionBarPosition(float pos);

    /**
     * checks how far the actionbar is visable
     */
    public void checkActionBarState();
}
