/*
 * Declares the app's custom permission names as string constants, nested in a permission class.
 */
package com.eldarex.activities;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.eldarex.activities.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.eldarex.activities.permission.MAPS_RECEIVE";
    }
}
