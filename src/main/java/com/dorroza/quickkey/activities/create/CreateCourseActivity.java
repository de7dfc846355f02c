package com.dorroza.quickkey.activities.create;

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
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.utils.FieldValidator;

/**
 * Screen for adding a course with a name and an optional description. Started from the courses
 * list (request 10001) and from CourseSelectionActivity (no result read).
 */
public class CreateCourseActivity extends Activity
{
	EditText txtName;
	EditText txtDescription;

	public static final int REQUEST_CODE = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_course);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);

		TextView title = (TextView) findViewById(R.id.title_custom);
		title.setText(getResources().getString(R.string.title_create_course));

		backButton();

		// Both fields have ids, so their text survives recreation without extra keys.
		txtName = (EditText) findViewById(R.id.txt_course_name);
		txtDescription = (EditText) findViewById(R.id.txt_course_description);

		// Stays cancelled unless saveNewCourse succeeds.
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
		if(item.getItemId() == R.id.action_save)
		{
			saveNewCourse();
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

	/**
	 * The name is required; the description may be empty. Both are trimmed before saving.
	 */
	private void saveNewCourse()
	{
		if(FieldValidator.validateEmptyField(this, getResources().getString(R.string.course_name), txtName))
		{
			DataManager dataManager = QuickKeyApp.getDataManager();

			txtName.setText(FieldValidator.removeSpaces(txtName.getText().toString()));
			txtDescription.setText(FieldValidator.removeSpaces(txtDescription.getText().toString()));

			Course newCourse = new Course(dataManager.getNewCourseId(), txtName.getText().toString(), txtDescription.getText().toString());
			dataManager.addCourse(newCourse);

			setResult(RESULT_OK);
			finish();
		}
	}
}
