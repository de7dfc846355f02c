/*
 * Wraps one student's first name, last name, email and course ids under a single student field,
 * all set in the constructor.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the AddStudentBody Request model
 */
public class AddStudentBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    class Student {
        String first_name;
        String last_name;
        String email;
        int[] course_ids;

        public Student(String first_name, String last_name, String email, int[] course_ids) {
            this.first_name = first_name;
            this.last_name = last_name;
            this.email = email;
            // course_ids is kept by reference, so edits the caller makes to the array after
            // construction reach this body.
            this.course_ids = course_ids;
        }
    }

    Student student;

    public AddStudentBody(String first_name, String last_name, String email, int[] course_ids) {
        this.student = new Student(first_name, last_name, email, course_ids);
    }
}
