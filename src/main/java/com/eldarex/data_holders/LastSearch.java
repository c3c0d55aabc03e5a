package com.eldarex.data_holders;

/**
 * A recent location search as stored in the last searches table.
 */
public class LastSearch {
	public String placeName;
	public double latitude, longitude;

	/**
	 * Values are stored as given; nothing checks the name for null or the coordinates' range.
	 */
	public LastSearch(String placeName, double latitude, double longitude) {
		this.placeName = placeName;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
