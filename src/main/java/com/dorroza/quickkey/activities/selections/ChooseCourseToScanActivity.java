/*
 * Lets the user pick which of a quiz's courses to scan sheets for. onCreate stores any quiz id it
 * is given in the "MyPreferences" shared preferences and reads the scan mode; onStart reads the
 * stored id back, lists the quiz's courses by name, and a tap opens the camera screen with the
 * quiz, the chosen course and the scan mode. Because the id goes through preferences, launching
 * without a quiz id reopens on the last stored quiz.
 */
package com.dorroza.quickkey.activities.selections;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.SelectableInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.scanning.activitycamera;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.List;

public class ChooseCourseToScanActivity extends Activity {

    ListView listViewQuizCourses;
    List<Quiz> listQuiz;
    SharedPreferences preferences;
    /**
     * Read from preferences in onStart; 0 when nothing was ever stored.
     */
    Long selected_quiz_id;
    Long quizId;

    /**
     * Course rows of the current quiz, rebuilt on every onStart.
     */
    private List<SelectableInfo> selectedItems;
    /**
     * Names in the same order as selectedItems, so list position i names selectedItems.get(i).
     */
    List<String> courseNameList = new ArrayList<String>();

    /**
     * Stays 0 when the activity is started with no extras, because the default mode is applied
     * only inside the bundle branch.
     */
    int scanMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_to_scan);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);
        TextView title = (TextView) findViewById(R.id.title_custom);

        title.setText(getResources().getString(R.string.title_choose_course_to_scan));

        preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        backButton();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            long qid = bundle.getLong(Constants.ik_quiz_id, -1);
            // -1 is the sentinel for a missing extra.
            quizId = qid == -1 ? null : qid;
            // store the selected quiz id; without one, the id stored before is kept
            if (quizId != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("selected_quiz_id", quizId);
                // commit writes synchronously, so the read in onStart right after sees the new id.
                editor.commit();
            }

            scanMode = bundle.getInt("intent_scan_mode_result", Constants.SCAN_MODE_WITH_STUDENT_ID);
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        selected_quiz_id = preferences.getLong("selected_quiz_id",
                0);

        // A stored id of 0 is still looked up.
        Quiz quizSelected = QuickKeyApp.getDataManager().getQuiz(selected_quiz_id);
        // With no quiz to scan (none given and none stored, or it was deleted), the screen closes.
        if (quizSelected == null) {
            finish();
            return;
        }

        // Both lists are replaced on each onStart so coming back to this screen does not duplicate
        // rows.
        selectedItems = new ArrayList<>();
        courseNameList = new ArrayList<String>();

        for (Course course : quizSelected.getCourses()) {
            CourseInfo info = new CourseInfo(course);
            selectedItems.add(info);
        }

        // With no courses only an error dialog appears; the list gets no adapter and the screen
        // stays open.
        if(selectedItems.size()==0)
            QKDialogs.ShowError(this, "No courses are associated with this quiz", new QKDialogs.DialogErrorCallback() {
                @Override
                public void onOkPressed() {
                    //Got Ok
                }
            });
        else {

            prepareListData();

            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.activity_listview, courseNameList);

            // Populate list
            listViewQuizCourses = (ListView) findViewById(R.id.list_courses);
            listViewQuizCourses.setAdapter(adapter);
            listViewQuizCourses
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // The course id is taken by position from selectedItems, which holds
                            // only because prepareListData kept the order.
                            Intent intent = new Intent(view.getContext(), activitycamera.class);
                            intent.putExtra(Constants.ik_quiz_id, selected_quiz_id.longValue());
                            intent.putExtra(Constants.ik_course_id, selectedItems.get(position).getId());
                            intent.putExtra("intent_scan_mode_result", scanMode);
                            startActivity(intent);
                        }
                    });
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Appends to courseNameList, so it relies on onStart having just replaced the list; running it
     * twice would double every name.
     */
    private void prepareListData(){
        String courseName;

        for (SelectableInfo selectableInfo : selectedItems) {
            courseName = selectableInfo.getName();
            courseNameList.add(courseName);

        }
    }

    /**
     * Passes the current course rows and stored quiz id to CourseSelectionActivity, which
     * preselects them and, given a nonzero quiz id, rewrites the course links itself. On return
     * onStart runs again and relists the courses.
     */
    public void addCourseToQuiz(View v) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCourses", (ArrayList<? extends Parcelable>) selectedItems);
        bundle.putLong("selectedQuizId", selected_quiz_id);
        Intent intent = new Intent(this, CourseSelectionActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,CourseSelectionActivity.REQUEST_CODE);
    }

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
