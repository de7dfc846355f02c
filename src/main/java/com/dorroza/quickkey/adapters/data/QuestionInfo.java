package com.dorroza.quickkey.adapters.data;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.exceptions.InvalidQuestionAnswerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A question being built or shown: its key (letters, or text for exact match), its type and its
 * accepted answers. Answer 0 is the primary answer and holds the key.
 */
public class QuestionInfo {

    String answerLetter;
    String answerText;
    String questionType;
    ArrayList<QuestionAnswerInfo> answers;
    boolean selected;

    /**
     * A new multiple choice question whose one answer is the given key, worth 1 point. The last
     * argument is -1 while no answer is set yet; it is not kept.
     */
    public QuestionInfo(String answerLetter, String answerText, int n) {
        this.answerLetter = answerLetter == null ? "" : answerLetter;
        this.answerText = answerText == null ? "" : answerText;
        this.questionType = Constants.QUESTION_TYPE_MULTIPLE_CHOICE;
        this.answers = new ArrayList<QuestionAnswerInfo>();
        this.answers.add(new QuestionAnswerInfo(this.answerLetter, this.answerText, 1));
    }

    /**
     * From a stored question and its answers that are not deleted, in their stored order.
     */
    public QuestionInfo(Question question) {
        answerLetter = question.getAnswer_letter() == null ? "" : question.getAnswer_letter();
        answerText = question.getAnswer_text() == null ? "" : question.getAnswer_text();
        questionType = question.getQuestion_type() == null ? Constants.QUESTION_TYPE_MULTIPLE_CHOICE : question.getQuestion_type();
        answers = new ArrayList<QuestionAnswerInfo>();
        for (QuestionAnswer questionAnswer : question.getAnswers()) {
            if (questionAnswer.getDeleted_at() == null) {
                answers.add(new QuestionAnswerInfo(questionAnswer));
            }
        }
    }

    public String getAnswerLetter() { return answerLetter; }
    public String getAnswerText() { return answerText; }
    public String getQuestionType() { return questionType; }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    /** Always an ArrayList: callers pass it on as a parcelable array list. */
    public List<QuestionAnswerInfo> getAnswers() { return answers; }

    /**
     * Takes the answers as they come back from the detail screen. The key follows the new primary
     * answer.
     */
    public void setAnswers(List<QuestionAnswerInfo> answers) {
        this.answers = answers == null ? new ArrayList<QuestionAnswerInfo>() : new ArrayList<QuestionAnswerInfo>(answers);
        if (!this.answers.isEmpty()) {
            answerLetter = this.answers.get(0).getAnswerLetters();
            answerText = this.answers.get(0).getAnswerText();
        }
    }

    /**
     * The text for exact match questions, the letters otherwise. Empty while unanswered.
     */
    public String getAnswerString() {
        return Constants.QUESTION_TYPE_EXACT_MATCH.equals(questionType) ? answerText : answerLetter;
    }

    public boolean isSelected() { return selected; }

    /**
     * Adds the letter to the key, or removes it when present; letters stay in A to E order. The
     * primary answer follows. A key of more than ANSWER_MULTIPLE_CHOICE_LIMIT letters is ignored.
     *
     * @throws InvalidQuestionAnswerException when the new key equals the letters of another
     *                                        answer of the question; nothing changes then.
     */
    public void editQuestionAnswer(String letter) throws InvalidQuestionAnswerException {
        String newLetters = toggleLetter(answerLetter, letter);
        if (newLetters.length() > Constants.ANSWER_MULTIPLE_CHOICE_LIMIT) {
            return;
        }
        for (int i = 1; i < answers.size(); i++) {
            if (answers.get(i).getAnswerLetters().equalsIgnoreCase(newLetters)) {
                throw new InvalidQuestionAnswerException("Answer " + newLetters + " is already an answer of this question");
            }
        }
        answerLetter = newLetters;
        if (answers.isEmpty()) {
            answers.add(new QuestionAnswerInfo(newLetters, answerText, 1));
        } else {
            answers.get(0).setAnswerLetters(newLetters);
        }
    }

    /**
     * Toggles one letter in a set of letters, in upper case and sorted. An empty letter clears
     * the set.
     */
    static String toggleLetter(String letters, String letter) {
        if (letter == null || letter.isEmpty()) {
            return "";
        }
        String current = letters == null ? "" : letters.toUpperCase();
        String toggled = letter.toUpperCase();
        String result = current.contains(toggled) ? current.replace(toggled, "") : current + toggled;
        char[] chars = result.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
