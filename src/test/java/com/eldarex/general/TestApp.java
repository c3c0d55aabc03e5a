package com.eldarex.general;

import com.parse.ParseTestReset;

/** Robolectric uses this in place of App (same package, "Test" prefix): it resets Parse first. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Reset before super.onCreate, which initializes Parse again for this test.
        ParseTestReset.reset();
        super.onCreate();
    }
}
