package com.eldarex.utils;

import android.content.Context;

import com.eldarex.data_holders.Event;

import java.io.File;

/**
 * A bunch of utility methods
 *
 */
public class Utils {
	/**
	 * Returns the temporary image file, creating its directory if needed
	 * 
	 * @param _context 	context to work in
	 * @return			the temporary file
	 */
	public static File getTempFile(Context _context){
	    // Fixed absolute path; the context argument is unused and mkdir's result is not checked.
	    File path = new File("/sdcard/tmp");
	    if(!path.exists())
	    	path.mkdir();
	    
	    return new File(path, "image1.tmp");
	    
	}
	
	public static void checkIfEnded(Event event){
		
		long hours = 0;
		long days = 0;
		long diff = 0;

		// Negative once the event date has passed, e.g. -3 h gives diff = -10,800,000 ms.
		diff = event.eventDate.getTime() - System.currentTimeMillis();

		// Java division truncates toward zero: -3 h gives hours = -3 and days = 0, so the event is
		// ended; -1.5 h gives hours = -1, so it is not.
		hours = diff / (60 * 60 * 1000) % 24;
		// Past a full day days turns negative, e.g. -25 h gives days = -1 and the event is ended.
		days = diff / (24 * 60 * 60 * 1000);

		// ended once at least two hours have passed since the event date
		if ((days == 0 && hours <= -2) || days < 0)
		{
			
			event.ended = true;
		}

	}
}
