/*
 * Builds the body for editing a quiz sheet. It holds the sheet's own id with its course, quiz and
 * student ids, plus one QuizResponse per answer that carries the response id, the question id and
 * the sheet id again.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the UpdateQuizSheetBody Request model
 */
public class UpdateQuizSheetBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    class QuizResponse {
        int id;
        int quiz_question_id;
        int quiz_sheet_id;
        String answer_letter;
        String answer_text;

        public QuizResponse(int id, int quiz_question_id, String answer_letters, String answer_text, int quiz_sheet_id) {
            this.id = id;
            this.quiz_question_id = quiz_question_id;
            this.quiz_sheet_id = quiz_sheet_id;
            this.answer_letter = answer_letters;
            this.answer_text = answer_text;
        }
    }

    class QuizSheet {
        int course_id;
        int quiz_id;
        int student_id;
        int id;
        QuizResponse[] quiz_responses_attributes;

        /**
         * quiz_question_ids comes last here, after the answer texts, in the same order as the
         * outer constructor.
         */
        public QuizSheet(int quizSheetId, int course_id, int quiz_id, int student_id, int[] ids, String[] answer_letter,
                         String[] answer_text, int[] quiz_question_ids) {
            this.course_id = course_id;
            this.quiz_id = quiz_id;
            this.student_id = student_id;
            // Assigned before the loop below, which reads id for every response; set after the
            // loop, each response would carry the int default 0 as its sheet id.
            this.id = quizSheetId;
            // The count comes from answer_letter, so ids, answer_text and quiz_question_ids must
            // be at least as long.
            quiz_responses_attributes = new QuizResponse[answer_letter.length];
            for (int i = 0; i < answer_letter.length; i++) {
                // For sheet 5 with response ids {30, 31}, both responses get quiz_sheet_id 5. The
                // arguments run response id, question id, letter, text, then sheet id.
                quiz_responses_attributes[i] = new QuizResponse(ids[i], quiz_question_ids[i], answer_letter[i], answer_text[i], id);
            }
        }
    }

    QuizSheet quiz_sheet;

    public UpdateQuizSheetBody(int quizSheetId, int course_id, int quiz_id, int student_id, int[] ids, String[]
            answer_letter, String[] answer_text, int[] quiz_question_ids) {
        this.quiz_sheet = new QuizSheet(quizSheetId, course_id, quiz_id, student_id, ids, answer_letter, answer_text, quiz_question_ids);
    }
}
