/*
 * Shows the students linked to a quiz in an expandable list, split by two radio buttons into those
 * with a taken quiz sheet and those with an untaken one. The quiz arrives either by id through
 * createInstance or directly through setQuiz, and onCreate reloads it from the id argument.
 * onCreateView binds filteredStudents to a ResultQuizStudentAdapter, and onActivityCreated builds
 * the full studentsInfo list and applies the taken filter. onResume rebuilds the list and
 * reapplies whichever filter is checked. Each filter copies the matching entries from studentsInfo
 * into filteredStudents, sorts them and notifies the adapter.
 */
package com.dorroza.quickkey.fragments.results;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.results.StudentQuizInfo;
import com.dorroza.quickkey.adapters.results.ResultQuizStudentAdapter;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResultQuizStudentsFragment extends Fragment {

    /** ==============================================================================================
     * Properties
     * ============================================================================================== */

    List<StudentQuizInfo> studentsInfo;
    /**
     * studentsInfo holds every student of the quiz. filteredStudents is the list the adapter
     * shows, so the filters clear and refill it in place instead of replacing it.
     */
    List<StudentQuizInfo> filteredStudents;

    ExpandableListView listViewStudents;
    ResultQuizStudentAdapter expandableAdapter;
    Quiz quiz;

    RadioButton buttTaken;
    RadioButton buttUntaken;
    
    /** ==============================================================================================
     * Constructor
     * ============================================================================================== */

    public static ResultQuizStudentsFragment createInstance(long quizId) {
        // Only the id is stored; onCreate loads the quiz from it.
        Bundle extras = new Bundle();
        extras.putLong(Constants.ik_quiz_id, quizId);

        ResultQuizStudentsFragment instance = new ResultQuizStudentsFragment();
        instance.setArguments(extras);

        return instance;
    }

    /**
     * This is the alternative to createInstance. It must run before onCreateView, because the
     * adapter there takes the filteredStudents list created here, and before the fragment is
     * added, because it also keeps the quiz id in the arguments for a recreation.
     */
    public ResultQuizStudentsFragment setQuiz(Quiz currentQuiz) {
        this.quiz = currentQuiz;
        this.studentsInfo = new ArrayList<StudentQuizInfo>();
        this.filteredStudents = new ArrayList<StudentQuizInfo>();
        Bundle extras = new Bundle();
        extras.putLong(Constants.ik_quiz_id, currentQuiz.getId());
        this.setArguments(extras);

        return this;
    }
    
    /** ==============================================================================================
     * Fragment lifecycle
     * ============================================================================================== */

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle extras = this.getArguments();

        // The quiz id argument, from createInstance or setQuiz, gives the quiz and fresh lists,
        // also after a recreation. Without one, the quiz and lists set earlier are kept.
        if (extras != null && extras.containsKey(Constants.ik_quiz_id)) {
            long quizId = extras.getLong(Constants.ik_quiz_id);
            this.quiz = QuickKeyApp.getDataManager().getQuiz(quizId);
            this.studentsInfo = new ArrayList<StudentQuizInfo>();
            this.filteredStudents = new ArrayList<StudentQuizInfo>();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_results_quiz_by_students, container, false);

        listViewStudents = (ExpandableListView) view.findViewById(R.id.list_students);

        // filteredStudents must already exist here, created by onCreate or setQuiz, because the
        // adapter keeps this list object.
        expandableAdapter = new ResultQuizStudentAdapter(this.getActivity(), this.filteredStudents);
        listViewStudents.setAdapter(expandableAdapter);

        buttTaken = (RadioButton) view.findViewById(R.id.tab_taken);
        buttUntaken = (RadioButton) view.findViewById(R.id.tab_untaken);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the host's menu items with the empty menu while this fragment supplies options;
        // setHasOptionsMenu below enables this call.
        menu.clear();
        inflater.inflate(R.menu.empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);

        // The full list is built here, once the quiz is set and before the first filter runs.
        this.fillStudentsList();

        buttTaken.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On a switch, the shown list is emptied and the adapter notified before the new
                // filter refills it.
                if (isChecked) {
                    filteredStudents.clear();
                    expandableAdapter.notifyDataSetChanged();
                    setFilterByTaken();
                }
            }
        });

        buttUntaken.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    filteredStudents.clear();
                    expandableAdapter.notifyDataSetChanged();
                    setFilterByUntaken();
                }
            }
        });

        // Starts on the taken filter, without checking which button is selected.
        this.setFilterByTaken();
    }


    /** ==============================================================================================
     * Utils
     * ============================================================================================== */

    private void fillStudentsList() {
        // Rebuilds from the quiz's associated students on every call, so the quiz must be set.
        // There is one StudentQuizInfo per student, in the order the quiz returns them.
        this.studentsInfo.clear();

        for (Student student : quiz.getAssociatedStudentsFilter()) {
            StudentQuizInfo crtStudent = new StudentQuizInfo(student, quiz);

            this.studentsInfo.add(crtStudent);
        }
    }

    /** ==============================================================================================
     * Activity Lifecycle
     * ============================================================================================== */

    @Override
    public void onResume() {
        super.onResume();

        // Each resume rebuilds from stored data and then reapplies the checked filter.
        this.fillStudentsList();

        if (buttTaken.isChecked())
            this.setFilterByTaken();
        else if (buttUntaken.isChecked())
            this.setFilterByUntaken();
    }

    /** ==============================================================================================
     * Filters
     * ============================================================================================== */

    private void setFilterByTaken() {
        // Matches keep studentsInfo's order until the sort by StudentQuizInfo.COMPARATOR. With no
        // matches the list ends up empty and the adapter is still notified.
        this.filteredStudents.clear();

        for (StudentQuizInfo studentInfo : this.studentsInfo) {
            if (studentInfo.hasTakenQuizSheet())
                this.filteredStudents.add(studentInfo);
        }

        Collections.sort(this.filteredStudents, StudentQuizInfo.COMPARATOR);
        expandableAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as setFilterByTaken, keeping the entries whose hasUnTakenQuizSheet is true.
     */
    private void setFilterByUntaken() {
        this.filteredStudents.clear();

        for (StudentQuizInfo studentInfo : this.studentsInfo) {
            if (studentInfo.hasUnTakenQuizSheet())
                this.filteredStudents.add(studentInfo);
        }

        Collections.sort(this.filteredStudents, StudentQuizInfo.COMPARATOR);
        expandableAdapter.notifyDataSetChanged();
    }
}
