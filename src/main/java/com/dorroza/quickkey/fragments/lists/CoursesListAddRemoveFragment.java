/*
 * Lists the courses linked to one quiz, to one student, or every course when neither is set. The
 * user can open a course, remove one through a long-press action mode, or add more through
 * SelectionActivity. The fragment never changes links itself: additions and removals go to the
 * CoursesAddRemoveDelegate, and configureCourses then rebuilds allCourses from the data manager.
 * The chained setters must be called before onActivityCreated, where the add button's visibility
 * is first set from quizInfo and studentInfo.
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
import com.dorroza.quickkey.activities.detail.CourseDetailActivity;
import com.dorroza.quickkey.activities.selections.SelectionActivity;
import com.dorroza.quickkey.adapters.CourseBasicInfoAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizByCourse;
import com.dorroza.quickkey.dao.StudentByCourse;

import java.util.ArrayList;
import java.util.List;

public class CoursesListAddRemoveFragment extends Fragment {

    Button buttAddCourse;

    ActionMode actionMode;
    ListView listViewCourses;

    List<CourseInfo> allCourses;

    /**
     * Receives the courses picked in SelectionActivity and the course chosen for removal; when
     * null, both are ignored.
     */
    CoursesAddRemoveDelegate addRemoveDelegate;

    QuizInfo quizInfo;
    StudentInfo studentInfo;

    /**
     * Set on long-press and read by the action mode callback for its title, for the removal and
     * for clearing the row highlight.
     */
    CourseInfo contextCourse;
    View contextView;

    public interface CoursesAddRemoveDelegate {
        void onCoursesAdded(List<CourseInfo> coursesToAdd);
        void onCoursesRemoved(CourseInfo courseToRemove);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_courses_add, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);

        // This ArrayList is the only object ever stored in the field and handed to the adapter; it
        // is refilled in place, which keeps the ArrayList casts in openAddCourses valid.
        allCourses = new ArrayList<>();

        listViewCourses = (ListView) getActivity().findViewById(R.id.list_courses);
        CourseBasicInfoAdapter adapter = new CourseBasicInfoAdapter(getActivity(),
                R.layout.item_adapter_course_basic_info,
                allCourses);
        listViewCourses.setAdapter(adapter);

        listViewCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;
                intent = new Intent(getActivity(), CourseDetailActivity.class);
                // The detail screen receives only the course id; any open action mode is then
                // closed.
                intent.putExtra("intent_selected_course", allCourses.get(position).getId());
                startActivity(intent);

                hideActionMenu();
            }
        });

        listViewCourses.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                contextCourse = allCourses.get(position);
                contextView = view;

                // contextCourse must be set before this call, since starting the mode runs
                // onPrepareActionMode, which titles it with the course name; returning true keeps
                // the long press from also counting as a click.
                actionMode = getActivity().startActionMode(actionModeCallback);
                view.setSelected(true);

                return true;
            }
        });

        buttAddCourse = (Button) getActivity().findViewById(R.id.butt_add_course);

        // With neither set, the list shows every course, so the add button stays hidden.
        if (studentInfo == null && quizInfo == null) {
            buttAddCourse.setVisibility(View.GONE);
        } else {
            buttAddCourse.setVisibility(View.VISIBLE);
            buttAddCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAddCourses();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        configureCourses();
        refreshList();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends any open action mode so it does not stay on screen once the fragment is stopped.
        hideActionMenu();
    }

    private void configureCourses() {
        List<Course> courses = new ArrayList<Course>();

        // A quiz wins over a student if both are set; a quiz id the data manager cannot find gives
        // an empty list.
        if (quizInfo != null) {
            Quiz quiz = QuickKeyApp.getDataManager().getQuiz(quizInfo.getId());
            if (quiz != null) {
                for (QuizByCourse qc : quiz.getQuizByCourseList()) {
                    courses.add(qc.getCourse());
                }
            }

        } else if (studentInfo != null) {
            for (StudentByCourse sc : QuickKeyApp.getDataManager().getStudent(studentInfo.getId()).getStudentByCourseList()) {
                courses.add(sc.getCourse());
            }
        } else {
            courses = QuickKeyApp.getDataManager().getCourses();
        }

        // Refilling in place keeps allCourses the same list the adapter holds; refreshList must
        // follow for the ListView to redraw.
        allCourses.clear();
        for (Course course : courses) {
            allCourses.add(new CourseInfo(course));
        }

        // Hides the add button once every course is listed, e.g. 5 of 5; with 3 of 5 and a quiz or
        // student set it is shown. In the all-courses case the counts match, so it stays hidden.
        if (allCourses.size() == QuickKeyApp.getDataManager().getCourses().size()) {
            buttAddCourse.setVisibility(View.GONE);
        } else if (studentInfo != null || quizInfo != null) buttAddCourse.setVisibility(View.VISIBLE);
    }

    public CoursesListAddRemoveFragment setAddRemoveSelectionDelegate(CoursesAddRemoveDelegate delegate) {
        this.addRemoveDelegate = delegate;
        return this;
    }

    public CoursesListAddRemoveFragment setQuiz(QuizInfo quiz) {
        this.quizInfo = quiz;
        return this;
    }

    public CoursesListAddRemoveFragment setStudent(StudentInfo student) {
        this.studentInfo = student;
        return this;
    }

    private void hideActionMenu() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void openAddCourses() {
        Intent intent = new Intent(getActivity(), SelectionActivity.class);

        // This local list shadows the field: every course is offered, and the current ones go as
        // preselected along with the hide-already-selected flag.
        List<Course> allCourses = QuickKeyApp.getDataManager().getCourses();
        List<CourseInfo> selections = new ArrayList<>();

        for (Course course : allCourses) {
            selections.add(new CourseInfo(course));
        }

        Bundle intentBundle = new Bundle();
        intentBundle.putString("intent_selection_title", getResources().getString(R.string.title_select_courses));
        intentBundle.putParcelableArrayList("intent_available_selections", (ArrayList<? extends Parcelable>) selections);

        // The preselected key is left out when the list is empty, e.g. for a student with no
        // courses.
        if (this.allCourses.size() > 0) {
            intentBundle.putParcelableArrayList("intent_selected_selections", (ArrayList<? extends Parcelable>) this.allCourses);
        }
        intentBundle.putBoolean("intent_hide_already_selected", true);

        intent.putExtras(intentBundle);

        startActivityForResult(intent, Constants.CODE_SELECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.CODE_SELECTION) {
            if (resultCode == Activity.RESULT_OK) {
                // Selections are read only on an OK result that carries the result key and when a
                // delegate exists; the refresh redraws, and onResume then rebuilds the list from
                // the data manager.
                if (data.getExtras().containsKey("intent_selection_result") && addRemoveDelegate != null) {
                    ArrayList<CourseInfo> selectedCourses = data.getExtras().getParcelableArrayList("intent_selection_result");
                    if (addRemoveDelegate != null)
                        addRemoveDelegate.onCoursesAdded(selectedCourses);
                    refreshList();
                }
            }
        }
    }

    private void refreshList() {
        ((ArrayAdapter)listViewCourses.getAdapter()).notifyDataSetChanged();
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.remove, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            // Returning false tells the framework this call did not change the menu.
            mode.setTitle(contextCourse.getName());
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            boolean isActionConsumed = false;

            switch (item.getItemId()) {
                case R.id.action_remove:
                    if (addRemoveDelegate!= null) {
                        addRemoveDelegate.onCoursesRemoved(contextCourse);
                    }
                    // Finishing the mode runs onDestroyActionMode, which clears actionMode; the
                    // list is then reloaded so a course the delegate unlinked disappears.
                    mode.finish();
                    configureCourses();
                    refreshList();
                    isActionConsumed = true;
                    break;
            }

            return isActionConsumed;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            // Clearing actionMode keeps hideActionMenu from finishing a mode that has already
            // ended; contextView is the row highlighted in onItemLongClick.
            actionMode = null;
            contextView.setSelected(false);
        }
    };
}
