/*
 * Synchronizes quiz sheets between the local database and the server as one stage of a staged sync
 * service. executeStage fetches every server sheet, either page by page or in one asynchronous
 * call, and filterRemoteQuizSheets merges them into local data while filling three outgoing queues
 * held in fields. The outgoing work then runs as a chain of callbacks: per-sheet updates, one bulk
 * add, then per-sheet deletes, where each success starts the next step and the first error ends
 * the stage through onStageError. prepareStage must run before executeStage because it creates the
 * queues and caches the data manager and the locally deleted sheets; clearStage releases them
 * afterwards.
 */
package com.dorroza.quickkey.sync;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.responsemodels.AllQuizSheetsResults;
import com.dorroza.quickkey.api.v2.responsemodels.AnswerResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizSheetResponse;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.utils.DateAdapter;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

/**
 * The queues are shared by every callback of one pass, so they are only valid between prepareStage
 * and clearStage.
 */
public class QuizSheetsSync implements SynchronizerService.SynchStageDelegate{

    /**
     * Returned by getId so the synchronizer can identify this stage.
     */
    public static final String STAGE_ID = "ResultsSync";

    DataManager dataManager;
    /**
     * Server sheets with no local copy and no local delete record, inserted in one batch after the
     * merge loop.
     */
    List<QuizSheetResponse> quizSheetToInsert;
    /**
     * Local sheets newer than their server copy, sent one at a time; the head is removed only
     * after the server accepts it.
     */
    List<QuizSheet> updateOnServerQuizSheet;
    /**
     * Live local sheets whose server id was not in the fetched set, sent together in one bulk
     * call.
     */
    List<QuizSheet> addToServerQuizSheet;
    /**
     * Locally deleted sheets that have a server id, deleted remotely one by one and then removed
     * from the local database.
     */
    List<QuizSheet> deleteOnServer;
    /**
     * Loaded once in prepareStage; used both to stop server sheets the user deleted from being
     * inserted again and to fill deleteOnServer.
     */
    List<QuizSheet> deletedLocallyQuizSheet;

    @Override
    public void executeStage(final SynchronizerService.SynchStageObserver syncService) {

        // First of up to four nextProgress steps in a pass (fetch started, merge done, updates
        // done, bulk add done), matching getMaxProgress.
        SyncResultManager.getInstance().nextProgress();
        SyncResultManager.getInstance().startCapture(R.string.sync_get_quizsheets);

        // Above SYNC_PAGE_LIMIT stored rows, the pages are fetched with synchronous calls on this
        // thread; otherwise one asynchronous call returns every sheet.
        if (QuickKeyApp.getSyncRowCount(Constants.SYNC_QUIZSHEET_COUNT_ID) > Constants.SYNC_PAGE_LIMIT) {

            try {

                // Large data sets are fetched page by page until an empty page is returned
                List<QuizSheetResponse> allServerQuizSheets = new ArrayList<>();
                // Pages are numbered from 1.
                int pageNumber = 1;
                int pageSize;
                do {

                    // Each request asks for SYNC_PAGE_LIMIT rows, and only an empty page stops the
                    // loop; with a limit of 100 and 250 sheets, pages 1 to 3 return 100, 100 and
                    // 50 and page 4 returns 0, so four requests are made.
                    AllQuizSheetsResults page = QuickKeyApp.getApiHelper().getQuizSheets(pageNumber, Constants.SYNC_PAGE_LIMIT);
                    pageSize = page.getAllSheets().length;
                    for (int index = 0; index < pageSize; index++) {
                        allServerQuizSheets.add(page.getAllSheets()[index]);
                    }
                    pageNumber++;

                } while (pageSize > 0);

                // An empty combined result is reported as a stage error, so the paged path never
                // runs the merge with zero server sheets.
                if(allServerQuizSheets.size() > 0 ) {

                    // Pages are joined back into one results object so both fetch paths feed the
                    // same filter.
                    AllQuizSheetsResults allQuizSheetsResults = new AllQuizSheetsResults();
                    allQuizSheetsResults.setQuizSheets(allServerQuizSheets.toArray(new QuizSheetResponse[allServerQuizSheets.size()]));

                    filterRemoteQuizSheets(syncService, allQuizSheetsResults);
                } else {
                    syncService.onStageError("get quiz sheets error > Cannot get quiz sheets");
                }

            } catch (RetrofitError e) {
                // Network and HTTP failures of the synchronous calls arrive as RetrofitError;
                // checked exceptions thrown through the Retrofit proxy arrive wrapped in
                // UndeclaredThrowableException below.
                syncService.onStageError("get quiz sheets error >" + e.getMessage());

            } catch (UndeclaredThrowableException e) {
                syncService.onStageError("get students error >" + e.getMessage());
            }

        } else {

            // The merge runs inside the success callback, so the rest of the stage continues from
            // there.
            QuickKeyApp.getApiHelper().getQuizSheets(new ApiHelper.ApiAllQuizSheetsCallback() {
                @Override
                public void onApiQuizSheetsSuccess(AllQuizSheetsResults results) {

                    filterRemoteQuizSheets(syncService, results);
                }

                @Override
                public void onApiQuizSheetsError(String errorText) {
                    syncService.onStageError("sync quiz sheets parse error >" + errorText);
                }
            });
        }
    }

    /**
     * Matches each server sheet to a local sheet by server id and decides by deleted_at and
     * updated_at: a server-deleted sheet is deleted locally, an older server copy queues the local
     * sheet for upload, a newer one is merged into it, and equal dates leave both alone. After the
     * queues are filled and counted it continues with sendLocalUpdatedQuizSheetsToServer; any
     * exception in between ends the stage with an error.
     */
    private void filterRemoteQuizSheets(SynchronizerService.SynchStageObserver syncService, AllQuizSheetsResults results) {

        // Runs first so local sheets created offline that match a server sheet get its server id;
        // the lookup by server id below then finds them instead of queuing the server sheet for
        // insert.
        updateServerId(results.getAllSheets());

        try {

            // Holds every server id seen, deleted ones included, so the later scan does not queue
            // those local sheets as new uploads.
            List<Integer> alreadyFilteredServerIDs = new ArrayList<>();

            for (QuizSheetResponse quizSheetResponse : results.getAllSheets()) {

                QuizSheet existingQuizSheetInLocalDB = dataManager.getQuizSheetByServerId(quizSheetResponse.id);
                // A null or empty deleted_at means the sheet is live on the server.
                boolean isDeleted = quizSheetResponse.deleted_at != null && !quizSheetResponse.deleted_at.isEmpty();

                if (existingQuizSheetInLocalDB != null) {

                    // Built from the server data but keeping the local id and local course, quiz
                    // and student ids, so it can be copied onto the local row without changing its
                    // links.
                    QuizSheet quizSheet = new QuizSheet(existingQuizSheetInLocalDB.getId(), quizSheetResponse, existingQuizSheetInLocalDB.getCourse_id(), existingQuizSheetInLocalDB.getQuiz_id(), existingQuizSheetInLocalDB.getStudent_id());
                    Date serverUpdatedDate = quizSheet.getUpdated_at();
                    Date localDate = existingQuizSheetInLocalDB.getUpdated_at();

                    if (isDeleted) {
                        SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.QuizSheetsDeletedLocally);
                        dataManager.deleteQuizSheetOnSyncFromDB(existingQuizSheetInLocalDB);

                    } else {

                        // Example: server 10:00 and local 10:05 queues an upload; server 10:05 and
                        // local 10:00 merges the server data; both 10:00 does nothing.
                        if (serverUpdatedDate.before(localDate)) {
                            updateOnServerQuizSheet.add(existingQuizSheetInLocalDB);

                        } else {

                            if (localDate.before(serverUpdatedDate)) {
                                // After copying, the row is stamped with the server date so both
                                // dates are equal at the next sync and the sheet is not sent back.
                                existingQuizSheetInLocalDB.copyData(quizSheet);
                                updateLocalQuizAnswersWithServerData(existingQuizSheetInLocalDB, quizSheetResponse);

                                dataManager.updatedQuizSheet(existingQuizSheetInLocalDB, quizSheet.getUpdated_at());
                                SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.QuizSheetsUpdatedLocally);
                            }
                        }
                    }

                } else {

                    // A server-deleted sheet with no local copy needs no action.
                    if (!isDeleted) {

                        // Blocks re-inserting a sheet the user deleted locally that the server
                        // still holds; its remote delete is queued further down.
                        boolean hadLocalDeleteRecord = false;
                        for (QuizSheet localDeletedQuizSheet : deletedLocallyQuizSheet) {
                            if (localDeletedQuizSheet.getServer_id() == quizSheetResponse.id) {
                                hadLocalDeleteRecord = true;
                                break;
                            }
                        }

                        if (!hadLocalDeleteRecord) {
                            quizSheetToInsert.add(quizSheetResponse);
                        }
                    }
                }

                // Recorded for every server sheet, whichever branch ran above.
                alreadyFilteredServerIDs.add(quizSheetResponse.id);
            }

            // Every live local sheet whose server id was not in the fetched set is queued for
            // upload, including sheets with no server id. Deleted sheets are never uploaded.
            for (QuizSheet quizSheet : QuickKeyApp.getDataManager().getAllQuizSheetsFromDB()) {
                if (quizSheet.getDeleted_at() == null && !alreadyFilteredServerIDs.contains(quizSheet.getServer_id())) {
                    addToServerQuizSheet.add(quizSheet);
                }
            }

            for (QuizSheet quizSheet : deletedLocallyQuizSheet) {
                // A sheet deleted before it was ever uploaded has nothing to delete remotely.
                if (quizSheet.getServer_id() != null && quizSheet.getServer_id() != -1) {
                    deleteOnServer.add(quizSheet);
                }
            }

            // New server sheets are inserted in one call after the loop.
            dataManager.addQuizSheetList(quizSheetToInsert, true);

            // The remote counts are set from the queue sizes now, before the remote steps run, so
            // they report what was queued rather than what succeeded.
            SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.QuizSheetsAddedLocally, quizSheetToInsert.size());
            SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.QuizSheetsAddedRemotely, addToServerQuizSheet.size());
            SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.QuizSheetsUpdatedRemotely, updateOnServerQuizSheet.size());
            SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.QuizSheetsDeletedRemotely, deleteOnServer.size());

            // Ends the capture started in executeStage and hands its text to the observer.
            syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
            SyncResultManager.getInstance().nextProgress();

            sendLocalUpdatedQuizSheetsToServer(syncService);

        } catch (Exception e) {
            e.printStackTrace();
            syncService.onStageError("sync quiz sheet parse error >" + e.toString());
        }
    }

    /**
     * Builds a local sheet from a server sheet, mapping its server course, quiz and student ids to
     * local ids, which must already exist locally since their ids are read directly. It gives one
     * answer per quiz question: the server answer at the same index, or a placeholder with
     * QUESTION_ANSWER_X and empty text once the server answers run out. A five-question quiz with
     * three server answers gets three copied answers and two placeholders; server answers beyond
     * the question count are ignored.
     */
    private void createNewQuizSheetFromServer(QuizSheetResponse quizSheetResponse) throws ParseException {

        Course course = dataManager.getCourseByServerId(quizSheetResponse.course_id);
        Quiz quiz = dataManager.getQuizByServerId(quizSheetResponse.quiz_id);
        Student student = dataManager.getStudentByServerId(quizSheetResponse.student_id);
        QuizSheet newQuizSheet = new QuizSheet(
                dataManager.getNewQuizSheetId(),
                quizSheetResponse,
                course.getId(),
                quiz.getId(),
                student.getId()
        );

        dataManager.addQuizSheet(newQuizSheet);

        // Answers are paired with questions by position, not by quiz_question_id.
        int quizQuestionCount = quiz.getQuestions().size();
        for (int index = 0; index < quizQuestionCount; index++) {
            if (index < quizSheetResponse.quiz_responses.length) {
                AnswerResponse answerResponse = quizSheetResponse.quiz_responses[index];

                Answer newAnswer = new Answer(
                        dataManager.getNewAnswerId(),
                        newQuizSheet.getId(),
                        quiz.getQuestions().get(index).getId(),
                        answerResponse
                );

                dataManager.addAnswerToQuizSheet(newQuizSheet, newAnswer);

            } else {

                AnswerResponse dummyAnswerResponse = new AnswerResponse(
                        quizSheetResponse.id,
                        quizSheetResponse.quiz_id,
                        Constants.QUESTION_ANSWER_X,
                        Constants.ANSWER_TEXT_EMPTY
                );

                Answer newAnswer = new Answer(
                        dataManager.getNewAnswerId(),
                        newQuizSheet.getId(),
                        quiz.getQuestions().get(index).getId(),
                        dummyAnswerResponse
                );

                dataManager.addAnswerToQuizSheet(newQuizSheet, newAnswer);
            }
        }
    }

    /**
     * Merges the server answers into a sheet's local answers in three passes, saving each change
     * with the server's updated_at. First, server answers not matched by server id are given to
     * local answers that have none (-1), in order. Second, every matched answer whose question is
     * in the quiz is overwritten from the server. Third, if the server has more answers than the
     * sheet, the rest are added. Example: local answers with server ids -1, -1, 7 and server ids
     * 7, 8, 9 get 8 and 9 in pass one, all three copied in pass two, and nothing added in pass
     * three.
     */
    private void updateLocalQuizAnswersWithServerData(QuizSheet quizSheet, QuizSheetResponse sheetResponse) {

        // The quiz is also used to map server question ids to local question ids below.
        Quiz quiz = dataManager.getQuizByServerId(sheetResponse.quiz_id);
        // Only quizzes touched by a server merge are marked as having answers. The flag is saved
        // without stamping the quiz, which would make it look changed locally at the next sync.
        quiz.setHad_answer(true);
        quiz.update();

        List<Answer> answerList = quizSheet.getAnswers();
        Date updateDate;
        try {
            // An unparseable server date falls back to the current time, so the merge still saves.
            updateDate = DateAdapter.getJavaDateFromServerDate(sheetResponse.updated_at);
        } catch (ParseException e) {
            updateDate = new Date();
        }

        List<AnswerResponse> answersToAdd = new ArrayList<>();
        // Pass one: collect server answers that no local answer carries yet.
        for (AnswerResponse answerResponse : sheetResponse.quiz_responses) {

            boolean foundAnswer = false;
            for (Answer answer : answerList) {
                if (answerResponse.id == answer.getServer_id()) {
                    foundAnswer = true;
                    break;
                }
            }

            if (!foundAnswer) {
                answersToAdd.add(answerResponse);
            }
        }

        // Each unmatched server answer takes the first local answer still at -1; since that
        // answer's id is set at once, the next server answer takes the next one. Pairing goes by
        // order, not by question, and an unmatched server answer with no -1 answer left waits for
        // pass three.
        for (AnswerResponse answerResponse : answersToAdd) {
            for (Answer answer : answerList) {
                if (answer.getServer_id() == -1) {
                    answer.setServer_id(answerResponse.id);
                    dataManager.updatedAnswer(answer, updateDate);
                    break;
                }
            }
        }

        // Pass two: copy server content onto every answer now matched by server id.
        for (AnswerResponse answerResponse : sheetResponse.quiz_responses) {
            for (Answer answer : answerList) {
                // Answers whose question is not in this quiz are skipped, and a parse failure
                // leaves that answer as it was.
                if (answerResponse.id == answer.getServer_id() && quiz.getQuestionByServerId(answerResponse.quiz_question_id) != null) {

                    try {
                        Answer newAnswer = new Answer(answer.getId(), quizSheet.getId(), quiz.getQuestionByServerId(answerResponse.quiz_question_id).getId(), answerResponse);
                        answer.copyData(newAnswer);
                        dataManager.updatedAnswer(answer, updateDate);
                    } catch (ParseException e) {
                    }

                    break;
                }
            }
        }

        // Pass three runs only when the server holds more answers than the local list.
        if (sheetResponse.quiz_responses.length > answerList.size()) {
            for (AnswerResponse answerResponse : sheetResponse.quiz_responses) {

                boolean foundAnswer = false;
                for (Answer answer:answerList) {
                    if (answerResponse.id == answer.getServer_id()) {
                        foundAnswer = true;
                        break;
                    }
                }

                // As above, answers whose question is not in this quiz are skipped.
                if (!foundAnswer && quiz.getQuestionByServerId(answerResponse.quiz_question_id) != null) {
                    try {
                        Answer newAnswer = new Answer(
                                dataManager.getNewAnswerId(),
                                quizSheet.getId(),
                                quiz.getQuestionByServerId(answerResponse.quiz_question_id).getId(),
                                answerResponse
                        );
                        dataManager.addAnswerToQuizSheet(quizSheet, newAnswer);
                    } catch (ParseException e) {

                    }
                }
            }
        }
    }

    /**
     * Sends the head of updateOnServerQuizSheet with server ids of the sheet, course, quiz,
     * student and answers, merges the server reply into the sheet, removes it and calls itself for
     * the next. The first error ends the stage with the rest still queued; an empty queue advances
     * progress and moves on to the bulk add.
     */
    private void sendLocalUpdatedQuizSheetsToServer(final SynchronizerService.SynchStageObserver syncService) {

        if (updateOnServerQuizSheet.size() > 0) {

            final QuizSheet quizSheet = updateOnServerQuizSheet.get(0);

            SyncResultManager.getInstance().startCapture(R.string.sync_update_quizsheet, quizSheet.getId());
            // Server ids for every question of the quiz, in quiz order, sent alongside the answer
            // letters and texts.
            int quizQuestionsCount = quizSheet.getQuiz().getQuestions().size();
            int[] allQuestionServerIds = new int[quizQuestionsCount];
            for (int i = 0; i < allQuestionServerIds.length; i++) {
                allQuestionServerIds[i] = quizSheet.getQuiz().getQuestions().get(i).getServer_id();
            }

            QuickKeyApp.getApiHelper().updateQuizSheet(quizSheet.getServer_id(), quizSheet.getCourse().getServer_id(), quizSheet.getQuiz().getServer_id(), quizSheet.getStudent().getServer_id(), quizSheet.getAnswersServerIds(), quizSheet.getAnswerLettersArray(true), quizSheet.getAnswerTextsArray(true), allQuestionServerIds, new ApiHelper.ApiQuizSheetCallback() {
                @Override
                public void onApiQuizSheetSuccess(QuizSheetResponse response) {

                    try {
                        updateLocalQuizAnswersWithServerData(quizSheet, response);
                        // Taking the server date keeps the sheet from being queued for update
                        // again at the next sync.
                        dataManager.updatedQuizSheet(quizSheet, DateAdapter.getJavaDateFromServerDate(response.updated_at));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Removed only in the success callback; a date parse failure above is printed
                    // and the chain still advances.
                    updateOnServerQuizSheet.remove(0);
                    syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());

                    sendLocalUpdatedQuizSheetsToServer(syncService);
                }

                @Override
                public void onApiQuizSheetError(String errorText) {
                    syncService.onStageError("send updates local quiz sheets sync error >" + errorText);
                }
            });

        } else {
            SyncResultManager.getInstance().nextProgress();

            sendNewLocalQuizSheetsToServerBulk(syncService);
        }
    }

    /**
     * Per-sheet way to add new sheets: each sheet is posted alone and on success stores the
     * returned server id and merges the reply. A sheet missing its quiz, course or student is
     * deleted locally and skipped; an empty queue moves on to the deletes.
     */
    private void sendNewLocalQuizSheetsToServer(final SynchronizerService.SynchStageObserver syncService) {

        if (addToServerQuizSheet.size() > 0) {

            final QuizSheet quizSheet = addToServerQuizSheet.get(0);

            int quizQuestionsCount = quizSheet.getQuiz().getQuestions().size();
            int[] allQuestionServerIds = new int[quizQuestionsCount];
            for (int i = 0; i < allQuestionServerIds.length; i++) {
                allQuestionServerIds[i] = quizSheet.getQuiz().getQuestions().get(i).getServer_id();
            }

            Quiz quiz = quizSheet.getQuiz();
            Course course = quizSheet.getCourse();
            Student student = quizSheet.getStudent();

            if (quiz == null || course == null || student == null) {
                dataManager.deleteQuizSheetOnSyncFromDB(quizSheet);
                addToServerQuizSheet.remove(0);
                sendNewLocalQuizSheetsToServer(syncService);
                return;
            }

            QuickKeyApp.getApiHelper().addNewQuizSheet(course.getServer_id(), quiz.getServer_id(), student.getServer_id(), allQuestionServerIds, quizSheet.getAnswerLettersArray(false), quizSheet.getAnswerTextsArray(false),new ApiHelper.ApiQuizSheetCallback() {
                @Override
                public void onApiQuizSheetSuccess(QuizSheetResponse response) {
                    try {
                        quizSheet.setServer_id(response.id);

                        updateLocalQuizAnswersWithServerData(quizSheet, response);
                        dataManager.updatedQuizSheet(quizSheet, DateAdapter.getJavaDateFromServerDate(response.updated_at));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    addToServerQuizSheet.remove(0);
                    sendNewLocalQuizSheetsToServer(syncService);
                }

                @Override
                public void onApiQuizSheetError(String errorText) {
                    syncService.onStageError("send new local quiz sheets sync error >" + errorText);
                }
            });

        } else {
            sendDeletedQuizSheetsToServer(syncService);
        }
    }

    /**
     * Sends every queued new sheet in one request using parallel arrays indexed by queue position.
     * A sheet missing its quiz, course or student is deleted locally, but keeps its row with empty
     * arrays and ids left at 0 so indexes stay aligned. The reply is not merged here, so these
     * local sheets keep no server id until updateServerId matches them by quiz and student on a
     * later fetch.
     */
    private void sendNewLocalQuizSheetsToServerBulk(final SynchronizerService.SynchStageObserver syncService) {

        if (addToServerQuizSheet.size() > 0) {

            int[] courseServerIds = new int[addToServerQuizSheet.size()];
            int[] quizServerIds = new int[addToServerQuizSheet.size()];
            int[] studentServerIds = new int[addToServerQuizSheet.size()];
            int[][] questionServerIds = new int[addToServerQuizSheet.size()][];
            String[][] answerLetters = new String[addToServerQuizSheet.size()][];
            String[][] answerTexts = new String[addToServerQuizSheet.size()][];

            // Row index equals queue index in all six arrays.
            for (int index = 0; index < addToServerQuizSheet.size(); index++) {

                QuizSheet quizSheet = addToServerQuizSheet.get(index);
                Quiz quiz = quizSheet.getQuiz();
                Course course = quizSheet.getCourse();
                Student student = quizSheet.getStudent();

                if (quiz == null || course == null || student == null) {
                    answerLetters[index] = new String[0];
                    answerTexts[index] = new String[0];
                    questionServerIds[index] = new int[0];
                    dataManager.deleteQuizSheetOnSyncFromDB(quizSheet);
                } else {

                    courseServerIds[index] = course.getServer_id();
                    quizServerIds[index] = quiz.getServer_id();
                    studentServerIds[index] = student.getServer_id();
                    answerLetters[index] = quizSheet.getAnswerLettersArray(false);
                    answerTexts[index] = quizSheet.getAnswerTextsArray(false);


                    int quizQuestionsCount = quiz.getQuestions().size();
                    questionServerIds[index] = new int[quizQuestionsCount];
                    for (int questionIndex = 0; questionIndex < quizQuestionsCount; questionIndex++) {
                        questionServerIds[index][questionIndex] = quiz.getQuestions().get(questionIndex).getServer_id();
                    }
                }
            }

            // The capture is labeled with the number of sheets sent.
            SyncResultManager.getInstance().startCapture(R.string.sync_add_quizsheet, addToServerQuizSheet.size());
            QuickKeyApp.getApiHelper().addNewBulkQuizSheet(courseServerIds, quizServerIds, studentServerIds, questionServerIds, answerLetters, answerTexts, new ApiHelper.ApiQuizSheetCallback() {
                @Override
                public void onApiQuizSheetSuccess(QuizSheetResponse response) {

                    syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
                    SyncResultManager.getInstance().nextProgress();

                    sendDeletedQuizSheetsToServer(syncService);
                }

                @Override
                public void onApiQuizSheetError(String errorText) {
                    syncService.onStageError("send new local quiz sheets bulk sync error >" + errorText);
                }
            });

        } else {
            // With nothing to add, progress is not advanced, so a pass then reaches three steps
            // instead of four.
            sendDeletedQuizSheetsToServer(syncService);
        }
    }

    /**
     * Deletes the head of deleteOnServer on the server, then removes its local row, drops it from
     * the queue and calls itself for the next. An empty queue finishes the stage, the only place
     * onStageFinished is called.
     */
    private void sendDeletedQuizSheetsToServer(final SynchronizerService.SynchStageObserver syncService) {

        if (deleteOnServer.size() > 0) {

            final QuizSheet quizSheet = deleteOnServer.get(0);

            SyncResultManager.getInstance().startCapture(R.string.sync_delete_quizsheet, quizSheet.getId());
            QuickKeyApp.getApiHelper().deleteQuizSheet(quizSheet.getServer_id(), new ApiHelper.ApiQuizSheetCallback() {
                @Override
                public void onApiQuizSheetSuccess(QuizSheetResponse response) {

                    try {
                        // The local row is removed only after the server confirms, so a failed
                        // call leaves it in place.
                        dataManager.deleteQuizSheetOnSyncFromDB(quizSheet);
                        deleteOnServer.remove(0);
                        syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());

                        sendDeletedQuizSheetsToServer(syncService);

                    } catch (Exception e) {
                        syncService.onStageError("Send delete quiz sheet sync error >" + e.getMessage());
                    }
                }

                @Override
                public void onApiQuizSheetError(String errorText) {
                    syncService.onStageError("Send delete quiz sheet sync error >" + errorText);
                }
            });

        } else {
            syncService.onStageFinished();
        }
    }

    /**
     * For each live server sheet, looks up the active local sheet with the response's quiz_id and
     * student_id. If that sheet has no server id (null or -1), it adopts the server id, has its
     * answers merged and takes the server's updated_at, linking sheets created offline to their
     * server copy.
     */
    public void updateServerId(QuizSheetResponse[] quizSheetResponses) {
        for (QuizSheetResponse quizSheetResponse : quizSheetResponses) {

            if (quizSheetResponse.deleted_at == null || quizSheetResponse.deleted_at.isEmpty()) {
                QuizSheet quizSheet = dataManager.getActiveQuizSheetByQuizIdAndStudentId(quizSheetResponse.quiz_id, quizSheetResponse.student_id);
                if (quizSheet != null && (quizSheet.getServer_id() == null || quizSheet.getServer_id() == -1)) {
                    try {
                        quizSheet.setServer_id(quizSheetResponse.id);
                        updateLocalQuizAnswersWithServerData(quizSheet, quizSheetResponse);
                        dataManager.updatedQuizSheet(quizSheet, DateAdapter.getJavaDateFromServerDate(quizSheetResponse.updated_at));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void prepareStage() {

        updateOnServerQuizSheet = new ArrayList<>();
        addToServerQuizSheet = new ArrayList<>();
        deleteOnServer = new ArrayList<>();
        quizSheetToInsert = new ArrayList<>();

        dataManager = QuickKeyApp.getDataManager();
        deletedLocallyQuizSheet = dataManager.getDeletedLocallyQuizSheets();

    }

    @Override
    public void clearStage() {
        updateOnServerQuizSheet = null;
        addToServerQuizSheet = null;
        deleteOnServer = null;
        dataManager = null;
        deletedLocallyQuizSheet = null;
    }

    @Override
    public String getId() {
        return STAGE_ID;
    }

    @Override
    public int getMaxProgress() {
        // Matches the four nextProgress calls of a pass that runs every step.
        return 4;
    }
}
