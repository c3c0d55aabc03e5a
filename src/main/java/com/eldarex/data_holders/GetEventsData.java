package com.eldarex.data_holders;

import com.eldarex.enums.SortType;

/**
 * Bundles the filters and sort order for one events query.
 */
public class GetEventsData {
	public boolean isUserLoggedIn;
	public float geoLat, geoLon;
	public String countryCode;
	public boolean isInternational;
	public SortType sortType;
	public String amutaId;
	public String filterText;
	public boolean hebrewAmuta;
}
