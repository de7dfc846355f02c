/*
 * Builds a request body holding several quiz sheets at once, each with its course, quiz and
 * student ids and a list of responses. The outer constructor walks the per-sheet arrays by index
 * and hands row i of each to QuizSheet, which walks its per-question arrays to make one
 * QuizResponse per question.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

/**
 * This class manages the AddBulkQuizSheetBody Request model
 */
public class AddBulkQuizSheetBody {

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
            // Sized by quiz_question_ids, so answer_letter and answer_text must be at least that
            // long. Extra entries are ignored, and a shorter array throws
            // ArrayIndexOutOfBoundsException.
            quiz_responses_attributes = new QuizResponse[quiz_question_ids.length];
            for (int i = 0; i < quiz_question_ids.length; i++) {
                int quizQuestionId = quiz_question_ids[i];
                String answerLetter = answer_letter[i];
                String answerText = answer_text[i];
                quiz_responses_attributes[i] = new QuizResponse(quizQuestionId, answerLetter, answerText);
            }
        }
    }

    QuizSheet[] quiz_sheets;

    public AddBulkQuizSheetBody(int[] course_ids, int[] quiz_ids, int[] student_ids, int[][] quiz_question_ids,
                                String[][] answer_letter, String[][] answer_text) {
        // The sheet count comes from course_ids alone, and quiz_ids, student_ids and the three
        // nested arrays must have at least as many rows. For example, two course ids with one
        // student id throws at i = 1.
        this.quiz_sheets = new QuizSheet[course_ids.length];
        for (int i = 0; i < course_ids.length; i++) {
            int courseId = course_ids[i];
            int quizId = quiz_ids[i];
            int studentId = student_ids[i];
            int[] quizQuestionIds = quiz_question_ids[i];
            String[] answerLetter = answer_letter[i];
            String[] answerText = answer_text[i];
            quiz_sheets[i] = new QuizSheet(courseId, quizId, studentId, quizQuestionIds, answerLetter, answerText);
        }
    }
}
