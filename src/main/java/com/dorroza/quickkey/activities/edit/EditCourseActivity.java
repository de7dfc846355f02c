package com.dorroza.quickkey.activities.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.utils.FieldValidator;

import java.util.Date;

/**
 * Edits the name and description of one course. The Course changed is the instance DataManager
 * holds, so a caller keeping that instance (CourseDetailActivity) sees the new values on RESULT_OK.
 */
public class EditCourseActivity extends Activity
{
    EditText txtName;
    EditText txtDescription;

    Course course;
    public static final int REQUEST_CODE = 20001;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to 0, which matches no course.
        long courseId = getIntent().getLongExtra("intent_selected_course", 0);
        course = QuickKeyApp.getDataManager().getCourse(courseId);
        if (course == null)
        {
            finish();
            return;
        }

        setContentView(R.layout.activity_create_course);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);
        TextView title = (TextView) findViewById(R.id.title_custom);
        title.setText(getResources().getString(R.string.title_edit_course));
        backButton();

        txtName = (EditText) findViewById(R.id.txt_course_name);
        txtDescription = (EditText) findViewById(R.id.txt_course_description);

        // After recreation the fields restore their own unsaved text.
        if (savedInstanceState == null)
        {
            txtName.setText(course.getName());
            txtDescription.setText(course.getDescription());
        }
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_save)
        {
            saveCourse();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void backButton()
    {
        ImageView imgView = (ImageView) findViewById(R.id.back);
        imgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    private void saveCourse()
    {
        if (FieldValidator.validateEmptyField(this, getResources().getString(R.string.course_name), txtName))
        {
            txtName.setText(FieldValidator.removeSpaces(txtName.getText().toString()));
            txtDescription.setText(FieldValidator.removeSpaces(txtDescription.getText().toString()));

            course.setName(txtName.getText().toString());
            course.setDescription(txtDescription.getText().toString());

            QuickKeyApp.getDataManager().updatedCourse(course, new Date());
            setResult(RESULT_OK);
            finish();
        }
    }
}
