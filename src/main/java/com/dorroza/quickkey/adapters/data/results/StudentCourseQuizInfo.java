/*
 * Holds one student's result for one quiz in one course, looked up once through the student's quiz
 * sheet for that quiz and course.
 */
package com.dorroza.quickkey.adapters.data.results;

import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;

import java.util.Date;

public class StudentCourseQuizInfo {

    long studentId;
    String name;
    long courseId;
    long quizId;
    boolean taken;
    Date scanDate;
    float score;

    public StudentCourseQuizInfo(Student s, Course c, Quiz q) {
        studentId = s.getId();
        name = s.getFormalName();
        courseId = c.getId();
        quizId = q.getId();

        QuizSheet qs = s.getQuizSheet(quizId, courseId);
        // Without a sheet, taken stays false, score stays 0 and scanDate stays null. With a sheet,
        // the score is the sheet's percent result.
        if (qs != null) {
            taken = true;
            scanDate = qs.getUpdated_at();
            score = qs.getPercentResult();
        }
    }

    public long getStudentId() { return studentId; }
    public String getName() { return name; }
    public boolean isTaken() { return taken; }
    public float getScore() { return score; }
    public Date getScanDate() { return scanDate; }
}
