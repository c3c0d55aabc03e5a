/*
 * Holds app-wide permission state in static fields: a permission level, a management-mode flag,
 * and the association table and id found by a two-step backend lookup. The getters and setters
 * only read and write these statics, and getInstance lazily creates one shared object that carries
 * no state of its own. findAmutaTableName searches the AMUTOT table and, only when that search
 * succeeds with no rows, the AMUTOT_ENG table, filling AMUTA_TABLE and AMUTA_ID from the first row
 * of the matching table.
 */
package com.eldarex.utils;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Manages application's permission.
 * Has different level of permissions
 */
public class PermissionsManager {
    /**
     * Permission levels are plain ints, and setPermission stores any value without checking it
     * against these three.
     */
    public static  int PERMISSION_NONE = 0;
    public static  int PERMISSION_COUNTY = 1;
    public static  int PERMISSION_ASSOCIATION= 2;

    static private String TAG ="PermissionManager";
    static  private PermissionsManager activeInstance;
    /**
     * Stays at level 0 until setPermission is called.
     */
    static private int currentPermission = PERMISSION_NONE;

    private static boolean MANAGMENT_MODE = false;

    /**
     * These stay empty until a lookup succeeds; AMUTA_TABLE and AMUTA_ID are set together by the
     * callbacks below.
     */
    public static String AMUTA ="";
    public static String AMUTA_TABLE ="";
    public static String AMUTA_ID ="";

    public static String COUNTRY ="";

    /**
     * Singlton object of Permission manager
     * @return the shared instance
     */
    static public PermissionsManager getInstance(){
        if(activeInstance!=null){
            return activeInstance;
        }
        else{
            activeInstance = new PermissionsManager();
            return activeInstance;
        }
    }

    public static void setPermission(int newPermission){
        currentPermission = newPermission;
        Log.d(TAG, "Permission code : " + Integer.toString(newPermission));
    }

    public static int getPermissions(){
        return currentPermission;
    }

    public static void setManagmentMode(boolean value){
        PermissionsManager.MANAGMENT_MODE = value;
    }
    public static boolean isManagmentMode(){
        return PermissionsManager.MANAGMENT_MODE;
    }

    public static void findAmutaTableName(final String amutaName){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AMUTOT");
        query.whereEqualTo("association_name", amutaName);
        // The query runs in the background, so the fields still hold their old values when this
        // method returns and change only once a callback fires.
        query.findInBackground(new FindCallback<ParseObject>(){

                                   @Override
                                   public void done(List<ParseObject> listAmutot, ParseException e) {
                                       // The list is read only when e is null; a failed query
                                       // sets nothing and runs no second lookup.
                                       if(e == null && listAmutot.size()>0) {
                                           PermissionsManager.AMUTA_TABLE = "EventAmutot";
                                           // When several rows share the name, only the first
                                           // row's object id is kept.
                                           PermissionsManager.AMUTA_ID = listAmutot.get(0).getObjectId();
                                           Log.d(TAG, "AMUTOT");


                                       }
                                       else if(e == null){
                                           Log.d(TAG, "AMUTOT ENG");
                                           // Reached on an empty result, for example zero rows
                                           // from AMUTOT, which falls back to the same name search
                                           // in AMUTOT_ENG.
                                           ParseQuery<ParseObject> query = ParseQuery.getQuery("AMUTOT_ENG");
                                           query.whereEqualTo("association_name", amutaName);
                                           query.findInBackground(new FindCallback<ParseObject>() {
                                               @Override
                                               public void done(List<ParseObject> queryResault, ParseException e) {
                                                   // If this search also fails or comes back empty,
                                                   // both fields stay as they were.
                                                   if (e == null && queryResault.size() > 0) {
                                                       PermissionsManager.AMUTA_TABLE = "EventAmutotENG";
                                                       PermissionsManager.AMUTA_ID = queryResault.get(0).getObjectId();
                                                   }
                                               }
                                           });
                                       }
                                   }
                               });

    }

}
