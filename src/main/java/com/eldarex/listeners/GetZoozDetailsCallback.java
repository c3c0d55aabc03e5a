/*
 * Receives Zooz details once their lookup has completed.
 */
package com.eldarex.listeners;

import com.eldarex.data_holders.Zooz;

public interface GetZoozDetailsCallback {
    void onGetZoozDetailsComplete(Zooz zooz);
}
