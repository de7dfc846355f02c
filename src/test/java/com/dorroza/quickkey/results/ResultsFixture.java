/*
 * Builds quiz data for the result tests directly through the app's DataManager. The constructor
 * signs in a user first, whose id sheet later stamps on each QuizSheet. course, student and quiz
 * then store records under fresh ids from the manager. sheet stores one QuizSheet with an answer
 * per question, reusing or creating the RecentQuiz for that quiz and course.
 */
package com.dorroza.quickkey.results;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.RecentQuiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.dao.User;

import java.util.Date;
import java.util.List;

/**
 * Test data made through DataManager the way the app's screens make it: courses and students as
 * CreateCourse/CreateStudentActivity do, a quiz as CreateQuizActivity.saveNewQuiz does, and answer
 * sheets as ActivityManualEntry.saveAnswer does.
 */
final class ResultsFixture {

    /**
     * The app's own data manager, so screens started in a test show what the fixture stores.
     */
    final DataManager dm = QuickKeyApp.getDataManager();

    /** A signed-in teacher without the pro subscription. */
    ResultsFixture() {
        // User id 1; sheet reads it back through dm.getUser() for each QuizSheet.
        dm.setUser(new User(1L, "Ann", "Teacher", "ann@school.example", "token", null, false, false,
                null, new Date(), new Date(), null, null));
    }

    Course course(String name) {
        Course course = new Course(dm.getNewCourseId(), name, "");
        dm.addCourse(course);
        return course;
    }

    Student student(String first, String last, Course... courses) {
        Student student = new Student(dm.getNewStudentId(), first, last, "");
        dm.addStudent(student);
        for (Course course : courses)
            dm.addStudentToCourse(student, course, false);
        return student;
    }

    /**
     * Three questions: 1 and 2 multiple choice (keys A and B, 1 point each), 3 open response
     * (A 2 points, B 1 point, C 0 points).
     */
    Quiz quiz(String name, Course... courses) {
        Quiz quiz = new Quiz(dm.getNewQuizId(), name);
        // Unlocked when made; sheet locks it once the quiz has a sheet.
        quiz.setIs_locked(false);
        quiz.setIs_active(true);
        dm.addQuizUser(quiz);
        question(quiz, 0, Constants.QUESTION_TYPE_MULTIPLE_CHOICE, "A", 1f);
        question(quiz, 1, Constants.QUESTION_TYPE_MULTIPLE_CHOICE, "B", 1f);
        // The points are written as float literals so they box to Float, which question casts them
        // to.
        question(quiz, 2, Constants.QUESTION_TYPE_OPEN_RESPONSE, "A", 2f, "B", 1f, "C", 0f);
        for (Course course : courses)
            dm.addQuizToCourse(quiz, course, false);
        return quiz;
    }

    private void question(Quiz quiz, int position, String type, Object... lettersAndPoints) {
        // The first letter given goes into the question itself, along with its position and type.
        Question question = new Question(dm.getNewQuestionId(), (String) lettersAndPoints[0], "", position, type);
        dm.addQuestionToQuiz(quiz, question, new Date());
        // Reads letters and points in pairs, letter at i and points at i + 1; an odd count throws
        // ArrayIndexOutOfBoundsException at the last letter.
        for (int i = 0; i < lettersAndPoints.length; i += 2) {
            dm.addQuestionAnswerToQuestion(question, new QuestionAnswer(dm.getNewQuestionAnswerId(),
                    (String) lettersAndPoints[i], "", (Float) lettersAndPoints[i + 1], -1), new Date());
        }
    }

    /**
     * One answer per question, saved as ActivityManualEntry.saveAnswer saves them: the letters, or
     * the text for an exact-match question.
     */
    QuizSheet sheet(Student student, Quiz quiz, Course course, String... letters) {
        // One RecentQuiz per quiz and course: the second sheet for Math reuses the one the first
        // made.
        RecentQuiz recentQuiz = dm.getRecentQuiz(quiz.getId(), course.getId());
        if (recentQuiz == null) {
            recentQuiz = new RecentQuiz(dm.getNewRecentQuizId(), new Date(), quiz.getId(), course.getId());
            dm.addRecentQuiz(recentQuiz);
        }
        QuizSheet sheet = new QuizSheet(dm.getNewQuizSheetId(), course.getId(), quiz.getId(),
                student.getId(), dm.getUser().getId().intValue());
        dm.addQuizSheet(sheet);
        List<Question> questions = quiz.getQuestions();
        // letters is read by question position, so it needs an entry for every question; fewer
        // throw ArrayIndexOutOfBoundsException and extra ones are ignored.
        for (int i = 0; i < questions.size(); i++) {
            // An exact-match answer goes into the text field with an empty letter, for example
            // "paris" for the Capitals question; other types get the letter and an empty text.
            boolean text = Constants.QUESTION_TYPE_EXACT_MATCH.equals(questions.get(i).getQuestion_type());
            dm.addAnswerToQuizSheet(sheet, new Answer(dm.getNewAnswerId(), sheet.getId(),
                    questions.get(i).getId(), text ? "" : letters[i], text ? letters[i] : ""));
        }
        // Locked after the first sheet is stored, and saved with the sheet and recent-quiz updates
        // that follow.
        quiz.setIs_locked(true);
        dm.updatedQuiz(quiz, new Date());
        dm.updatedQuizSheet(sheet, new Date());
        dm.updatedRecentQuiz(recentQuiz, new Date());
        // Called last, after every record of the sheet has been stored.
        QuickKeyApp.triggerNeedUpdate();
        return sheet;
    }
}
