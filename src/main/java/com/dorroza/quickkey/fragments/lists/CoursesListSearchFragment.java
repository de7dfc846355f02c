/*
 * Shows a searchable list of courses: those linked to the quiz given by setQuiz, else those of the
 * student given by setStudent, else every stored course. Each onResume reloads allCourses from the
 * data manager, and filterCourses then copies the matching entries into filteredCourses, which is
 * the list the adapter displays, and notifies the adapter on the UI thread. Tapping a row opens
 * course detail. Long-pressing a row starts a contextual action bar for edit and delete, which
 * keeps the row in contextCourse and contextView until onDestroyActionMode clears it. Edit and
 * delete are refused with an error dialog when the course's Clever_enabled flag is true, and
 * adding is refused when the user's flag is true.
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
import android.widget.ListView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.DashboardActivity;
import com.dorroza.quickkey.activities.create.CreateCourseActivity;
import com.dorroza.quickkey.activities.detail.CourseDetailActivity;
import com.dorroza.quickkey.activities.edit.EditCourseActivity;
import com.dorroza.quickkey.adapters.CourseBasicInfoAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizByCourse;
import com.dorroza.quickkey.dao.StudentByCourse;
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.List;

public class CoursesListSearchFragment extends Fragment {

    // Root view
    ListView listViewCourses;
    EditText txtSearch;



    // Data
    List<CourseInfo> allCourses;

    /**
     * The same list object is handed to the adapter in onActivityCreated, so it is always cleared
     * and refilled in place; assigning a new list would leave the ListView showing the old one.
     * allCourses holds the unfiltered source the filter reads from.
     */
    List<CourseInfo> filteredCourses;
    /**
     * Non-null only while the contextual bar is shown: set by the long-press listener and reset to
     * null in onDestroyActionMode, so hideActionMenu does nothing when no bar is open.
     */
    ActionMode actionMode;
    /**
     * Row that was long-pressed; onPrepareActionMode reads its name and onActionItemClicked reads
     * its id, so it must be set before startActionMode is called.
     */
    CourseInfo contextCourse;
    View contextView;
    /**
     * Scope selectors read by configureCourses; when both are set, quizInfo wins and studentInfo
     * is ignored.
     */
    QuizInfo quizInfo;
    StudentInfo studentInfo;

    /**
     * Empty public constructor, which the framework uses when it re-creates the fragment; the
     * scope fields are not saved, so a re-created instance shows all courses until a setter is
     * called again.
     */
    public CoursesListSearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_list_courses_with_search, container, false);

        listViewCourses = (ListView) view.findViewById(R.id.list_courses);
        txtSearch = (EditText) view.findViewById(R.id.txt_search);



        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        // Drops items placed by the activity or other fragments, so only the add-course action
        // shows while this fragment owns the menu.
        menu.clear();
        inflater.inflate(R.menu.add_course, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.action_add_course:
                openCreateNewCourse();
                return true;
        }

        // Unhandled items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu for this fragment, which is what adds the add-course action.
        setHasOptionsMenu(true);

        // Both lists start empty here and are first filled by configureCourses in onResume, which
        // runs after this method.
        allCourses = new ArrayList<CourseInfo>();
        filteredCourses = new ArrayList<CourseInfo>();




        // Configure Courses ListView
        CourseBasicInfoAdapter adapter = new CourseBasicInfoAdapter(getActivity(), R.layout.item_adapter_course_basic_info, filteredCourses);
        listViewCourses.setAdapter(adapter);
        // The position indexes filteredCourses because that is the list the adapter shows; the
        // course id travels under "intent_selected_course".
        listViewCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentCourseDetail = new Intent(getActivity(), CourseDetailActivity.class);
                intentCourseDetail.putExtra("intent_selected_course", filteredCourses.get(position).getId());
                startActivity(intentCourseDetail);
                // Closes any contextual bar left open by an earlier long press.
                hideActionMenu();
            }
        });
        listViewCourses.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // contextCourse and contextView are stored before startActionMode because the
                // callback reads them while the bar is being created and prepared.
                contextCourse = filteredCourses.get(position);
                contextView = view;
                actionMode = getActivity().startActionMode(actionModeCallback);
                view.setSelected(true);
                // Returning true consumes the long press, so the item-click listener does not also
                // open the detail screen.
                return true;
            }
        });

        configureSearch();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void configureSearch() {
        // Looked up in the activity's view hierarchy, not the fragment's, so the icon is optional
        // and the null check skips it when absent. Tapping it moves focus to the search field.
        ImageView imgSearch = (ImageView)getActivity().findViewById(R.id.img_search);
        if (imgSearch != null) {
            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtSearch.requestFocus();
                }
            });
        }

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // With text present, a clear icon is drawn at the field's right end and a touch
                // listener is installed that clears the text when a finger lifts over that icon.
                if (txtSearch.getText().length() > 0) {
                    final Drawable clearIcon = getResources().getDrawable(R.drawable.ic_clear_search_api_holo_light);
                    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
                    txtSearch.setCompoundDrawables(null, null, clearIcon, null);

                    txtSearch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Hit test on the rightmost strip as wide as the icon, inside the
                                // right padding. Example: width 400, right padding 10 and icon
                                // width 32 give a threshold of 358, so a release at x = 370 clears
                                // the text and one at x = 300 does not.
                                if (event.getX() > v.getWidth() - v.getPaddingRight() - clearIcon
                                        .getIntrinsicWidth()) {
                                   // Clearing fires onTextChanged again with empty text, which
                                   // removes the icon and restores the full list.
                                   txtSearch.getText().clear();
                                }
                            }
                            // Returning false lets the EditText still handle the touch, for
                            // example to place the cursor.
                            return false;
                        }
                    });
                } else {
                    // With empty text the icon is removed; the touch listener stays, but it only
                    // clears text that is already empty.
                    txtSearch.setCompoundDrawables(null, null, null, null);
                }

                filterCourses(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Filters with the text as it was before the edit; onTextChanged runs afterwards
                // with the new text, so the list ends up matching the new text.
                filterCourses(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Rebuilds filteredCourses from allCourses with a case-insensitive substring match on the
     * course name, using the default locale for lowercasing. An empty term keeps every course.
     * Example: "bio" keeps "Biology 101" and "Marine Biology" and drops "Chemistry".
     */
    @SuppressLint("DefaultLocale")
    private void filterCourses(String searchTerm) {
        searchTerm = searchTerm.toLowerCase();

        filteredCourses.clear();

        for (CourseInfo course : allCourses) {
            if (searchTerm == null || searchTerm.isEmpty()) {
                filteredCourses.add(course);
            } else {
                if (course.getName().toLowerCase().contains(searchTerm)) {
                    filteredCourses.add(course);
                }
            }
        }

        updateListView();
    }

    /**
     * The redraw is posted to the UI thread. When the fragment is detached, getActivity() is null
     * and no notification is sent, although filteredCourses has already changed. The adapter is
     * cast to ArrayAdapter, so the adapter set in onActivityCreated must be one.
     */
    @UiThreadTest
    private void updateListView() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ArrayAdapter)listViewCourses.getAdapter()).notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the create, edit or detail screens appear
        // when the user returns.
        configureCourses();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the contextual bar so it does not outlive the visible fragment.
        hideActionMenu();
    }

    /**
     * Builds the source list by scope. A quiz that is no longer stored yields an empty list. The
     * student branch uses the result of getStudent directly. Each Course is wrapped in a
     * CourseInfo, and the current search text is reapplied so an active search stays applied after
     * the reload.
     */
    public void configureCourses() {

        List<Course> courses = new ArrayList<Course>();
        if (quizInfo != null) {
            Quiz quiz = QuickKeyApp.getDataManager().getQuiz(quizInfo.getId());
            if (quiz != null) {

                for (QuizByCourse qbc : quiz.getQuizByCourseList()) {
                    courses.add(qbc.getCourse());
                }
            }
        } else if (studentInfo != null) {
            for (StudentByCourse sbc : QuickKeyApp.getDataManager().getStudent(studentInfo.getId()).getStudentByCourseList()) {
                courses.add(sbc.getCourse());
            }
        } else {
            // The returned list is only read below, never modified.
            courses = QuickKeyApp.getDataManager().getCourses();
        }

        allCourses.clear();
        filteredCourses.clear();
        for (Course course : courses) {
            CourseInfo courseInfo = new CourseInfo(course);
            allCourses.add(courseInfo);
        }

        filterCourses(txtSearch.getText().toString());
    }

    // Public Interface
    public CoursesListSearchFragment setQuiz(QuizInfo info) {
        // Returns this so setters can be chained; the value takes effect at the next
        // configureCourses, normally on resume.
        this.quizInfo = info;
        return this;
    }

    public CoursesListSearchFragment setStudent(StudentInfo info) {
        // Has no effect while a quiz is set, because configureCourses checks quizInfo first.
        this.studentInfo = info;
        return this;
    }

    // Add Course
    public void openCreateNewCourse() {
        // A null Clever_enabled counts as false. If creation is allowed, CreateCourseActivity is
        // started for a result that onActivityResult does not read; the new course appears through
        // the reload in onResume.
        User user = QuickKeyApp.getDataManager().getUser();
        if (user.getClever_enabled() != null && user.getClever_enabled()) {
            QKDialogs.ShowError(getActivity(), "Your roster is being managed by your school or district. To Add students or courses please contact your school admin.");
        } else {
            Intent createCourseIntent = new Intent(getActivity(), CreateCourseActivity.class);
            startActivityForResult(createCourseIntent, CreateCourseActivity.REQUEST_CODE);
        }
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
            // Supplies the edit and delete actions handled in onActionItemClicked.
            inflater.inflate(R.menu.edit_delete, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because only the title changes and the menu is left as it is.
            mode.setTitle(contextCourse.getName());
            return false;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Re-reads the stored course by id, so the Clever_enabled check uses current data
            // instead of the CourseInfo snapshot.
            Course currentCourse = QuickKeyApp.getDataManager().getCourse(contextCourse.getId());
            switch (item.getItemId()) {
                case R.id.action_delete:

                    // Deletion happens only after the user confirms. On OK, the course is deleted,
                    // the list is reloaded, the bar is closed and the dashboard's sync warning is
                    // refreshed.
                    if (currentCourse.getClever_enabled() != null && currentCourse.getClever_enabled()) {
                        QKDialogs.ShowError(getActivity(), "Your roster is being managed by your school or district. To Delete students or courses please contact your school admin.");
                    } else {
                        QKDialogs.ShowConfirmationDialog(getActivity(), getResources().getString(R.string.delete_course_confirmation), new QKDialogs.DialogConfirmCallback() {
                            @Override
                            public void onOkPressed() {
                                QuickKeyApp.getDataManager().deleteCourse(QuickKeyApp.getDataManager().getCourse(contextCourse.getId()));
                                configureCourses();
                                mode.finish();

                                // Casts the host to DashboardActivity, so this delete path
                                // requires the fragment to be hosted there.
                                DashboardActivity activity = (DashboardActivity)getActivity();
                                activity.updateSyncWarning();
                            }

                            @Override
                            public void onCancelPressed() {

                            }
                        });
                    }
                    // Reports the item as handled whether the action was refused or a dialog was
                    // shown; the bar stays open until confirmation or cancel.
                    return true;
                case R.id.action_edit:

                    if (currentCourse.getClever_enabled() != null && currentCourse.getClever_enabled()) {
                        QKDialogs.ShowError(getActivity(), "Your roster is being managed by your school or district. To Edit students or courses please contact your school admin.");
                    } else {
                        Intent intentEditCourse = new Intent(getActivity(), EditCourseActivity.class);
                        intentEditCourse.putExtra("intent_selected_course", contextCourse.getId());
                        startActivityForResult(intentEditCourse, EditCourseActivity.REQUEST_CODE);
                        // The bar is closed only when the edit screen opens; a refused edit leaves
                        // it open.
                        mode.finish();
                    }

                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs for every way the bar closes, including hideActionMenu, and always unselects
            // the row that was highlighted.
            actionMode = null;
            contextView.setSelected(false);
        }
    };

    /**
     * True when the list has no rows or the first visible row is the first item and its top edge
     * is at 0.
     */
    public boolean isListOnTop() {
        // Counts laid-out child rows, not adapter items, so a list with data that has not been
        // laid out yet also counts as at the top.
        if (listViewCourses.getChildCount() == 0) {
            return true;
        }
        return listViewCourses.getFirstVisiblePosition() == 0 && listViewCourses.getChildAt(0).getTop() == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the create and edit screens are not read here; the reload in onResume picks
        // up their changes.
        super.onActivityResult(requestCode, resultCode, data);


    }
}
