// Stand-in for the Facebook SDK v3 GraphUser (the Graph API is not reached): the profile the "me"
// request answers with: id, name and email.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public GraphUser(String id, String name, String email) {
        properties.put("id", id);
        properties.put("name", name);
        properties.put("email", email);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    /** Null for a property this profile does not have. */
    public Object getProperty(String propertyName) {
        return properties.get(propertyName);
    }
}
