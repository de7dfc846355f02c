/*
 * Lists active quizzes for a course, for all courses of a student, or for every stored quiz, and
 * lets the host add or remove quizzes through a delegate. The arguments "adapterType" and
 * "adapterAction" choose the row adapter and which detail screen a tap opens. The fragment never
 * writes stored data itself: the add button starts SelectionActivity and passes its result to
 * onQuizzesAdded, and the long-press remove action calls onQuizzesRemoved. The list is rebuilt
 * from the data manager on each onResume and after a removal.
 */
package com.dorroza.quickkey.fragments.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.QuizDetailActivity;
import com.dorroza.quickkey.activities.detail.TakenQuizDetailActivity;
import com.dorroza.quickkey.activities.selections.SelectionActivity;
import com.dorroza.quickkey.adapters.QuizAverageStatAdapter;
import com.dorroza.quickkey.adapters.QuizTakenStatsAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.StudentByCourse;

import java.util.ArrayList;
import java.util.List;

public class QuizzesListAddRemoveFragment extends Fragment{

    // View
    Button buttAddQuiz;
    /**
     * Looked up through the activity in onActivityCreated, not through the fragment's own view, so
     * the id must resolve in the activity's view hierarchy.
     */
    ListView listViewQuizzes;

    // Data
    List<QuizInfo> allQuizzes;
    /**
     * Scope selectors: courseInfo wins over studentInfo, and with neither set every stored quiz is
     * listed and the add button is hidden.
     */
    CourseInfo courseInfo;
    StudentInfo studentInfo;
    /**
     * Non-null only while the contextual bar is open; reset in onDestroyActionMode.
     */
    ActionMode actionMode;
    QuizInfo contextQuiz;
    View contextView;

    // Delegate
    QuizzesListAddRemoveFragment.QuizzesAddRemoveDelegate addRemoveDelegate;

    /**
     * Empty public constructor, which the framework uses when re-creating the fragment; the setter
     * values are not saved.
     */
    public QuizzesListAddRemoveFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_quizzes_add, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        allQuizzes = new ArrayList<QuizInfo>();

        listViewQuizzes = (ListView) getActivity().findViewById(R.id.list_quizzes);

        // Defaults used when no arguments bundle exists or a key is missing: adapter 0 with tap
        // action 1.
        int adapterType = 0;
        int adapterAction = 1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            adapterType = bundle.getInt("adapterType", 0);
            adapterAction = bundle.getInt("adapterAction", 1);
        }

        // Only types 0 and 1 create an adapter.
        ArrayAdapter adapter = null;

        if (adapterType == 0) {
            adapter = new QuizTakenStatsAdapter(getActivity(), R.layout.item_adapter_quiz_taken_stats, allQuizzes);
        } else if (adapterType == 1) {
            adapter = new QuizAverageStatAdapter(getActivity(), R.layout.item_adapter_quiz_average_stats, allQuizzes);
        }
        // Copied into a final local because adapterAction is reassigned above and the anonymous
        // listener can only capture a final value.
        final int actionType = adapterAction;
        listViewQuizzes.setAdapter(adapter);
        listViewQuizzes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Action 1 opens the quiz detail and action 0 opens the taken-quiz detail; any
                // other value only closes the contextual bar.
                if (actionType == 1) {
                    openQuizDetailView(allQuizzes.get(position).getId());
                } else if (actionType == 0) {
                    openStudentByQuizView(allQuizzes.get(position).getId());
                }

                hideActionMenu();
            }
        });
        listViewQuizzes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // contextQuiz and contextView are set before startActionMode because the callback
                // reads them while the bar is prepared and destroyed.
                contextQuiz = allQuizzes.get(position);
                contextView = view;
                actionMode = getActivity().startActionMode(actionModeCallback);
                view.setSelected(true);
                return true;
            }
        });

        // Visible only when a course or student is set; configureQuizzes can hide it again when
        // every active quiz is already listed.
        buttAddQuiz = (Button) getActivity().findViewById(R.id.butt_add_quiz);

        if (studentInfo == null && courseInfo == null) {
            buttAddQuiz.setVisibility(View.GONE);
        } else {
            buttAddQuiz.setVisibility(View.VISIBLE);
            buttAddQuiz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAddQuizzes();
                }
            });
        }


    }

    /**
     * Both detail screens receive the quiz id under "intent_selected_quiz".
     */
    private void openStudentByQuizView(long quizId) {
        Intent intentQuizDetail = new Intent(getActivity(), TakenQuizDetailActivity.class);
        intentQuizDetail.putExtra("intent_selected_quiz", quizId);
        startActivity(intentQuizDetail);
    }

    private void openQuizDetailView(long quizId) {

        Intent intentQuizDetail = new Intent(getActivity(), QuizDetailActivity.class);
        intentQuizDetail.putExtra("intent_selected_quiz", quizId);
        startActivity(intentQuizDetail);

    }


    @Override
    public void onResume() {
        super.onResume();
        // configureQuizzes only rebuilds the data list, so refreshList must follow it for the rows
        // to redraw.
        configureQuizzes();
        refreshList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the contextual bar so it does not outlive the visible fragment.
        hideActionMenu();
    }


    /**
     * Gathers quizzes by scope, then keeps only the active ones. A course that is no longer stored
     * yields an empty list. In the student branch, duplicates are found with contains, so they
     * depend on Quiz equality.
     */
    private void configureQuizzes() {
        List<Quiz> quizzes = new ArrayList<Quiz>();
        if (courseInfo != null) {
            Course course = QuickKeyApp.getDataManager().getCourse(courseInfo.getId());

            if (course != null) {
                // The course's list is only read below, never modified.
                quizzes = course.getQuizzes();
            }
        } else if (studentInfo != null) {
            // A quiz shared by several of the student's courses is added once.
            for (StudentByCourse sbc : QuickKeyApp.getDataManager().getStudent(studentInfo.getId()).getStudentByCourseList()) {
                for (Quiz iterQuiz : sbc.getCourse().getQuizzes()) {
                    if (!quizzes.contains(iterQuiz)) quizzes.add(iterQuiz);
                }
            }
        } else {
            quizzes = QuickKeyApp.getDataManager().getQuizzes();
        }

        allQuizzes.clear();

        for (Quiz quiz : quizzes) {
            QuizInfo quizInfo = new QuizInfo(quiz);
            // Inactive quizzes are dropped after the scope is resolved, so the row count includes
            // only active quizzes.
            if (quiz.getIs_active()) {
                allQuizzes.add(quizInfo);
            }
        }

        // Compares counts only: the button hides when the list holds as many entries as all stored
        // active quizzes. Otherwise a scoped list shows it again, e.g. after a removal.
        int activeQuizzes = 0;
        for (Quiz quiz : QuickKeyApp.getDataManager().getQuizzes()) if (quiz.getIs_active()) activeQuizzes++;
        // Example: a course holding 3 of 5 active stored quizzes gives 3 != 5, so the button
        // shows. With all 5 listed it is hidden, and an unscoped list always ends up hidden.
        if (allQuizzes.size() == activeQuizzes) {
            buttAddQuiz.setVisibility(View.GONE);
        } else if (studentInfo != null || courseInfo != null) buttAddQuiz.setVisibility(View.VISIBLE);


    }

    // Public Interface
    public QuizzesListAddRemoveFragment setAddRemoveSelectionDelegate(QuizzesListAddRemoveFragment.QuizzesAddRemoveDelegate delegate) {
        // Without a delegate, adding and removing only refresh the list and change nothing.
        this.addRemoveDelegate = delegate;
        return this;
    }

    public QuizzesListAddRemoveFragment setCourse(CourseInfo courseInfo) {
        // Returns this for chaining; read at the next configureQuizzes.
        this.courseInfo = courseInfo;
        return this;
    }

    public QuizzesListAddRemoveFragment setStudent(StudentInfo info) {
        // Ignored while a course is set.
        this.studentInfo = info;
        return this;
    }

    private void hideActionMenu() {
        // finish() triggers onDestroyActionMode, which resets actionMode and unselects the row.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    // Context Action Bar for longpress
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            // Supplies the single remove action handled in onActionItemClicked.
            inflater.inflate(R.menu.remove, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            mode.setTitle(contextQuiz.getName());
            // Returns false because the menu itself is unchanged.
            return false;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_remove:
                    if (addRemoveDelegate != null) {
                        // The delegate performs the removal. The list is then rebuilt from the
                        // data manager, so it shows the removal only if the delegate has updated
                        // stored data by the time it returns.
                        addRemoveDelegate.onQuizzesRemoved(contextQuiz);
                    }
                    // Closing the bar first unselects the row through onDestroyActionMode before
                    // the rows are rebuilt.
                    mode.finish();
                    configureQuizzes();
                    refreshList();

                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // contextView is always set by the long-press listener before any bar opens.
            contextView.setSelected(false);
        }
    };

    // Handlers
    public void openAddQuizzes() {
        // Offers every active stored quiz, passes the current rows as already selected and asks
        // SelectionActivity to hide them. The casts to ArrayList hold because both lists are
        // created as ArrayLists.
        Intent selectionIntent = new Intent(getActivity(), SelectionActivity.class);

        List<Quiz> totalQuizzes = QuickKeyApp.getDataManager().getQuizzes();

        List<QuizInfo> availableQuizzes = new ArrayList<QuizInfo>();
        for (Quiz quiz : totalQuizzes) {
            if (quiz.getIs_active()) {
                availableQuizzes.add(new QuizInfo(quiz));
            }
        }

        Bundle args = new Bundle();
        args.putString("intent_selection_title", getResources().getString(R.string.title_select_quizzes));
        args.putParcelableArrayList("intent_available_selections", (ArrayList<? extends Parcelable>)availableQuizzes);

        // With an empty list, the selected-items extra is left out entirely.
        if (allQuizzes.size() > 0) {
            args.putParcelableArrayList("intent_selected_selections", (ArrayList<? extends Parcelable>) allQuizzes);
        }

        args.putBoolean("intent_hide_already_selected", true);


        selectionIntent.putExtras(args);
        // The request code is matched in onActivityResult to pick up the chosen quizzes.
        startActivityForResult(selectionIntent, Constants.CODE_SELECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled selections and other request codes leave the list unchanged.
        if (requestCode == Constants.CODE_SELECTION && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().containsKey("intent_selection_result") && addRemoveDelegate != null) {
                // The chosen quizzes come back as QuizInfo parcelables under
                // "intent_selection_result".
                ArrayList<QuizInfo> selectedQuizzes = data.getExtras().getParcelableArrayList("intent_selection_result");
                if (addRemoveDelegate != null) {
                    addRemoveDelegate.onQuizzesAdded(selectedQuizzes);
                }

                // Only redraws the existing allQuizzes; the rows are rebuilt from stored data at
                // the next configureQuizzes.
                refreshList();
            }
        }

    }

    /**
     * The cast assumes one of the ArrayAdapter subclasses chosen in onActivityCreated is set.
     */
    private void refreshList() {
        ((ArrayAdapter)listViewQuizzes.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Implemented by the host to apply changes to stored data: onQuizzesAdded receives the quizzes
     * picked in SelectionActivity, and onQuizzesRemoved receives the long-pressed row.
     */
    public interface QuizzesAddRemoveDelegate {
        void onQuizzesAdded(List<QuizInfo> addedQuizzes);
        void onQuizzesRemoved(QuizInfo removedQuiz);
    }
}
