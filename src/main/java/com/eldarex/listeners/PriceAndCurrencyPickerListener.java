/*
 * Receives a confirmed price and currency id from a picker.
 */
package com.eldarex.listeners;

public interface PriceAndCurrencyPickerListener {
    void onPriceAndCurrencyPickerConfirmed(int price, int currencyId);
}
