/*
 * Runs at process start to build the app-wide singletons (secure preferences, data manager and API
 * helper) and then restores a saved session. Static getters reach these through the stored
 * instance, so they work only after onCreate. Login and logout keep the preferences, the helper's
 * session and the data manager in step. Sync starts are refused while the sync service is already
 * running, and the one-shot flags for large syncs and updates are cleared by the call that reads
 * them. Monthly quiz sheet and student quotas live in the secure preferences.
 */
package com.dorroza.quickkey;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.exceptions.SyncServiceAlreadyRunningException;
import com.dorroza.quickkey.sync.SynchronizerService;
import com.dorroza.quickkey.utils.SecurePreferences;
import com.sbstrm.appirater.Appirater;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.util.Date;

public class QuickKeyApp extends Application {

    /**
     * Set in onCreate; before that, getInstance returns null and the accessors that go through it
     * throw NullPointerException.
     */
    private static QuickKeyApp instance;
    /**
     * Stored by synchFromServer before the service starts and read back through getSynchDelegate;
     * it is null when a sync was started without an observer.
     */
    private SynchronizerService.SynchServiceObserver synchDelegate;
    private DataManager dataManager;
    private ApiHelper apiHelper;
    private SecurePreferences securePreferences;

    //Synch status
    private boolean isLargeSynch = false;
    /**
     * Remote counts from the last triggerLargeSync call, and 0 until it runs.
     */
    private int nrRemoteStudents;
    private int nrRemoteCourses;
    private int nrRemoteQuizSheets;

    private boolean needUpdate = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        Appirater.appInitiate(this);

        // Assigned before the helpers are built, and all of them exist before fetchRecentData,
        // because that call reads through getSecure and getInstance.
        instance = this;
        securePreferences = new SecurePreferences(this, Constants.ENCRIPTED_PREFERENCES, Constants.ENCRIPT_KEY, true);
        dataManager = new DataManager(getApplicationContext());
        apiHelper = BuildConfiguration.getApiHelper();

        BuildConfiguration.initializeIntercom(this);

        fetchRecentData();
    }

    public static QuickKeyApp getInstance() {
        return instance;
    }

    /**
     * For a user on the new quiz builder (matched case-insensitively), this rewrites the site of
     * the one shared helper. The change lasts for every later caller until logout sets the
     * configured site back.
     */
    public static ApiHelper getApiHelper() {
        User user = getDataManager().getUser();
        if (user != null) {
            // Users on the new quiz builder are served by a separate endpoint
            if (user.getQuiz_builder() != null &&
                    user.getQuiz_builder().equalsIgnoreCase("new_quiz_builder")) {
                getInstance().apiHelper.setApiSite("https://ai.gradescan.example/api/v2");
            }
        }
        return getInstance().apiHelper;
    }

    public static DataManager getDataManager() {
        return getInstance().dataManager;
    }

    public static void saveSecure(String key, String value) {
        getInstance().securePreferences.put(key, value);
    }

    public static String getSecure(String key) {
        return getInstance().securePreferences.getString(key);
    }

    /**
     * The significant event fires only at 100 or more active quiz sheets; the launch is recorded
     * on every call.
     */
    public static void checkAppiraterEvent(Context context) {
        //Appirater
        if (QuickKeyApp.getDataManager().getActiveQuizSheetsFromDB().size() >= Constants.NUMBER_QUIZ_SHEET_TO_RATE) Appirater.significantEvent(context);
        Appirater.appLaunched(context);
    }

    /**
     * Restores a session only when both id and token are stored; a stored id that is not an
     * integer makes parseInt throw.
     */
    private void fetchRecentData() {
        String id = getSecure(Constants.kpUser);
        String token = getSecure(Constants.kpToken);
        if (token == null || id == null) return; //Not logged in
        dataManager.loadAppData(Integer.parseInt(id));
        User user = dataManager.getUser();
        if (user != null) apiHelper.setSession(user.getAuthentication_token(), user.getEmail());
    }

    /**
     * If building the User fails with ParseException, nothing has been saved yet and false is
     * returned. Otherwise the id and token are stored first, then the session and the user are
     * set.
     */
    public boolean logNewUser(UserResponse profileUser) {
        try {
            User user = new User(profileUser);
            saveSecure(Constants.kpUser, String.valueOf(user.Id()));
            saveSecure(Constants.kpToken, String.valueOf(user.getAuthentication_token()));
            apiHelper.setSession(user.getAuthentication_token(), user.getEmail());
            dataManager.setUser(user);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean logout() {
        // Captured before the session is cleared, and removed only after the stored keys and the
        // helper session are reset.
        User userToRemove = getDataManager().getUser();

        saveSecure(Constants.kpUser, null);
        saveSecure(Constants.kpToken, null);
        apiHelper.setSession(null, null);
        dataManager.setUserLogout();

        //Reset endpoint back from the new quiz builder
        getInstance().apiHelper.setApiSite(BuildConfiguration.getApiSite());

        //Delete child records and User
        getDataManager().removeUser(userToRemove);
        getDataManager().clearData();

        return true;
    }

    public SynchronizerService.SynchServiceObserver getSynchDelegate() {
        return synchDelegate;
    }

    /**
     * Returns false and keeps the previous observer if the service is already running; otherwise
     * the observer is stored before startService, so it is in place when the service starts.
     */
    public boolean synchFromServer(SynchronizerService.SynchServiceObserver synchDelegate) {
        if (isServiceRunning(SynchronizerService.class)) {
            return false;
        }
        this.synchDelegate = synchDelegate;

        Intent intent = new Intent(getApplicationContext(), SynchronizerService.class);
        startService(intent);
        return true;
    }

    /**
     * Starts a sync with no observer; the boolean result is dropped.
     */
    public void synchFromServer() throws SyncServiceAlreadyRunningException {
        synchFromServer(null);
    }

    /**
     * Matches by fully qualified class name across every running service; Integer.MAX_VALUE lifts
     * the limit on how many are listed.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    /**
     * Read and clear: after a true result, the next call returns false until triggerLargeSync sets
     * the flag again.
     */
    public static boolean checkLargeSync() {
        boolean result = getInstance().isLargeSynch;
        getInstance().isLargeSynch = false;
        return result;
    }

    /**
     * Example: 2000 students, 400 courses, 100 sheets and 0 other sum to 2500, which is not over
     * the threshold, so the flag is false; one more row makes it true. Only the first three counts
     * are kept.
     */
    public static void triggerLargeSync(int students, int courses, int quizSheets, int other) {
        getInstance().nrRemoteStudents = students;
        getInstance().nrRemoteCourses = courses;
        getInstance().nrRemoteQuizSheets = quizSheets;

        if (students + courses + quizSheets + other > Constants.SYNC_LARGE_AMOUNT_DATA) {
            getInstance().isLargeSynch = true;
        } else {
            getInstance().isLargeSynch = false;
        }
    }

    public static void clearLargeSync() {
        getInstance().isLargeSynch = false;
    }

    /**
     * Returns the counts stored by triggerLargeSync, or 0 for any other id.
     */
    public static int getSyncRowCount(int dataType) {
        switch (dataType) {
            case Constants.SYNC_STUDENT_COUNT_ID:
                return getInstance().nrRemoteStudents;
            case Constants.SYNC_COURSE_COUNT_ID:
                return getInstance().nrRemoteCourses;
            case Constants.SYNC_QUIZSHEET_COUNT_ID:
                return getInstance().nrRemoteQuizSheets;
            default:
                return 0;
        }
    }

    /**
     * Read and clear, like checkLargeSync.
     */
    public static boolean checkNeedUpdate() {
        boolean result = getInstance().needUpdate;
        getInstance().needUpdate = false;
        return result;
    }

    public static void triggerNeedUpdate() {
        getInstance().needUpdate = true;
    }

    /**
     * Counts sheets made since the month began. Entering a new month stores the current count as
     * the baseline, so the first call in a month returns the full limit. Example: limit 100,
     * baseline 40 and now 55 give 100 - 15 = 85; deleting sheets below the baseline can push the
     * result above the limit.
     */
    public static int getRemainingQuizSheetMonthly() {
        //check monthly limit
        int nrQuizSheets = getInstance().dataManager.getNumberOfActiveQuizSheets();
        String currentYearMonth = DateFormat.format("yyyyMM", new Date()).toString();
        String storedYearMonth = QuickKeyApp.getSecure(Constants.QUIZ_SHEET_QUOTA_LAST_MONTH_KEY);

        if (storedYearMonth == null || !currentYearMonth.equals(storedYearMonth)) {
            QuickKeyApp.saveSecure(
                    Constants.QUIZ_SHEET_QUOTA_LAST_MONTH_KEY, currentYearMonth);
            QuickKeyApp.saveSecure(
                    Constants.QUIZ_SHEET_QUOTA_LAST_AMOUNT_KEY, String.valueOf(nrQuizSheets));
        }
        int lastMonthAmount =
                Integer.parseInt(QuickKeyApp.getSecure(Constants.QUIZ_SHEET_QUOTA_LAST_AMOUNT_KEY));
        return getQuizSheetLimit() - (nrQuizSheets - lastMonthAmount);
    }

    /**
     * A missing value makes parseInt(null) throw NumberFormatException too, so both unset and
     * non-numeric values fall back to 100.
     */
    public static int getQuizSheetLimit() {
        String value = QuickKeyApp.getSecure(Constants.QUIZ_SHEET_QUOTA_LIMIT_KEY);
        int limit;
        try {
            limit = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            limit = Constants.QUIZ_SHEET_QUOTA_MONTHLY;
        }
        return limit;
    }

    /**
     * Null or empty input leaves the stored limit unchanged.
     */
    public static void setQuizSheetLimit(String value) {
        if (value != null && !value.isEmpty())
            QuickKeyApp.saveSecure(Constants.QUIZ_SHEET_QUOTA_LIMIT_KEY, value);
    }

    /**
     * Unset and non-numeric values both give the 200 default; null is returned only in the empty
     * case.
     */
    public static Integer getStudentLimit() {
        String value = QuickKeyApp.getSecure(Constants.STUDENT_QUOTA_LIMIT_KEY);

        if (value == null) {
            return Constants.STUDENT_QUOTA;
        }

        // An empty stored limit means no limit
        if (value.isEmpty()) {
            return null;
        }

        Integer limit;
        try {
            limit = Integer.valueOf(value);
        } catch (NumberFormatException nfe) {
            limit = Constants.STUDENT_QUOTA;
        }
        return limit;
    }

    /**
     * Unlike setQuizSheetLimit, this stores an empty value, which getStudentLimit reads as no
     * limit; only null is ignored.
     */
    public static void setStudentLimit(String value) {
        if (value != null)
            QuickKeyApp.saveSecure(Constants.STUDENT_QUOTA_LIMIT_KEY, value);
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId,
                duration);
        // A text toast has no view from API 30 on (targetSdk 30+), so there is nothing to centre.
        TextView textViewToCenter = toast.getView() == null ? null : (TextView) toast
                .getView().findViewById(
                        android.R.id.message);

        if (textViewToCenter != null) {
            textViewToCenter.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewToCenter
                    .getLayoutParams();
            // Margins are in pixels, 40 on each side, written into the text view's existing layout
            // params.
            params.setMargins(40, 0, 40, 0);
        }
        toast.show();
    }
}
