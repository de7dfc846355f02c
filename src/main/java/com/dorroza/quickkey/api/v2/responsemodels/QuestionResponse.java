package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the QuestionResponse Response model.
 * Callers prefer question_answers_attributes when it is non-null, else question_answers.
 */
public class QuestionResponse {

    public int id;
    /** multiple_choice, open_response or exact_match. */
    public String question_type;
    public String answer_letter;
    public String answer_text;
    public String updated_at;
    public String deleted_at;
    public QuestionAnswerResponse[] question_answers = new QuestionAnswerResponse[0];
    public QuestionAnswerResponse[] question_answers_attributes;

    public QuestionResponse() {
    }
}
