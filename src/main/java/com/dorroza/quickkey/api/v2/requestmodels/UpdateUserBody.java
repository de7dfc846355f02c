/*
 * Wraps only a first and last name under a user field; this is the body updateProfile takes, and
 * it holds no email or password.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the UpdateUserBody Request model
 */
public class UpdateUserBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    private class User {
        String first_name;
        String last_name;

        public User(String first_name, String last_name) {
            this.first_name = first_name;
            this.last_name = last_name;
        }
    }

    User user;

    public UpdateUserBody(String first_name, String last_name) {
        this.user = new User(first_name, last_name);
    }
}
