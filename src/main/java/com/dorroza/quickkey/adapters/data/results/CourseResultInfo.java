/*
 * Builds a summary of one course for result screens: its id, name, student count and one
 * QuizCourseInfo per quiz of the course. The constructor copies the scalar values from the Course
 * and builds the quiz rows in the order that getQuizzes returns them. Each QuizCourseInfo scans
 * the course's full quiz sheet list, keeps the sheets for its own quiz and course that have no
 * deletion time, and derives a count and an average percent result from them. QuizCourseInfo is an
 * inner class, so it is created inside the outer constructor with the course passed in.
 */
package com.dorroza.quickkey.adapters.data.results;

import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;

import java.util.ArrayList;
import java.util.List;

public class CourseResultInfo {

    int courseId;
    String courseName;
    int numberOfStudents;
    List<QuizCourseInfo> quizzesInfo;

    public CourseResultInfo(Course course) {
        courseId = course.getId().intValue();
        courseName = course.getName();
        numberOfStudents = course.getNumberOfStudents();

        quizzesInfo = new ArrayList<QuizCourseInfo>();
        // Each quiz row rescans the course's whole sheet list, so building the summary costs
        // quizzes times sheets comparisons.
        for (Quiz q: course.getQuizzes()) {
            quizzesInfo.add(new QuizCourseInfo(q, course));
        }
    }

    public int getId() { return courseId; }
    public String getName() { return courseName; }
    public int getNumberOfStudents() { return numberOfStudents; }
    public int getNumberOfQuizzes() { return quizzesInfo.size(); }
    public List<QuizCourseInfo> getQuizzes() { return quizzesInfo; }

    public class QuizCourseInfo {
        int quizId;
        String name;
        List<StudentInfo> takenStudents;
        List<StudentInfo> untakenStudents;
        int numberOfTakens;
        float averageScore;

        public QuizCourseInfo(Quiz quiz, Course course) {
            quizId = quiz.getId().intValue();
            name = quiz.getName();
            List<QuizSheet> qslist = new ArrayList<QuizSheet>();
            takenStudents = new ArrayList<StudentInfo>();
            untakenStudents = new ArrayList<StudentInfo>();
            int sumScores = 0;
            numberOfTakens = 0;

            // A sheet counts only when it matches both this quiz and this course and has no
            // deletion time. Each match adds its percent result to an integer sum.
            for (QuizSheet qs: course.getQuizSheetList()) {
                if ( qs.getQuiz_id() == quizId
                        && qs.getCourse_id() == course.getId()
                        && qs.getDeleted_at() == null ) {
                    qslist.add(qs);
                    numberOfTakens++;
                    sumScores = sumScores + qs.getPercentResult();
                }

            }
            numberOfTakens = qslist.size();

            // The average stays 0 when there are no sheets or all scores are zero, so division by
            // zero cannot happen. It is divided as float: 175 over 2 sheets gives 87.5.
            if (numberOfTakens > 0 && sumScores > 0) {
                averageScore = (float) sumScores/numberOfTakens;
            }
        }

        public int getId() { return quizId; }
        public String getName() { return name; }
        /**
         * A quiz counts as taken when at least one live sheet for this course was found.
         */
        public boolean isTaken() { return numberOfTakens > 0; }
        public int getNumberOfTakens() { return numberOfTakens; }
        public float getAvgScore() { return averageScore; }
    }
}
