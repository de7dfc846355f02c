package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the CourseResponse Response model.
 * A course embeds its students and quizzes as arrays of server ids.
 */
public class CourseResponse {

    public int id;
    public String name;
    public String description;
    public Boolean clever_enabled;
    public String updated_at;
    public String deleted_at;
    public int[] student_ids = new int[0];
    public int[] quiz_ids = new int[0];

    public CourseResponse() {
    }
}
