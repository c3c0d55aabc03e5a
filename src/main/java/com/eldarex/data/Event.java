package com.eldarex.data;

/**
 * 
 * 
 * <h1>This class used for event info</h1>
 * 
 * <p>
 * This class is used for holding event data.
 * </p>
 * 
 * 
 */
public class Event {

	/**
	 * Status codes 0 to 3; the status field itself is a String, so these values are not tied to it
	 * here.
	 */
	public static final int ACTIVE = 0;
	public static final int SOLD_OUT = 1;
	public static final int ENDED = 2;
	public static final int STARTED = 3;

	public boolean isEnable;

	public String img;

	public String status;

	public String title;

	public String hostImg;
	public String host;

	public String date;

	public String time;

	public String location;

	public String type;

	public String logo;

	public String priceSymbl;
	public String price;


}
