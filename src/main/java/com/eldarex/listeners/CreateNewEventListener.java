/*
 * Lets event creation register one action bar listener and open its choosers.
 */
package com.eldarex.listeners;

public interface CreateNewEventListener {
    void addListener(ActionBarNewEventListener actionBarNewEventListener);
    void removeListener();
    void chooseLanguage();
    void chooseDonateTo();
    void chooseLocation();
}
