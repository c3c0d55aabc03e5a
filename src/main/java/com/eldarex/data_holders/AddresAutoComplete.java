/*
 * Pairs a place's name with its id; toString returns only the name, which is the text shown.
 */
package com.eldarex.data_holders;

public class AddresAutoComplete {
	public String placeName, placeId;

	public AddresAutoComplete(String placeName, String placeId) {
		super();
		this.placeName = placeName;
		this.placeId = placeId;
	}

	@Override
	public String toString() {
		return placeName;
	}

}
