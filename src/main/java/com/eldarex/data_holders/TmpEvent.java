/*
 * Collects the values of an event being created and turns them into a Parse "EVENT" object.
 * getParseObject picks its path by mode: for live video it first schedules a broadcast from date
 * to two hours later through StreamRequests, and builds the object in the callback once a video id
 * exists; otherwise it builds at once. Either way it then waits for parseObject to be set and
 * returns it. buildParseObject looks up the linked amuta and currency with blocking Parse queries,
 * then copies the public fields onto the new object.
 */
package com.eldarex.data_holders;

import android.graphics.Bitmap;

import com.eldarex.utils.LanguageItem;
import com.eldarex.utils.PermissionsManager;
import com.google.android.gms.maps.model.LatLng;
import com.hippotec.api.StreamRequests;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;

public class TmpEvent {
	
	//Immidiate init
	public String title, locationName;
	/**
	 * participants must hold decimal integer text, since buildParseObject parses it with
	 * Integer.valueOf and non-numeric text throws NumberFormatException.
	 */
	public String description, mode, time, participants, cost;
	public Bitmap image;
	public Date date;
	public LatLng locationPoint;
	public boolean hideLocation;
	public boolean globalEvent;
	public LanguageItem languageItem;
	public int price;
	public String liveVideoId;
	public Currency currency;
	public Amuta amuta;
	public ParseFile eventImage;
	public ParseGeoPoint geoPoint;
	public boolean formValid;
	public int tagDate, tagTime, tagParticipants, tagCost, tagLocation, tagAmuta;
	
	//Delayed init
	private String amutaStr;
	/**
	 * Written by buildParseObject, possibly from the broadcast callback; volatile so a write made
	 * on another thread is seen by the waiting loop in getParseObject.
	 */
	private volatile ParseObject parseObject;
	
	
	
	
	public ParseObject getParseObject(final int eventUserNumOfEvents, final String countryCode, final ParseFile userImage){
		if (mode == "Event_Live_Video"){
			StreamRequests.getInstance().scheduleBroadcast(title, date, getEndDate(date), new StreamRequests.OnBroadcastScheduledListener() {
				
				@Override
				public void onBroadcastScheduled(String videoID) {
					// The id is stored before building because buildParseObject copies liveVideoId
					// into EventVideoID.
					liveVideoId = videoID;
					
					parseObject = buildParseObject(eventUserNumOfEvents, countryCode, userImage);
					
					
				}
			});	
		}
		else{
			parseObject = buildParseObject(eventUserNumOfEvents, countryCode, userImage);
		}
		
		//Wait until the object has been built (for live video, by the broadcast callback)
		while (parseObject==null){
		}
		
		return parseObject;
	}
	private ParseObject buildParseObject(int eventUserNumOfEvents,
			String countryCode, ParseFile userImage) {

		ParseObject po = new ParseObject("EVENT");
		
		po.put("EventAddress", locationName);
		// The price is stored as text, e.g. 50 becomes "50".
		po.put("EventAmountPerParticipant", String.valueOf(price));
		
		//AMUTA
		ParseQuery<ParseObject> query;
		ParseObject amutaParse = null;
		ParseObject amutaGlobal = null;
		// Both AMUTOT and AMUTOT_ENG entries are looked up by id in the AMUTOT class.
		if (amuta.className.equalsIgnoreCase("AMUTOT")||amuta.className.equalsIgnoreCase("AMUTOT_ENG")){
			
			query=new ParseQuery<ParseObject>("AMUTOT");
			try {
				amutaParse = query.get(amuta.id);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if (amuta.className.equalsIgnoreCase("AMUTOT_GLOBAL")){
			//Look for the original amuta by its class name and company number
			query=new ParseQuery<ParseObject>("AMUTOT_GLOBAL");
			try {
				amutaGlobal = query.get(amuta.id);
				// The global record names the class that holds the original entry; the first row
				// there with the same company_number becomes the linked amuta. Any failure leaves
				// amutaParse null.
				query=new ParseQuery<ParseObject>(amutaGlobal.getString("class_name"));
				query.whereEqualTo("company_number", amutaGlobal.getString("company_number"));
				amutaParse = query.getFirst();
				
			} catch (ParseException e) {
			}
			
		}
		
		
		
		
		
		
		// With no amuta found, EventAmutot is not written and amutaStr keeps its earlier value,
		// which is null on a fresh instance.
		if (amutaParse!=null){

			
			po.put("EventAmutot", amutaParse);
			try {
				amutaStr = amutaParse.fetchIfNeeded().getString("association_name");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		
		ParseQuery<ParseObject> curQ = new ParseQuery<ParseObject>("CURENCY");
		ParseObject curPo = null;
		try {
			curPo  = curQ.get(currency.id);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The currency link is written when the currency was found.
		if(curPo!=null){
			po.put("EventCurrencyID", curPo);
		}
		
		
		
		po.put("eventImage", eventImage);
		po.put("EventType", mode);
		// The same parsed participants value fills both EventCurrentParticipantsCount and
		// EventQuanityOfGuests.
		po.put("EventCurrentParticipantsCount", Integer.valueOf(participants));
		po.put("EventDate", date);
		po.put("EventDescription", description);
		
		if (mode != "Event_Live_Video"){
			po.put("EventGeoLocation", geoPoint);
		}
		else{
			//LIVE VIDEO
			po.put("EventIsBroadcasting", false);
			po.put("EventLang", languageItem.getName());
			po.put("EventVideoID", liveVideoId);
			
		}
		po.put("EventLocationName", locationName);
		po.put("EventName", title);
		po.put("eventAmutaName", amutaStr);
		po.put("EventQuanityOfGuests", Integer.valueOf(participants));
		// In management mode the event is saved without an EventUser link.
		if (!PermissionsManager.isManagmentMode()){
			po.put("EventUser",ParseUser.getCurrentUser());
		}
		po.put("EventUserNumOfEvents", eventUserNumOfEvents);
		// A global event is stored with the country "International"; a local one keeps the given
		// country code.
		if (!globalEvent){
			po.put("countryCode", countryCode);
			po.put("canceledByHost", false);
		}
		else{
			po.put("countryCode", "International");
			po.put("canceledByHost", false);
		}
		
		po.put("isOver", false);
		if (userImage!=null){
			po.put("userEventPhoto", userImage);
			
		}
		
		po.put("eventHideLocation", hideLocation);
		
		return po;
	}
	
	/**
	 * Adds two hours; Calendar carries into the next day, so a 23:00 start ends at 01:00 the
	 * following day.
	 */
	private Date getEndDate(Date dateStart){
		Calendar c = Calendar.getInstance(); 
		c.setTime(dateStart); 
		c.add(Calendar.HOUR_OF_DAY, 2);
		
		return c.getTime();
	}
	
	

}
