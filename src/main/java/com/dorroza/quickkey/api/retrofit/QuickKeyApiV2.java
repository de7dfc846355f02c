/*
 * Declares the server's REST API as a Retrofit interface that RestAdapter turns into a proxy, with
 * each path resolved against the endpoint set in ApiHelperRetrofit.setApiSite. Methods that end in
 * a Callback parameter return void, run asynchronously and deliver either the parsed body or a
 * RetrofitError to that callback. Methods with a return type block the caller and return the
 * parsed body directly. Path placeholders are filled from @Path arguments, and @Query arguments
 * are appended after any query already written in the path.
 */
package com.dorroza.quickkey.api.retrofit;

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

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface QuickKeyApiV2 {

    //user
    @POST("/api_sign_in")
    void signIn(@Body SignInBody body, Callback<UserResponse> callback );

    /**
     * GET and PUT share the /users/{id} path, and only the HTTP method decides between reading and
     * updating.
     */
    @GET("/users/{id}")
    void getProfile(@Path("id") int userId, Callback<UserResponse> callback);

    @PUT("/users/{id}")
    void updateProfile(@Path("id") int userId, @Body UpdateUserBody body,
                       Callback<UserResponse> callback);

    /**
     * Sign-up and sign-in both answer with a UserResponse, so the helper routes both to the same
     * profile callbacks.
     */
    @POST("/sign_up")
    void signUp(@Body SignUpBody body, Callback<UserResponse> callback);

    //student
    @GET("/students/")
    void getStudents(Callback<AllStudentsResponse> callback);

    /**
     * Synchronous page fetch: it blocks until the response is read and parsed, and a failure
     * surfaces as a thrown exception after passing through MyErrorHandler.
     */
    @GET("/students/?mobile=true")
    AllStudentsResponse getStudents(@Query("page") int pageNumber, @Query("limit") int itemLimit);

    /**
     * Collection paths keep their trailing slash as written, so this posts to
     * {endpoint}/students/.
     */
    @POST("/students/")
    void addNewStudent(@Body AddStudentBody body,
                       Callback<StudentResponse> callback);

    /**
     * Like the other PUT calls, it puts the record id in the path and the changed fields in the
     * JSON body.
     */
    @PUT("/students/{id}")
    void updateStudent(@Path("id") int studentId, @Body UpdateStudentBody body,
                       Callback<StudentResponse> callback);

    @DELETE("/students/{id}")
    void deleteStudent(@Path("id") int studentId,  Callback<StudentResponse> callback);

    //courses
    @GET("/courses/")
    void getCourses(Callback<AllCoursesResponse> callback);

    @GET("/courses/?mobile=true")
    AllCoursesResponse getCourses(@Query("page") int pageNumber, @Query("limit") int itemLimit);

    @PUT("/courses/{id}")
    void updateCourse(@Path("id") int id, @Body UpdateCourseBody body,
                      Callback<CourseResponse> callback);

    @POST("/courses/")
    void addNewCourse(@Body AddCourseBody body,
                      Callback<CourseResponse> callback);

    /**
     * The DELETE calls still declare a typed callback, so the server's reply body is parsed into
     * the response model.
     */
    @DELETE("/courses/{id}")
    void deleteCourse(@Path("id") int courseId,  Callback<CourseResponse> callback);


    //quizzes
    @GET("/quizzes/")
    void getQuizzes(Callback<AllQuizzesResponse> callback);

    /**
     * Same query form as the paged students call, e.g. /quizzes/?mobile=true&page=3&limit=20.
     */
    @GET("/quizzes/?mobile=true")
    AllQuizzesResponse getQuizzes(@Query("page") int pageNumber, @Query("limit") int itemLimit);

    @PUT("/quizzes/{id}")
    void updateQuiz(@Path("id") int id, @Body UpdateQuizBody body,
                    Callback<QuizResponse> callback);

    @POST("/quizzes/")
    void addNewQuiz(@Body AddQuizBody body,
                    Callback<QuizResponse> callback);

    @DELETE("/quizzes/{id}")
    void deleteQuiz(@Path("id") int quizId,  Callback<QuizResponse> callback);



    //quiz_sheets

    @GET("/quiz_sheets/")
    void getQuizSheets(Callback<AllQuizSheetsResults> callback);

    @GET("/quiz_sheets/?mobile=true")
    AllQuizSheetsResults getQuizSheets(@Query("page") int pageNumber, @Query("limit") int itemLimit);

    @PUT("/quiz_sheets/{id}")
    void updateQuizSheet(@Path("id") int id, @Body UpdateQuizSheetBody body,
                        Callback<QuizSheetResponse> callback);

    /**
     * Creating a single sheet yields a parsed QuizSheetResponse, unlike the bulk endpoint below.
     */
    @POST("/quiz_sheets/")
    void addNewQuizSheet(@Body AddQuizSheetBody body,
                        Callback<QuizSheetResponse> callback);

    /**
     * Uses the raw Response as the callback type, so no body is parsed and the caller judges
     * success from the status code itself, as addNewBulkQuizSheet does with 201.
     */
    @POST("/quiz_sheets/bulk/")
    void addNewBulkQuizSheet(@Body AddBulkQuizSheetBody body,
                             Callback<Response> callback);

    @DELETE("/quiz_sheets/{id}")
    void deleteQuizSheet(@Path("id") int sheetId,  Callback<QuizSheetResponse> callback);

    //questions
    @DELETE("/quizzes/{id}/quiz_questions/{id_question}")
    void deleteQuestion(@Path("id") int quizId, @Path("id_question") int questionId,
                        Callback<QuestionResponse> callback);

    //question answers
    @DELETE("/quiz_questions/{id}/question_answers/{id_question_answer}")
    void deleteQuestionAnswer(@Path("id") int questionId, @Path("id_question_answer")
                                int questionAnswerId, Callback<Response> callback);

}
