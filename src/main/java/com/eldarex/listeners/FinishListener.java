/*
 * Lets a screen ask its host to finish or to log out.
 */
package com.eldarex.listeners;

/**
 * Finish Listener
 */
public interface FinishListener {
    void finishActivity();
    void logOut();
}
