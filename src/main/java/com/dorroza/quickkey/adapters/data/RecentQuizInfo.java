package com.dorroza.quickkey.adapters.data;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.RecentQuiz;
import com.dorroza.quickkey.dao.Student;

import java.util.Date;
import java.util.List;

/**
 * A recently scanned quiz in one course: names, counts of the course's students and of those who
 * have not taken the quiz there, and when it was last scanned. A quiz or course that no longer
 * exists leaves its name empty and its counts 0.
 */
public class RecentQuizInfo {

    long quizId;
    String quizName = "";
    String courseName = "";
    int totalOfStudents;
    int studentsUntaken;
    int numberOfQuestions;
    Date updated_at;

    public RecentQuizInfo(RecentQuiz recentQuiz) {
        DataManager dataManager = QuickKeyApp.getDataManager();
        quizId = recentQuiz.getQuiz_id();
        long courseId = recentQuiz.getCourse_id();
        updated_at = recentQuiz.getUpdated_at();

        Quiz quiz = dataManager.getQuiz(quizId);
        if (quiz != null) {
            quizName = quiz.getName();
            for (Question question : quiz.getQuestions()) {
                if (question.getDeleted_at() == null) {
                    numberOfQuestions++;
                }
            }
        }

        Course course = dataManager.getCourse(courseId);
        if (course != null) {
            courseName = course.getName();
            List<Student> students = course.getStudents();
            totalOfStudents = students.size();
            for (Student student : students) {
                if (!student.hasTakenQuiz(quizId, courseId)) {
                    studentsUntaken++;
                }
            }
        }
    }

    public long getQuizId() { return quizId; }
    public String getQuizName() { return quizName; }
    public String getCourseName() { return courseName; }
    public int getTotalOfStudents() { return totalOfStudents; }
    public int getStudentsUntaken() { return studentsUntaken; }
    public int getNumberOfQuestions() { return numberOfQuestions; }
    public Date getUpdated_at() { return updated_at; }
}
