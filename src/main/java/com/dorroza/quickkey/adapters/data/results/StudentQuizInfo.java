/*
 * Builds one student's results for one quiz, either for a single course or across every course the
 * quiz belongs to. Both constructors look up the student's quiz sheet for each course and use its
 * percent result as the score. The quiz-wide constructor also walks each course the student is
 * listed in and builds a QuizCourseInfo row per listing. It counts sheets with ungraded open
 * responses through the app's data manager and lets the quiz fill its taken and untaken student
 * lists. COMPARATOR then orders these summaries for display.
 */
package com.dorroza.quickkey.adapters.data.results;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StudentQuizInfo {

    long quizId;
    String quizName;
    int nrQuestions;

    List<StudentInfo> takenStudents;
    List<StudentInfo> untakenStudents;

    long studentId;
    String studentName;
    String studentLastName;
    boolean hasTakenCourses;
    boolean hasUnTakenCourses;
    int nrUnGradeOpenResponse;

    List<QuizCourseInfo> courses;
    int nrOpenResponse;
    int nrStudents;
    int nrOfTaken;
    boolean taken;
    float score;

    /**
     * Comparator that puts students with ungraded open responses first, then sorts by last name A..Z
     */
    public static final Comparator<StudentQuizInfo> COMPARATOR = new Comparator<StudentQuizInfo>() {
        // When both students have ungraded responses, or both have none, the comparison falls
        // through to a case-insensitive last-name comparison, so "adams" sorts before "Baker".
        @Override
        public int compare(StudentQuizInfo a, StudentQuizInfo b) {
            if (a.getUnGradeOpenResponseCount() > 0  && b.getUnGradeOpenResponseCount() == 0) return -1;
            if (a.getUnGradeOpenResponseCount() == 0  && b.getUnGradeOpenResponseCount() > 0) return 1;
            return a.getStudentLastName().compareToIgnoreCase(b.getStudentLastName());
        }
    };

    /**
     * This single-course variant leaves takenStudents, untakenStudents and the open-response
     * counters untouched. It creates the courses list with one row only when the student has a
     * sheet for this course.
     */
    public StudentQuizInfo(Student student, Quiz quiz, Course course) {
        quizId = quiz.getId();
        quizName = quiz.getName();
        nrQuestions = quiz.getQuestions().size();

        studentId = student.getId();
        studentName = student.getFormalName();
        studentLastName = student.getLast_name();

        QuizSheet qs = student.getQuizSheet(quizId, course.getId());
        if (qs != null) {
            taken = true;
            nrOfTaken = 1;
            courses = new ArrayList<QuizCourseInfo>();
            score = qs.getPercentResult();
            courses.add(new QuizCourseInfo(course.getId(), course.getName(), taken, score, false, false));
        }
    }

    public StudentQuizInfo(Student student, Quiz quiz) {
        quizId = quiz.getId();
        quizName = quiz.getName();
        nrQuestions = quiz.getQuestions().size();
        takenStudents = new ArrayList<StudentInfo>();
        untakenStudents = new ArrayList<StudentInfo>();

        studentId = student.getId();
        studentName = student.getFormalName();
        studentLastName = student.getLast_name();
        hasTakenCourses = false;
        hasUnTakenCourses = false;
        nrUnGradeOpenResponse = 0;

        List<QuizSheet> qslist = new ArrayList<QuizSheet>();
        courses = new ArrayList<QuizCourseInfo>();
        float sumScores = 0;
        int countedSheets = 0;

        // Each course is checked for this student by comparing ids as long values. Every listing
        // of the student in a course yields one row in courses and one step of nrStudents.
        for (Course c: quiz.getCourses()) {
            boolean scanOpenResponse = false;
            boolean hasScanOpenResponseUnGrade = false;
            float s = 0;
            for(Student st: c.getStudents()) {
                if (st.getId().longValue() == student.getId().longValue()) {
                    QuizSheet qs = student.getQuizSheet(quizId, c.getId());
                    // Only a sheet without a deletion time adds to the average, to countedSheets
                    // and to hasTakenCourses.
                    if (qs != null && qs.getDeleted_at() == null) {
                        qslist.add(qs);
                        s = qs.getPercentResult();
                        sumScores = sumScores + s;
                        countedSheets ++;
                        hasTakenCourses = true;

                        // When the quiz has open responses, each live sheet adds one to
                        // nrOpenResponse. A sheet adds at most one to nrUnGradeOpenResponse,
                        // because the loop stops at the first live answer that has no letter and
                        // belongs to an open-response question.
                        if (quiz.hasOpenResponse()) {
                            nrOpenResponse ++;
                            for(Answer a:qs.getAnswers()) {
                                if (a.getDeleted_at() == null
                                        && (a.getAnswer_letter() == null || a.getAnswer_letter().isEmpty())
                                        && QuickKeyApp.getDataManager().getQuestionById(a.getQuiz_question_id()).getQuestion_type().equals(Constants.QUESTION_TYPE_OPEN_RESPONSE)) {
                                    scanOpenResponse = true;
                                    hasScanOpenResponseUnGrade = true;
                                    nrUnGradeOpenResponse ++;
                                    break;
                                }
                            }
                            // This is set even when no ungraded answer was found, so it marks any
                            // live sheet of an open-response quiz.
                            scanOpenResponse = true;
                        }

                    }

                    // Raised for every course of the quiz where this student has no live sheet.
                    if (qs == null || qs.getDeleted_at() != null) {
                        hasUnTakenCourses = true;
                    }

                    // s is still 0 here when the sheet is missing or deleted.
                    courses.add(new QuizCourseInfo(c.getId(), c.getName(), qs != null, s, scanOpenResponse, hasScanOpenResponseUnGrade));
                    nrStudents ++;
                }
            }
        }

        // The quiz fills both lists for all of its students, so nrOfTaken and taken describe the
        // whole quiz, not only this student.
        quiz.fillTakenAndUntakenStudentsLists(takenStudents, untakenStudents);

        nrOfTaken = takenStudents.size();
        if (nrOfTaken > 0) {
            taken = true;
            // A positive sum implies at least one counted sheet, so the division is by a nonzero
            // count. The result is cut to two decimals, not rounded: 80 and 91.5 give 85.75, and a
            // single 66.667 gives 66.66.
            if (sumScores > 0) {
                score = sumScores/countedSheets;
                score = ((int)(score * 100))/100f;
            }
        }
    }

    public long getQuizId() { return quizId; }
    public String getQuizName() { return quizName; }
    public long getStudentId() { return studentId; }
    public String getStudentName() { return studentName; }
    public String getStudentLastName() { return studentLastName; }
    public float getScore() { return score; }
    public boolean isTaken() { return taken; }
    public boolean hasTakenQuizSheet() { return hasTakenCourses; }
    public boolean hasUnTakenQuizSheet() { return hasUnTakenCourses; }
    public int getNrQuestions() { return nrQuestions; }
    public int getNrCoursesRelatedToQuiz() { return courses.size(); }
    public int getNrTakenSameQuiz() { return nrOfTaken; }
    public int getNrStudents() { return nrStudents; }
    public List<QuizCourseInfo> getCoursesInfo() { return courses; }
    public int getUnGradeOpenResponseCount() { return nrUnGradeOpenResponse; }
    public int getAllOpenResponseCount() { return nrOpenResponse; }

    /**
     * Per-course row of the quiz-wide summary. Its fields are set once by the constructor and only
     * read afterwards.
     */
    public class QuizCourseInfo {

        long courseId;
        String courseName;
        boolean taken;
        float score;
        boolean openResponse;
        boolean hasUnGradeOpenResponse;

        public QuizCourseInfo(long courseId, String courseName, boolean taken, float score, boolean openResponse, boolean hasUnGradeOpenResponse) {
            this.courseId = courseId;
            this.courseName = courseName;
            this.taken = taken;
            this.score = score;
            this.openResponse = openResponse;
            this.hasUnGradeOpenResponse = hasUnGradeOpenResponse;
        }

        public long getId() { return courseId; }
        public String getName() { return courseName; }
        public boolean isTaken() { return taken; }
        public float getScore() { return score; }
        public boolean isOpenResponse() { return openResponse; }
        public boolean hasUnGradeOpenResponse() { return hasUnGradeOpenResponse; }
    }
}
