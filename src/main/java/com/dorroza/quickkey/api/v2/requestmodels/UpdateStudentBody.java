/*
 * Holds the same data as the add-student body, with names, email and course ids nested under a
 * student field, here through a private inner class.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the UpdateStudentBody Request model
 */
public class UpdateStudentBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    private class Student {
        String first_name;
        String last_name;
        String email;
        int[] course_ids;

        public Student(String first_name, String last_name, String email, int[] course_ids) {
            this.first_name = first_name;
            this.last_name = last_name;
            this.email = email;
            // course_ids is kept by reference rather than copied.
            this.course_ids = course_ids;
        }
    }

    Student student;

    public UpdateStudentBody(String first_name, String last_name, String email, int[] course_ids) {
        this.student = new Student(first_name, last_name, email, course_ids);
    }
}
