/*
 * Holds the same data as the add-course body, with name, description, student ids and quiz ids
 * nested under a course field, here through a private inner class.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the UpdateCourseBody Request model
 */
public class UpdateCourseBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    private class Course {
        String name;
        String description;
        int[] student_ids;
        int[] quiz_ids;

        public Course(String name, String description, int[] student_ids, int[] quiz_ids) {
            this.name = name;
            this.description = description;
            this.student_ids = student_ids;
            // Both id arrays are kept by reference rather than copied.
            this.quiz_ids = quiz_ids;
        }
    }

    Course course;

    public UpdateCourseBody(String name, String description, int[] student_ids, int[] quiz_ids) {
        this.course = new Course(name, description, student_ids, quiz_ids);
    }
}
