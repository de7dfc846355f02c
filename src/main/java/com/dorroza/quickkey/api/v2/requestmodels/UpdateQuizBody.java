/*
 * Builds an edit-quiz body that mixes existing and new items: each question and each answer is
 * sent with its id when it has one, and without an id when its id is -1. Quiz walks the question
 * rows and QuizQuestion walks each row's answers. The WithId subclasses add only an id field, so
 * new and existing entries share one array type. Question type defaults and the primary flag
 * follow the same rules as in the add-quiz body.
 */
package com.dorroza.quickkey.api.v2.requestmodels;

import com.dorroza.quickkey.Constants;

/**
 * This class manages the UpdateQuizBody Request model
 */
public class UpdateQuizBody {

    /** NON-BODY SPECIFIC OBJECTS **/

    class QuizQuestionAnswerWithId extends QuizQuestionAnswer {
        /**
         * Set after the superclass constructor has filled the shared answer fields.
         */
        int id;

        public QuizQuestionAnswerWithId(int quiz_question_answer_id, String answer_letters, String answer_text,
                                        float points, boolean isPrimary) {
            super(answer_letters, answer_text, points, isPrimary);
            this.id = quiz_question_answer_id;
        }
    }

    /**
     * The base shape, used as-is for answers that have no id yet.
     */
    class QuizQuestionAnswer {
        String answer_letters;
        String answer_text;
        float points;
        boolean primary;

        public QuizQuestionAnswer(String answer_letters, String answer_text, float points, boolean isPrimary) {
            this.answer_letters = answer_letters;
            this.answer_text = answer_text;
            this.points = points;
            this.primary = isPrimary;
        }
    }

    class QuizQuestionWithId extends QuizQuestion {
        int id;

        public QuizQuestionWithId(int quiz_question_id, int[] answer_ids, String[] answer_letters, String[] answer_texts, float[] points, String questionType) {
            // The answer ids are passed through, so answers inside an existing question are still
            // split into new and existing one by one.
            super(answer_ids, answer_letters, answer_texts, points, questionType);
            this.id = quiz_question_id;
        }
    }

    class QuizQuestion {
        String question_type;
        QuizQuestionAnswer[] question_answers_attributes;

        public QuizQuestion(int[] answer_ids, String[] answer_letters, String[] answer_texts, float[] points, String questionType) {
            question_type = questionType != null ? questionType : Constants.QUESTION_TYPE_MULTIPLE_CHOICE;
            question_answers_attributes = new QuizQuestionAnswer[answer_letters.length];
            // answer_letters sets the count, and answer_ids, answer_texts and points need at least
            // as many entries.
            for (int i = 0; i < answer_letters.length; i++) {
                // The first answer is the primary one
                boolean correctAnswer = i == 0;
                // An id of -1 marks a new answer
                if (answer_ids[i] == -1) {
                    question_answers_attributes[i] = new QuizQuestionAnswer(answer_letters[i], answer_texts[i], points[i], correctAnswer);
                } else {
                    // Example: answer_ids {12, -1} gives a QuizQuestionAnswerWithId with id 12 and
                    // primary true, then a plain QuizQuestionAnswer with primary false.
                    question_answers_attributes[i] = new QuizQuestionAnswerWithId(answer_ids[i], answer_letters[i], answer_texts[i], points[i], correctAnswer);
                }
            }
        }
    }

    private class Quiz {
        String name;
        int[] course_ids;
        QuizQuestion[] quiz_questions_attributes;
        /**
         * Boxed Booleans, so null is a possible value distinct from false and is kept as passed.
         */
        Boolean is_locked;
        Boolean allow_shared;

        public Quiz(String name, String[] questionTypes, int[] courseIds, int[] quizQuestionIds, int[][] answerIds,
                    String[][] answer_letters, String[][] answer_texts, float[][] points, Boolean allowShared, Boolean isLocked) {
            this.name = name;
            this.course_ids = courseIds;
            this.is_locked = isLocked;
            this.allow_shared = allowShared;
            // The question count comes from answerIds, while quizQuestionIds, questionTypes,
            // answer_letters, answer_texts and points are read at the same index and must be at
            // least that long.
            quiz_questions_attributes = new QuizQuestion[answerIds.length];
            for (int i = 0; i < answerIds.length; i++) {
                // An id of -1 marks a new question
                if (quizQuestionIds[i] == -1) {
                    quiz_questions_attributes[i] = new QuizQuestion(answerIds[i], answer_letters[i], answer_texts[i],
                            points[i], questionTypes[i]);
                } else {
                    // Example: quizQuestionIds {7, -1} sends question 7 with its id and a second
                    // question without one; each still splits its own answers by answerIds.
                    quiz_questions_attributes[i] = new QuizQuestionWithId(quizQuestionIds[i], answerIds[i],
                            answer_letters[i], answer_texts[i], points[i], questionTypes[i]);
                }
            }
        }
    }

    Quiz quiz;

    /**
     * allowShared and isLocked may be null and are forwarded unchanged to the quiz.
     */
    public UpdateQuizBody(String title, String[] questionTypes, int[] quizQuestionIds, int[][] answerIds,
                          String[][] answer_letters, String[][] answer_texts, float[][] points, int[] courseIds,
                          Boolean allowShared, Boolean isLocked) {
        // The arguments are reordered to match Quiz's signature.
        this.quiz = new Quiz(title, questionTypes, courseIds, quizQuestionIds, answerIds, answer_letters,
                answer_texts, points, allowShared, isLocked);
    }
}
