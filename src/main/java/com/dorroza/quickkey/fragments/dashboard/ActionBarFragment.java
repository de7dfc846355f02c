/*
 * Bar of action buttons whose clicks are forwarded to an ActionBarDelegate, plus a sync warning
 * icon that the host can show or hide. Views are bound in onCreateView and listeners are attached
 * in onActivityCreated, which the lifecycle runs afterwards. The delegate is read at click time,
 * so it can be set before or after that, and a click with no delegate does nothing.
 */
package com.dorroza.quickkey.fragments.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorroza.quickkey.R;

public class ActionBarFragment extends Fragment{
    public static String FRG_TAG = "ActionBarFragment";

    /**
     * Implemented by the host screen; the quizzes, courses, students and results buttons each call
     * the matching method.
     */
    public interface ActionBarDelegate{
        public void onQuizesPressed();
        public void onCoursesPressed();
        public void onStudentsPressed();
        public void onResultsPressed();

        public void onRabbitActionPressed();
    }

    /**
     * May be null; every listener checks it before calling.
     */
    ActionBarDelegate actionBarDelegate;

    Button btnQuizzes;
    Button btnCourses;
    Button btnAction;
    Button btnStudents;
    Button btnResults;
    TextView txtSyncWarning;

    public ActionBarFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_action_bar, container, false);
        btnQuizzes = (Button)rootView.findViewById(R.id.action_button_quizzes);
        btnCourses = (Button)rootView.findViewById(R.id.action_button_courses);
        btnAction = (Button)rootView.findViewById(R.id.action_button_rabbit);
        btnStudents = (Button)rootView.findViewById(R.id.action_button_students);
        btnResults = (Button)rootView.findViewById(R.id.action_button_results);
        txtSyncWarning = (TextView) rootView.findViewById(R.id.icon_sync_warning);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on the button fields bound in onCreateView; if the layout lacked one of these
        // ids, the field would be null and this setup would throw.
        btnQuizzes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionBarDelegate != null)
                    actionBarDelegate.onQuizesPressed();
            }
        });

        btnCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionBarDelegate != null)
                    actionBarDelegate.onCoursesPressed();
            }
        });

        btnStudents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionBarDelegate != null)
                    actionBarDelegate.onStudentsPressed();
            }
        });

        btnResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionBarDelegate != null)
                    actionBarDelegate.onResultsPressed();
            }
        });

        // TODO: set behavior for action button
    }

    public void setActionBarDelegate(ActionBarDelegate delegate){
        this.actionBarDelegate = delegate;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the icon keeps its space and the buttons do not shift.
     * Must be called after onCreateView has bound txtSyncWarning, otherwise it throws a
     * NullPointerException.
     */
    public void setSyncWarningVisibility(boolean isVisible){
        this.txtSyncWarning.setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);
    }
}
