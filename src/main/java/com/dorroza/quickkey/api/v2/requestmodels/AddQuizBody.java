/*
 * Builds a new-quiz body in which Quiz turns per-question rows into QuizQuestion objects and each
 * QuizQuestion turns its answers into QuizQuestionAnswer objects. Input comes as parallel arrays,
 * with the outer index choosing the question and the inner index the answer.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

import com.dorroza.quickkey.Constants;

/**
 * This class manages the AddQuizBody Request model
 */
public class AddQuizBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    class QuizQuestionAnswer {
        String answer_letters;
        String answer_text;
        float points;
        boolean primary;

        public QuizQuestionAnswer(String answer_letters, String answer_text, float points, boolean isCorrect) {
            this.answer_letters = answer_letters;
            this.answer_text = answer_text;
            this.points = points;
            this.primary = isCorrect;
        }
    }

    class QuizQuestion {
        String question_type;
        QuizQuestionAnswer[] question_answers_attributes;

        public QuizQuestion(String[] answer_letters, String[] answer_texts, float[] points, String questionType) {
            // A null type for a question falls back to Constants.QUESTION_TYPE_MULTIPLE_CHOICE;
            // any other value is used unchanged.
            question_type = questionType != null ? questionType : Constants.QUESTION_TYPE_MULTIPLE_CHOICE;
            // The answer count comes from answer_letters, so answer_texts and points need at least
            // as many entries for this question.
            question_answers_attributes = new QuizQuestionAnswer[answer_letters.length];
            for (int i = 0; i < answer_letters.length; i++) {
                // The first answer is the primary one
                boolean correctAnswer = i == 0;
                // For answers {A, B, C}, only A gets primary true, so the order of the caller's
                // arrays decides which answer is marked.
                question_answers_attributes[i] = new QuizQuestionAnswer(answer_letters[i], answer_texts[i], points[i], correctAnswer);
            }
        }
    }

    class Quiz {
        String name;
        int[] course_ids;
        QuizQuestion[] quiz_questions_attributes;

        public Quiz(String name, String[] questionTypes, String[][] answer_letters, String[][] answer_texts,
                    float[][] points, int[] course_ids) {
            this.name = name;
            this.course_ids = course_ids;
            // The question count comes from answer_letters, and questionTypes, answer_texts and
            // points need at least as many rows or the loop throws ArrayIndexOutOfBoundsException.
            quiz_questions_attributes = new QuizQuestion[answer_letters.length];
            for (int i = 0; i < answer_letters.length; i++) {
                quiz_questions_attributes[i] = new QuizQuestion(answer_letters[i], answer_texts[i], points[i],
                        questionTypes[i]);
            }
        }
    }

    Quiz quiz;

    public AddQuizBody(String name, String[] questionTypes, String[][] answer_letters, String[][] answer_texts,
                       float[][] points, int[] course_ids) {
        this.quiz = new Quiz(name, questionTypes, answer_letters, answer_texts, points, course_ids);
    }
}
