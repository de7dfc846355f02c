/*
 * Fixed account values: an email and password for an existing user, and a name, surname, email and
 * password for creating a new one.
 */
package com.dorroza.quickkey;

public class MockUI {

    //Check Existing User
    public static String userMail = "test2@company.example";
    public static String userPass = "YOUR_TEST_PASSWORD";

    //Create new User
    public static String createName = "testName";
    public static String createLastName = "testSurename";
    public static String createMail = "test@test.com";
    public static String createPass = "Password1";
}
