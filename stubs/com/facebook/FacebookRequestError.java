// Stand-in for the Facebook SDK v3 FacebookRequestError (the Graph API is not reached): why a
// Request failed.
package com.facebook;

public class FacebookRequestError {

    public enum Category {
        AUTHENTICATION_RETRY,
        AUTHENTICATION_REOPEN_SESSION,
        OTHER
    }

    private final Category category;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "{category: " + category + ", errorMessage: " + errorMessage + "}";
    }
}
