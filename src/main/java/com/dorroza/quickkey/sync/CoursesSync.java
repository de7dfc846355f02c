/*
 * Reconciles the app's local courses with the server as one stage of the synchronizer, through a
 * chain of steps. prepareStage resets the work lists and loads the locally deleted courses.
 * executeStage fetches the server courses, either page by page or with one callback request.
 * filterRemoteCourses applies server changes locally and sorts the remaining work into three
 * queues. The queues are sent one request at a time in a fixed order: updates, then additions,
 * then deletions, each step calling itself from its success callback until its list is empty. An
 * error reports onStageError and ends the chain with the rest of the queues unsent.
 */
package com.dorroza.quickkey.sync;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.responsemodels.AllCoursesResponse;
import com.dorroza.quickkey.api.v2.responsemodels.CourseResponse;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.utils.DateAdapter;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

public class CoursesSync implements SynchronizerService.SynchStageDelegate {
    public static final String STAGE_ID = "CourseSync";
    /**
     * Local courses whose updated_at is later than the server's, sent head first by
     * sendLocalUpdatedCoursesToServer.
     */
    List<Course> updateOnServerCourses;
    /**
     * Local courses whose server id did not appear in the server's course list.
     */
    List<Course> addToServerCourses;
    /**
     * Locally deleted courses that already have a server id, so there is a remote row to delete.
     */
    List<Course> deleteOnServer;
    /**
     * Server courses not yet stored locally, collected during the loop and inserted in one batch
     * after it.
     */
    List<CourseResponse> coursesToInsert;
    DataManager dataManager;
    /**
     * Loaded once per run in prepareStage and used twice: to avoid re-creating these courses from
     * the server, and to build deleteOnServer.
     */
    List<Course> deletedLocallyCourses;

    @Override
    public void prepareStage() {
        updateOnServerCourses = new ArrayList<>();
        addToServerCourses = new ArrayList<>();
        deleteOnServer = new ArrayList<>();
        coursesToInsert=new ArrayList<>();
        dataManager = QuickKeyApp.getDataManager();
        deletedLocallyCourses = dataManager.getDeletedLocallyCourses();
    }

    @Override
    public void executeStage(final SynchronizerService.SynchStageObserver syncService) {
        // This is the first of four nextProgress calls (fetch, update, add, delete), which matches
        // getMaxProgress returning 4.
        SyncResultManager.getInstance().nextProgress();
        SyncResultManager.getInstance().startCapture(R.string.sync_get_courses);
        // Large data sets are fetched page by page
        if(QuickKeyApp.getSyncRowCount(Constants.SYNC_COURSE_COUNT_ID)> Constants.SYNC_PAGE_LIMIT) {
            try {
                List<CourseResponse> allServerCourses = new ArrayList<CourseResponse>();
                int page = 1;
                int count = 0;
                // Pages start at 1 and requests continue until a page comes back empty, so 250
                // rows with a limit of 100 take four requests, the last returning zero rows.
                do {
                    AllCoursesResponse response = QuickKeyApp.getApiHelper().getCourses(page, Constants.SYNC_PAGE_LIMIT);
                    count = response.getAllCourses().length;
                    for (int i = 0; i < count; i++) {
                        allServerCourses.add(response.getAllCourses()[i]);
                    }
                    page++;
                }
                while (count > 0);
                // An empty merged list is reported as an error here, while the callback path
                // passes any response on to filterRemoteCourses.
                if (allServerCourses.size() > 0) {
                    // The merged pages are wrapped back into one AllCoursesResponse, so both fetch
                    // paths share filterRemoteCourses.
                    AllCoursesResponse response = new AllCoursesResponse();
                    CourseResponse[] courses = new CourseResponse[allServerCourses.size()];
                    courses = allServerCourses.toArray(courses);
                    response.setCourses(courses);
                    filterRemoteCourses(syncService, response);
                } else {
                    syncService.onStageError("get courses error > Cannot get courses");
                }
            } catch (RetrofitError e) {
                syncService.onStageError("get courses error >" + e.getMessage());
            } catch (UndeclaredThrowableException e) {
                syncService.onStageError("get students error >" + e.getMessage());
            }
        }
        else {
            // A small data set uses one asynchronous request, and the stage continues inside the
            // callback.
            QuickKeyApp.getApiHelper().getCourses(new ApiHelper.ApiAllCoursesCallback() {
                @Override
                public void onApiCoursesSuccess(AllCoursesResponse response) {
                    filterRemoteCourses(syncService, response);
                }

                @Override
                public void onApiCoursesError(String errorMessage) {
                    syncService.onStageError("get courses error >" + errorMessage);
                }
            });
        }
    }

    /**
     * Each server course takes one branch. If it is missing locally and live on the server, it is
     * queued for insertion, unless it was deleted locally. If it exists locally and is deleted on
     * the server, it is deleted locally. Otherwise the updated_at values decide: an older server
     * copy queues the local course for upload, an older local copy is overwritten, and equal dates
     * leave it unchanged. Afterwards the upload and delete queues are built, the counts are
     * recorded and the upload chain starts. Any exception reports an error, and then no request is
     * sent.
     */
    private void filterRemoteCourses(SynchronizerService.SynchStageObserver syncService, AllCoursesResponse response) {
        try {
            boolean needToRemove;
            List<Integer> onServerCoursesId = new ArrayList<Integer>();
            for (CourseResponse courseResponse : response.getAllCourses()) {
                Course oldCourse = dataManager.getCourseByServerId(courseResponse.id);
                // A deleted_at that is null or empty means the course is still live on the server.
                boolean isDeletedOnServer = (courseResponse.deleted_at != null && !courseResponse.deleted_at.isEmpty());
                if (oldCourse == null) { // we dont have the course in our DB
                    // a course missing locally and deleted on the server is ignored
                    if (!isDeletedOnServer) {
                        needToRemove = false;
                        // This linear scan skips courses the user deleted locally, so they are not
                        // re-created before their delete reaches the server.
                        for (Course deletedCourse : deletedLocallyCourses) {
                            if (deletedCourse.getServer_id() == courseResponse.id) {
                                needToRemove = true;
                                break;
                            }
                        }
                        if (!needToRemove) {
                            SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.CoursesAddedLocally);
                            createNewCourseFromServer(courseResponse);
                        }
                    }
                } else { // we have the course in our DB
                    // newCourse holds the server values under the local row id, so its dates can
                    // be compared and its data copied into oldCourse.
                    Course newCourse = new Course(oldCourse.getId(),courseResponse);
                    Date newUpdatedAt = newCourse.getUpdated_at();
                    Date oldUpdatedAt = oldCourse.getUpdated_at();
                    if (isDeletedOnServer) {
                        SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.CoursesDeletedLocally);
                        dataManager.deleteCourseOnSyncFromDB(oldCourse);
                    } else if (newUpdatedAt.before(oldUpdatedAt)) { // Server is outdated
                        updateOnServerCourses.add(oldCourse);
                    } else if (oldUpdatedAt.before(newUpdatedAt)) { // We are outdated
                        // The fields are copied first, then the student and quiz relations are
                        // rebuilt from the server ids. The course is then saved with the server's
                        // updated_at, so the next sync sees equal dates.
                        oldCourse.copyData(newCourse);
                        dataManager.updateStudentsByCourseRelations(oldCourse,courseResponse.student_ids);
                        dataManager.updateQuizByCourseRelations(oldCourse,courseResponse.quiz_ids);
                        dataManager.updatedCourse(oldCourse, newCourse.getUpdated_at());
                        SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.CoursesUpdatedLocally);
                    }
                }
                // Every server id is recorded, including deleted and skipped ones, so none of them
                // is treated below as a new local course.
                onServerCoursesId.add(courseResponse.id);
            }
            // The batch is inserted before getCourses runs, and the ids of these courses are
            // already in onServerCoursesId, so they are not queued for upload.
            dataManager.addCourseList(coursesToInsert);
            for (Course course : dataManager.getCourses()) {
                if (!onServerCoursesId.contains(course.getServer_id())) {
                    addToServerCourses.add(course);
                }
            }
            for (Course course : deletedLocallyCourses) {
                // A course deleted before it was ever uploaded has nothing to delete remotely.
                if (course.getServer_id() != -1) {
                    deleteOnServer.add(course);
                }
            }

            // The remote counts come from the queue sizes before any request is sent, so they
            // count planned operations.
            SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.CoursesAddedRemotely, addToServerCourses.size());
            SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.CoursesUpdatedRemotely, updateOnServerCourses.size());
            SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.CoursesDeletedRemotely, deleteOnServer.size());
            syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
            SyncResultManager.getInstance().nextProgress();
            // From here the stage continues only through API callbacks.
            sendLocalUpdatedCoursesToServer(syncService);
        }
        catch (Exception e) {
            syncService.onStageError("sync courses parse error >" + e.toString());
        }
    }

    /**
     * Only queues the response. The rows are written later by addCourseList at the end of
     * filterRemoteCourses.
     */
    private void createNewCourseFromServer(CourseResponse response) throws ParseException {
       coursesToInsert.add(response);
    }

    /**
     * Sends the head of the queue. On success it stores the server id and timestamp, removes the
     * head and calls itself, so requests run strictly one after another. An empty queue advances
     * progress and hands over to the new-course step.
     */
    private void sendLocalUpdatedCoursesToServer(final SynchronizerService.SynchStageObserver syncService) {
        if (updateOnServerCourses.size() > 0) {
            final Course sendingCourse = updateOnServerCourses.get(0);
            SyncResultManager.getInstance().startCapture(R.string.sync_update_course, sendingCourse.getName());
            QuickKeyApp.getApiHelper().updateCourse(sendingCourse.getServer_id(),sendingCourse.getName(),sendingCourse.getDescription(), sendingCourse.getStudentsServerIds(), sendingCourse.getQuizzesServerIds(), new ApiHelper.ApiCourseCallback() {
                @Override
                public void onApiCourseSuccess(CourseResponse course) {
                    try {
                        try {
                            sendingCourse.setServer_id(course.id);
                            // Saving with the server's updated_at keeps the local and remote dates
                            // equal. A parse failure is only printed, and the course still leaves
                            // the queue.
                            dataManager.updatedCourse(sendingCourse, DateAdapter.getJavaDateFromServerDate(course.updated_at));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The head is removed only after a successful response, so after an error
                        // the course is still first in the queue.
                        updateOnServerCourses.remove(0);
                        syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
                        sendLocalUpdatedCoursesToServer(syncService);
                    }
                    catch (Exception e) {
                        syncService.onStageError("send local course update sync error >" + e.getMessage());
                    }
                }

                @Override
                public void onApiCourseError(String errorMessage) {
                    syncService.onStageError("send local course update sync error >" + errorMessage);
                }
            });
        }
        else {
            SyncResultManager.getInstance().nextProgress();
            sendNewLocalCoursesToServer(syncService);
        }
    }

    /**
     * Follows the same head-first, self-calling pattern as the update step, using addNewCourse,
     * and hands over to the delete step when the queue is empty.
     */
    private void sendNewLocalCoursesToServer(final SynchronizerService.SynchStageObserver syncService) {
        if (addToServerCourses.size() > 0) {
            final Course sendingCourse = addToServerCourses.get(0);
            SyncResultManager.getInstance().startCapture(R.string.sync_add_course,sendingCourse.getName());
            QuickKeyApp.getApiHelper().addNewCourse(sendingCourse.getName(),sendingCourse.getDescription(), sendingCourse.getStudentsServerIds(), sendingCourse.getQuizzesServerIds(), new ApiHelper.ApiCourseCallback() {
                @Override
                public void onApiCourseSuccess(CourseResponse course) {
                    try {
                        // Storing the new server id lets the next sync find this course with
                        // getCourseByServerId instead of uploading it again.
                        sendingCourse.setServer_id(course.id);
                        dataManager.updatedCourse(sendingCourse,DateAdapter.getJavaDateFromServerDate(course.updated_at));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    addToServerCourses.remove(0);
                    syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
                    sendNewLocalCoursesToServer(syncService);
                }

                @Override
                public void onApiCourseError(String errorMessage) {
                    syncService.onStageError("send new local course sync error >" + errorMessage);
                }
            });
        }
        else {
            SyncResultManager.getInstance().nextProgress();
            sendDeletedLocalCoursesToServer(syncService);
        }
    }

    /**
     * Deletes the queued courses on the server one at a time. An empty queue calls
     * onStageFinished, the only normal end of this stage.
     */
    private void sendDeletedLocalCoursesToServer(final SynchronizerService.SynchStageObserver syncService) {
        if (deleteOnServer.size() > 0) {
            final Course sendingCourse = deleteOnServer.get(0);
            SyncResultManager.getInstance().startCapture(R.string.sync_delete_course, sendingCourse.getName());
            QuickKeyApp.getApiHelper().deleteCourse(sendingCourse.getServer_id(), new ApiHelper.ApiCourseCallback() {
                @Override
                public void onApiCourseSuccess(CourseResponse course) {
                    try {
                        // The local row is removed only after the server confirms the delete, so a
                        // failed request leaves it for the next run's deletedLocallyCourses.
                        dataManager.deleteCourseOnSyncFromDB(sendingCourse);
                        deleteOnServer.remove(0);
                        syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
                        sendDeletedLocalCoursesToServer(syncService);
                    }
                    catch (Exception e) {
                        syncService.onStageError("Send delete student sync error >" + e.getMessage());
                    }
                }

                @Override
                public void onApiCourseError(String errorMessage) {
                    syncService.onStageError("Send delete course sync error >" + errorMessage);
                }
            });
        } else {
            syncService.onStageFinished();
        }
    }

    @Override
    public void clearStage() {
        updateOnServerCourses = null;
        addToServerCourses = null;
        deleteOnServer = null;
        dataManager = null;
        deletedLocallyCourses = null;
    }

    @Override
    public int getMaxProgress() {
        return 4;
    }

    @Override
    public String getId() {
        return STAGE_ID;
    }
}
