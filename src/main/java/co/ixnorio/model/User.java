/*
 * Copies a client's fields out of a JSON object once, using opt lookups so that missing keys give
 * defaults instead of throwing.
 */
package co.ixnorio.model;

import org.json.JSONObject;

/**
 * The logged-in client as the backend describes it; an empty description gives client id 0.
 */
public class User {
    private final long _clientId;
    private final String _firstName;
    private final String _lastName;
    private final String _email;
    private final String _phone;

    public User(JSONObject user) {
        // A missing or non-numeric client_id gives 0, the value that marks the empty user.
        _clientId = user.optLong("client_id");
        _firstName = user.optString("first_name");
        _lastName = user.optString("last_name");
        _email = user.optString("email");
        _phone = user.optString("phone");
    }

    public long getClientId() {
        return _clientId;
    }

    public String getFullName() {
        // Trims so a missing part leaves no stray space: "Ann" with an empty last name gives
        // "Ann", and both empty give "".
        return (_firstName + " " + _lastName).trim();
    }

    public String getEmail() {
        return _email;
    }

    public String getPhone() {
        return _phone;
    }
}
