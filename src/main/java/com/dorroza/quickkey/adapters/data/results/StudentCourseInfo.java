/*
 * Summarizes one student's standing in one course. It records how many of the course's quizzes the
 * student has a sheet for, the average percent result over those sheets, and a scan date. The
 * constructor asks the student for its sheet for each quiz of the course, so every value is fixed
 * at construction.
 */
package com.dorroza.quickkey.adapters.data.results;

import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.utils.DataFormater;

import java.util.Date;

public class StudentCourseInfo {

    long studentId;
    long courseId;
    String name;
    int nrQuizzes;
    int nrTakenQuizzes;
    Date scanDate;
    float avgScore;

    public StudentCourseInfo (Student s, Course c) {
        studentId = s.getId();
        courseId = c.getId();
        name = s.getFormalName();
        nrQuizzes = c.getQuizzes().size();
        nrTakenQuizzes = 0;


        float sumScore = 0;
        // scanDate ends up as the update time of the last sheet found in quiz order, and it stays
        // null when no sheet is found.
        for(Quiz q: c.getQuizzes()) {
            QuizSheet qs = s.getQuizSheet(q.getId(), c.getId());
            if (qs != null) {
                nrTakenQuizzes ++;
                sumScore += qs.getPercentResult();
                scanDate =  qs.getUpdated_at();
            }
        }

        // The average covers taken quizzes only: scores of 80 and 90 on two of three quizzes give
        // 85. With no sheet, or only zero scores, it stays 0.
        if (nrQuizzes > 0 && nrTakenQuizzes > 0 && sumScore > 0) {
            avgScore = sumScore/nrTakenQuizzes;
        }
    }

    public long getStudentId() { return studentId; }
    public long getCourseId() { return courseId; }
    public String getName() { return name; }
    public int getNrQuizzes() { return nrQuizzes; }
    public int getNrTakenQuizzes() { return nrTakenQuizzes; }
    public float getAvgScore() { return avgScore; }
    public Date getScanDate() { return scanDate; }

}
