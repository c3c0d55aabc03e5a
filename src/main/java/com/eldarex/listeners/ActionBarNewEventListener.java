/*
 * Callbacks for moving a multi-step new event flow forward or back.
 */
package com.eldarex.listeners;

public interface ActionBarNewEventListener {
    void nextStep();
    void goBack();
}
