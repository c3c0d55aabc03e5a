/*
 * Captures an order for one event: the ticket count, the total and the currency taken from the
 * Event, along with a time derived from the event's date.
 */
package com.eldarex.data_holders;

import java.util.Calendar;

public class Order {
    public String eventID, eventName, currencySymbol, currencyCode, personName;
    public int tickets;
    public long totalAmount, time;

    public Order(Event event, int tickets, long totalAmount) {
        this.eventID = event.id;
        this.eventName = event.eventName;
        this.personName = event.personName;
        this.tickets = tickets;
        this.totalAmount = totalAmount;
        // 09:00 on the day after the event
        Calendar c = Calendar.getInstance();
        c.setTime(event.eventDate);
        // Calendar.add on DAY_OF_WEEK moves one whole day and rolls over month and year ends; for
        // example, an event on Jan 31 at 20:30 gives Feb 1 at 09:00:00. Milliseconds are not
        // cleared, so they are kept from the event time.
        c.add(Calendar.DAY_OF_WEEK, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        this.time = c.getTimeInMillis();
        this.currencySymbol = event.eventCurrencySymbol;
        this.currencyCode = event.eventCurrencyShor;
    }

}
