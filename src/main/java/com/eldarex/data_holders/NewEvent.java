/*
 * Holds the editable values of an event and writes them into an "EVENT" ParseObject for saving.
 * The Event constructor copies an existing event's fields, along with its id, so a later save
 * updates that row rather than creating a new one. getParseObject fetches the association and
 * currency rows by id, attaches them as pointers, and fills in the other columns together with
 * values passed in by the caller, such as the user's event count, the country code and the host
 * image.
 */
package com.eldarex.data_holders;

import com.eldarex.utils.PermissionsManager;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.Date;

public class NewEvent implements Serializable {
	public ParseFile eventImage;
	public String location, id = null, name, description;
	public ParseGeoPoint eventGeoLocation;
	public Date date;
	public Amuta amuta;
	public int participants, price;
	public Currency currency;
	public boolean isGlobal;

	public NewEvent() {
	}

	/**
	 * With no event.eventCurrency the currency id is null; its lookup then fails and the save
	 * leaves the stored currency as it is.
	 */
	public NewEvent(Event event) {
		super();
		this.location = event.address;
		this.eventGeoLocation = event.eventGeoLocation;
		this.id = event.id;
		this.name = event.eventName;
		this.date = event.eventDate;
		this.description = event.eventDescription;
		// Only the id and name are filled in, because getParseObject needs no more than the id to
		// look up the association row.
		amuta = new Amuta();
		amuta.id = event.amutaID;
		amuta.association_name = event.amutaName;
		this.participants = event.eventQuantityOfGuests;
		try {
			// Only a whole-number amount parses; for text such as "12.5" or null, the exception is
			// printed and price keeps its default of 0.
			this.price = Integer.parseInt(event.eventAmountPerParticipant);
		} catch (Exception e) {
			e.printStackTrace();
		}
		currency = new Currency(event.eventCurrency == null ? null : event.eventCurrency.getObjectId(),
				event.eventCurrencyShor, event.eventCurrencySymbol);
		isGlobal = event.isGlobal;
	}

	public ParseObject getParseObject(int eventUserNumOfEvents,
			String countryCode, ParseFile userImage) {
		ParseObject parseObject = new ParseObject("EVENT");
		// When id is null, Parse treats the object as new and creates a row when it is saved.
		if (this.id != null) {
			parseObject.setObjectId(id);
		}
		parseObject.put("EventAddress", location);
		parseObject.put("EventAmountPerParticipant", String.valueOf(price));
		// Blocking lookups; must be called off the main thread
		ParseQuery<ParseObject> q = new ParseQuery<ParseObject>("AMUTOT");

		ParseObject amutaParse = null;
		try {
			amutaParse = q.get(amuta.id);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When the lookup fails, for example because amuta.id is empty or unknown, the pointer
		// column is simply not written.
		if (amutaParse != null) {
			parseObject.put("EventAmutot", amutaParse);
		}
		ParseQuery<ParseObject> q1 = new ParseQuery<ParseObject>("CURENCY");

		ParseObject currencyParse = null;
		try {
			currencyParse = q1.get(currency.id);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (currencyParse != null) {
			parseObject.put("EventCurrencyID", currencyParse);
		}

		parseObject.put("eventImage", eventImage);
		parseObject.put("EventDate", date);
		parseObject.put("EventDescription", description);
		// A live video has no place, so no point.
		if (eventGeoLocation != null) {
			parseObject.put("EventGeoLocation", eventGeoLocation);
		}
		// As when an event is created, the address is also the place name.
		parseObject.put("EventLocationName", location);
		parseObject.put("EventName", name);
		parseObject.put("EventQuanityOfGuests", participants);
		// In management mode the EventUser column is not written, so the event keeps its existing
		// owner.
		if (!PermissionsManager.isManagmentMode()) {
			parseObject.put("EventUser", ParseUser.getCurrentUser());
		}
		parseObject.put("EventUserNumOfEvents", eventUserNumOfEvents);
		// Both branches also reset canceledByHost to false, so saving an event also undoes an
		// earlier cancellation.
		if (!isGlobal) {
			parseObject.put("countryCode", countryCode);
			parseObject.put("canceledByHost", false);
		} else {
			parseObject.put("countryCode", "International");
			parseObject.put("canceledByHost", false);
		}
		// Every save marks the event as not over.
		parseObject.put("isOver", false);
		if (userImage!=null) {
			parseObject.put("userEventPhoto", userImage);
		}
		return parseObject;
	}
}
