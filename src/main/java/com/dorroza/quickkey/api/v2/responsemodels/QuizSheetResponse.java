package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the QuizSheetResponse Response model.
 * course_id, quiz_id and student_id are server ids. quiz_responses come in the quiz's question
 * order.
 */
public class QuizSheetResponse {

    public int id;
    public int course_id;
    public int quiz_id;
    public int student_id;
    public String updated_at;
    public String deleted_at;
    public AnswerResponse[] quiz_responses = new AnswerResponse[0];

    public QuizSheetResponse() {
    }
}
