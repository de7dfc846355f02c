/*
 * Fetches the user profile, decides whether the rest of the data needs syncing, and reconciles the
 * profile in whichever direction is newer. executeStage requests the profile by the local user id.
 * On success it stores the quiz-sheet and student limits, then compares the global modification
 * dates: if they are equal, needToSync turns false and the stage ends. Otherwise the server item
 * totals go to triggerLargeSync, and the name fields are uploaded or copied down according to the
 * updated dates. needToSync and getServerGlobalModificationDate expose the result after the stage,
 * and prepareStage resets needToSync to true beforehand.
 */
package com.dorroza.quickkey.sync;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.requestmodels.UpdateUserBody;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.exceptions.InvalidSyncDataException;

import java.text.ParseException;
import java.util.Date;

public class ProfileSync implements SynchronizerService.SynchStageDelegate {
    public static final String STAGE_ID = "ProfileSync";
    /**
     * Starts true on each run, so only equal global modification dates clear it, and an error
     * leaves it true.
     */
    boolean needToSync;
    DataManager dataManager;
    /**
     * Set only once the server profile is parsed, and not reset by prepareStage.
     */
    Date serverGlobalModificationDate;

    @Override
    public void prepareStage() {
        needToSync = true;
        dataManager = QuickKeyApp.getDataManager();
    }

    @Override
    public void executeStage(final SynchronizerService.SynchStageObserver syncService) {
        SyncResultManager.getInstance().nextProgress();
        SyncResultManager.getInstance().startCapture(R.string.sync_get_profile);
        // Without a local user there is no id to request, so the stage fails at once.
        final User localUser = QuickKeyApp.getDataManager().getUser();
        if (localUser != null) {
            QuickKeyApp.getApiHelper().getProfile(localUser.Id(), new ApiHelper.ApiUserProfileCallback() {
                @Override
                public void onApiProfileSuccess(UserResponse userResponse) {
                    try {
                        User serverUser = new User(userResponse);
                        // The limits are stored before the dates are compared, so they refresh
                        // even when nothing else needs syncing.
                        QuickKeyApp.setQuizSheetLimit(userResponse.monthly_quiz_sheet_limit);
                        QuickKeyApp.setStudentLimit(userResponse.student_limit);
                        serverGlobalModificationDate = serverUser.getGlobal_modification();
                        // compareTo returns zero only for identical instants, so any difference,
                        // even a millisecond, leads to the full comparison below.
                        if (dataManager.getGlobalModificationDate().compareTo(serverGlobalModificationDate) == 0) {
                            needToSync = false;
                            syncService.onStageFinished();
                        }
                        else {
                            // We define our Sync Strategy from total items on Server
                            if(userResponse.courses!=null) {
                                // with_deleted totals include deleted rows. Only courses is
                                // checked for null, and if another total is missing it ends in the
                                // NullPointerException handler below.
                                int courseTotal = userResponse.courses.with_deleted;
                                int studentTotal = userResponse.students.with_deleted;
                                int quizTotal = userResponse.quizzes.with_deleted;
                                int quizSheetTotal = userResponse.quiz_sheets.with_deleted;
                                QuickKeyApp.triggerLargeSync(studentTotal, courseTotal, quizSheetTotal, quizTotal);
                            }
                            Date newUpdatedAt = serverUser.getLastDateUpdated();
                            Date oldUpdatedAt = localUser.getLastDateUpdated();
                            if (newUpdatedAt.before(oldUpdatedAt)) { // Server is outdated
                                // Only the first and last names are sent. The values the server
                                // returns then replace the local ones, saved with the server's
                                // updated_at.
                                QuickKeyApp.getApiHelper().updateProfile(localUser.Id(), new UpdateUserBody(localUser.getFirst_name(), localUser.getLast_name()), new ApiHelper.ApiUserProfileCallback() {
                                    @Override
                                    public void onApiProfileSuccess(UserResponse userResponse) {
                                        try {
                                            User updatedUser = new User(userResponse);
                                            // The local user takes the values returned by the
                                            // server after the update, and is saved.
                                            localUser.copyData(updatedUser);
                                            dataManager.updatedUser(localUser, updatedUser.getUpdated_at());
                                            syncService.onStageFinished();
                                        }
                                        catch (Exception e) {
                                            syncService.onStageError("Set profile sync error >" + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onApiProfileError(String errorMessage) {
                                        syncService.onStageError("Set profile sync error >" + errorMessage);
                                    }
                                });
                            } else if (oldUpdatedAt.before(newUpdatedAt)) { // We are outdated
                                // The server values are copied locally and saved with the server's
                                // updated_at, so both dates match on the next run.
                                localUser.copyData(serverUser);
                                dataManager.updatedUser(localUser, serverUser.getUpdated_at());
                                syncService.onStageFinished();
                            } else {
                                // Equal updated dates mean the profile fields need no transfer.
                                syncService.onStageFinished();
                            }
                        }
                    } catch (ParseException e) {
                        syncService.onStageError("get profile parse exception >" + e.getMessage());
                    } catch (InvalidSyncDataException e) {
                        syncService.onStageError("get profile invalid sync exception >" + e.getMessage());
                    } catch (NullPointerException e){
                        syncService.onStageError("get profile Null Point Exception >" + e.getMessage());
                    } finally {
                        // The capture is closed on every exit of this callback, after the success
                        // or error report.
                        syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
                    }
                }

                @Override
                public void onApiProfileError(String errorMessage) {
                    syncService.onStageError("get profile error >" + errorMessage);
                }
            });
        } else {
            // The capture is closed before the error, as in the success path.
            syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
            syncService.onStageError("get profile error > no local user");
        }
    }

    @Override
    public void clearStage() {

    }

    @Override
    public String getId() {
        return STAGE_ID;
    }

    @Override
    public int getMaxProgress() {
        // Matches the single nextProgress call at the start of executeStage.
        return 1;
    }

    public boolean needToSync() {
        return needToSync;
    }

    public Date getServerGlobalModificationDate() {
        return serverGlobalModificationDate;
    }
}
