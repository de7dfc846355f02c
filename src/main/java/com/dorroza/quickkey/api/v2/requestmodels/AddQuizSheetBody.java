/*
 * Builds the body for one new quiz sheet. The constructor passes everything to QuizSheet, which
 * pairs the three response arrays index by index into QuizResponse entries.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the AddQuizSheetBody Request model
 */
public class AddQuizSheetBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    class QuizResponse {
        int quiz_question_id;
        String answer_letter;
        String answer_text;

        public QuizResponse(int quiz_question_id, String answer_letters, String answer_text) {
            this.quiz_question_id = quiz_question_id;
            this.answer_letter = answer_letters;
            this.answer_text = answer_text;
        }
    }

    class QuizSheet {
        int course_id;
        int quiz_id;
        int student_id;
        QuizResponse[] quiz_responses_attributes;

        public QuizSheet(int course_id, int quiz_id, int student_id, int[] quiz_question_ids, String[] answer_letter, String[] answer_text) {
            this.course_id = course_id;
            this.quiz_id = quiz_id;
            this.student_id = student_id;
            // Sized by answer_letter, whereas the bulk body sizes by question ids.
            // quiz_question_ids and answer_text must be at least as long; three letters with two
            // question ids throws at i = 2.
            quiz_responses_attributes = new QuizResponse[answer_letter.length];
            for (int i = 0; i < answer_letter.length; i++) {
                quiz_responses_attributes[i] = new QuizResponse(quiz_question_ids[i], answer_letter[i], answer_text[i]);
            }
        }
    }

    QuizSheet quiz_sheet;

    public AddQuizSheetBody(int course_id, int quiz_id, int student_id, int[] quiz_question_ids, String[] answer_letter, String[] answer_text) {
        this.quiz_sheet = new QuizSheet(course_id, quiz_id, student_id, quiz_question_ids, answer_letter, answer_text);
    }
}
