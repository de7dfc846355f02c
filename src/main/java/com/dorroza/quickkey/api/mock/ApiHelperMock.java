/*
 * Implements the API helper interface with canned answers for sign-in, profile fetch and profile
 * update, each delivered to its callback after a delay posted on a Handler. Every other call
 * either does nothing or returns null, so its callback is never invoked. Sign-in and the profile
 * calls share the loginTries counter, and sign-in also flips the successLogin flag. setSession and
 * logOutSession only store or clear token and email, which none of the simulated calls read.
 */
package com.dorroza.quickkey.api.mock;

import android.os.Handler;

import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.requestmodels.SignInBody;
import com.dorroza.quickkey.api.v2.requestmodels.SignUpBody;
import com.dorroza.quickkey.api.v2.requestmodels.UpdateUserBody;
import com.dorroza.quickkey.api.v2.responsemodels.AllCoursesResponse;
import com.dorroza.quickkey.api.v2.responsemodels.AllQuizSheetsResults;
import com.dorroza.quickkey.api.v2.responsemodels.AllQuizzesResponse;
import com.dorroza.quickkey.api.v2.responsemodels.AllStudentsResponse;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;

public class ApiHelperMock implements ApiHelper {

    private String token = "asasdfasdasd";
    private String email = "email";
    /**
     * Set true by signIn after enough failed tries and never cleared in this class, so every later
     * sign-in succeeds at once.
     */
    private boolean successLogin = false;
    /**
     * Chooses success or error for getProfile and updateProfile; nothing here changes it, so both
     * always succeed.
     */
    private boolean successProfile = true;
    private int loginTriesBeforeSuccess = 1;
    /**
     * Sign-in waits half of this, 500 ms.
     */
    private long loginTime = 1000;
    private int loginTries = 0;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * callbacks run on that thread; that thread must have a Looper or construction throws.
     */
    Handler sleepTimerHandler = new Handler();


    /**
     * The value is ignored and getApiSite always returns null.
     */
    @Override
    public void setApiSite(String apiSite) {

    }

    @Override
    public String getApiSite() {
        return null;
    }

    @Override
    public void signUpNewUser(SignUpBody signUpBody, final ApiUserProfileCallback userProfileCallback) {

    }

    @Override
    public void signIn(SignInBody signInBody, final ApiUserProfileCallback userProfileCallback) {
        // Simulated sign-in: fails until the configured number of tries has been exceeded
        sleepTimerHandler.postDelayed(new Runnable() {
            public void run() {

                // With loginTriesBeforeSuccess at 1, the first call moves loginTries 0 to 1 and
                // fails, the second moves it 1 to 2 and fails, and the third sees 2 > 1 and
                // succeeds.
                if (loginTries > loginTriesBeforeSuccess) {
                    successLogin = true;
                } else {
                    loginTries++;
                }

                if (successLogin) {
                    // Once successLogin is true this reset no longer changes the outcome, because
                    // the flag stays set.
                    loginTries = 0; // reset
                    // Sends an empty UserResponse, so the caller gets default field values rather
                    // than a populated user.
                    userProfileCallback.onApiProfileSuccess(new UserResponse());
                } else {
                    userProfileCallback.onApiProfileError("@Mock: Error signing in user lorem ipsum bla bla");
                }


            }
        }, (long) (loginTime / 2));

    }

    @Override
    public void getProfile(int userId, final ApiUserProfileCallback userProfileCallback) {
        sleepTimerHandler.postDelayed(new Runnable() {
            public void run() {
                if (successProfile) {
                    // Clearing the shared counter here means a profile fetch between sign-ins
                    // restarts the failure count, as long as successLogin is still false.
                    loginTries = 0; // reset
                    UserResponse userResponse = new UserResponse();
                    // Every call returns these same fixed values, whatever userId is passed.
                    userResponse.id = 1;
                    userResponse.first_name = "mockname";
                    userResponse.last_name = "mockLast";
                    userResponse.email = "mock@mail.example";
                    userResponse.authentication_token = "213123";
                    userResponse.created_at = "2013-05-11T17:05:14Z";
                    userResponse.updated_at = "2013-05-11T17:05:14Z";
                    userResponse.deleted_at = "2013-05-11T17:05:14Z";
                    userResponse.global_modification = "2013-05-11T17:05:14Z";
                    userProfileCallback.onApiProfileSuccess(userResponse);
                } else {
                    userProfileCallback.onApiProfileError("@Mock: Error getting profile");
                }

            }
        }, 100);
    }

    @Override
    public void updateProfile(int userId, UpdateUserBody updateUserBody, final ApiUserProfileCallback
            userProfileCallback) {

        sleepTimerHandler.postDelayed(new Runnable() {
            public void run() {

                if (successProfile) {
                    // Also clears the shared sign-in counter, just like getProfile.
                    loginTries = 0; // reset
                    UserResponse userResponse = new UserResponse();
                    // Only updated_at is filled; the update body and userId are ignored.
                    userResponse.updated_at = "2013-05-11T17:05:14Z";
                    userProfileCallback.onApiProfileSuccess(userResponse);
                } else {
                    userProfileCallback.onApiProfileError("@Mock: Error setting profile");
                }

            }
        }, 100);
    }

    /**
     * The paged variants return null, so callers must handle a null response; the callback
     * variants below never call back.
     */
    @Override
    public AllCoursesResponse getCourses(int page, int limit) {
        return null;
    }

    @Override
    public void getCourses(ApiAllCoursesCallback apiCallback) {

    }

    @Override
    public AllQuizzesResponse getQuizzes(int page, int limit) {
        return null;
    }

    @Override
    public void getQuizzes(ApiAllQuizzesCallback apiCallback) {

    }

    @Override
    public AllStudentsResponse getStudents(int page, int limit) {
        return null;
    }

    @Override
    public void getStudents(ApiAllStudentsCallback apiCallback) {

    }

    @Override
    public AllQuizSheetsResults getQuizSheets(int page, int limit) {
        return null;
    }

    @Override
    public void getQuizSheets(ApiAllQuizSheetsCallback apiCallback) {

    }

    @Override
    public void setSession(String token, String email) {
        // The stored session is never read by the simulated calls.
        this.token = token;
        this.email = email;
    }

    @Override
    public void logOutSession() {
        // After logout both token and email are null until setSession runs again.
        this.token = null;
        this.email = null;
    }

    /**
     * The student, course, quiz, sheet and question mutations from here to the end do nothing and
     * never invoke their callbacks.
     */
    @Override
    public void addNewStudent(String firstName, String lastName, String email, int[] courseIds, ApiStudentCallback apiStudentCallback) {

    }

    @Override
    public void updateStudent(int studentId, String firstName, String lastName, String email, int[] courseIds, ApiStudentCallback apiStudentCallback) {

    }

    @Override
    public void deleteStudent(int studentId, ApiStudentCallback apiStudentCallback) {

    }

    @Override
    public void addNewCourse(String name, String description, int[] studentIds, int[] quizIds, ApiCourseCallback
            apiCourseCallback) {

    }

    @Override
    public void updateCourse(int courseId, String name, String description, int[] studentIds, int[] quizIds, ApiCourseCallback apiCourseCallback) {

    }

    @Override
    public void deleteCourse(int courseId, ApiCourseCallback apiCourseCallback) {

    }

    @Override
    public void addNewQuiz(String title, String[] questionTypes, String[][] answerLetters, String[][] answerTexts, float[][] points, int[] courseIds, ApiQuizCallback apiQuizCallback) {

    }

    @Override
    public void addNewQuizSheet(int courseId, int quizId, int studentId, int[] quizQuestionIds, String[] answerLetters, String[] answerTexts, ApiQuizSheetCallback apiQuizSheetCallback) {

    }

    @Override
    public void addNewBulkQuizSheet(int[] courseIds, int[] quizIds, int[] studentIds, int[][] quizQuestionIds, String[][] answerLetters, String[][] answerTexts, ApiQuizSheetCallback apiQuizSheetCallback) {

    }

    @Override
    public void updateQuizSheet(int quizSheetId, int courseId, int quizId, int studentId, int[] responseIds, String[] answerLetters, String[] answerTexts, int[] quizQuestionIds, ApiQuizSheetCallback apiQuizSheetCallback) {

    }

    @Override
    public void deleteQuizSheet(int quizSheetId, ApiQuizSheetCallback apiQuizSheetCallback) {

    }

    @Override
    public void updateQuiz(int quizId, String title, String[] questionTypes, int[] questionIds, int[][] answerIds, String[][] answerLetters, String[][] answerTexts, float[][] points, int[] courseIds, Boolean allowShared, Boolean isLocked, Boolean isActive, ApiQuizCallback apiQuizCallback) {

    }

    @Override
    public void deleteQuiz(int quizId, ApiQuizCallback apiQuizCallback) {

    }

    @Override
    public void deleteQuestion(int quizId, int questionId, ApiQuestionCallback apiQuestionCallback) {

    }

    @Override
    public void deleteQuestionAnswer(int questionId, int answerId, ApiQuestionAnswerCallback
            apiQuestionAnswerCallback) {

    }


}
