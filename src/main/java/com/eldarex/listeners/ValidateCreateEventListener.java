/*
 * Asks the implementer to validate the create event form.
 */
package com.eldarex.listeners;

public interface ValidateCreateEventListener {
    void validateForm();
}
