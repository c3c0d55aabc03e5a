/*
 * Registers or removes one edit listener, which hears edit start, cancel and event updates.
 */
package com.eldarex.listeners;

public interface MyEventsListener {
    void addOnEditEventListener(OnEditEventListener listener);
    void removeOnEditEventListener();

    interface OnEditEventListener{
        void onEditEvent();
        void onCancelEdit();
        void updateEvent();
    }

}
