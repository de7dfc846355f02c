/*
 * Lists every student of one course with course-wide results, and lets the user reorder them by
 * name, average score or latest scan. onCreate loads the course from the intent id, builds
 * allStudentsInfo once with one StudentCourseInfo per student, hands filteredStudentsInfo to the
 * adapter and shows the name order first. Each of the three radio buttons calls a setFilter method
 * that refills filteredStudentsInfo in place, sorts it and notifies the adapter. Tapping a row
 * opens StudentInCourseResults for that student and course, and the list is not reloaded on
 * return.
 */
package com.dorroza.quickkey.activities.results;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.results.StudentCourseInfo;
import com.dorroza.quickkey.adapters.results.ResultsCourseStudentAdapter;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Student;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays a list of students with their results in a course
 */
public class CourseResultActivity extends Activity
{

    /**
     * Loaded from the intent. The activity finishes when it is null, so later code can read it
     * without checks.
     */
    Course                  course;

    ListView                listViewStudents;
    RadioButton             buttName;
    RadioButton             buttScore;
    RadioButton             buttScanned;

    /**
     * filteredStudentsInfo is the same list object given to the adapter, so it is cleared and
     * refilled in place. allStudentsInfo keeps all students in course order.
     */
    List<StudentCourseInfo> allStudentsInfo;
    List<StudentCourseInfo> filteredStudentsInfo;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_course);

        // Configure Action Bar
        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.action_bar_custom);

        TextView title = (TextView) findViewById(R.id.title_custom);
        backButton();

        listViewStudents = (ListView) findViewById(R.id.list_students);
        buttName = (RadioButton) findViewById(R.id.tab_name);
        buttScore = (RadioButton) findViewById(R.id.tab_score);
        buttScanned = (RadioButton) findViewById(R.id.tab_scan);

        if (course == null)
        {
            Intent intent = getIntent();

            // A missing extra reads as 0, and the lookup result decides whether the screen stays
            // open.
            long courseId = intent.getIntExtra("intent_selected_course", 0);
            course = QuickKeyApp.getDataManager().getCourse(courseId);

            // Ending here leaves the lists unset and no listeners attached, so no filter can run
            // without a course.
            if (course == null)
            {
                finish();
                return;
            }

            // Create list of StudentsCourseInfoObjects
            allStudentsInfo = new ArrayList<StudentCourseInfo>();
            filteredStudentsInfo = new ArrayList<StudentCourseInfo>();

            // The info objects are built only here; no other method in this class rebuilds them.
            for (Student student : course.getStudents())
            {
                allStudentsInfo.add(new StudentCourseInfo(student, course));
            }
        }

        title.setText(course.getName());

        ResultsCourseStudentAdapter adapter = new ResultsCourseStudentAdapter(this,
                R.layout.item_adapter_results_student_stats, filteredStudentsInfo);
        listViewStudents.setAdapter(adapter);

        // Event listener when clicking an item
        listViewStudents.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's course and student ids come from the filtered list, which matches the
                // position the adapter shows.
                Intent intent = new Intent(CourseResultActivity.this, StudentInCourseResults.class);

                intent.putExtra("intent_selected_course",
                        filteredStudentsInfo.get(position).getCourseId());
                intent.putExtra("intent_selected_student",
                        filteredStudentsInfo.get(position).getStudentId());
                startActivity(intent);
            }
        });

        // Listener for when the filters are changed
        buttName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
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

        // Name order is applied at startup whichever button the layout checks, so the list shows
        // every student on open.
        setFilterByName();
    }

    /**
     * All students, in ascending name order. The sort is stable, so students with equal names keep
     * course order.
     */
    private void setFilterByName()
    {
        filteredStudentsInfo.clear();

        for (StudentCourseInfo info : allStudentsInfo)
        {
            filteredStudentsInfo.add(info);
        }

        Collections.sort(filteredStudentsInfo, new Comparator<StudentCourseInfo>()
        {
            @Override
            public int compare(StudentCourseInfo first, StudentCourseInfo second)
            {
                return (first.getName().compareTo(second.getName()));
            }
        });

        ((ArrayAdapter) listViewStudents.getAdapter()).notifyDataSetChanged();
        listViewStudents.setSelection(0);
    }

    /**
     * All students, highest average score first. For averages 0.6, 0.8 and 0.3, the reversed
     * Float.compare gives 0.8, 0.6, 0.3.
     */
    private void setFilterByScore()
    {
        filteredStudentsInfo.clear();

        for (StudentCourseInfo info : allStudentsInfo)
        {
            filteredStudentsInfo.add(info);
        }

        Collections.sort(filteredStudentsInfo, new Comparator<StudentCourseInfo>()
        {
            @Override
            public int compare(StudentCourseInfo first, StudentCourseInfo second)
            {
                return (Float.compare(second.getAvgScore(), first.getAvgScore()));
            }
        });

        ((ArrayAdapter) listViewStudents.getAdapter()).notifyDataSetChanged();
        listViewStudents.setSelection(0);
    }

    /**
     * Drops students with no scan date, so the comparator never sees a null, and puts the most
     * recent scan first.
     */
    private void setFilterByScan()
    {
        filteredStudentsInfo.clear();

        for (StudentCourseInfo info : allStudentsInfo)
        {
            // Filter only students with some scans
            if (info.getScanDate() != null)
                filteredStudentsInfo.add(info);
        }

        Collections.sort(filteredStudentsInfo, new Comparator<StudentCourseInfo>()
        {
            @Override
            public int compare(StudentCourseInfo first, StudentCourseInfo second)
            {
                return (second.getScanDate().compareTo(first.getScanDate()));
            }
        });

        ((ArrayAdapter) listViewStudents.getAdapter()).notifyDataSetChanged();
        // Scrolls back to the top so the new first row is visible.
        listViewStudents.setSelection(0);
    }

    /**
     * Connects the back image in the custom action bar to the back behaviour. It runs after
     * setCustomView in onCreate, once that image can be found by id.
     */
    public void backButton()
    {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                CourseResultActivity.this.onBackPressed();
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
