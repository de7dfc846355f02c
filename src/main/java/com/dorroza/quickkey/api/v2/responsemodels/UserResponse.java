package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the UserResponse Response model.
 * Field names are the JSON keys (default Gson naming). Dates are server date strings, parsed
 * later with DateAdapter.
 */
public class UserResponse {

    /** NON-BODY SPECIFIC OBJECTS **/

    /**
     * Per-type row counters of the profile. with_deleted counts soft-deleted rows too.
     */
    public static class RowCount {
        public int with_deleted;
    }

    public int id;
    public String first_name;
    public String last_name;
    public String email;
    public String authentication_token;
    public String created_at;
    public String updated_at;
    public String deleted_at;
    public String global_modification;
    public String quiz_builder;
    public Boolean clever_enabled;
    public Boolean subscribed_to_pro;
    public Integer quiz_limit;
    /** Kept as text: QuickKeyApp stores the limits as strings, "" meaning unlimited. */
    public String monthly_quiz_sheet_limit;
    public String student_limit;

    public RowCount courses;
    public RowCount students;
    public RowCount quizzes;
    public RowCount quiz_sheets;

    public UserResponse() {
    }
}
