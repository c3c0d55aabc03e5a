/*
 * Copies a participant user's full name and image file from their Parse user row.
 */
package com.eldarex.data_holders;

import com.parse.ParseFile;
import com.parse.ParseObject;

public class Participant {
	public String name;
	public ParseFile imageParseFile;

	public Participant(ParseObject parseObject) {
		this.name = parseObject.getString("fullName");
		this.imageParseFile = parseObject.getParseFile("userImage");
	}

}
