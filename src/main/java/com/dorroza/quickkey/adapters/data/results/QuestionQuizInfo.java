package com.dorroza.quickkey.adapters.data.results;

import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.QuizSheet;

import java.util.List;

/**
 * Per-question statistics over the quiz sheets of the question's quiz, limited to one course or
 * taken across all courses.
 */
public class QuestionQuizInfo {

    long courseId;
    long questionId;
    String questionName;
    float score;
    float totalScore;
    int nrResponses;
    int nrResponsesOk;
    float avgScore;

    public QuestionQuizInfo(String questionName, Question question, long courseId) {
        // get all answers related with this question for the specified courseId
        this.questionId = question.getId();
        this.questionName = questionName;

        List<QuizSheet> listQuizSheets = question.getQuiz().getQuizSheetList();

        score = 0;
        totalScore = 0;
        nrResponses = 0;
        nrResponsesOk = 0;

        // A courseId of -1 accepts sheets from every course.
        for(QuizSheet quizSheet: listQuizSheets) {
            // get only quiz sheet scanned from the specified course (-1 means any course)
            boolean goodCondition = (courseId == -1 || quizSheet.getCourse_id() == courseId);
            if (goodCondition) {
                for(Answer answer: quizSheet.getAnswers()) {
                    // get only answer response related to current questionId
                    if (answer.getQuiz_question_id() != null && answer.getQuiz_question_id() == questionId) {
                        nrResponses++;

                        // count correct answers
                        if (answer.getAnswerString().compareToIgnoreCase(question.getAnswerString()) == 0) {
                            nrResponsesOk++;
                        }

                        // accumulate the points of the chosen answer and the points of the first answer as the maximum
                        List<QuestionAnswer> listQuestionAnswers = question.getAnswers();
                        // Each response adds the first answer's points to totalScore. It adds the
                        // points of the matching answer (letters, or text for exact match) to
                        // score, or nothing when none matches. A question without answers adds to
                        // neither.
                        if (listQuestionAnswers.size() > 0) {
                            totalScore += listQuestionAnswers.get(0).getPoint();
                            for (QuestionAnswer questionAnswer : listQuestionAnswers) {
                                if (answer.getAnswerString().compareToIgnoreCase(questionAnswer.getAnswerString()) == 0) {
                                    score += questionAnswer.getPoint();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // calculate average
        if (totalScore > 0) {
            avgScore = (score*100)/totalScore;
            // The int cast truncates rather than rounds.
            avgScore = ((int)(avgScore * 100))/100f;
        }
    }

    public long getQuestionId() { return questionId; }
    public String getQuestionName() { return questionName; }
    public float getAvgScore() { return avgScore; }
    public int getNrTaken() { return nrResponses; }
    public int getNrResponsesOk() { return nrResponsesOk; }
    public float getScore() { return score; }
    public float getTotalScore() { return totalScore; }

}
