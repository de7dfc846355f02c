package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the StudentResponse Response model.
 * A student embeds its courses as objects, of which only the id is read.
 */
public class StudentResponse {

    public int id;
    /** The scan ID the server gives the student. */
    public Integer student_id;
    public String first_name;
    public String last_name;
    public String email;
    public String external_id;
    public Boolean clever_enabled;
    public String updated_at;
    public String deleted_at;
    public CourseResponse[] courses = new CourseResponse[0];

    public StudentResponse() {
    }
}
