/*
 * Carries the payment details for buying tickets to an event; both constructors copy event data
 * and compute the total sum.
 */
package com.eldarex.data_holders;

import com.parse.ParseUser;

import java.io.Serializable;
import java.util.Date;

public class Zooz implements Serializable{

	public String appKey, bundleID, sum = "", currency = "", firstName = "",lastName = "",amutaID ="", eventID, amutaName, eventName;
	public int ticketsAmount;
	public Date eventDate;
	
	/**
	 * sum is the per-participant amount times the ticket count, e.g. "40" and 3 tickets give
	 * "120"; a non-integer amount throws NumberFormatException. The first name comes from the
	 * current Parse user's fullName, so a logged-in user is needed.
	 */
	public Zooz(Event event, Order order){
		firstName = ParseUser.getCurrentUser().getString("fullName");
		lastName = "";
		currency = event.eventCurrencyShor;
		sum = String.valueOf(Integer.parseInt(event.eventAmountPerParticipant)*order.tickets);
		amutaID = event.amutaID;
		eventID = event.id;
		ticketsAmount = order.tickets;
		eventDate = event.eventDate;
		this.eventName = event.eventName;
		this.amutaName = event.amutaName;
	}
	
	/**
	 * Same as the Order form, but with the ticket count passed directly.
	 */
	public Zooz(Event event, int ticketsAmount){
		firstName = ParseUser.getCurrentUser().getString("fullName");
		lastName = "";
		currency = event.eventCurrencyShor;
		sum = String.valueOf(Integer.parseInt(event.eventAmountPerParticipant)*ticketsAmount);
		amutaID = event.amutaID;
		eventID = event.id;
		this.ticketsAmount = ticketsAmount;
		eventDate = event.eventDate;
		this.eventName = event.eventName;
		this.amutaName = event.amutaName;
	}
	
}
