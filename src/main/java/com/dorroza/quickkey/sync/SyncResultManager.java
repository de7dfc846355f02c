/*
 * Collects progress and summary counts for a sync run behind one static instance that
 * createInstance replaces and getInstance returns; getInstance gives null until createInstance is
 * called. A stage brackets each step with startCapture and stopCapture, which time the step and
 * report the percentage of nextProgress steps over maxProgress. Counters keyed by ResultType are
 * incremented or set during the run, and getResult turns the nonzero ones into localized summary
 * lines. Only one capture is open at a time, so a second startCapture replaces the first.
 */
package com.dorroza.quickkey.sync;

import android.content.Context;
import android.text.TextUtils;

import com.dorroza.quickkey.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SyncResultManager {
    /**
     * Divisor that turns a millisecond difference into seconds.
     */
    private static final int MILLISECONDS = 1000;

    private int mCurrentProgress;
    private int mMaxProgress;
    /**
     * Null means no capture is open; stopCapture then returns null instead of progress data.
     */
    private String mStateName = null;
    private long mStartTime;
    private long mStopTime;
    private Context context;

    /**
     * Every ResultType holds a value after reset, so the unboxing reads in getResult and
     * getResultValue find a key.
     */
    private Map<ResultType, Integer> mResultValues;
    /**
     * Maps each of the 24 ResultType values to a caption string resource holding one format
     * placeholder for the count.
     */
    private Map<ResultType, Integer> mResultCaptions;

    private static SyncResultManager singleton;

    public SyncResultManager(Context context, int maxProgress) {
        this.context = context;
        mMaxProgress = maxProgress;
        mResultValues = new EnumMap<ResultType, Integer>(ResultType.class);
        mResultCaptions = new EnumMap<ResultType, Integer>(ResultType.class);
        // Captions load before reset, which fills the value map and zeroes progress.
        loadResultCaptions();
        reset();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int value) {
        mMaxProgress = value;
    }

    /**
     * Floor of the completed share of maxProgress; 1 of 3 steps gives 33, and 4 of 4 gives 100.
     */
    private int calculateProgressPercentage() {
        if(mMaxProgress == 0) {
            return 0;                       // Safe divide by 0
        }
        else {
            return (int) Math.floor(((double) mCurrentProgress / (double) mMaxProgress) * 100);
        }
    }

    private void loadResultCaptions() {
        mResultCaptions.put(ResultType.StudentsAddedLocally, R.string.sync_summary_students_added_locally);
        mResultCaptions.put(ResultType.StudentsUpdatedLocally, R.string.sync_summary_students_updated_locally);
        mResultCaptions.put(ResultType.StudentsDeletedLocally, R.string.sync_summary_students_deleted_locally);
        mResultCaptions.put(ResultType.StudentsAddedRemotely, R.string.sync_summary_students_added_remotely);
        mResultCaptions.put(ResultType.StudentsUpdatedRemotely, R.string.sync_summary_students_updated_remotely);
        mResultCaptions.put(ResultType.StudentsDeletedRemotely, R.string.sync_summary_students_deleted_remotely);

        mResultCaptions.put(ResultType.CoursesAddedLocally, R.string.sync_summary_courses_added_locally);
        mResultCaptions.put(ResultType.CoursesUpdatedLocally, R.string.sync_summary_courses_updated_locally);
        mResultCaptions.put(ResultType.CoursesDeletedLocally, R.string.sync_summary_courses_deleted_locally);
        mResultCaptions.put(ResultType.CoursesAddedRemotely, R.string.sync_summary_courses_added_remotely);
        mResultCaptions.put(ResultType.CoursesUpdatedRemotely, R.string.sync_summary_courses_updated_remotely);
        mResultCaptions.put(ResultType.CoursesDeletedRemotely, R.string.sync_summary_courses_deleted_remotely);

        mResultCaptions.put(ResultType.QuizzesAddedLocally, R.string.sync_summary_quizzes_added_locally);
        mResultCaptions.put(ResultType.QuizzesUpdatedLocally, R.string.sync_summary_quizzes_updated_locally);
        mResultCaptions.put(ResultType.QuizzesDeletedLocally, R.string.sync_summary_quizzes_deleted_locally);
        mResultCaptions.put(ResultType.QuizzesAddedRemotely, R.string.sync_summary_quizzes_added_remotely);
        mResultCaptions.put(ResultType.QuizzesUpdatedRemotely, R.string.sync_summary_quizzes_updated_remotely);
        mResultCaptions.put(ResultType.QuizzesDeletedRemotely, R.string.sync_summary_quizzes_deleted_remotely);

        mResultCaptions.put(ResultType.QuizSheetsAddedLocally, R.string.sync_summary_quizsheets_added_locally);
        mResultCaptions.put(ResultType.QuizSheetsUpdatedLocally, R.string.sync_summary_quizsheets_updated_locally);
        mResultCaptions.put(ResultType.QuizSheetsDeletedLocally, R.string.sync_summary_quizsheets_deleted_locally);
        mResultCaptions.put(ResultType.QuizSheetsAddedRemotely, R.string.sync_summary_quizsheets_added_remotely);
        mResultCaptions.put(ResultType.QuizSheetsUpdatedRemotely, R.string.sync_summary_quizsheets_updated_remotely);
        mResultCaptions.put(ResultType.QuizSheetsDeletedRemotely, R.string.sync_summary_quizsheets_deleted_remotely);
    }

    private String getResultCaption(Context context, ResultType type) {
        return context.getString(mResultCaptions.get(type));
    }

    public void startCapture(String stateName) {
        mStateName = stateName;
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Resolves the resource with the stored context and uses the text as the step name.
     */
    public void startCapture(int stringResId) {
        startCapture(context.getString(stringResId));
    }

    public void startCapture(int captionStringResId, Object... formatArguments) {
        // The resource text is used as a format pattern, as with a caption that receives a
        // student's filter name.
        startCapture(String.format(context.getString(captionStringResId), formatArguments));
    }

    public SynchronizerService.SyncProgressData stopCapture() {

        if(mStateName == null) return null;

        mStopTime = System.currentTimeMillis();

        // Kept as a double so the division yields fractional seconds, for example 1250 ms becomes
        // 1.25.
        double duration = mStopTime - mStartTime;

        SynchronizerService.SyncProgressData progressData = new SynchronizerService.SyncProgressData();

        progressData.stateName = mStateName;
        progressData.duration = duration / MILLISECONDS;           // convert to seconds
        progressData.progress = calculateProgressPercentage();

        // Clearing the name makes a second stopCapture without a new startCapture return null.
        mStateName = null;                          // Prepare for new capture

        return progressData;
    }

    public SynchronizerService.SyncProgressData getResult() {
        // Groups digits by thousands using the default locale's separator, so 1234567 is shown as
        // 1,234,567.
        DecimalFormat countFormat = new DecimalFormat("#,###,###");

        List<String> values = new ArrayList<String>();

        // Lines follow enum declaration order; zero counts are left out entirely.
        for(ResultType type : ResultType.values()) {
            int value = mResultValues.get(type);

            if(value != 0) {
                String resultValue = String.format(getResultCaption(context, type), countFormat.format(value));
                values.add(resultValue);
            }
        }

        SynchronizerService.SyncProgressData progressData = new SynchronizerService.SyncProgressData();

        // One line per nonzero counter, or a single no-data message when every counter is zero.
        progressData.message = values.size() == 0 ? context.getString(R.string.sync_nodata_sync) : TextUtils.join("\n", values);
        return progressData;
    }

    /**
     * Does not touch maxProgress or an open capture; only the step counter and all result values
     * are reset.
     */
    public void reset() {
        mCurrentProgress = 0;
        for(ResultType type : ResultType.values()) {
            mResultValues.put(type, 0);
        }
    }

    public void nextProgress() {
        mCurrentProgress++;
    }

    public void setResultValue(ResultType type, int value) {
        mResultValues.put(type, value);
    }


    /**
     * Relies on reset having stored every key; an absent value would fail when unboxed.
     */
    public int getResultValue(ResultType key) {
        return mResultValues.get(key);
    }

    /**
     * Read, add one, write back; the map holds boxed values, so the update cannot happen in place.
     */
    public void addValueToResultValue(ResultType key) {
        int count = getResultValue(key);
        count++;
        mResultValues.put(key, count);
    }

    /**
     * Replaces any earlier instance, so counts and progress from a previous run are discarded.
     */
    public static SyncResultManager createInstance(Context context, int maxProgress) {
        singleton = new SyncResultManager(context, maxProgress);
        return singleton;
    }

    public static SyncResultManager getInstance() {
        return singleton;
    }

    /**
     * Declaration order decides the order of lines in the getResult summary.
     */
    public enum ResultType {
        StudentsAddedLocally,
        StudentsUpdatedLocally,
        StudentsDeletedLocally,
        StudentsAddedRemotely,
        StudentsUpdatedRemotely,
        StudentsDeletedRemotely,

        CoursesAddedLocally,
        CoursesUpdatedLocally,
        CoursesDeletedLocally,
        CoursesAddedRemotely,
        CoursesUpdatedRemotely,
        CoursesDeletedRemotely,

        QuizzesAddedLocally,
        QuizzesUpdatedLocally,
        QuizzesDeletedLocally,
        QuizzesAddedRemotely,
        QuizzesUpdatedRemotely,
        QuizzesDeletedRemotely,

        QuizSheetsAddedLocally,
        QuizSheetsUpdatedLocally,
        QuizSheetsDeletedLocally,
        QuizSheetsAddedRemotely,
        QuizSheetsUpdatedRemotely,
        QuizSheetsDeletedRemotely,
    }
}
