/*
 * Shows the progress of a server sync and lets the user leave only once it has ended. onCreate
 * builds the views and passes the activity itself to QuickKeyApp.synchFromServer. The
 * SynchServiceObserver callbacks then append lines to noteStatus and update currentProgress,
 * isFailed and totalTime, and each ends in setStatus, which redraws the log, bar, percentage and
 * Close button on the UI thread. Start and stage callbacks call setStatus(false), which keeps
 * Close disabled; finish and error callbacks call setStatus(true), after which closeActivity
 * either finishes or, after a successful sync launched with the logout extra, logs out and
 * restarts at InitAppActivity.
 */
package com.dorroza.quickkey.activities.sync;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.InitAppActivity;
import com.dorroza.quickkey.adapters.data.SelectableInfo;
import com.dorroza.quickkey.fragments.LoginFragment;
import com.dorroza.quickkey.sync.SynchronizerService;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SynchronizeActivity extends Activity implements SynchronizerService.SynchServiceObserver {

    /**
     * Value forced by onSyncFinished, shown on the bar and as 100% in the label.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Log of status lines in arrival order; setStatus shows them joined by newlines, so an entry
     * that already ends in a newline, such as a stage duration, leaves a blank line after it.
     */
    private List<String> noteStatus;
    private TextView txtPercentage;
    private TextView txtStatus;
    private Button btnClose;
    private ProgressBar pgbSync;
    private ScrollView svStatus;
    /**
     * Read from the launching intent; closeActivity acts on it only when the sync did not fail.
     */
    private boolean isLogoutAfterSync;
    private int colorDisableButton;
    /**
     * Sum in seconds of every stage duration from onSyncStageProgress, reported by prepareResult.
     */
    private double totalTime;
    /**
     * Starts at 0, follows each stage's reported progress, then becomes MAX_PROGRESS at the end;
     * setStatus copies it to the bar and the percentage label.
     */
    private int currentProgress;
    /**
     * Set by onSyncStageError and cleared by onSyncStarted; it makes onSyncFinished return early
     * and makes closeActivity skip the logout.
     */
    private boolean isFailed;
    private List<SelectableInfo> selectedCourses;
    /**
     * When true, the next finish or error callback shows a dialog whose OK ends the activity, and
     * resets the flag so that dialog appears once.
     */
    boolean flagForSyncUnassignedCourses = false;
    Long quizId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronize);

        // Custom Action bar
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.action_bar_custom);

        TextView txtTitle = (TextView) findViewById(R.id.title_custom);
        txtTitle.setText(getString(R.string.title_synchronize));

        // Back button
        backButton();

        isLogoutAfterSync = getIntent().getBooleanExtra("intent_logout_after_sync", false);
        colorDisableButton = getResources().getColor(R.color.disable_text_green_button);
        // Sync callbacks add to it on their thread while setStatus joins it on the UI thread.
        noteStatus = new CopyOnWriteArrayList<>();
        totalTime = 0;

        txtPercentage = (TextView) findViewById(R.id.txt_percentage);
        txtStatus = (TextView) findViewById(R.id.txt_status);
        btnClose = (Button) findViewById(R.id.btn_close);
        pgbSync = (ProgressBar) findViewById(R.id.pgb_sync);
        svStatus = (ScrollView) findViewById(R.id.scv_status);

        pgbSync.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.update_color_3), PorterDuff.Mode.MULTIPLY);

        // The sync is started here with this activity passed in; the unassigned-courses extras
        // below are read only after this call returns.
        QuickKeyApp.getInstance().synchFromServer(this);

        // getBoolean and getLong fall back to false and 0 when a key is missing from the extras.
        if (getIntent().hasExtra("flagForSyncUnassignedCourses")) {

            flagForSyncUnassignedCourses = getIntent().getExtras().getBoolean("flagForSyncUnassignedCourses");
            quizId = getIntent().getExtras().getLong("selectedQuizId");

        }
    }

    /**
     * Appends the closing block after the success line: the total time through the sync_total_time
     * pattern, the summary heading, then the message the service returned.
     */
    private void prepareResult(String msg) {
        String note;

        // Append order: Total time - Summary - Result message
        note = getString(R.string.sync_total_time);
        // For example, stages of 1.2, 0.5 and 2.0 seconds make totalTime 3.7 here.
        noteStatus.add(String.format(note, totalTime));

        noteStatus.add(getString(R.string.sync_summary));

        noteStatus.add(msg);

    }


    // Back button
    public void backButton(){
        // Hides the back arrow of the shared custom action bar, so the screen is left through
        // closeActivity.
        ImageView ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setVisibility(View.GONE);
    }

    /**
     * Because super is not called, the back key does nothing and the screen cannot be left
     * mid-sync.
     */
    @Override
    public void onBackPressed() {
        // prevent user to exit while synching
    }

    public void closeActivity(View view) {
        // Logout happens only after a successful sync; after a failure the screen just closes.
        if (!isFailed && isLogoutAfterSync) {
            new LoginFragment().logout();

            Intent initApp = new Intent(this, InitAppActivity.class);
            // NEW_TASK with CLEAR_TASK drops every activity in the current task, so back cannot
            // return to screens of the logged-out session.
            initApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(initApp);
        } else {
            finish();
        }
    }

    // utilities
    public void setStatus(final boolean enable) {
        // Callbacks may arrive off the UI thread, so every view change is posted through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                txtStatus.setText(TextUtils.join("\n", noteStatus));
                btnClose.setEnabled(enable);
                int selectColor = enable ? Color.WHITE : colorDisableButton;
                btnClose.setTextColor(selectColor);

                pgbSync.setProgress(currentProgress);
                // For example, a progress of 42 shows as 42%.
                txtPercentage.setText(String.format("%d%%", currentProgress));
                // Posting the scroll lets the ScrollView lay out the new text first, so getBottom
                // includes the added lines and the latest status stays in view.
                svStatus.post(new Runnable() {
                    @Override
                    public void run() {
                        svStatus.scrollTo(0, txtStatus.getBottom());
                    }
                });
            }
        });

    }

    @Override
    public void onSyncStageStart(String stage) {
        // not process by this Activity
    }

    @Override
    public void onSyncStageProgress(SynchronizerService.SyncProgressData info) {
        noteStatus.add(info.stateName);
        // A duration of 1.5 reads ~1.500 sec(s).
        noteStatus.add(String.format("~%.03f sec(s)\n", info.duration));
        currentProgress = info.progress;
        totalTime += info.duration;

        setStatus(false);
    }

    @Override
    public void onSyncFinished(final SynchronizerService.SyncProgressData info) {
        if (isFailed) return; // the service ends a failed sync too; its error is already shown
        if(flagForSyncUnassignedCourses) {
            flagForSyncUnassignedCourses = false;
            // Dialogs must be shown on the UI thread; the result lines below are still added while
            // the dialog is up.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    QKDialogs.ShowError(SynchronizeActivity.this, "Course assigned to Quiz! " +
                                    "You will now be taken back to the Course Selection Screen",
                            new QKDialogs.DialogErrorCallback() {
                                @Override
                                public void onOkPressed() {

                                    finish();
                                }
                            });
                }
            });
        }

        String note;
        // Forces a full bar even if the last stage reported less.
        currentProgress = MAX_PROGRESS;

        note = getString(R.string.status_sync_success);
        noteStatus.add(note);
        prepareResult(info.message);
        setStatus(true);
    }

    @Override
    public void onSyncStarted() {
        String note;

        note = getString(R.string.status_syncing);
        currentProgress = 0;
        isFailed = false;

        // The status_syncing pattern takes one argument, which an empty string fills.
        noteStatus.add(String.format(note, ""));
        setStatus(false);
    }

    @Override
    public void onSyncStageError(String error) {
        // Same one-shot dialog as in onSyncFinished, with the failure wording.
        if(flagForSyncUnassignedCourses) {
            flagForSyncUnassignedCourses = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    QKDialogs.ShowError(SynchronizeActivity.this,
                            "We’re sorry, your Internet connection appears to be unstable. Sync was not completed" +
                                    " and the Course was not assigned to this quiz",
                            new QKDialogs.DialogErrorCallback() {
                                @Override
                                public void onOkPressed() {

                                    finish();
                                }
                            });


                }
            });
        }

        String note;

        // Set before the UI update, so a later onSyncFinished returns early and closeActivity
        // skips the logout.
        isFailed = true;
        note = getString(R.string.status_sync_failed);
        // The error text fills the status_sync_failed pattern, and Close is enabled so the user
        // can leave.
        noteStatus.add(String.format(note, error));
        setStatus(true);
    }
}
