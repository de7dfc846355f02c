/*
 * A form for a student's first name, last name and email. onCreate loads the student by the id in
 * the intent and fills the fields from the saved instance state if there is one, otherwise from
 * the stored student. onSaveInstanceState writes the three texts under the kb keys so that edits
 * survive the activity being recreated. Saving validates the fields, removes spaces, copies the
 * values onto the student, stores it with the current time and finishes with RESULT_OK.
 */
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
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.utils.FieldValidator;

import java.util.Date;

public class EditStudentInfo extends Activity
{

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; all three must match between the
     * two.
     */
    String kbFirstName = "kbFirstName";
    String kbLastName = "kbLastName";
    String kbEmail = "kbEmail";


    EditText txtEmail;
    EditText txtFirstName;
    EditText txtLastName;

    TextView txt_id;

    Student student;
    public static final int REQUEST_CODE = 20004;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student_info);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);
        TextView title = (TextView) findViewById(R.id.title_custom);
        title.setText(getResources().getString(R.string.title_edit_student_info));
        backButton();

        // A new instance starts with student null, so it is loaded on every onCreate.
        if (student == null)
        {
            long studentId = getIntent().getLongExtra("intent_selected_student", 0);
            // A missing extra gives id 0; the id is narrowed to int before the lookup.
            student = QuickKeyApp.getDataManager().getStudent((int) studentId);
        }

        txtFirstName = (EditText) findViewById(R.id.txt_first_name);
        txtLastName = (EditText) findViewById(R.id.txt_last_name);
        txtEmail = (EditText) findViewById(R.id.txt_email);

        txt_id = (TextView) findViewById(R.id.txt_id);
        // Concatenation turns a null id into the string "null", which is how the check below finds
        // a missing id and shows " - " instead.
        String student_id = student.getStudent_qk_id() + "";

        if (student_id.equals("null"))
            txt_id.setText(getResources().getString(R.string.id) + " - ");
        else
            txt_id.setText(getResources().getString(R.string.id) + student.getStudent_qk_id());

        // Saved state wins, so text typed before the activity was recreated is not replaced by the
        // stored values.
        if (savedInstanceState != null)
        {
            txtFirstName.setText(savedInstanceState.getString(kbFirstName));
            txtLastName.setText(savedInstanceState.getString(kbLastName));
            txtEmail.setText(savedInstanceState.getString(kbEmail));
        }
        else
        {
            txtFirstName.setText(student.getFirst_name());
            txtLastName.setText(student.getLast_name());
            txtEmail.setText(student.getEmail());
        }
        // Stays the result unless the save succeeds.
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
        int id = item.getItemId();
        if (id == R.id.action_save)
        {
            saveStudentInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the action bar back button to handle a back button click.
     */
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

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(kbFirstName, txtFirstName.getText().toString());
        outState.putString(kbLastName, txtLastName.getText().toString());
        outState.putString(kbEmail, txtEmail.getText().toString());

        super.onSaveInstanceState(outState);
    }

    private void saveStudentInfo()
    {
        // The && short-circuits, so validation stops at the first field that fails and the later
        // fields are not checked.
        if (FieldValidator.validateEmptyField(this, getResources().getString(R.string.first_name), txtFirstName) &&
                FieldValidator.validateEmptyField(this, getResources().getString(R.string.last_name), txtLastName) &&
                FieldValidator.validateEmailField(this, getResources().getString(R.string.email), txtEmail, true))

        {
            // Trimmed values are written back into the fields first, so the screen and the saved
            // student show the same text.
            txtFirstName.setText(FieldValidator.removeSpaces(txtFirstName.getText().toString()));
            txtLastName.setText(FieldValidator.removeSpaces(txtLastName.getText().toString()));
            txtEmail.setText(FieldValidator.removeSpaces(txtEmail.getText().toString()));

            String strFirstName = txtFirstName.getText().toString();
            String strLastName = txtLastName.getText().toString();
            String strEmail = txtEmail.getText().toString();

            student.setFirst_name(strFirstName);
            student.setLast_name(strLastName);
            student.setEmail(strEmail);

            QuickKeyApp.getDataManager().updatedStudent(student, new Date());
            setResult(RESULT_OK);
            finish();
        }
    }
}
