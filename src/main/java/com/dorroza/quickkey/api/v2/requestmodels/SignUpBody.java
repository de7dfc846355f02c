package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the SignUpBody Request model
 */
public class SignUpBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    private class User {
        /**
         * User is private, so a body can only be built through SignUpBody's constructors.
         */
        String email;
        String password;

        public User(String email, String password) {
            this.email = email;
            this.password = password;
        }

        // First and last name are accepted but not sent
        public User(String first_name, String last_name, String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /**
     * Only email and password are ever set here, whichever constructor runs.
     */
    User user;

    public SignUpBody(String email, String password) {
        this.user = new User(email, password);
    }

    public SignUpBody(String first_name, String last_name, String email, String password) {
        this.user = new User(first_name, last_name, email, password);
    }
}
