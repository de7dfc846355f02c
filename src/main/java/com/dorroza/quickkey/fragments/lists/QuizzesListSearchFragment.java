/*
 * Shows a searchable, sortable list of active quizzes and opens the detail, create or edit screens
 * from it. configureQuizzes loads quizzes from the data manager (for a set course, for a set
 * student, or for all quizzes in the spinner's sort order) and keeps the active ones in
 * allQuizzes. filterQuizzes then copies the name matches into filteredQuizzes, the list the
 * adapter displays, and notifies the adapter on the UI thread. A long press stores the quiz and
 * its row in contextQuiz and contextView and starts a contextual action mode for edit or delete.
 * configureSearch must run before configureQuizzes, because the latter reads txtSearch;
 * onActivityCreated calls it before onResume triggers the first load.
 */
package com.dorroza.quickkey.fragments.lists;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.test.UiThreadTest;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.DashboardActivity;
import com.dorroza.quickkey.activities.create.CreateQuizActivity;
import com.dorroza.quickkey.activities.detail.QuizDetailActivity;
import com.dorroza.quickkey.activities.detail.TakenQuizDetailActivity;
import com.dorroza.quickkey.activities.edit.EditQuizActivity;
import com.dorroza.quickkey.adapters.QuizAverageStatAdapter;
import com.dorroza.quickkey.adapters.QuizTakenStatsAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizDao;
import com.dorroza.quickkey.dao.StudentByCourse;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuizzesListSearchFragment extends Fragment {

    EditText txtSearch;

    /**
     * The constant order matches the spinner positions, because onItemSelected compares the
     * position to ordinal(): position 0 picks ModifedAt, 1 picks NameAZ and 2 picks NameZA.
     * Reordering the constants changes which spinner entry selects which sort.
     */
    private enum SortBy {
        ModifedAt,
        NameAZ,
        NameZA
    }

    LinearLayout lloSorting;

    /**
     * allQuizzes holds every active quiz from the last load. filteredQuizzes is the subset that
     * matches the search text, and it is the same list object the adapter was built with, so both
     * lists are cleared and refilled in place rather than reassigned.
     */
    List<QuizInfo> allQuizzes;
    List<QuizInfo> filteredQuizzes;

    ListView listViewQuizzes;

    /**
     * courseInfo takes precedence over studentInfo in configureQuizzes. With neither set, all
     * quizzes are listed and the sort order applies.
     */
    CourseInfo courseInfo;
    StudentInfo studentInfo;

    //Default sort status
    SortBy sortStatus = SortBy.ModifedAt;

    DataManager dataManager;

    ActionMode actionMode;

    /**
     * The row and quiz are captured at long press, and the action mode callbacks read them later,
     * including after the delete confirmation.
     */
    View contextView;
    QuizInfo contextQuiz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dataManager is set here, before configureQuizzes reads it in the all-quizzes branch.
        dataManager = QuickKeyApp.getDataManager();
        return inflater.inflate(R.layout.fragment_list_quizzes_with_search, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so only the add-quiz action is shown.
        menu.clear();
        inflater.inflate(R.menu.add_quiz, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_quiz:
                openCreateNewQuiz();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        allQuizzes = new ArrayList<QuizInfo>();
        filteredQuizzes = new ArrayList<QuizInfo>();

        listViewQuizzes = (ListView) getActivity().findViewById(R.id.list_quizzes);

        // These are the defaults when no arguments are given: type 0 shows the taken-stats
        // adapter, and action 1 opens the quiz detail on tap.
        int adapterType = 0;
        int adapterAction = 1;

        Bundle b = getArguments();
        if (b != null) {
            adapterType = b.getInt("adapterType", 0);
            adapterAction = b.getInt("adapterAction", 1);
        }

        ArrayAdapter adapter = null;

        if (adapterType == 0) {
            adapter = new QuizTakenStatsAdapter(getActivity(), R.layout.item_adapter_quiz_taken_stats, filteredQuizzes);
        } else if (adapterType == 1) {
            adapter = new QuizAverageStatAdapter(getActivity(), R.layout.item_adapter_quiz_average_stats, filteredQuizzes);
        }

        listViewQuizzes.setAdapter(adapter);

        // The value is copied into a final local so the anonymous listener can capture it.
        final int actionType = adapterAction;

        listViewQuizzes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionType == 1) { //Open quiz detail
                    openQuizDetailView(filteredQuizzes.get(position).getId());
                } else if (actionType == 0) { //Open student taken quiz detail
                    openStudentByQuizView(filteredQuizzes.get(position).getId());
                }
                // Ends any contextual action mode left open by an earlier long press.
                hideActionMenu();
            }
        });

        listViewQuizzes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

                contextQuiz = filteredQuizzes.get(position);
                contextView = view;

                // actionMode is kept so hideActionMenu can finish it on a tap or on stop.
                actionMode = getActivity().startActionMode(actionModeCallback);
                view.setSelected(true);

                return true;
            }
        });

        configureSearch();
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.edit_delete, menu);
            return true;
        }
        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Only the title is set, and returning false tells the framework the menu itself was
            // not changed.
            mode.setTitle(contextQuiz.getName());
            return false; // Return false if nothing is done
        }
        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // The quiz is read again from storage because the list entry may be stale. If
                    // the quiz no longer exists, the list is reloaded and the mode is closed.
                    Quiz selectedQuiz = QuickKeyApp.getDataManager().getQuiz(contextQuiz.getId());

                    if (selectedQuiz == null) {
                        configureQuizzes();
                        mode.finish();
                        return true;
                    }

                    DataManager dataManager = QuickKeyApp.getDataManager();
                    // Only the owning user may edit. intValue compares the numeric ids rather than
                    // the objects. Returning true after the error leaves the action mode open.
                    if (selectedQuiz.getUser_qk_id().intValue() != dataManager.getUser().getId().intValue()) {
                        QKDialogs.ShowError(getActivity(), getResources().getString(R.string.validation_share_quiz));
                        return true;
                    }

                    // A null Had_answer counts as no answers recorded.
                    if (selectedQuiz.getIs_locked() || (selectedQuiz.getHad_answer() != null && selectedQuiz.getHad_answer())) {
                        QKDialogs.ShowError(getActivity(), getResources().getString(R.string.the_quiz_cannot_be_modified));
                        return true;
                    }

                    Intent intent = new Intent(getActivity(), EditQuizActivity.class);
                    intent.putExtra("intent_selected_quiz", contextQuiz.getId());
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, EditQuizActivity.REQUEST_CODE);
                    mode.finish();

                    return true;
                case R.id.action_delete:
                    // The quiz is deleted only in onOkPressed. The action mode stays open while
                    // the dialog shows, and it stays open if the user cancels.
                    QKDialogs.ShowConfirmationDialog(getActivity(), getResources().getString(R.string.delete_quiz_confirmation), new QKDialogs.DialogConfirmCallback() {
                        @Override
                        public void onOkPressed() {
                            Quiz quiz = QuickKeyApp.getDataManager().getQuiz(contextQuiz.getId());
                            // After deleting, the list is reloaded, the mode is closed and the
                            // dashboard refreshes its sync warning; the cast requires the host
                            // activity to be a DashboardActivity.
                            QuickKeyApp.getDataManager().deleteQuiz(quiz);
                            configureQuizzes();
                            mode.finish();
                            ((DashboardActivity) getActivity()).updateSyncWarning();
                        }

                        @Override
                        public void onCancelPressed() {
                        }
                    });
                    return true;
                default:
                    return false;
            }
        }
        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared so hideActionMenu does not finish a mode that has already ended; the row
            // highlight set at long press is removed.
            actionMode = null;
            contextView.setSelected(false);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Open the student/quiz grade detail
    private void openStudentByQuizView(long quiz_id) {
        Intent intent = new Intent(getActivity(), TakenQuizDetailActivity.class);
        intent.putExtra("intent_selected_quiz", quiz_id);
        startActivity(intent);
    }

    private void openQuizDetailView(long quiz_id) {
        Intent intent = new Intent(getActivity(), QuizDetailActivity.class);
        intent.putExtra("intent_selected_quiz", quiz_id);
        startActivity(intent);
    }

    private void openCreateNewQuiz() {
        Intent intent = new Intent(getActivity(), CreateQuizActivity.class);
        // Started through the activity, so the result goes to the activity's onActivityResult and
        // not to this fragment's.
        getActivity().startActivityForResult(intent, CreateQuizActivity.REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so quizzes created, edited or deleted in other screens appear
        // here.
        configureQuizzes();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the contextual mode when the fragment stops.
        hideActionMenu();
    }

    public void configureQuizzes() {
        List<Quiz> quizzes = new ArrayList<Quiz>();

        if (courseInfo != null) {
            quizzes = QuickKeyApp.getDataManager().getCourse(courseInfo.getId()).getQuizzes();
        } else if (studentInfo != null) {
            // For a student, the quizzes of each course the student belongs to are appended in
            // course order, without sorting.
            List<StudentByCourse> studentByCourseList = QuickKeyApp.getDataManager().getStudent(studentInfo.getId()).getStudentByCourseList();

            for (StudentByCourse studentByCourse : studentByCourseList) {
                List<Quiz> courseQuizzes = studentByCourse.getCourse().getQuizzes();
                for(Quiz q : courseQuizzes) {
                    quizzes.add(q);
                }
            }

        } else {
            switch (sortStatus) {
                case ModifedAt:
                    // The boolean flag is the only difference between NameAZ and NameZA. ModifedAt
                    // passes false, the same flag as NameZA, but sorts on the update time.
                    quizzes = QuickKeyApp.getDataManager().getQuizzesSortBy(QuizDao.Properties.Updated_at, false, dataManager.getQuizzes());
                    break;
                case NameAZ:
                    quizzes = QuickKeyApp.getDataManager().getQuizzesSortBy(QuizDao.Properties.Name, true, dataManager.getQuizzes());
                    break;
                case NameZA:
                    quizzes = QuickKeyApp.getDataManager().getQuizzesSortBy(QuizDao.Properties.Name, false, dataManager.getQuizzes());
                    break;
                default:
                    quizzes = QuickKeyApp.getDataManager().getQuizzes();
                    break;
            }
        }

        if (allQuizzes != null) { allQuizzes.clear(); }
        if (filteredQuizzes != null) { filteredQuizzes.clear(); }

        for (Quiz quiz : quizzes) {
            // Inactive quizzes are dropped here, so they never reach the search or the list.
            if (quiz.getIs_active()) {
                QuizInfo quizInfo = new QuizInfo(quiz);
                allQuizzes.add(quizInfo);
            }
        }

        // Reapplies the current search text, so the user's filter survives a reload.
        filterQuizzes(txtSearch.getText().toString());
    }

    /**
     * Returns this so the call can be chained after construction. The value takes effect on the
     * next configureQuizzes call.
     */
    public QuizzesListSearchFragment setCourse(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
        return this;
    }

    public QuizzesListSearchFragment setStudent(StudentInfo studentInfo) {
        this.studentInfo = studentInfo;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void configureSearch() {
        ImageView imageSearch = (ImageView) getActivity().findViewById(R.id.img_search);
        txtSearch = (EditText) getActivity().findViewById(R.id.txt_search);

        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.requestFocus();
            }
        });

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                filterQuizzes(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text. The touch listener is attached
                // again on each change while text is present.
                if (txtSearch.getText().length() > 0) {
                    final Drawable clearIcon = getResources().getDrawable(R.drawable.ic_clear_search_api_holo_light);
                    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
                    txtSearch.setCompoundDrawables(null, null, clearIcon, null);
                    txtSearch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // The clear icon is hit when the touch ends inside the icon's
                                // width at the right edge. Example: with a width of 400, right
                                // padding of 16 and an icon width of 32, any X above 352 clears
                                // the text.
                                if (event.getX() > v.getWidth() - v.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                                    txtSearch.getText().clear();
                                }
                            }
                            // Returning false lets the EditText still handle the touch itself, for
                            // cursor placement and focus.
                            return false;
                        }
                    });
                } else {
                    txtSearch.setCompoundDrawables(null, null, null, null);
                }

                // Each change filters the whole allQuizzes list again.
                filterQuizzes(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lloSorting = (LinearLayout) getActivity().findViewById(R.id.llo_sorting);
        // The sorting controls are made visible for this list.
        lloSorting.setVisibility(View.VISIBLE);

        Spinner spinner = (Spinner) getActivity().findViewById(R.id.spinner_sort);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.quizSortChoices, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.item_adapter_spinner_dropdown);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == SortBy.NameAZ.ordinal()) {
                    sortStatus = SortBy.NameAZ;
                } else if (position == SortBy.NameZA.ordinal()) {
                    sortStatus = SortBy.NameZA;
                } else if (position == SortBy.ModifedAt.ordinal()) {
                    sortStatus = SortBy.ModifedAt;
                }
                // Changing the sort reloads from storage instead of reordering in memory.
                configureQuizzes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected the sort falls back to NameAZ, not to the ModifedAt
                // default.
                sortStatus = SortBy.NameAZ;
                configureQuizzes();
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void filterQuizzes(String containText) {
        // Lowercasing both sides makes the match case-insensitive, and an empty filter keeps every
        // quiz. Example: "alg" matches "Algebra 1".
        String filter = containText.toLowerCase();
        filteredQuizzes.clear();
        for (QuizInfo q : allQuizzes) {
            if (filter == null|| filter.isEmpty()) {
                filteredQuizzes.add(q);
            } else {
                String nameToSearch = q.getName();
                if (nameToSearch.toLowerCase().contains(filter)) {
                    filteredQuizzes.add(q);
                }
            }
        }
        updateListView();
    }

    @UiThreadTest
    private void updateListView() {
        // Skipped when the fragment is detached. runOnUiThread runs the refresh at once on the UI
        // thread and otherwise posts it there.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ArrayAdapter) listViewQuizzes.getAdapter()).notifyDataSetChanged();
                }
            });
        }
    }

    private void hideActionMenu() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public boolean isListOnTop() {
        // An empty list counts as on top. Otherwise the first visible row must be position 0 and
        // flush with the top edge, so a list scrolled down by one pixel gives false.
        if (listViewQuizzes.getChildCount() == 0) return true;
        return listViewQuizzes.getFirstVisiblePosition() == 0 && listViewQuizzes.getChildAt(0).getTop() == 0;
    }
}
