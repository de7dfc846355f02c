package com.dorroza.quickkey.adapters.data;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.dao.Answer;

/**
 * One student's answer to one question, with the question's key and type and, when shown as a
 * result, the points of the primary answer and the points earned. Letters, texts and the key are
 * never null.
 */
public class AnswerInfo {

    String answerLetter;
    String answerText;
    String questionType;
    String questionLetter;
    long questionId;
    float primaryPoints;
    float earnedPoints;

    public AnswerInfo(Answer answer, String questionLetter, float primaryPoints, float earnedPoints, String questionType) {
        this(answer, questionLetter, questionType);
        this.primaryPoints = primaryPoints;
        this.earnedPoints = earnedPoints;
    }

    public AnswerInfo(Answer answer, String questionLetter, String questionType) {
        this.answerLetter = answer.getAnswer_letter() == null ? "" : answer.getAnswer_letter();
        this.answerText = answer.getAnswer_text() == null ? "" : answer.getAnswer_text();
        this.questionId = answer.getQuiz_question_id() == null ? 0 : answer.getQuiz_question_id();
        this.questionLetter = questionLetter == null ? "" : questionLetter;
        this.questionType = questionType == null ? Constants.QUESTION_TYPE_MULTIPLE_CHOICE : questionType;
    }

    /**
     * A blank row for manual entry. The third argument is -1 while no question is tied to it; it
     * is not kept.
     */
    public AnswerInfo(String answerLetter, String answerText, int n, String questionType) {
        this.answerLetter = answerLetter == null ? "" : answerLetter;
        this.answerText = answerText == null ? "" : answerText;
        this.questionLetter = "";
        this.questionType = questionType == null ? Constants.QUESTION_TYPE_MULTIPLE_CHOICE : questionType;
    }

    public String getAnswerLetter() { return answerLetter; }
    public String getAnswerText() { return answerText; }

    public void setAnswerText(String answerText) {
        this.answerText = answerText == null ? "" : answerText;
    }

    public String getQuestionType() { return questionType; }
    public long getQuestionId() { return questionId; }
    public float getPrimaryPoints() { return primaryPoints; }
    public float getEarnedPoints() { return earnedPoints; }
    public String getQuestionLetter() { return questionLetter; }

    /**
     * The text for exact match questions, the letters otherwise.
     */
    public String getAnswerString() {
        return Constants.QUESTION_TYPE_EXACT_MATCH.equals(questionType) ? answerText : answerLetter;
    }

    /**
     * An empty letter (QUESTION_ANSWER_X) clears the selection; any other letter is added, or
     * removed when already selected. Letters stay in A to E order.
     */
    public void editQuestionAnswer(String letter) {
        answerLetter = QuestionInfo.toggleLetter(answerLetter, letter);
    }
}
