// Stand-in for the Facebook SDK v3 Session (the Facebook sign-in service is not reached): the open
// session of the local account ParseFacebookUtils signs in, holding what the me request answers.
package com.facebook;

public class Session {

    private final String userId;
    private final String name;
    private final String email;

    public Session(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }
}
