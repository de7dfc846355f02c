/*
 * Runs the student step of a sync. It downloads the server's students, reconciles each one against
 * the local database, and then pushes local changes back through three queues. executeStage
 * fetches either page by page on the calling thread or through one asynchronous callback, and both
 * paths end in filterRemoteStudents, which applies server changes locally and fills the update,
 * add and delete lists. The send methods drain those lists one request at a time, so all updates
 * finish before additions and all additions before deletions; onStageFinished is reached only when
 * every list is empty. prepareStage must run first, because it creates the lists and the data
 * manager that every later step uses.
 */
package com.dorroza.quickkey.sync;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.responsemodels.AllStudentsResponse;
import com.dorroza.quickkey.api.v2.responsemodels.CourseResponse;
import com.dorroza.quickkey.api.v2.responsemodels.StudentResponse;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.utils.DateAdapter;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;

public class StudentsSync implements SynchronizerService.SynchStageDelegate {

    /**
     * Returned by getId to identify this stage to SynchronizerService.
     */
    public static final String STAGE_ID = "StudentsSync";
    /**
     * Local students whose updated_at is later than the server copy's; uploaded first, head first.
     */
    List<Student> updateOnServerStudents;
    /**
     * Local students whose server id did not appear anywhere in the downloaded response.
     */
    List<Student> addToServerStudents;
    /**
     * Locally deleted students that already have a server id, so a remote delete request is
     * meaningful.
     */
    List<Student> deleteOnServer;
    DataManager dataManager;
    /**
     * Snapshot taken in prepareStage; used both to avoid re-creating those students from server
     * data and to fill deleteOnServer.
     */
    List<Student> deletedLocallyStudents;

    @Override
    public void prepareStage() {
        // Fresh lists per run, so queues left over from an earlier failed run never leak into this
        // one.
        updateOnServerStudents = new ArrayList<>();
        addToServerStudents = new  ArrayList<>();
        deleteOnServer = new ArrayList<>();
        dataManager = QuickKeyApp.getDataManager();
        deletedLocallyStudents = dataManager.getDeletedLocallyStudents();
    }

    @Override
    public void executeStage(final SynchronizerService.SynchStageObserver syncService) {
        // First of the four nextProgress calls on a successful run, matching getMaxProgress.
        SyncResultManager.getInstance().nextProgress();
        SyncResultManager.getInstance().startCapture(R.string.sync_get_students);

        // Paging requests pages from 1 until one comes back empty, so it always makes one request
        // past the data; with a limit of 100 and 250 students, pages 1 to 3 return 100, 100 and
        // 50, and page 4 returns 0 and ends the loop.
        if(QuickKeyApp.getSyncRowCount(Constants.SYNC_STUDENT_COUNT_ID) > Constants.SYNC_PAGE_LIMIT){
            /* More than 1000 students - fetch them page by page */
            int nextPage = 1, studentCount;
            AllStudentsResponse sResponse;
            List<StudentResponse> studentResponses;
            try {
                studentResponses = new ArrayList<>();

                do {
                    // Synchronous call: a network or conversion failure surfaces as one of the two
                    // exceptions caught below and stops the stage.
                    sResponse = QuickKeyApp.getApiHelper().getStudents(nextPage, Constants.SYNC_PAGE_LIMIT);
                    studentCount = sResponse.getAllStudents().length;
                    for(int i=0; i < studentCount; i++){
                        studentResponses.add(sResponse.getAllStudents()[i]);
                    }
                    nextPage++;
                } while (studentCount > 0);

                // The pages are merged into one response so filterRemoteStudents sees the same
                // shape as on the callback path; unlike that path, an empty total here is reported
                // as an error.
                if(studentResponses.size() > 0){
                    sResponse = new AllStudentsResponse();
                    StudentResponse[] studentResponsesArray = studentResponses.
                            toArray(new StudentResponse[studentResponses.size()]);
                    sResponse.setStudents(studentResponsesArray);
                    filterRemoteStudents(syncService, sResponse);
                }
                else {
                    syncService.onStageError("get students error > Cannot get students");
                }
            }
            catch (RetrofitError e){
                syncService.onStageError("get students error >" + e.getMessage());
            }
            catch (UndeclaredThrowableException e){
                syncService.onStageError("get students error >" + e.getMessage());
            }
        }
        else {
            // Asynchronous path: the rest of the stage runs inside this callback, not on the
            // caller's stack.
            QuickKeyApp.getApiHelper().getStudents(new ApiHelper.ApiAllStudentsCallback() {
                @Override
                public void onApiStudentsSuccess(AllStudentsResponse response) {
                    filterRemoteStudents(syncService, response);
                }

                @Override
                public void onApiStudentsError(String error) {
                    syncService.onStageError("get students error >" + error);
                }
            });
        }
    }

    /**
     * Reconciles each server student with its local match by server id, then queues the uploads.
     * Server-deleted students are removed locally, unknown ones are created unless deleted
     * locally, and matched ones are resolved by updated_at, where the newer side wins and equal
     * stamps leave both sides untouched.
     */
    private void filterRemoteStudents(final SynchronizerService.SynchStageObserver syncService, final AllStudentsResponse response) {
        try {
            List<Integer> studentIds = new ArrayList<>();
            for(StudentResponse sr: response.getAllStudents()) {
                /* Check for single student */
                Student localStudent = dataManager.getStudentByServerId(sr.id);
                // A non-empty deleted_at is the only signal of a server-side deletion; null and
                // empty both mean live.
                boolean deletedOnServer = sr.deleted_at != null && !sr.deleted_at.isEmpty();

                if(localStudent == null) {
                    /* Local student doesnt exists */
                    if(!deletedOnServer) {
                        /* Skip students that were deleted locally */
                        boolean deleted = false;
                        for (Student deleteStudent : deletedLocallyStudents) {
                            if (deleteStudent.getServer_id() == sr.id) {
                                deleted = true;
                                break;
                            }
                        }
                        if(!deleted) {
                            SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.StudentsAddedLocally);
                            createNewStudentFromServer(sr);
                        }
                    }
                }
                else {

                    // Built with the local id so copyData and the relation update keep the local
                    // identity while taking the server's fields.
                    Student serverStudent = new Student(localStudent.getId(), sr);

                    // check updated at
                    Date localUpdatedLocally = localStudent.getUpdated_at();
                    Date updatedOnServer = serverStudent.getUpdated_at();
                    if(deletedOnServer) {
                        /* Student was deleted on server - remove it locally */
                        dataManager.deleteStudentOnSyncFromDB(localStudent);
                        SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.StudentsDeletedLocally);
                    }
                    else if(updatedOnServer.before(localUpdatedLocally)){
                        updateOnServerStudents.add(localStudent);
                    }
                    else if(localUpdatedLocally.before(updatedOnServer)){
                        localStudent.copyData(serverStudent);
                        // Server course ids replace the local course links to match the server's
                        // assignment.
                        int[] assignedCourseServerIds = new int[sr.courses.length];
                        for(int i=0; i < assignedCourseServerIds.length; i++){
                            assignedCourseServerIds[i] = sr.courses[i].id;
                        }
                        dataManager.updateStudentsByCourseRelations(localStudent, assignedCourseServerIds);
                        dataManager.updatedStudent(localStudent, serverStudent.getUpdated_at());
                        SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.StudentsUpdatedLocally);
                    }

                }
                // Every server id is recorded, deleted ones included, so a student known to the
                // server is never queued as new below.
                studentIds.add(sr.id);
            }

            /* Check for surplus locally students */
            List<Student> allLocalStudents = dataManager.getStudents();
            for(Student student: allLocalStudents) {
                // contains on a List is a linear scan, so this check costs local count times
                // server count.
                if(!studentIds.contains(student.getServer_id())) {
                    addToServerStudents.add(student);
                }
            }

            /* Queue locally deleted students for deletion on server */
            for(Student sd: deletedLocallyStudents) {
                // A student deleted before it was ever uploaded has nothing to delete remotely.
                if(sd.getServer_id() != -1) {
                    deleteOnServer.add(sd);
                }
            }
            // Counts are set from queue sizes before any request is sent, so they report what was
            // planned even if a later request fails.
            SyncResultManager.getInstance().setResultValue(
                    SyncResultManager.ResultType.StudentsAddedRemotely,
                    addToServerStudents.size());
            SyncResultManager.getInstance().setResultValue(
                    SyncResultManager.ResultType.StudentsUpdatedRemotely,
                    updateOnServerStudents.size());
            SyncResultManager.getInstance().setResultValue(
                    SyncResultManager.ResultType.StudentsDeletedRemotely,
                    deleteOnServer.size());

            // Closes the download capture opened in executeStage before the upload captures begin.
            syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
            SyncResultManager.getInstance().nextProgress();
            sendLocalUpdatedStudentsToServer(syncService);
        }
        catch (Exception e){
            syncService.onStageError("sync students parse error >" + e.toString());
        }
    }

    /**
     * Inserts the server student under a new local id, then links it only to courses already
     * stored locally; course ids with no local match are skipped.
     */
    private void createNewStudentFromServer(StudentResponse sr) throws ParseException {

        Student serverStudent = new Student(dataManager.getNewStudentId(), sr);
        dataManager.addStudent(serverStudent);

        // update student to course relation
        for(CourseResponse ac: sr.courses) {
            Course course = dataManager.getCourseByServerId(ac.id);
            if(course != null){
                dataManager.addStudentToCourse(serverStudent, course, true);
            }
        }
    }

    /**
     * Sends the head of the queue; its success callback removes it and calls this method again, so
     * requests never overlap. An empty queue moves on to additions.
     */
    private void sendLocalUpdatedStudentsToServer(final SynchronizerService.SynchStageObserver syncService) {
        /* Send locally updated students to server */
        if(updateOnServerStudents.size() > 0) {
            final Student sendingStudent = updateOnServerStudents.get(0);
            SyncResultManager.getInstance().startCapture(R.string.sync_update_student, sendingStudent.getFilterName());
            /* Update student function */
            QuickKeyApp.getApiHelper().updateStudent(sendingStudent.getServer_id(), sendingStudent.getFirst_name(),
                    sendingStudent.getLast_name(), sendingStudent.getEmail(), sendingStudent.getCoursesServerIds(), new ApiHelper.ApiStudentCallback() {
                        @Override
                        public void onApiStudentSuccess(StudentResponse response) {
                            try {
                                try {
                                    Date updateOnDate;
                                    // Using the current time makes the local copy count as newer
                                    // than the server's on the next comparison, normally queuing
                                    // the student for upload again.
                                    if(sendingStudent.getCoursesServerIds().length < sendingStudent.getCourses().size()){
                                        /* Not all courses have a server id yet, so use the current time */
                                        updateOnDate = new Date();
                                    }
                                    else {
                                        updateOnDate = DateAdapter.getJavaDateFromServerDate(response.updated_at);
                                    }
                                    sendingStudent.setServer_id(response.id);
                                    dataManager.updatedStudent(sendingStudent, updateOnDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                updateOnServerStudents.remove(0);
                                syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
                                sendLocalUpdatedStudentsToServer(syncService);
                            } catch (Exception e){
                                syncService.onStageError("Send local update student sync error >" + e.getMessage());
                            }


                        }

                        @Override
                        public void onApiStudentError(String error) {
                            syncService.onStageError("Send local update student sync error >" + error);
                        }
                    });


        }
        else {
            SyncResultManager.getInstance().nextProgress();
            sendNewLocalStudentsToServer(syncService);
        }
    }

    /**
     * Same one-at-a-time chain as updates. The new server id and student_qk_id are stored locally,
     * so the next sync matches this student by server id instead of treating it as new again.
     */
    private void sendNewLocalStudentsToServer(final SynchronizerService.SynchStageObserver syncService) {
        /* Add new locally student to server */
        if(addToServerStudents.size() > 0) {
            final Student newStudent = addToServerStudents.get(0);
            SyncResultManager.getInstance().startCapture(R.string.sync_add_student, newStudent.getFilterName());
            /* Add student function */
            QuickKeyApp.getApiHelper().addNewStudent(newStudent.getFirst_name(),
                    newStudent.getLast_name(), newStudent.getEmail(),
                    newStudent.getCoursesServerIds(), new ApiHelper.ApiStudentCallback() {
                        @Override
                        public void onApiStudentSuccess(StudentResponse response) {
                            try {
                                Date updateOnDate;
                                // Same rule as for updates: the current time is used when some
                                // courses still lack server ids.
                                if(newStudent.getCoursesServerIds().length < newStudent.getCourses().size()){
                                    updateOnDate = new Date();
                                }
                                else {
                                    updateOnDate = DateAdapter.getJavaDateFromServerDate(response.updated_at);
                                }
                                newStudent.setServer_id(response.id);
                                newStudent.setStudent_qk_id(response.student_id);
                                dataManager.updatedStudent(newStudent, updateOnDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            addToServerStudents.remove(0);
                            syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
                            sendNewLocalStudentsToServer(syncService);
                        }

                        @Override
                        public void onApiStudentError(String error) {
                            syncService.onStageError("Send new student sync error >" + error);
                        }
                    });
        }
        else {
            SyncResultManager.getInstance().nextProgress();
            sendDeletedLocalStudentsToServer(syncService);
        }
    }

    private void sendDeletedLocalStudentsToServer(final SynchronizerService.SynchStageObserver syncService) {
        /* Delete locally students from server process */
        if(deleteOnServer.size() > 0) {
            final Student sendingStudent = deleteOnServer.get(0);

            SyncResultManager.getInstance().startCapture(R.string.sync_delete_student, sendingStudent.getFilterName());

            QuickKeyApp.getApiHelper().deleteStudent(sendingStudent.getServer_id(), new ApiHelper.ApiStudentCallback() {
                @Override
                public void onApiStudentSuccess(StudentResponse response) {
                    try{
                        dataManager.deleteStudentOnSyncFromDB(sendingStudent);
                        deleteOnServer.remove(0);
                        syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
                        sendDeletedLocalStudentsToServer(syncService);
                    }
                    catch (Exception e){
                        syncService.onStageError("Send delete student sync error >" + e.getMessage());
                    }
                }

                @Override
                public void onApiStudentError(String error) {
                    syncService.onStageError("Send delete student sync error >" + error);
                }
            });
        }
        else {
            // Reached only after all three queues have drained without error.
            syncService.onStageFinished();
        }
    }

    @Override
    public void clearStage() {
        // Drops all per-run state; prepareStage must be called again before another executeStage.
        updateOnServerStudents = null;
        addToServerStudents = null;
        deleteOnServer = null;
        dataManager = null;
        deletedLocallyStudents = null;
    }

    @Override
    public String getId(){
        return STAGE_ID;
    }

    @Override
    public int getMaxProgress() {
        // Matches the four nextProgress calls this stage makes on a successful run.
        return 4;
    }
}
