package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the SignInBody Request model: {"user":{"email","password"}}, the same shape
 * as SignUpBody.
 */
public class SignInBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    private class User {
        String email;
        String password;

        public User(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    User user;

    public SignInBody(String email, String password) {
        this.user = new User(email, password);
    }
}
