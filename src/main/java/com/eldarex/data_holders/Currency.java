/*
 * Holds a currency's object id, short code and symbol. They are filled either directly or from a
 * Parse currency row.
 */
package com.eldarex.data_holders;

import com.parse.ParseObject;

import java.io.Serializable;

public class Currency implements Serializable {
	public String id, curencyShort, curencySymbol;

	public Currency(String id, String curencyShort, String curencySymbol) {
		super();
		this.id = id;
		this.curencyShort = curencyShort;
		this.curencySymbol = curencySymbol;
	}

	/**
	 * Reads the same column names that Event uses when it reads a pointed-to currency.
	 */
	public Currency(ParseObject currencyParseObject) {
		super();
		
		this.id = currencyParseObject.getObjectId();
		this.curencyShort = currencyParseObject.getString("CurencyShort");
		this.curencySymbol = currencyParseObject.getString("CurencySymbol");
	}

}
