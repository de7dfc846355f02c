package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the AllQuizzesResponse Response model: {"quizzes": [...]}.
 */
public class AllQuizzesResponse {

    QuizResponse[] quizzes = new QuizResponse[0];

    public AllQuizzesResponse() {
    }

    /**
     * Never null: a missing or null "quizzes" reads as an empty array.
     */
    public QuizResponse[] getAllQuizzes() {
        return quizzes == null ? new QuizResponse[0] : quizzes;
    }

    public void setQuizzes(QuizResponse[] quizzes) {
        this.quizzes = quizzes;
    }
}
