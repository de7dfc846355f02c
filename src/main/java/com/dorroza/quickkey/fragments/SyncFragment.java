/*
 * Shows the progress of the start-up synchronization in a label and a progress bar, and reports
 * the end of it to a SyncDelegate. On first creation, onActivityCreated either asks QuickKeyApp to
 * sync, passing this fragment as the observer, or finishes at once. The observer callbacks then
 * update the label and record any error. onSyncFinished hands the delegate the recorded error or
 * an empty string. The delegate must be set before onActivityCreated, because the no-sync path
 * calls onSyncFinished synchronously from there.
 */
package com.dorroza.quickkey.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.test.UiThreadTest;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorroza.quickkey.BuildConfiguration;
import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.sync.SynchronizerService;

public class SyncFragment extends Fragment implements SynchronizerService.SynchServiceObserver {
    public static String FRG_TAG = "SyncFragment";
    /**
     * Set by onSyncStageError to Constants.CHANGE_USERNAME or Constants.ERROR_SYNC and passed to
     * the delegate on finish; nothing here clears it, so once set it is reported by every later
     * onSyncFinished.
     */
    public String error;

    public interface SyncDelegate{
        public void onAppSynchronized(String errorMessage);
    }

    public TextView lblSyncMessage;
    public ProgressBar progressbar;

    SyncDelegate syncDelegate;

    public SyncFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sync, container, false);
        lblSyncMessage =(TextView) rootView.findViewById(R.id.lblSyncState);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        progressbar.setProgress(0);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a fresh creation starts the flow; after a recreation with saved state, neither a
        // sync nor a finish is triggered, so this instance makes no delegate call.
        if (savedInstanceState == null) {
            if (BuildConfiguration.syncAtStart())
                this.syncWithServer();
            else
                this.onSyncFinished(null);
        }
    }

    public void SetSyncDelegate(SyncDelegate delegate){
        this.syncDelegate = delegate;
    }

    private void syncWithServer() {
        QuickKeyApp qkApp = QuickKeyApp.getInstance();
        // A false return means no server sync was started; finishing with null progress data still
        // notifies the delegate.
        if(!qkApp.synchFromServer(this))
            this.onSyncFinished(null); // no synchronization necessary
    }

    @UiThreadTest
    private synchronized void updateStatusLabel(final String message){
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lblSyncMessage.setText(message);
                progressbar.setProgress(0);
            }
        });

    }

    @Override
    public void onSyncStarted() {
        // Callbacks can arrive after the fragment is detached; isAdded guards the getResources
        // call, which would otherwise throw IllegalStateException.
        if(!isAdded())
            return;
        updateStatusLabel(getResources().getString(R.string.sync_initial_data_message));
    }

    @Override
    public void onSyncStageStart(final String identifier) {
        if(!isAdded())
            return;
        // Identifiers are matched exactly; an unknown identifier, e.g. "GradesSync", leaves the
        // label as it was.
        if ("ProfileSync".equals(identifier))
            updateStatusLabel(getResources().getString(R.string.sync_profile));
        else if("StudentsSync".equals(identifier))
            updateStatusLabel(getResources().getString(R.string.sync_students));
        else if("CourseSync".equals(identifier))
            updateStatusLabel(getResources().getString(R.string.sync_courses));
        else if("QuizzSync".equals(identifier))
            updateStatusLabel(getResources().getString(R.string.sync_quizzes));
        else if("ResultsSync".equals(identifier))
            updateStatusLabel(getResources().getString(R.string.sync_results));
    }

    @Override
    public void onSyncStageProgress(SynchronizerService.SyncProgressData progressData) {
    }

    @Override
    public void onSyncStageError(String message) {
        if (getActivity() == null)
            return;
        updateStatusLabel(getActivity().getResources().getString(R.string.sync_error));
        // message must be non-null since equals is called on it; only CHANGE_USERNAME is kept
        // distinct, and any other text becomes ERROR_SYNC.
        if(message.equals(Constants.CHANGE_USERNAME))
            error = Constants.CHANGE_USERNAME;
        else
            error = Constants.ERROR_SYNC;
    }

    @Override
    public void onSyncFinished(SynchronizerService.SyncProgressData progressData) {
        // syncDelegate is dereferenced without a null check, so it must be set whenever this runs
        // while attached; the delegate gets an error code or an empty string for success, never
        // null.
        if (isAdded() && getActivity() != null) {
            updateStatusLabel(getActivity().getResources().getString(R.string.sync_complete));

            if (error != null)
                this.syncDelegate.onAppSynchronized(error);
            else
                this.syncDelegate.onAppSynchronized("");
        }
    }
}
