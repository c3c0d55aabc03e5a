package com.eldarex.listeners;

/**
 * Goto Editable Event Fragment
 */
public interface GoToEditableEventPageListener {
    /**
     * Called to open the editable event page.
     */
    void goToEditableEventPage();
}
