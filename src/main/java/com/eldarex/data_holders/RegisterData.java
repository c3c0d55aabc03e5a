/*
 * Gathers sign-up details before an account is created. The full constructor takes the values from
 * an outside login, while the empty one starts with blank strings that are filled in step by step.
 */
package com.eldarex.data_holders;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;

public class RegisterData {
    public String userName, fullName, email, password, countryCode, countryCurrency, facebookId,parseObjectID;
    public Object authData;
    public File image;

    public RegisterData(String username, String fullName, String email, String countryIsoCode, String currencyIsoCode,
                        Object authData, String facebookId, File image) {
        this.userName = username;
        this.fullName = fullName;
        this.email = email;
        this.countryCode = countryIsoCode;
        this.countryCurrency = currencyIsoCode;
        this.authData = authData;
        this.facebookId = facebookId;
        this.image = image;
    }

    public RegisterData() {
        // Six of the string fields start as "", but password, parseObjectID, authData and image
        // start as null.
        facebookId = countryCurrency = countryCode = email = fullName = userName = "";
    }

    /**
     * Drops the references once registration is done, so the password, the image file and authData
     * are no longer held.
     */
    public void free() {
        userName = null;
        fullName = null;
        email = null;
        password = null;
        countryCode = null;
        countryCurrency = null;
        authData = null;
        facebookId = null;
        image = null;
    }

    public String generatePassword() {
        // Draws 64 random bits and returns them as a decimal string, a value from 0 up to 2^64−1,
        // which is at most 20 digits and can be shorter.
        return new BigInteger(64, new SecureRandom()).toString();
    }
}
