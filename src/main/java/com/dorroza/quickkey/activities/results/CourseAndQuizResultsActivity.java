/*
 * Shows the results of one quiz within one course on two tabs: a by-question tab filled by a
 * fragment, and a by-student tab built here from a list and three radio buttons. onCreate loads
 * the course and quiz from the intent ids. configureScreenData then rebuilds allStudentsInfo from
 * the course's students and calls whichever setFilter method matches the checked button. Each
 * setFilter method copies or filters allStudentsInfo into filteredStudentsInfo, which is the list
 * the adapter holds, then sorts it and notifies the adapter. Tapping a row opens either the sheet
 * detail or the scanning mode, and returning with the refresh code rebuilds the data.
 */
package com.dorroza.quickkey.activities.results;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.MultipleQuizSheetDetailActivity;
import com.dorroza.quickkey.adapters.data.results.StudentCourseQuizInfo;
import com.dorroza.quickkey.adapters.results.ResultsCourseQuizStudentAdapter;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.fragments.results.ResultQuizQuestionsFragment;
import com.dorroza.quickkey.scanning.ActivitySelectMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Results for a Quiz taken by a Student inside a Course
 */
@SuppressLint("InflateParams")
public class CourseAndQuizResultsActivity extends FragmentActivity
{

    /**
     * Both are loaded from the intent in onCreate and must be non-null after the lookup, because
     * every later step reads them.
     */
    Quiz           quiz;
    Course         course;

    ListView       listViewStudents;
    RadioButton    buttName;
    RadioButton    buttScore;
    RadioButton    buttScanned;

    /**
     * allStudentsInfo holds one entry per course student. filteredStudentsInfo holds the subset
     * and order on screen, and it is the same list object handed to the adapter, so it is cleared
     * and refilled in place rather than replaced.
     */
    List<StudentCourseQuizInfo> allStudentsInfo;
    List<StudentCourseQuizInfo> filteredStudentsInfo;

    /**
     * Tags that name the two tabs in the TabHost.
     */
    String                      tabStudents  = "students";
    String                      tabQuestions = "questions";

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_course_quiz);

        // Configure Action Bar
        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.action_bar_custom_double);

        TextView title = (TextView) findViewById(R.id.title_custom);
        TextView sub = (TextView) findViewById(R.id.subtitle_custom);
        backButton();

        if (course == null)
        {
            Intent intent = getIntent();

            // A missing extra reads as 0, and the int is widened to long for the data manager
            // lookup.
            long courseId = intent.getIntExtra("intent_selected_course", 0);
            course = QuickKeyApp.getDataManager().getCourse(courseId);
            long quizId = intent.getIntExtra("intent_selected_quiz", 0);
            quiz = QuickKeyApp.getDataManager().getQuiz(quizId);

            // If either lookup gives null the activity ends here, before the lists or any views
            // are set up, so nothing below runs without a course and a quiz.
            if (course == null || quiz == null)
            {
                finish();
                return;
            }

            // Created only in this branch; configureScreenData and every filter method assume
            // these lists exist.
            allStudentsInfo = new ArrayList<StudentCourseQuizInfo>();
            filteredStudentsInfo = new ArrayList<StudentCourseQuizInfo>();

        }

        TabHost tabHost = (TabHost) findViewById(R.id.tab_host_result_course_quiz);
        tabHost.setup();

        tabHost.setBackgroundColor(getResources().getColor(R.color.background_tab_host));
        tabHost.getTabWidget().setDividerDrawable(null);

        // Each tab gets its own indicator inflated from a left or right segment layout with no
        // parent, which is what the class-level lint suppression covers.
        View tabStudentView = getLayoutInflater().inflate(R.layout.tab_widget_segmented_left, null);
        TextView tabStudentText = (TextView) tabStudentView.findViewById(R.id.tab_txt_view);
        tabStudentText.setText(getResources().getString(R.string.by_student));
        tabHost.addTab(tabHost.newTabSpec(tabStudents).setContent(R.id.tab_by_students)
                .setIndicator(tabStudentView));

        View tabQuestionView = getLayoutInflater().inflate(R.layout.tab_widget_segmented_right, null);
        TextView tabQuestionText = (TextView) tabQuestionView.findViewById(R.id.tab_txt_view);
        tabQuestionText.setText(getResources().getString(R.string.by_question));
        tabHost.addTab(tabHost.newTabSpec(tabQuestions).setContent(R.id.tab_by_questions)
                .setIndicator(tabQuestionView));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only the questions tab gets a fragment; the students tab uses the list and buttons in
        // this layout. A recreated activity has that fragment back already, arguments and all.
        if (savedInstanceState == null)
            ft.add(R.id.tab_by_questions, ResultQuizQuestionsFragment.getInstance(quiz, course));
        ft.commit();

        listViewStudents = (ListView) findViewById(R.id.list_students);
        buttName = (RadioButton) findViewById(R.id.tab_name);
        buttScore = (RadioButton) findViewById(R.id.tab_score);
        buttScanned = (RadioButton) findViewById(R.id.tab_scan);

        // The subtitle wraps the course name in parentheses, so a course named Biology shows as
        // "(Biology)".
        title.setText(quiz.getName());
        sub.setText("(" + course.getName() + ")");

        ResultsCourseQuizStudentAdapter adapter = new ResultsCourseQuizStudentAdapter(this,
                R.layout.item_adapter_results_student_stats, filteredStudentsInfo);
        // The adapter reads filteredStudentsInfo directly, so the filter methods only need to
        // change that list and call notifyDataSetChanged.
        listViewStudents.setAdapter(adapter);

        // Event listener when clicking an item
        listViewStudents.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes the filtered list, not allStudentsInfo. The scan filter drops
                // students, so positions in the two lists can differ.
                StudentCourseQuizInfo info = filteredStudentsInfo.get(position);

                // A student who has taken the quiz goes to the detail of their sheet; one who has
                // not goes to the scanning mode for this course and quiz.
                if (info.isTaken())
                {
                    Intent intent = new Intent(CourseAndQuizResultsActivity.this,
                            MultipleQuizSheetDetailActivity.class);
                    intent.putExtra("intent_selected_course", course.getId());
                    intent.putExtra("intent_selected_quiz", quiz.getId());
                    intent.putExtra("intent_selected_student", info.getStudentId());
                    // Both branches request CODE_REFRESH, so returning from either screen reloads
                    // the list in onActivityResult.
                    startActivityForResult(intent, Constants.CODE_REFRESH);

                }
                else
                {
                    Intent intent = new Intent(CourseAndQuizResultsActivity.this,
                            ActivitySelectMode.class);

                    // Course and Quiz were required to see this screen. Pass to camera
                    intent.putExtra(Constants.ik_course_id, course.getId());
                    intent.putExtra(Constants.ik_quiz_id, quiz.getId());

                    startActivityForResult(intent, Constants.CODE_REFRESH);
                }

            }
        });

        // Listener for when the filters are changed
        buttName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Switching buttons also fires the old button with isChecked false. Only the newly
                // checked button triggers a re-sort, so each switch sorts once.
                if (isChecked)
                    setFilterByName();
            }
        });

        buttScore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    setFilterByScore();
            }
        });

        buttScanned.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    setFilterByScan();
            }
        });

        // Load the students info and apply the selected filter
        configureScreenData();
    }

    /**
     * The result code is not checked, so a cancelled return with CODE_REFRESH reloads the list
     * too.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIn)
    {
        super.onActivityResult(requestCode, resultCode, dataIn);

        if (requestCode == Constants.CODE_REFRESH)
        {
            configureScreenData();
        }
    }

    /**
     * Rebuilds one StudentCourseQuizInfo per course student, so changes saved by the opened
     * screens show up, then reapplies the current ordering. If no radio button is checked,
     * filteredStudentsInfo stays empty and the list shows nothing until one is picked.
     */
    private void configureScreenData()
    {

        allStudentsInfo.clear();
        filteredStudentsInfo.clear();

        for (Student student : course.getStudents())
        {
            allStudentsInfo.add(new StudentCourseQuizInfo(student, course, quiz));
        }

        // The checks run in the order name, scanned, score, so if more than one button were
        // checked the earlier one in that order would win.
        if (buttName.isChecked())
            setFilterByName();
        else if (buttScanned.isChecked())
            setFilterByScan();
        else if (buttScore.isChecked())
            setFilterByScore();
    }

    /**
     * Shows every student ordered by name ascending. Collections.sort is stable, so students with
     * equal names keep the course's student order.
     */
    private void setFilterByName()
    {
        filteredStudentsInfo.clear();

        for (StudentCourseQuizInfo info : allStudentsInfo)
        {
            filteredStudentsInfo.add(info);
        }

        Collections.sort(filteredStudentsInfo, new Comparator<StudentCourseQuizInfo>()
        {
            @Override
            public int compare(StudentCourseQuizInfo first, StudentCourseQuizInfo second)
            {
                return (first.getName().compareTo(second.getName()));
            }
        });

        ((ArrayAdapter) listViewStudents.getAdapter()).notifyDataSetChanged();
        // Scrolls back to the first row so the top of the new order is in view.
        listViewStudents.setSelection(0);
    }

    /**
     * Shows every student with the highest score first. Float.compare(second, first) reverses the
     * natural order, so scores 0.4, 0.9 and 0.7 end up as 0.9, 0.7, 0.4.
     */
    private void setFilterByScore()
    {
        filteredStudentsInfo.clear();

        for (StudentCourseQuizInfo info : allStudentsInfo)
        {
            filteredStudentsInfo.add(info);
        }

        Collections.sort(filteredStudentsInfo, new Comparator<StudentCourseQuizInfo>()
        {
            @Override
            public int compare(StudentCourseQuizInfo first, StudentCourseQuizInfo second)
            {
                return (Float.compare(second.getScore(), first.getScore()));
            }
        });

        ((ArrayAdapter) listViewStudents.getAdapter()).notifyDataSetChanged();
        listViewStudents.setSelection(0);
    }

    /**
     * Keeps only students whose scan date is non-null, which also keeps the comparator from
     * meeting a null. Reversing the date comparison puts the most recent scan first.
     */
    private void setFilterByScan()
    {
        filteredStudentsInfo.clear();

        for (StudentCourseQuizInfo info : allStudentsInfo)
        {
            // Filter only students with some scans
            if (info.getScanDate() != null)
            {
                filteredStudentsInfo.add(info);
            }
        }

        Collections.sort(filteredStudentsInfo, new Comparator<StudentCourseQuizInfo>()
        {
            @Override
            public int compare(StudentCourseQuizInfo first, StudentCourseQuizInfo second)
            {
                return (second.getScanDate().compareTo(first.getScanDate()));
            }
        });

        ((ArrayAdapter) listViewStudents.getAdapter()).notifyDataSetChanged();
        listViewStudents.setSelection(0);
    }

    /**
     * Wires the back image in the custom action bar to the normal back behaviour. onCreate calls
     * this after setCustomView, once that image can be found by id.
     */
    public void backButton()
    {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                CourseAndQuizResultsActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    /**
     * Consumes the action_settings id and passes every other item to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
