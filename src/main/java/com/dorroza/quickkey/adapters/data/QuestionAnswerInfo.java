/*
 * Holds one accepted answer of a question as plain values, either copied from a stored
 * QuestionAnswer or built directly, and passes it between screens as a Parcelable. The setters
 * turn null into empty strings, so readers can compare values without null checks, and a null
 * stored point becomes 0. getAnswerString chooses between text and letters by the question type
 * the caller passes in, because the answer does not keep its own type.
 */
package com.dorroza.quickkey.adapters.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.dao.QuestionAnswer;

import java.math.BigDecimal;

/**
 * One accepted answer of a question: its letters (for example "AC"), its text (exact match) and
 * the points it earns. Letters and text are never null.
 */
public class QuestionAnswerInfo implements Parcelable {

    String answerLetters = "";
    String answerText = "";
    float point;

    public QuestionAnswerInfo() {
    }

    public QuestionAnswerInfo(QuestionAnswer questionAnswer) {
        setAnswerLetters(questionAnswer.getAnswer_letter());
        setAnswerText(questionAnswer.getAnswer_text());
        // Checks for null before unboxing, because unboxing a null Float would throw.
        point = questionAnswer.getPoint() == null ? 0 : questionAnswer.getPoint();
    }

    QuestionAnswerInfo(String answerLetters, String answerText, float point) {
        setAnswerLetters(answerLetters);
        setAnswerText(answerText);
        this.point = point;
    }

    protected QuestionAnswerInfo(Parcel in) {
        // Sets the fields directly, without the setters' null guard, in the same order
        // writeToParcel writes them.
        answerLetters = in.readString();
        answerText = in.readString();
        point = in.readFloat();
    }

    public String getAnswerLetters() { return answerLetters; }

    public void setAnswerLetters(String answerLetters) {
        this.answerLetters = answerLetters == null ? "" : answerLetters;
    }

    public String getAnswerText() { return answerText; }

    public void setAnswerText(String answerText) {
        this.answerText = answerText == null ? "" : answerText;
    }

    public float getPoint() { return point; }

    public void setPoint(float point) {
        this.point = point;
    }

    /**
     * The points without trailing zeros ("1", "2.5", "0.25"); empty for 0, which callers show as
     * "0".
     */
    public String getPointString() {
        if (point == 0) {
            return "";
        }
        // Goes through Float.toString so the decimal used is the float's short form: 2.5f gives
        // "2.5", and 1.0f gives "1.0", which is stripped to "1". toPlainString avoids exponent
        // forms: 10.0 strips to 1E+1 but prints as "10".
        return new BigDecimal(Float.toString(point)).stripTrailingZeros().toPlainString();
    }

    /**
     * The text for exact match questions, the letters for the other types.
     */
    public String getAnswerString(String questionType) {
        return Constants.QUESTION_TYPE_EXACT_MATCH.equals(questionType) ? answerText : answerLetters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerLetters);
        dest.writeString(answerText);
        dest.writeFloat(point);
    }

    public static final Parcelable.Creator<QuestionAnswerInfo> CREATOR = new Parcelable.Creator<QuestionAnswerInfo>() {
        @Override
        public QuestionAnswerInfo createFromParcel(Parcel in) {
            return new QuestionAnswerInfo(in);
        }

        @Override
        public QuestionAnswerInfo[] newArray(int size) {
            return new QuestionAnswerInfo[size];
        }
    };
}
