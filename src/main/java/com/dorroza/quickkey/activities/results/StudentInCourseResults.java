/*
 * Shows one student's results across every quiz of one course. onCreate loads the course and
 * student from ids in the launching intent, closing the screen if either lookup fails, and binds
 * an adapter to the shared quizzesInfo list while it is still empty. Each onResume then refills
 * that list and recomputes the taken and untaken counts and the average score, so the figures are
 * rebuilt whenever the user comes back from a screen opened here. Tapping a quiz opens its sheet
 * detail if the student took it, or the scan mode chooser if not.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.MultipleQuizSheetDetailActivity;
import com.dorroza.quickkey.adapters.data.results.StudentQuizInfo;
import com.dorroza.quickkey.adapters.results.ResultStudentQuizAdapter;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.scanning.ActivitySelectMode;

import java.util.ArrayList;
import java.util.List;

public class StudentInCourseResults extends Activity {

    Student student;
    Course course;
    /**
     * Backing list shared with the list adapter; fillStudentStats clears and refills this same
     * instance, so the adapter never needs to be replaced.
     */
    List<StudentQuizInfo> quizzesInfo;
    ListView listViewQuizzes;
    TextView lblStudentName, lblAvgScore, lblTaken, lblUntaken, lblQuizzes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results_student_in_course);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);
        TextView title = (TextView) findViewById(R.id.title_custom);

        backButton();

        lblStudentName = (TextView) findViewById(R.id.lbl_student_name);
        lblAvgScore = (TextView) findViewById(R.id.lbl_total_percent);
        lblTaken = (TextView) findViewById(R.id.lbl_taken);
        lblUntaken = (TextView) findViewById(R.id.lbl_untaken);

        // On a new instance course is still null here, so this block always runs; a missing extra
        // passes -1 to the data manager lookup.
        if(course == null) {
            Intent intent = getIntent();
            long courseId = intent.getLongExtra("intent_selected_course", -1);
            course = QuickKeyApp.getDataManager().getCourse(courseId);

            long studentId = intent.getLongExtra("intent_selected_student", -1);
            student = QuickKeyApp.getDataManager().getStudent(studentId);

            if(course == null || student == null) {
                finish();
                return;
            }
            // The list is created only in this branch, before the adapter that wraps it.
            quizzesInfo = new ArrayList<>();
        }

        listViewQuizzes = (ListView) findViewById(R.id.list_quizzes);
        // The adapter starts over an empty list; onResume fills it.
        ResultStudentQuizAdapter adapter = new ResultStudentQuizAdapter(this, R.layout.item_adapter_results_student_stats, quizzesInfo);
        listViewQuizzes.setAdapter(adapter);
        listViewQuizzes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into quizzesInfo because the adapter shows that
                // same list in the same order.
                StudentQuizInfo info = quizzesInfo.get(position);
                if (info.isTaken()) {
                    Intent intent = new Intent(StudentInCourseResults.this, MultipleQuizSheetDetailActivity.class);
                    intent.putExtra("intent_selected_course", course.getId());
                    intent.putExtra("intent_selected_quiz", info.getQuizId());
                    intent.putExtra("intent_selected_student", student.getId());
                    // Whatever the child screen returns, coming back runs onResume, which rebuilds
                    // the list and stats.
                    startActivityForResult(intent, Constants.CODE_REFRESH);
                }
                else{
                    // Has not taken yet, start scanning here
                    Intent intent = new Intent(StudentInCourseResults.this, ActivitySelectMode.class);
                    // The scanning path gets the course and quiz under the Constants keys rather
                    // than the plain string keys used for the detail screen.
                    intent.putExtra(Constants.ik_course_id, course.getId());
                    intent.putExtra(Constants.ik_quiz_id, info.getQuizId());
                    startActivityForResult(intent, Constants.CODE_REFRESH);
                }
            }
        });

        title.setText(course.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillStudentStats();
    }

    /**
     * Rebuilds one row per course quiz, then derives the summary labels from those rows before
     * telling the adapter to redraw.
     */
    private void fillStudentStats() {

        // get quiz list
        quizzesInfo.clear();
        List<Quiz> quizzes = course.getQuizzes();
        for(Quiz quiz : quizzes) {
            quizzesInfo.add(new StudentQuizInfo(student, quiz, course));
        }

        lblStudentName.setText(student.getFormalName());

        int taken = 0, untaken = 0;
        float avg = 0;
        // avg first holds the sum of the scores of taken quizzes and becomes the mean only below.
        for(StudentQuizInfo info : quizzesInfo) {
            if(info.isTaken()) {
                taken++;
                avg += info.getScore();
            }
            else {
                untaken++;
            }
        }
        lblTaken.setText(String.valueOf(taken) + " " + getResources().getString(R.string.taken));
        lblUntaken.setText(String.valueOf(untaken) + " " + getResources().getString(R.string.untaken));

        // Example: scores 80 and 90 taken plus one untaken gives taken 2, untaken 1, and avg 170 /
        // 2 = 85.0, shown as "85.0%". With nothing taken the label is hidden, so the division
        // never runs with zero.
        if(taken > 0) {
            lblAvgScore.setVisibility(View.VISIBLE);
            // A sum that is not positive is shown as 0 instead of being divided.
            if(avg > 0) {
                avg /= taken;
            }
            else {
                avg = 0;
            }
            lblAvgScore.setText(String.valueOf(avg) + "%");
        }
        else {
            lblAvgScore.setVisibility(View.GONE);
        }

        ((ArrayAdapter)listViewQuizzes.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The back image in the custom action bar behaves like the system back key.
     */
    public void backButton() {
        ImageView img = (ImageView) findViewById(R.id.back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
