/*
 * Flattens a Parse event row into public fields for display and sorting. Each constructor copies
 * the same event columns, follows the user, association and currency pointers to pull the host's
 * name and photo, the association's name, id and photo, and the currency symbol and code, and
 * turns the event image into a URL. The three constructors differ only in the extra context they
 * record: attendance, a host-or-attend label, or neither. Order and NewEvent build their data from
 * these fields. compareTo sorts events by the ended flag and then by date.
 */
package com.eldarex.data_holders;

import android.util.Log;

import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The sort order depends on ended and eventDate; eventDate must be set on both events or compareTo
 * throws.
 */
public class Event implements Comparable<Event> {
	public static final int ACTIVE = 0;
	public static final int SOLD_OUT = 1;
	public static final int ENDED = 2;
	public static final int STARTED = 3;
	public String hostOrAttend;
	public String id, eventName, eventDescription, eventImage, eventLocationName, address, eventFqId, type, eventAmountPerParticipant
	,eventCurrencyShor,eventCurrencySymbol,eventLanguage;
	public String host, hostImg, location, logo, price, priceSymbl, status, time, title;
	public ParseObject eventAmutot,eventAmutotENG, eventCurrency,eventDonateTo;
	public ParseUser eventUser;
	public Date eventDate;
	public int eventCurrentParticipantCount,eventQuantityOfGuests,eventUserNumOfEvents,viewType;
	public ParseGeoPoint eventGeoLocation;
	public ParseFile eventAmutotPhoto,userEventPhoto;
	/**
	 * ended starts false and no constructor sets it, so unless a caller marks events ended,
	 * compareTo sorts them all by ascending date.
	 */
	public boolean canceledByHost,hideLocation,isUserComes,isGlobal, isoneOnOneEvent, isFlipped, isEnable, ended = false;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
	/**
	 * These start as empty strings, so they read as "" and not null when the event has no
	 * association or no host user.
	 */
	public String amutaID = "" ,amutaName = "", personName = "";
	public String liveVideoId;
	public Event(){
		
	}
	/**
	 * The only constructor that records attendance and also reads the live video id and the event
	 * language; the other two leave those null.
	 */
	public Event(ParseObject object, boolean isUserCome, int eventViewType) {
		super();
		this.viewType = eventViewType;
		this.isUserComes = isUserCome;
		this.id = object.getObjectId();
		this.address = object.getString("EventAddress");
		this.eventAmountPerParticipant = object.getString("EventAmountPerParticipant");
		this.eventCurrentParticipantCount = object.getInt("EventCurrentParticipantsCount");
		this.eventDate = object.getDate("EventDate");
		// The row must have a countryCode, or equals throws; only the exact value "International"
		// marks the event as global.
		if (object.getString("countryCode").equals("International")) {
			isGlobal = true;
		}else{
			isGlobal = false;
		}
		this.eventDescription = object.getString("EventDescription");
		this.eventDonateTo = object.getParseObject("EventDonateTo");
		this.eventFqId = object.getString("EventFqId");
		this.eventLocationName = object.getString("EventLocationName");
		this.eventName = object.getString("EventName");
		this.eventQuantityOfGuests = object.getInt("EventQuanityOfGuests");
		this.eventGeoLocation = object.getParseGeoPoint("EventGeoLocation");
		
		
		
    	
    	this.eventUser = object.getParseUser("EventUser");
    	
    	// Without an EventUser pointer, personName stays "" and userEventPhoto stays null.
    	if(eventUser!=null){
    		userEventPhoto = eventUser.getParseFile("userImage");
    		personName = eventUser.getString("fullName");
    	}
 		ParseFile imageFile = object.getParseFile("eventImage");
 		// Without an image file, eventImage stays null.
 		if (imageFile != null){
 			this.eventImage = imageFile.getUrl();
 			}

		this.type = object.getString("EventType");
		this.eventUserNumOfEvents = object.getInt("EventUserNumOfEvents");
		this.canceledByHost = object.getBoolean("canceledByHost");

    	this.eventAmutot = object.getParseObject("EventAmutot");
    	if(eventAmutot!=null){
    		eventAmutotPhoto = eventAmutot.getParseFile("upload_file");
    		amutaName = eventAmutot.getString("association_name");
    		amutaID = eventAmutot.getObjectId();
    	}
    	// Read after EventAmutot, so when both pointers are set the ENG association's photo, name
    	// and id replace the first one's.
    	this.eventAmutotENG = object.getParseObject("EventAmutotENG");
    	if(eventAmutotENG!=null){
    		eventAmutotPhoto = eventAmutotENG.getParseFile("upload_file");
    		amutaName = eventAmutotENG.getString("association_name");
    		amutaID = eventAmutotENG.getObjectId();
    	}
    	this.eventCurrency = object.getParseObject("EventCurrencyID");
    	// Without a currency pointer, the symbol and short code stay null, and Order and NewEvent
    	// copy those nulls.
    	if(eventCurrency!=null){
    		this.eventCurrencySymbol = eventCurrency.getString("CurencySymbol");
    		this.eventCurrencyShor = eventCurrency.getString("CurencyShort");
    	}
		this.hideLocation = object.getBoolean("eventHideLocation");
		this.liveVideoId = object.getString("EventVideoID");
		this.eventLanguage = object.getString("EventLang");

	}
	
	/**
	 * Same column mapping as the first constructor, but isUserComes stays false and liveVideoId
	 * and eventLanguage are not read.
	 */
	public Event(ParseObject object, int eventViewType) {
		super();
		this.viewType = eventViewType;
		this.id = object.getObjectId();
	this.address = object.getString("EventAddress");
	this.eventAmountPerParticipant = object.getString("EventAmountPerParticipant");
	this.eventCurrentParticipantCount = object.getInt("EventCurrentParticipantsCount");
	this.eventDate = object.getDate("EventDate");
	if (object.getString("countryCode").equals("International")) {
		isGlobal = true;
	}else{
		isGlobal = false;
	}
	this.eventDescription = object.getString("EventDescription");
	this.eventDonateTo = object.getParseObject("EventDonateTo");
	this.eventFqId = object.getString("EventFqId");
	this.eventLocationName = object.getString("EventLocationName");
	this.eventName = object.getString("EventName");
	this.eventQuantityOfGuests = object.getInt("EventQuanityOfGuests");
	this.eventGeoLocation = object.getParseGeoPoint("EventGeoLocation");
	this.eventUser = object.getParseUser("EventUser");
	
	
	
	if(eventUser!=null){
		userEventPhoto = eventUser.getParseFile("userImage");
		personName = eventUser.getString("fullName");
	}
	ParseFile imageFile = object.getParseFile("eventImage");
	if (imageFile != null){
		this.eventImage = imageFile.getUrl();
		}

	this.type = object.getString("EventType");
	this.eventUserNumOfEvents = object.getInt("EventUserNumOfEvents");
	this.canceledByHost = object.getBoolean("canceledByHost");

	this.eventAmutot = object.getParseObject("EventAmutot");
	if(eventAmutot!=null){
		eventAmutotPhoto = eventAmutot.getParseFile("upload_file");
		amutaName = eventAmutot.getString("association_name");
		amutaID = eventAmutot.getObjectId();
	}
	this.eventAmutotENG = object.getParseObject("EventAmutotENG");
	if(eventAmutotENG!=null){
		eventAmutotPhoto = eventAmutotENG.getParseFile("upload_file");
		amutaName = eventAmutotENG.getString("association_name");
		amutaID = eventAmutotENG.getObjectId();
	}
	this.eventCurrency = object.getParseObject("EventCurrencyID");
	if(eventCurrency!=null){
		this.eventCurrencySymbol = eventCurrency.getString("CurencySymbol");
		this.eventCurrencyShor = eventCurrency.getString("CurencyShort");
	}
	this.hideLocation = object.getBoolean("eventHideLocation");

	}

	
	
	/**
	 * Same mapping as the two-argument constructor, and it also stores the host-or-attend label
	 * given by the caller.
	 */
	public Event(ParseObject object, String hostOrAttend,int eventViewType) {
		super();
		this.hostOrAttend = hostOrAttend;
		this.viewType = eventViewType;
		this.id = object.getObjectId();
	this.address = object.getString("EventAddress");
	this.eventAmountPerParticipant = object.getString("EventAmountPerParticipant");
	this.eventCurrentParticipantCount = object.getInt("EventCurrentParticipantsCount");
	this.eventDate = object.getDate("EventDate");
	if (object.getString("countryCode").equals("International")) {
		isGlobal = true;
	}else{
		isGlobal = false;
	}
	this.eventDescription = object.getString("EventDescription");
	this.eventDonateTo = object.getParseObject("EventDonateTo");
	this.eventFqId = object.getString("EventFqId");
	this.eventLocationName = object.getString("EventLocationName");
	this.eventName = object.getString("EventName");
	this.eventQuantityOfGuests = object.getInt("EventQuanityOfGuests");
	this.eventGeoLocation = object.getParseGeoPoint("EventGeoLocation");
	this.eventUser = object.getParseUser("EventUser");
	
	
	
	if(eventUser!=null){
		userEventPhoto = eventUser.getParseFile("userImage");
		personName = eventUser.getString("fullName");
	}
	ParseFile imageFile = object.getParseFile("eventImage");
	if (imageFile != null){
		this.eventImage = imageFile.getUrl();
		}

	this.type = object.getString("EventType");
	this.eventUserNumOfEvents = object.getInt("EventUserNumOfEvents");
	this.canceledByHost = object.getBoolean("canceledByHost");

	this.eventAmutot = object.getParseObject("EventAmutot");
	if(eventAmutot!=null){
		eventAmutotPhoto = eventAmutot.getParseFile("upload_file");
		amutaName = eventAmutot.getString("association_name");
		amutaID = eventAmutot.getObjectId();
	}
	this.eventAmutotENG = object.getParseObject("EventAmutotENG");
	if(eventAmutotENG!=null){
		eventAmutotPhoto = eventAmutotENG.getParseFile("upload_file");
		amutaName = eventAmutotENG.getString("association_name");
		amutaID = eventAmutotENG.getObjectId();
	}
	this.eventCurrency = object.getParseObject("EventCurrencyID");
	if(eventCurrency!=null){
		this.eventCurrencySymbol = eventCurrency.getString("CurencySymbol");
		this.eventCurrencyShor = eventCurrency.getString("CurencyShort");
	}
	this.hideLocation = object.getBoolean("eventHideLocation");

	}
	
	
	
	/**
	 * Sets the attendance flag, isUserComes.
	 */
	public void setIsUserCome(boolean isUserCome) {
		this.isUserComes = isUserCome;
	}
	
	/**
	 * Events that have not ended come first, soonest date first, and ended events follow, most
	 * recent first. For example, with A not ended on the 5th, B not ended on the 2nd and C ended
	 * on the 1st, the sorted order is B, A, C. Each comparison is logged under the "sorting" tag.
	 */
	@Override
	
	public int compareTo(Event another) {
		Log.d("sorting", eventName + " " + ended + " - " + another.eventName + " " + another.ended);
		if (ended && !another.ended) {
			return 1;
		} else if (!ended && another.ended) {
			return -1;
		} else if (ended && another.ended) {
			// The arguments are swapped here, which reverses the order so that the later date
			// sorts first among ended events.
			return another.eventDate.compareTo(eventDate);
		} else if (!ended && !another.ended) {
			return (eventDate.compareTo(another.eventDate));
		}
		// Reached only in theory, because the four branches above cover every combination of the
		// two flags.
		return 0;
	}
}
