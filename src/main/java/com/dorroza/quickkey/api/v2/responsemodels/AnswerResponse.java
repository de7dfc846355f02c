package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the AnswerResponse Response model: one response on a quiz sheet.
 */
public class AnswerResponse {

    public int id;
    /** Server id of the question. */
    public int quiz_question_id;
    public int quiz_sheet_id;
    public String answer_letter;
    public String answer_text;
    public String updated_at;
    public String deleted_at;

    public AnswerResponse() {
    }

    /**
     * Builds a response that is not on the server (id -1), called as (sheet id, sheet quiz id,
     * letter, text) to fill the questions a sheet has no response for.
     */
    public AnswerResponse(int quiz_sheet_id, int quiz_question_id, String answer_letter, String answer_text) {
        this.id = -1;
        this.quiz_sheet_id = quiz_sheet_id;
        this.quiz_question_id = quiz_question_id;
        this.answer_letter = answer_letter;
        this.answer_text = answer_text;
    }
}
