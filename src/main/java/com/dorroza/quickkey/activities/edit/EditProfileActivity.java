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
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.utils.FieldValidator;

import java.util.Date;

/**
 * Edits the user's first and last name. The email is shown only: the server takes names alone
 * (UpdateUserBody), and ProfileSync uploads them.
 */
public class EditProfileActivity extends Activity {

	EditText txtFirstName;
	EditText txtLastName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		TextView title = (TextView) findViewById(R.id.title_custom);
		title.setText(getResources().getString(R.string.title_edit_profile));
		backButton();

		txtFirstName = (EditText) findViewById(R.id.txt_first_name);
		txtLastName = (EditText) findViewById(R.id.txt_last_name);
		EditText txtEmail = (EditText) findViewById(R.id.txt_email);

		// After recreation the fields restore their own text.
		if (savedInstanceState == null) {
			txtFirstName.setText(getIntent().getStringExtra("first_name"));
			txtLastName.setText(getIntent().getStringExtra("last_name"));
			txtEmail.setText(getIntent().getStringExtra("email"));
		}
		setResult(RESULT_CANCELED);
	}

	public void backButton() {
		ImageView imgView = (ImageView) findViewById(R.id.back);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			saveProfile();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveProfile() {
		if (FieldValidator.validateEmptyField(this, getString(R.string.first_name), txtFirstName) &&
				FieldValidator.validateEmptyField(this, getString(R.string.last_name), txtLastName)) {
			User user = QuickKeyApp.getDataManager().getUser();
			user.setFirst_name(FieldValidator.removeSpaces(txtFirstName.getText().toString()));
			user.setLast_name(FieldValidator.removeSpaces(txtLastName.getText().toString()));
			QuickKeyApp.getDataManager().updatedUser(user, new Date());
			setResult(RESULT_OK);
			finish();
		}
	}
}
