/*
 * Holds a venue read from a JSON object with id, name, contact and a nested location object, or
 * built directly from id, name and address.
 */
package com.eldarex.data_holders;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Venue implements Serializable {

	public String id, name, address, countryCode, countryName,extra, contact;
	public double lat,lng, distance;
	
	/**
	 * Each key is read in its own try block, so a missing key only loses that field: missing
	 * strings become empty and missing coordinates or distance stay 0. extra is not read here and
	 * stays null.
	 */
	public Venue(JSONObject jo) {
		try {
			id = jo.getString("id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (id==null) id = "";
		try {
			name = jo.getString("name");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		name = name == null ? "":name;
		try {
			contact = jo.getString("contact");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (contact==null) contact = "";

		try {
			// If location is absent, this whole block is skipped and countryCode, countryName and
			// address stay null rather than empty.
			JSONObject joLocation = jo.getJSONObject("location");
			try {
				lat = joLocation.getDouble("lat");
			}
			catch (Exception e){
				e.printStackTrace();
			}
			try {
				lng = joLocation.getDouble("lng");
			}
			catch (Exception e){
				e.printStackTrace();
			}
			try {
				distance = joLocation.getDouble("distance");
			}
			catch (Exception e){
				e.printStackTrace();
			}

			
			try {
				countryCode = joLocation.getString("cc");
			}
			catch (Exception e){
				e.printStackTrace();
			}
			if (countryCode == null) countryCode = "";
			
			
			try {
				countryName = joLocation.getString("country");
			}
			catch (Exception e){
				e.printStackTrace();
			}
			if (countryName == null) countryName = "";
			
			try {
				address = joLocation.getString("address");
			}
			catch (Exception e){
				e.printStackTrace();
			}
			if (address == null) address = "";
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Fills the other strings with empty text; lat, lng and distance stay 0.
	 */
	public Venue(String id, String name, String address){
		this.id = id;
		this.name = name;
		this.address = address;
		this.contact = "";
		this.countryCode = "";
		this.countryName = "";
		this.extra = "";
	}

}
