package com.parse;

/** Parse keeps static state across tests in one sandbox: drop it before App.onCreate initializes Parse again. */
public class ParseTestReset {
    public static void reset() {
        // The first test in a sandbox finds Parse uninitialized, with nothing to drop.
        if (Parse.isInitialized()) {
            // the old command cache belongs to the previous test's application: let it go unstopped
            Parse.eventuallyQueue = null;
            Parse.destroy();
        }
    }
}
