/*
 * Implements ApiHelper on top of a Retrofit proxy of QuickKeyApiV2, turning each request method
 * into one HTTP call against the endpoint given to setApiSite. setApiSite must run before any
 * request method, because it builds the RestAdapter and the api proxy that they all dereference.
 * The token and email stored by setSession live in fields that the shared request interceptor
 * reads as each request is sent, so changing the session needs no rebuild. Callback-style methods
 * adapt Retrofit's Callback into the helper's own success and error callbacks and pass along the
 * error message shaped by MyErrorHandler. The paged overloads call the API synchronously and
 * return the parsed response.
 */
package com.dorroza.quickkey.api.retrofit;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.requestmodels.AddBulkQuizSheetBody;
import com.dorroza.quickkey.api.v2.requestmodels.AddCourseBody;
import com.dorroza.quickkey.api.v2.requestmodels.AddQuizBody;
import com.dorroza.quickkey.api.v2.requestmodels.AddQuizSheetBody;
import com.dorroza.quickkey.api.v2.requestmodels.AddStudentBody;
import com.dorroza.quickkey.api.v2.requestmodels.SignInBody;
import com.dorroza.quickkey.api.v2.requestmodels.SignUpBody;
import com.dorroza.quickkey.api.v2.requestmodels.UpdateCourseBody;
import com.dorroza.quickkey.api.v2.requestmodels.UpdateQuizBody;
import com.dorroza.quickkey.api.v2.requestmodels.UpdateQuizSheetBody;
import com.dorroza.quickkey.api.v2.requestmodels.UpdateStudentBody;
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
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class ApiHelperRetrofit implements ApiHelper {

    /**
     * Built by setApiSite and replaced on every call to it; it stays null until then.
     */
    private RestAdapter restAdapter;
    /**
     * Proxy that every request method calls; it is null until setApiSite runs, so a request made
     * earlier throws NullPointerException.
     */
    QuickKeyApiV2 api;

    /**
     * Session credentials that requestInterceptor reads each time a request is sent; while they
     * are null, requests go out without the auth headers.
     */
    private String sessionToken,
            sessionEmail,
            apiEndpoint;

    @Override
    public String getApiSite() {
        return apiEndpoint;
    }

    /**
     * Stores the endpoint and rebuilds the HTTP client, adapter and proxy from scratch, so calling
     * it again points all later requests at the new site.
     */
    @Override
    public void setApiSite(String endPoint) {
        this.apiEndpoint = endPoint;

        // Each call makes a new OkHttp client with 60-second connect and read timeouts. A server
        // that takes longer than that to accept or answer fails as a network error, which
        // MyErrorHandler turns into its connectivity message.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);

        // The adapter attaches requestInterceptor to every request and routes every failure
        // through MyErrorHandler before callbacks or synchronous callers see it. At BASIC level it
        // logs each request line and response status.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpoint)
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(requestInterceptor)
                .setErrorHandler(new MyErrorHandler())
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        // Creates the proxy that turns QuickKeyApiV2 method calls into HTTP requests on this
        // adapter.
        api = restAdapter.create(QuickKeyApiV2.class);
    }

    /**
     * Only stores the credentials and makes no request; the next request picks them up through the
     * interceptor without rebuilding the adapter.
     */
    @Override
    public void setSession(String token, String email) {
        this.sessionToken = token;
        this.sessionEmail = email;
    }

    @Override
    public void signIn(SignInBody body, final ApiUserProfileCallback callback) {
        api.signIn(body, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                // The parsed profile is passed on unchanged; nothing here calls setSession with
                // it.
                callback.onApiProfileSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure keeps its HTTP response only when MyErrorHandler returned the original
                // error. When the handler built a new Throwable, Retrofit wraps it without a
                // response and the text arrives through getMessage, so this 401 branch covers the
                // fallback case.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    callback.onApiProfileError("Invalid email or password");
                } else {
                    // Other failures forward the message, such as the connectivity text for a
                    // network error or the email or password field errors for a rejected request.
                    callback.onApiProfileError(error.getMessage());
                }
            }
        });
    }

    @Override
    public void getProfile(int userId, final ApiUserProfileCallback callback) {
        // Follows the same adapter pattern as signIn but has no 401 case: any failure reports only
        // its message.
        api.getProfile(userId, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                callback.onApiProfileSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiProfileError(error.getMessage());
            }
        });
    }

    @Override
    public void updateProfile(int userId, UpdateUserBody body, final ApiUserProfileCallback callback) {
        api.updateProfile(userId, body, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                callback.onApiProfileSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiProfileError(error.getMessage());
            }
        });
    }

    /**
     * Clears the local credentials only and sends nothing to the server; later requests go out
     * without the auth headers.
     */
    @Override
    public void logOutSession() {
        sessionToken = null;
        sessionEmail = null;
    }

    @Override
    public void signUpNewUser(SignUpBody body, final ApiUserProfileCallback callback) {
        api.signUp(body, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                callback.onApiProfileSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiProfileError(error.getMessage());
            }
        });
    }

    @Override
    public void getStudents(final ApiAllStudentsCallback callback) {
        // Fetches the full student list without paging and delivers it on the callback; the
        // overload below is the blocking, paged alternative.
        api.getStudents(new Callback<AllStudentsResponse>() {
            @Override
            public void success(AllStudentsResponse studentsResponse, Response response) {
                callback.onApiStudentsSuccess(studentsResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiStudentsError(error.getMessage());
            }
        });
    }

    /**
     * Blocks until the page is fetched, and a failure rethrows whatever MyErrorHandler returned. A
     * RetrofitError propagates as is, but a plain Throwable is a checked type the interface method
     * does not declare, so the proxy throws it wrapped in UndeclaredThrowableException.
     */
    @Override
    public AllStudentsResponse getStudents(int page, int limit) throws UndeclaredThrowableException{
        return api.getStudents(page, limit);
    }

    @Override
    public void getCourses(final ApiAllCoursesCallback callback) {
        api.getCourses(new Callback<AllCoursesResponse>() {
            @Override
            public void success(AllCoursesResponse coursesResponse, Response response) {
                callback.onApiCoursesSuccess(coursesResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiCoursesError(error.getMessage());
            }
        });
    }

    @Override
    public AllCoursesResponse getCourses(int page, int limit) throws UndeclaredThrowableException {
        // Has the same blocking behaviour and the same failure wrapping as getStudents(page,
        // limit).
        return api.getCourses(page, limit);
    }

    @Override
    public void getQuizzes(final ApiAllQuizzesCallback callback) {
        api.getQuizzes(new Callback<AllQuizzesResponse>() {
            @Override
            public void success(AllQuizzesResponse quizzesResponse, Response response) {
                callback.onApiQuizzesSuccess(quizzesResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizzesError(error.getMessage());
            }
        });
    }

    @Override
    public AllQuizzesResponse getQuizzes(int page, int limit) throws UndeclaredThrowableException{
        return api.getQuizzes(page, limit);
    }

    @Override
    public void getQuizSheets(final ApiAllQuizSheetsCallback callback) {
        api.getQuizSheets(new Callback<AllQuizSheetsResults>() {
            @Override
            public void success(AllQuizSheetsResults allQuizSheetsResults, Response response) {
                callback.onApiQuizSheetsSuccess(allQuizSheetsResults);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizSheetsError(error.getMessage());
            }
        });
    }

    @Override
    public AllQuizSheetsResults getQuizSheets(int page, int limit) throws UndeclaredThrowableException{
        return api.getQuizSheets(page, limit);
    }

    @Override
    public void updateStudent(int studentId, String name, String lastName, String
            email, int[] courseIds, final ApiStudentCallback callback) {
        // The student id goes in the URL path, while the body carries the name, last name, email
        // and course ids.
        api.updateStudent(studentId, new UpdateStudentBody(name, lastName, email, courseIds), new Callback<StudentResponse>() {
            @Override
            public void success(StudentResponse studentResponses, Response response) {
                callback.onApiStudentSuccess(studentResponses);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiStudentError(error.getMessage());
            }
        });
    }

    @Override
    public void addNewStudent(String name, String lastName, String email, int[] studentCourseIds,
                              final ApiStudentCallback callback) {
        api.addNewStudent(new AddStudentBody(name, lastName, email, studentCourseIds), new Callback<StudentResponse>() {
            @Override
            public void success(StudentResponse studentResponses, Response response) {
                callback.onApiStudentSuccess(studentResponses);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiStudentError(error.getMessage());
            }
        });
    }

    @Override
    public void deleteStudent(int studentId, final ApiStudentCallback callback) {
        // Success passes the parsed delete reply to the same onApiStudentSuccess used by update
        // and add, so one callback type serves all three.
        api.deleteStudent(studentId, new Callback<StudentResponse>() {
            @Override
            public void success(StudentResponse studentResponse, Response response) {
                callback.onApiStudentSuccess(studentResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiStudentError(error.getMessage());
            }
        });
    }

    @Override
    public void updateCourse(int courseId, String name, String description,  int[] studentIds,
                             int[] quizIds, final ApiCourseCallback callback) {
        api.updateCourse(courseId, new UpdateCourseBody(name, description, studentIds, quizIds), new Callback<CourseResponse>() {
            @Override
            public void success(CourseResponse courseResponse, Response response) {
                callback.onApiCourseSuccess(courseResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiCourseError(error.getMessage());
            }
        });
    }

    @Override
    public void addNewCourse(String name, String description, int[] studentIds,
                             int[] quizIds, final ApiCourseCallback callback) {
        // Creates the course with POST and does not send an id; the linked student and quiz ids
        // travel in the body.
        api.addNewCourse(new AddCourseBody(name, description, studentIds, quizIds), new Callback<CourseResponse>() {
            @Override
            public void success(CourseResponse courseResponse, Response response) {
                callback.onApiCourseSuccess(courseResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiCourseError(error.getMessage());
            }
        });
    }

    @Override
    public void deleteCourse(int courseId, final ApiCourseCallback callback) {
        api.deleteCourse(courseId, new Callback<CourseResponse>() {
            @Override
            public void success(CourseResponse courseResponse, Response response) {
                callback.onApiCourseSuccess(courseResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiCourseError(error.getMessage());
            }
        });
    }

    @Override
    public void updateQuiz(int quizId, String title, String[] questionTypes,
                           int[] questionIds,  int[][] answerIds, String[][] answerLetters,
                           String[][] answerTexts, float[][] points, int[] courseIds,
                           Boolean allowShared, Boolean isLocked, Boolean isActive,
                           final ApiQuizCallback callback) {
        api.updateQuiz(quizId, new UpdateQuizBody(title, questionTypes, questionIds,
                answerIds, answerLetters, answerTexts, points, courseIds, allowShared, isLocked), new Callback<QuizResponse>() {
            @Override
            public void success(QuizResponse quizResponse, Response response) {
                callback.onApiQuizSuccess(quizResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizError(error.getMessage());
            }
        });
    }

    @Override
    public void addNewQuiz(String title, String[] questionTypes, String[][] answerLetters,
                           String[][] answerTexts, float[][] points, int[] courseIds,
                           final ApiQuizCallback callback) {
        // Unlike updateQuiz, a new quiz is sent without question or answer ids; it carries only
        // the title, types, letters, texts, points and course ids.
        api.addNewQuiz(new AddQuizBody(title,questionTypes,answerLetters, answerTexts,
                points,courseIds), new Callback<QuizResponse>() {
            @Override
            public void success(QuizResponse quizResponse, Response response) {
                callback.onApiQuizSuccess(quizResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizError(error.getMessage());
            }
        });
    }

    @Override
    public void deleteQuiz(int quizId, final ApiQuizCallback callback) {
        api.deleteQuiz(quizId, new Callback<QuizResponse>() {
            @Override
            public void success(QuizResponse quizResponse, Response response) {
                callback.onApiQuizSuccess(quizResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizError(error.getMessage());
            }
        });
    }

    @Override
    public void addNewQuizSheet(int courseId, int quizId, int studentId, int[] quizQuestionIds,
                                String[] answerLetters, String[] answerTexts,
                                final ApiQuizSheetCallback callback) {
        api.addNewQuizSheet(new AddQuizSheetBody(courseId, quizId, studentId, quizQuestionIds,
                answerLetters, answerTexts), new Callback<QuizSheetResponse>() {
            @Override
            public void success(QuizSheetResponse quizSheetResponse, Response response) {
                callback.onApiQuizSheetSuccess(quizSheetResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizSheetError(error.getMessage());
            }
        });
    }

    @Override
    public void addNewBulkQuizSheet(int[] courseIds, int[] quizIds, int[] studentIds,
                                    int[][] quizQuestionIds, String[][] answerLetters,
                                    String[][] answerTexts, final ApiQuizSheetCallback callback) {
        // The bulk endpoint's reply is taken as a raw Response, so no model is parsed and only the
        // status decides the outcome.
        api.addNewBulkQuizSheet(new AddBulkQuizSheetBody(courseIds, quizIds, studentIds,
                quizQuestionIds, answerLetters, answerTexts), new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizSheetError(error.getMessage());
            }

            @Override
            public void success(Response response, Response response2) {
                // Retrofit calls success for any 2xx status, so this narrows success to 201. A 201
                // reports Constants.SYNC_STATUS_201, while a 200 OK, for example, is reported as
                // an error carrying the reason phrase "OK".
                if(response2.getStatus()==201){
                    callback.onApiQuizSheetSuccess(Constants.SYNC_STATUS_201);
                }else{
                    callback.onApiQuizSheetError(response2.getReason());
                }
            }
        });
    }

    @Override
    public void updateQuizSheet(int sheetId, int courseId, int quizId, int studentId, int[] responseIds,
                                String[] answerLetters, String[] answerTexts, int[] quizQuestionIds,
                                final ApiQuizSheetCallback callback) {
        // sheetId is sent twice, once as the URL path id and once inside the body, along with the
        // course, quiz, student and answer arrays.
        api.updateQuizSheet(sheetId, new UpdateQuizSheetBody(sheetId, courseId,
                quizId, studentId, responseIds, answerLetters, answerTexts, quizQuestionIds), new Callback<QuizSheetResponse>() {
            @Override
            public void success(QuizSheetResponse quizSheetResponses, Response response) {
                callback.onApiQuizSheetSuccess(quizSheetResponses);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizSheetError(error.getMessage());
            }
        });
    }

    @Override
    public void deleteQuizSheet(int sheetId, final ApiQuizSheetCallback callback) {
        api.deleteQuizSheet(sheetId, new Callback<QuizSheetResponse>() {
            @Override
            public void success(QuizSheetResponse quizSheetResponse, Response response) {
                callback.onApiQuizSheetSuccess(quizSheetResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuizSheetError(error.getMessage());
            }
        });
    }

    @Override
    public void deleteQuestion(int quizId, int questionId, final ApiQuestionCallback callback) {
        // Both the quiz id and the question id go in the URL, and no body is sent.
        api.deleteQuestion(quizId, questionId, new Callback<QuestionResponse>() {
            @Override
            public void success(QuestionResponse questionResponse, Response response) {
                callback.onApiQuestionSuccess(questionResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuestionError(error.getMessage());
            }
        });
    }

    @Override
    public void deleteQuestionAnswer(int questionId, int answerId, final ApiQuestionAnswerCallback callback) {
        api.deleteQuestionAnswer(questionId, answerId, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // With a raw Response callback, Retrofit passes the HTTP response itself, so the
                // caller gets the status and headers rather than a parsed model.
                callback.onApiQuestionAnswerSuccess(response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onApiQuestionAnswerError(error.getMessage());
            }
        });
    }

    /**
     * Created as a field initializer, so it already exists when setApiSite hands it to the
     * builder. It reads the session fields at send time, so setSession and logOutSession take
     * effect on the next request.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // Added to every request, including GETs and DELETEs that carry no body.
            request.addHeader("Content-Type","application/json");
            // Both values must be set; if either one is null, neither header is sent, so a
            // half-set session is treated like no session.
            if (sessionToken != null && sessionEmail != null) {
                request.addHeader("X-QK-Token", sessionToken);
                request.addHeader("X-QK-Email", sessionEmail);
            }
        }
    };
}
