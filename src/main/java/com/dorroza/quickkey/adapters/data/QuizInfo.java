/*
 * Builds a snapshot of a quiz for lists and stats in one pass at construction: taken and untaken
 * counts, percent taken, average score, number of questions not deleted, and last update time.
 * None of these values is recomputed later. The snapshot moves between screens as a Parcelable,
 * written after the SelectableInfo fields and read back in the same order, with a missing update
 * date encoded as -1.
 */
package com.dorroza.quickkey.adapters.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.dao.StudentByCourse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A quiz as shown in lists and stats, with figures taken when it is built.
 * Taken and untaken counts come from Quiz.fillTakenAndUntakenStudentsLists. The average score is
 * the mean percent of the sheets Quiz.getTotalScore adds up, rounded to one decimal.
 */
public class QuizInfo extends SelectableInfo {

    float averageScore;
    int percentTaken;
    int takenNumber;
    int untakenNumber;
    int numberOfQuestions;
    Date updated_at;

    public QuizInfo(Quiz quiz) {
        super(quiz.getId(), quiz.getName());

        List<StudentInfo> taken = new ArrayList<StudentInfo>();
        List<StudentInfo> untaken = new ArrayList<StudentInfo>();
        quiz.fillTakenAndUntakenStudentsLists(taken, untaken);
        takenNumber = taken.size();
        untakenNumber = untaken.size();
        int assigned = takenNumber + untakenNumber;
        // Integer division truncates, so 2 taken out of 3 assigned gives 200 / 3 = 66, not 67.
        // With no students assigned the result is 0 instead of a division by zero.
        percentTaken = assigned == 0 ? 0 : takenNumber * 100 / assigned;

        // The same sheets Quiz.getTotalScore sums: one per student and course, not deleted.
        float totalScore = 0;
        int countedSheets = 0;
        for (Student student : quiz.getAssociatedStudentsFilter()) {
            for (StudentByCourse sbc : student.getStudentByCourseList()) {
                // The check runs once per course, so a student enrolled in several courses can add
                // one sheet for each course where the quiz was taken.
                if (student.hasTakenQuiz(quiz.getId(), sbc.getCourse_id())) {
                    QuizSheet sheet = student.getQuizSheet(quiz.getId(), sbc.getCourse_id());
                    if (sheet != null && sheet.getDeleted_at() == null) {
                        totalScore += sheet.getPercentResult();
                        countedSheets++;
                    }
                }
            }
        }
        // Multiplying by 10 before rounding keeps one decimal. For sheets of 80 and 75: the sum is
        // 155, 1550 / 2 = 775, which rounds to 775 and divided by 10f gives 77.5. With no counted
        // sheets the average is 0.
        averageScore = countedSheets == 0 ? 0 : Math.round(totalScore * 10 / countedSheets) / 10f;

        for (Question question : quiz.getQuestions()) {
            if (question.getDeleted_at() == null) {
                // Questions that have a deletion time are skipped, so only questions not deleted
                // are counted.
                numberOfQuestions++;
            }
        }
        updated_at = quiz.getUpdated_at();
    }

    protected QuizInfo(Parcel in) {
        super(in);
        averageScore = in.readFloat();
        percentTaken = in.readInt();
        takenNumber = in.readInt();
        untakenNumber = in.readInt();
        numberOfQuestions = in.readInt();
        long time = in.readLong();
        // Turns the -1 that writeToParcel writes for a null date back into null.
        updated_at = time == -1 ? null : new Date(time);
    }

    public float getAverageScore() { return averageScore; }
    public int getPercentTaken() { return percentTaken; }
    public int getTakenNumber() { return takenNumber; }
    public int getUntakenNumber() { return untakenNumber; }
    public int getNrStudentsAssigned() { return takenNumber + untakenNumber; }
    public int getNumberOfQuestions() { return numberOfQuestions; }
    public Date getUpdated_at() { return updated_at; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(averageScore);
        dest.writeInt(percentTaken);
        dest.writeInt(takenNumber);
        dest.writeInt(untakenNumber);
        dest.writeInt(numberOfQuestions);
        dest.writeLong(updated_at == null ? -1 : updated_at.getTime());
    }

    public static final Parcelable.Creator<QuizInfo> CREATOR = new Parcelable.Creator<QuizInfo>() {
        @Override
        public QuizInfo createFromParcel(Parcel in) {
            return new QuizInfo(in);
        }

        @Override
        public QuizInfo[] newArray(int size) {
            return new QuizInfo[size];
        }
    };
}
