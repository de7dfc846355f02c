/*
 * Declares what a client of the remote quiz service can do: list, add, update and delete quiz
 * sheets, quizzes, courses and students, delete questions and answers, read and update a profile,
 * and sign in or sign up. Most operations return nothing and report through one of the nested
 * callback interfaces, each pairing a success method that takes a response model with an error
 * method that takes only a message string. Quiz sheets, quizzes, courses and students can also be
 * listed by a blocking form that takes page and limit and returns the model directly. The
 * interface also has setters for a session key-value pair and for the API site address, and a call
 * that ends the session.
 */
package com.dorroza.quickkey.api.v2;

import com.dorroza.quickkey.api.v2.requestmodels.SignInBody;
import com.dorroza.quickkey.api.v2.requestmodels.SignUpBody;
import com.dorroza.quickkey.api.v2.requestmodels.UpdateUserBody;
import com.dorroza.quickkey.api.v2.responsemodels.AllCoursesResponse;
import com.dorroza.quickkey.api.v2.responsemodels.AllQuizSheetsResults;
import com.dorroza.quickkey.api.v2.responsemodels.AllQuizzesResponse;
import com.dorroza.quickkey.api.v2.responsemodels.AllStudentsResponse;
import com.dorroza.quickkey.api.v2.responsemodels.CourseResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuestionResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizSheetResponse;
import com.dorroza.quickkey.api.v2.responsemodels.StudentResponse;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;

import retrofit.client.Response;

/**
 * This class manages the API Helper.
 */
public interface ApiHelper {

    /**
     * Receives the outcome of calls on a single quiz sheet; addNewBulkQuizSheet reports through it
     * too, so a bulk add still ends in one QuizSheetResponse on success.
     */
    public interface ApiQuizSheetCallback {
        void onApiQuizSheetSuccess(QuizSheetResponse quizSheet);

        /**
         * Errors arrive as a message string only, with no status code or exception, and the same
         * holds for every callback below.
         */
        void onApiQuizSheetError(String message);
    }

    /**
     * Delivers a whole AllQuizSheetsResults listing in one call, for the callback form of
     * getQuizSheets.
     */
    public interface ApiAllQuizSheetsCallback {
        void onApiQuizSheetsSuccess(AllQuizSheetsResults quizSheet);

        void onApiQuizSheetsError(String message);
    }

    /**
     * Unlike the other callbacks, success here hands back the Retrofit Response itself rather than
     * a parsed response model.
     */
    public interface ApiQuestionAnswerCallback {
        void onApiQuestionAnswerSuccess(Response response);

        void onApiQuestionAnswerError(String message);
    }

    /**
     * Used by deleteQuestion, which needs both the quiz id and the question id.
     */
    public interface ApiQuestionCallback {
        void onApiQuestionSuccess(QuestionResponse question);

        void onApiQuestionError(String message);
    }

    /**
     * Shared by deleteQuiz, addNewQuiz and updateQuiz, so each of them yields a QuizResponse on
     * success.
     */
    public interface ApiQuizCallback {
        void onApiQuizSuccess(QuizResponse quiz);

        void onApiQuizError(String message);
    }

    public interface ApiAllQuizzesCallback {
        void onApiQuizzesSuccess(AllQuizzesResponse quizzes);

        void onApiQuizzesError(String message);
    }

    /**
     * Shared by deleteCourse, addNewCourse and updateCourse.
     */
    public interface ApiCourseCallback {
        void onApiCourseSuccess(CourseResponse course);

        void onApiCourseError(String message);
    }

    public interface ApiAllCoursesCallback {
        void onApiCoursesSuccess(AllCoursesResponse courses);

        void onApiCoursesError(String message);
    }

    /**
     * Shared by deleteStudent, addNewStudent and updateStudent.
     */
    public interface ApiStudentCallback {
        void onApiStudentSuccess(StudentResponse student);

        void onApiStudentError(String message);
    }

    public interface ApiAllStudentsCallback {
        void onApiStudentsSuccess(AllStudentsResponse students);

        void onApiStudentsError(String message);
    }

    /**
     * Shared by getProfile, updateProfile, signIn and signUpNewUser, so each of these yields a
     * UserResponse on success.
     */
    public interface ApiUserProfileCallback {
        void onApiProfileSuccess(UserResponse profile);

        void onApiProfileError(String message);
    }

    /**
     * Takes one key-value pair per call, so several session values take several calls.
     */
    void setSession(String key, String value);

    void setApiSite(String url);

    String getApiSite();

    void logOutSession();

    /**
     * Looks up a profile by numeric user id; the result comes through the callback, not a return
     * value.
     */
    void getProfile(int userId, ApiUserProfileCallback callback);

    // QuizSheet -- Delete QuizSheet
    void deleteQuizSheet(int quizSheetId, ApiQuizSheetCallback callback);

    // QuizSheets
    AllQuizSheetsResults getQuizSheets(int page, int limit);

    /**
     * This overload takes no paging arguments, unlike getQuizSheets(page, limit).
     */
    void getQuizSheets(ApiAllQuizSheetsCallback callback);

    // QuizSheet -- Add new QuizSheet
    void addNewQuizSheet(int courseId, int quizId, int studentId, final int[] quizQuestionIds, final String[] answerLetters, final String[] answerTexts, ApiQuizSheetCallback callback);

    // QuizSheets -- Add new QuizSheets in bulk
    void addNewBulkQuizSheet(final int[] courseIds, final int[] quizIds, final int[] studentIds,
                             final int[][] quizQuestionIds, final String[][] answerLetters,
                             final String[][] answerTexts,
                             ApiQuizSheetCallback callback);

    // QuizSheet -- Update QuizSheet
    void updateQuizSheet(final int quizSheetId, int courseId, int quizId, int studentId, final int[] responseIds, final String[] answerLetters, final String[] answerTexts, final int[] quizQuestionIds, ApiQuizSheetCallback callback);

    // Updating user profile
    void updateProfile(int userId, UpdateUserBody body, ApiUserProfileCallback callback);

    // QuizQuestionAnswer -- Delete QuizQuestionAnswer
    void deleteQuestionAnswer(int questionId, final int answerId, ApiQuestionAnswerCallback callback);

    // QuizQuestion -- Delete QuizQuestion
    void deleteQuestion(int quizId, final int questionId, ApiQuestionCallback callback);

    // Quiz -- Delete Quiz
    void deleteQuiz(int quizId, ApiQuizCallback callback);

    // Quizzes
    AllQuizzesResponse getQuizzes(int page, int limit);

    /**
     * Callback form of the quiz listing, with no page or limit, unlike the blocking overload above
     * that returns AllQuizzesResponse.
     */
    void getQuizzes(ApiAllQuizzesCallback callback);

    // Quiz -- Add new Quiz
    void addNewQuiz(String title, final String[] questionTypes, final String[][] answerLetters, final String[][] answerTexts, final float[][] points, final int[] courseIds, ApiQuizCallback callback);

    // Quiz -- Update Quiz
    void updateQuiz(final int quizId, String title, final String[] questionTypes, final int[] questionIds, final int[][] answerIds, final String[][] answerLetters,
                    final String[][] answerTexts, final float[][] points, final int[] courseIds, final Boolean allowShared, final Boolean isLocked,
                    final Boolean isActive, ApiQuizCallback callback);

    // Course -- Delete Course
    void deleteCourse(int courseId, ApiCourseCallback callback);

    // Courses
    AllCoursesResponse getCourses(int page, int limit);

    /**
     * Callback form of the course listing, without paging arguments.
     */
    void getCourses(ApiAllCoursesCallback callback);

    // Course -- Add New Course
    void addNewCourse(String title, String description, int[] studentIds, final int[] quizIds, ApiCourseCallback callback);

    // Course -- Update Course
    void updateCourse(final int courseId, String title, String description, final int[] studentIds, final int[] quizIds, ApiCourseCallback callback);

    // Student
    void deleteStudent(int studentId, ApiStudentCallback callback);

    // Students
    AllStudentsResponse getStudents(int page, int limit);

    /**
     * Callback form of the student listing, without paging arguments.
     */
    void getStudents(ApiAllStudentsCallback callback);

    // Student -- Add new Student
    void addNewStudent(String firstName, String lastName, String email, final int[] courseIds, ApiStudentCallback callback);

    // Student -- Update Student
    void updateStudent(final int studentId, String firstName, String lastName, String email, final int[] courseIds, ApiStudentCallback callback);

    /**
     * Takes a SignInBody and answers through the profile callback with a UserResponse.
     */
    void signIn(SignInBody body, ApiUserProfileCallback callback);

    /**
     * A SignUpBody built with four arguments still holds only email and password, because its User
     * constructor drops the two names.
     */
    void signUpNewUser(SignUpBody body, ApiUserProfileCallback callback);
}
