package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the AllCoursesResponse Response model: {"courses": [...]}.
 */
public class AllCoursesResponse {

    CourseResponse[] courses = new CourseResponse[0];

    public AllCoursesResponse() {
    }

    /**
     * Never null: a missing or null "courses" reads as an empty array.
     */
    public CourseResponse[] getAllCourses() {
        return courses == null ? new CourseResponse[0] : courses;
    }

    public void setCourses(CourseResponse[] courses) {
        this.courses = courses;
    }
}
