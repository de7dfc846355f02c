package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the QuestionAnswerResponse Response model.
 * The keys answer_letters and points are those of the request bodies (AddQuizBody).
 */
public class QuestionAnswerResponse {

    public int id;
    /** A missing key reads as false, so callers may test it unboxed. */
    public boolean primary;
    public String answer_letters;
    public String answer_text;
    public Float points = 0f;
    public String updated_at;
    public String deleted_at;

    public QuestionAnswerResponse() {
    }
}
