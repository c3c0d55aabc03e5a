/*
 * Keeps a short history of place searches in a local SQLite table and reads it back as LastSearch
 * objects. addSearch inserts a row and then trims the table by deleting the row with the lowest
 * _id once more than ten rows exist. getLastSearches first counts rows through isAnySearchExist,
 * then reads every row newest first.
 */
package com.eldarex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldarex.data_holders.LastSearch;

import java.util.ArrayList;

/**
 * 
 * 
 * <h1>SQL Database helper </h1>
 * 
 * <p>
 * This class is helper to manage database.
 * </p>
 * 
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "dona.db";
	public static final String TABLE_NAME_LAST_SEARCHES = "last_searches";

	public static final String PLACE_ID = "_id";
	public static final String PLACE_NAME = "place_name";
	public static final String PLACE_LATITUDE = "latitude";
	public static final String PLACE_LONGITUDE = "longitude";

	/**
	 * Latitude and longitude go into TEXT columns; addSearch stores doubles there and
	 * getLastSearches reads them back with getDouble, so both methods depend on this column
	 * layout.
	 */
	private static final String CREATE_TABLE_LAST_SEARCHES = "CREATE TABLE "
			+ TABLE_NAME_LAST_SEARCHES + "(" + PLACE_ID
			+ " INTEGER PRIMARY KEY," + PLACE_NAME + " TEXT," + PLACE_LATITUDE
			+ " TEXT," + 	PLACE_LONGITUDE + " TEXT" + ");";

	public DBHelper(Context context) {
		// The schema version is 1 and onUpgrade does nothing, so changing the table means handling
		// migration there.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create tables
		try {
			db.execSQL(CREATE_TABLE_LAST_SEARCHES);
		} catch (SQLiteException e) {
			e.getCause();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * This add a place search in to the DB
	 * 
	 * @param placeName
	 */
	public void addSearch(String placeName, double lat, double lon) {

		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(PLACE_NAME, placeName);
			cv.put(PLACE_LATITUDE, lat);
			cv.put(PLACE_LONGITUDE, lon);

			db.insert(TABLE_NAME_LAST_SEARCHES, null, cv);
			
			// Ascending _id order puts the lowest id, treated as the oldest search, at the first
			// row.
			Cursor mCur = db.query(TABLE_NAME_LAST_SEARCHES,
					null, null, null, null, null, PLACE_ID
							+ " ASC");
			
			// keep at most 10 searches, dropping the oldest one
			if (mCur.getCount() > 10) {
				// Only one row is deleted per insert. For example, ten stored rows plus one insert
				// gives a count of 11, so the first row is removed and ten remain.
				mCur.moveToFirst();
				
				// Column 0 is _id, because a query with null columns returns every column in table
				// order.
				String id = mCur.getString(0);
				db.delete(TABLE_NAME_LAST_SEARCHES, PLACE_ID + "=?", new String[] {id});
			}
			mCur.close();
		} catch (SQLiteException e) {
			e.getCause();
		} finally {
			//close the database
			if (db.isOpen())
				db.close();
		}
	}

	/**
	 * Reads the whole table only to test whether its row count is zero.
	 */
	private boolean isAnySearchExist() {
		boolean exist;
		// open database to query
		SQLiteDatabase db = getReadableDatabase();

		Cursor mCur = db.query(TABLE_NAME_LAST_SEARCHES,
				null, null, null, null, null, null);
		if (mCur.getCount() == 0)
			exist = false;
		else
			exist = true;
		mCur.close();

		return exist;
	}

	/**
	 * get last searches, newest first
	 * 
	 * @return data or { null } if any data not found
	 */
	public ArrayList<LastSearch> getLastSearches() {

		//null return when data not found
		ArrayList<LastSearch> data = null;
				
		// An empty table yields null rather than an empty list, so callers must check for null.
		if (isAnySearchExist()) {
			data = new ArrayList<LastSearch>();
			
			// open database to query
			SQLiteDatabase db = getReadableDatabase();
			
			try {			
				Cursor mCur = db.query(TABLE_NAME_LAST_SEARCHES,
						null, null, null, null, null, PLACE_ID
								+ " DESC");
				
				if (mCur.getCount() != 0) {
					// Moves from before the first row onto the first row, so the do-while below
					// reads every row exactly once.
					mCur.moveToNext();
										
					int colRowName =  mCur.getColumnIndex(PLACE_NAME);
					int colRowLat =  mCur.getColumnIndex(PLACE_LATITUDE);
					int colRowLon =  mCur.getColumnIndex(PLACE_LONGITUDE);

					do {
						mCur.getString(0);
						String name = mCur.getString(colRowName);
						double lat = mCur.getDouble(colRowLat);
						double lon = mCur.getDouble(colRowLon);

						data.add(new LastSearch(name, lat, lon));
					} while (mCur.moveToNext());
				}
				mCur.close();
	
			} catch (SQLException mSQLException) {
				throw mSQLException;
			}
		}
		return data;
	}
}
