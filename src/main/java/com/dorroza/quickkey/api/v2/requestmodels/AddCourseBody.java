/*
 * Wraps one course's name, description and linked student and quiz ids under a single course
 * field.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the AddCourseBody Request model
 */
public class AddCourseBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    class Course {
        String name;
        String description;
        int[] student_ids;
        int[] quiz_ids;

        public Course(String name, String description, int[] student_ids, int[] quiz_ids) {
            this.name = name;
            this.description = description;
            // The id arrays are stored by reference, not copied, so changes the caller makes
            // afterwards show up in this body.
            this.student_ids = student_ids;
            this.quiz_ids = quiz_ids;
        }
    }

    Course course;

    public AddCourseBody(String name, String description, int[] student_ids, int[] quiz_ids) {
        this.course = new Course(name, description, student_ids, quiz_ids);
    }
}
