/*
 * Lets the user toggle which courses a quiz belongs to. The chosen set starts from saved state or
 * the intent, is applied by id to a freshly loaded course list on each onResume, and is read back
 * from the toggles on pause, on save-state and before saving. Saving either hands the selection
 * back to the caller when no quiz id was passed, or, with a quiz id, rewrites the quiz's course
 * links through the data manager and opens the synchronize screen. A single selection whose name
 * matches one of two dummy course names needs confirmation first.
 */
package com.dorroza.quickkey.activities.selections;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.create.CreateCourseActivity;
import com.dorroza.quickkey.activities.sync.SynchronizeActivity;
import com.dorroza.quickkey.adapters.SelectableItemAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.SelectableInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.List;

public class CourseSelectionActivity extends Activity {

    private SelectableItemAdapter adapter;
    private DataManager dataManager;
    /**
     * Every course as a CourseInfo row; the toggles live on these objects and are lost when
     * loadCourses rebuilds them unless selectedItems captured them first.
     */
    private List<SelectableInfo> dataSet;
    private ListView listView;
    private Button buttonSave;
    private Button buttonSaveScan;
    /**
     * The chosen subset; between updates it can hold rows of an earlier dataSet, which loadCourses
     * matches to new rows only by id.
     */
    private List<SelectableInfo> selectedItems;
    /**
     * Request code callers use when starting this screen for a result.
     */
    public static final int REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selection);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);
        TextView title = (TextView) findViewById(R.id.title_custom);

        title.setText(getString(R.string.title_assign_courses));

        backButton();

        listView = (ListView) findViewById(R.id.list_selection);
        buttonSave = (Button) findViewById(R.id.button_save);
        buttonSaveScan = (Button) findViewById(R.id.button_save_scan);
        selectedItems = new ArrayList<>();

        // The selection is restored from saved state, so the user's toggles survive a rotation.
        // Only without it does the intent's "selectedCourses", when present, give the selection.
        if(savedInstanceState != null && savedInstanceState.containsKey("intent_selected_selections"))
            selectedItems = savedInstanceState.getParcelableArrayList("intent_selected_selections");
        else if(getIntent().getExtras()!=null && getIntent().getExtras().getParcelableArrayList("selectedCourses")!=null)
            selectedItems = getIntent().getExtras().getParcelableArrayList("selectedCourses");

        dataSet = new ArrayList<>();
        adapter = new SelectableItemAdapter(this, R.layout.item_adapter_selection_toggle, dataSet);
        listView.setAdapter(adapter);

        // Only loadCourses reads this field; assignCourseForQuiz and getExampleCourse's callers go
        // through QuickKeyApp directly, so setDataManager affects only the listing.
        dataManager = QuickKeyApp.getDataManager();

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain save reports RESULT_OK, while save-and-scan below reports CODE_SCAN,
                // letting the caller tell them apart when the selection is returned.
                validateSave(Activity.RESULT_OK);
            }
        });

        buttonSaveScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateSave(Constants.CODE_SCAN);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.course_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            validateSave(Activity.RESULT_OK);
            return true;
        }
        else if(id == R.id.action_save_scan) {
            validateSave(Constants.CODE_SCAN);
            return true;
        }
        else if (id == R.id.action_add_course) {
            // A course created there shows up on return, because onResume reloads the list.
            startActivity(new Intent(this, CreateCourseActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume picks up courses added elsewhere while reapplying the current
        // selection.
        loadCourses();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The toggles are read first so the saved list matches what is on screen, not the last
        // captured selection.
        updateSelectedItems();
        outState.putParcelableArrayList("intent_selected_selections", (ArrayList<? extends Parcelable>) selectedItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Captures the toggles so the next onResume can reapply them to the rebuilt rows.
        updateSelectedItems();
    }

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void backButton() {
        ImageView img = (ImageView) findViewById(R.id.back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED is set before leaving so the caller does not see a stale result.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
    }

    /**
     * Example: courses with ids 1, 2, 3 and a selection holding id 2 give three rows with only row
     * 2 toggled. Every selected item is cast to CourseInfo, and each row is toggled at most once
     * because the inner loop stops on its first match.
     */
    public void loadCourses() {
        dataSet.clear();

        List<Course> courses = dataManager.getCourses();
        for(Course course : courses) {
            CourseInfo info = new CourseInfo(course);
            for(SelectableInfo sInfo : selectedItems) {
                if(((CourseInfo)sInfo).getId() == info.getId()) {
                    info.toggle();
                    break;
                }
            }
            dataSet.add(info);
        }

        adapter.notifyDataSetChanged();
    }

    public void updateSelectedItems() {
        selectedItems.clear();
        selectedItems = new ArrayList<>();

        // The selected rows themselves are kept, not copies, in dataSet order.
        for(SelectableInfo info : dataSet) {
            if(info.isSelected()) {
                selectedItems.add(info);
            }
        }
    }

    /**
     * An empty selection only shows an error and stays; a lone dummy course asks for confirmation
     * and saves on OK while cancel does nothing; anything else saves at once.
     */
    public void validateSave(final int resultCode) {
        updateSelectedItems();

        // Null unless exactly one course is selected.
        SelectableInfo exampleCourse = getExampleCourse();

        // Do not accept if nothing was selected
        if(selectedItems.size()==0) {
            QKDialogs.ShowError(this, getString(R.string.error_need_course_to_proceed));

        }
        else if(exampleCourse!=null) {

            QKDialogs.ShowConfirmationDialog(this, getString(R.string.title_are_you_sure), getString(R.string.save_course_selection_confirmation),
                    false, new QKDialogs.DialogConfirmCallback() {

                        @Override
                        public void onOkPressed() {
                            save(resultCode);
                        }

                        @Override
                        public void onCancelPressed() {

                        }
                    });
        }
        else {
            save(resultCode);
        }
    }

    public void save(int resultCode) {



        // A quiz id of 0, including when the extra is absent, means no quiz to update.
        long quizId = 0;
        if(getIntent().getExtras()!=null)
            quizId = getIntent().getExtras().getLong("selectedQuizId", 0);

        // The selection goes back to the caller with a flag extra, under whichever result code
        // validateSave was given.
        if(quizId==0) {
            Intent data = new Intent();

            data.putParcelableArrayListExtra("intent_course_selected_result", (ArrayList<? extends Parcelable>) selectedItems);
            data.putExtra("AssignCourseForUnassignedQuiz" ,true);

            setResult(resultCode, data);
            finish();
        }
        else
            assignCourseForQuiz(selectedItems,quizId);
    }

    /**
     * Removes the quiz from every course it is linked to, then adds it to each selected course, so
     * the quiz's links end up equal to the selection.
     */
    private void assignCourseForQuiz(@Nullable List<SelectableInfo> selectedItems, long quizId){

        DataManager dm = QuickKeyApp.getDataManager();
        Quiz quiz = dm.getQuiz(quizId);
        for(Course course : quiz.getCourses()){
            QuickKeyApp.getDataManager().removeQuizFromCourse(quiz, dm.getCourse(course.getId()));
        }
        if(selectedItems != null) {
            for(SelectableInfo sinfo : selectedItems){
                QuickKeyApp.getDataManager().addQuizToCourse(quiz, dm.getCourse(sinfo.getId()), false);
            }
        }
        // The selection and quiz id are passed on to the synchronize screen along with its flag.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCourses", (ArrayList<? extends Parcelable>) selectedItems);
        bundle.putLong("selectedQuizId", quizId);

        Intent intent = new Intent(this, SynchronizeActivity.class);
        intent.putExtra("flagForSyncUnassignedCourses", true);
        intent.putExtras(bundle);
        // On this path the result is RESULT_OK whichever button started the save.
        setResult(RESULT_OK);
        finish();
        startActivity(intent);

    }

    /**
     * Example: one selected course whose lower-cased name equals either dummy constant is
     * returned; two selections give null even if both are dummies.
     */
    public SelectableInfo getExampleCourse() {

        if(selectedItems.size()==1) {
            SelectableInfo course = selectedItems.get(0);
            String name = course.getName().toLowerCase();
            if(name.equals(Constants.DUMMY_COURSE_NAME1) || name.equals(Constants.DUMMY_COURSE_NAME2)) {
                return course;
            }
        }

        return null;
    }

}
