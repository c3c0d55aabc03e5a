/*
 * Contract between a location picker and its host: the host registers one address listener, sets
 * the done button text with an address, and receives done, cancel and address updates.
 */
package com.eldarex.listeners;

import com.eldarex.data_holders.Event;
import com.google.android.gms.maps.model.LatLng;

public interface ChooseLocationListener {
    void addLocationChooseListener(OnAddressSelectedListener onAddressSelectedListener);
    void removeLocationChooseListener();
    void setDoneBtnTextAndAddress(String address);
    interface OnAddressSelectedListener {
        void onDoneSelected();
        void onCancelSelected();
        void onAddressSelected(String placeName, String placeId);
    }
    void onDoneSelected(String address, LatLng latLng);
    void onCancelSelected();
    void onAddressUpdate(Event event);
}
