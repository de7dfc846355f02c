package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the QuizResponse Response model.
 * Callers prefer quiz_questions_attributes when it is non-null, else quiz_questions.
 */
public class QuizResponse {

    public int id;
    public String name;
    public String updated_at;
    public String deleted_at;
    /** Server id of the owner. */
    public int user_id;
    public Boolean allow_shared;
    public Boolean is_locked;
    public Boolean is_active;
    public int[] course_ids = new int[0];
    public QuestionResponse[] quiz_questions = new QuestionResponse[0];
    public QuestionResponse[] quiz_questions_attributes;

    public QuizResponse() {
    }
}
