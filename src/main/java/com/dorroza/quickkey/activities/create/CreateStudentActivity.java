/*
 * Adds a student through a two-tab TabHost. One tab holds the first name, last name and email
 * fields; the other lists every stored course as a toggleable item. The field text survives
 * activity recreation through onSaveInstanceState and is read back in onCreate. Saving validates
 * the fields, stores the student, links it to each selected course and returns RESULT_OK. Failed
 * validation switches back to the info tab.
 */
package com.dorroza.quickkey.activities.create;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.SelectableItemAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.utils.FieldValidator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") public class CreateStudentActivity extends Activity 
{
	EditText		txtFirstName;
	EditText		txtLastName;
	EditText		txtEmail;
	ListView		listViewCourses;
	
	List<SelectableItemAdapter> selections;
	List<CourseInfo> courses;
	TabHost tabhost;
	/**
	 * Tab tags, matched in the tab-change listener and used by setCurrentTabByTag after failed
	 * validation.
	 */
	String tabInfo = "tabInfo";
	String tabCourses = "tabCourses";
	
	/**
	 * Bundle keys, shared by onSaveInstanceState and the restore in onCreate.
	 */
	String kbFirstName = "kbFirstName";
	String kbLastName = "kbLastName";
	String kbEmail = "kbEmail";
	
	public static final int REQUEST_CODE = 10003;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_student);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		
		TextView title = (TextView) findViewById(R.id.title_custom);	
		title.setText(getResources().getString(R.string.title_add_student));
		
		backButton();
		
		// Tab Host
		tabhost = (TabHost) findViewById(R.id.tab_host_create_student);
        // A TabHost found with findViewById needs setup() before tabs can be added.
        tabhost.setup();
        tabhost.setBackgroundColor(this.getResources().getColor(R.color.background_tab_host));
        tabhost.getTabWidget().setDividerDrawable(null);
        
        // Add student UI
        View leftTab = getLayoutInflater().inflate(R.layout.tab_widget_segmented_left, null);	
        TextView tabLeftTxt = (TextView) leftTab.findViewById(R.id.tab_txt_view);
        tabLeftTxt.setText(getResources().getString(R.string.student_info));
        TabHost.TabSpec infoTabSpec = tabhost.newTabSpec(tabInfo)
        .setContent(R.id.panel_student_info)
        .setIndicator(leftTab);
        tabhost.addTab(infoTabSpec);
		
		txtFirstName = (EditText) findViewById(R.id.txt_first_name);
		txtLastName = (EditText) findViewById(R.id.txt_last_name);
		txtEmail = (EditText) findViewById(R.id.txt_email);
		
		// The bundle is non-null only when the activity is being recreated, so a fresh screen
		// starts with empty fields.
		if(savedInstanceState!=null)
		{
			txtFirstName.setText(savedInstanceState.getString(kbFirstName));
			txtLastName.setText(savedInstanceState.getString(kbLastName));
			txtEmail.setText(savedInstanceState.getString(kbEmail));
		}
		
		// Add to courses UI
		View rightTab = getLayoutInflater().inflate(R.layout.tab_widget_segmented_right, null);	
        TextView tabRightTxt = (TextView) rightTab.findViewById(R.id.tab_txt_view);
        tabRightTxt.setText(getResources().getString(R.string.add_to_courses));
        TabHost.TabSpec coursesTabSpec = tabhost.newTabSpec(tabCourses)
        .setContent(R.id.list_available_courses)
        .setIndicator(rightTab);
        tabhost.addTab(coursesTabSpec);
        
		listViewCourses = (ListView) findViewById(R.id.list_available_courses);
		// Each CourseInfo wraps one stored course, and its selected flag, toggled through the
		// adapter that shares this list, is what saveNewStudent reads.
		courses = new ArrayList<CourseInfo>();
		
		for(Course course : QuickKeyApp.getDataManager().getCourses())
		{
			courses.add(new CourseInfo(course));
		}
		
		SelectableItemAdapter courseAdapter = new SelectableItemAdapter(CreateStudentActivity.this, R.layout.item_adapter_selection_toggle, courses);
		listViewCourses.setAdapter(courseAdapter);

		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
		    @Override
		    public void onTabChanged(String tabId) 
		    {
		    	// The courses tab has no text entry, so the soft keyboard is hidden when switching
		    	// to it.
		    	if(tabId.equalsIgnoreCase(tabCourses))
		    	{
		    		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    		inputManager.hideSoftInputFromWindow(tabhost.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    		
		    	}
		    }   

		});
		
		// Stays canceled unless saveNewStudent succeeds.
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

		if(id == R.id.action_save)
		{
			saveNewStudent();			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void backButton()
	{
		ImageView btnBack = (ImageView) findViewById(R.id.back);
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString(kbFirstName, txtFirstName.getText().toString());
		savedInstanceState.putString(kbLastName, txtLastName.getText().toString());
		savedInstanceState.putString(kbEmail, txtEmail.getText().toString());
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * The && chain stops at the first field that fails, so later fields are not checked in that
	 * pass.
	 */
	private void saveNewStudent()
	{
		// Validate the first name, last name and email fields to not be empty
		if(FieldValidator.validateEmptyField(this, this.getResources().getString(R.string.first_name), txtFirstName)
		&& FieldValidator.validateEmptyField(this, this.getResources().getString(R.string.last_name), txtLastName)
		&& FieldValidator.validateEmailField(this, this.getResources().getString(R.string.email_address), txtEmail, true))
		{
			DataManager dataManager = QuickKeyApp.getDataManager();
			
			// Trim the entered fields
			txtFirstName.setText(FieldValidator.removeSpaces(txtFirstName.getText().toString()));
			txtLastName.setText(FieldValidator.removeSpaces(txtLastName.getText().toString()));
			txtEmail.setText(FieldValidator.removeSpaces(txtEmail.getText().toString()));
			
			String firstName = txtFirstName.getText().toString();
			String lastName = txtLastName.getText().toString();
			String email = txtEmail.getText().toString();
			
			// The id comes from DataManager before the student is added.
			Student newStudent = new Student(QuickKeyApp.getDataManager().getNewStudentId(),firstName, lastName, email);
			dataManager.addStudent(newStudent);
			
			// Only courses toggled on in the list get a link to the new student.
			for(CourseInfo course : courses)
			{
				if(course.isSelected())
				{
					dataManager.addStudentToCourse(newStudent, dataManager.getCourse(course.getId()), false);
				}
			}
			
			setResult(RESULT_OK);
			finish();
		}
		else
		{
			// All validated fields are on the info tab, so it is brought to front after a failure.
			tabhost.setCurrentTabByTag(tabInfo);
		}
	}
}
