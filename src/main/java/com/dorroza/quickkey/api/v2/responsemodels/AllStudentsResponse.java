package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the AllStudentsResponse Response model: {"students": [...]}.
 */
public class AllStudentsResponse {

    StudentResponse[] students = new StudentResponse[0];

    public AllStudentsResponse() {
    }

    /**
     * Never null: a missing or null "students" reads as an empty array.
     */
    public StudentResponse[] getAllStudents() {
        return students == null ? new StudentResponse[0] : students;
    }

    public void setStudents(StudentResponse[] students) {
        this.students = students;
    }
}
