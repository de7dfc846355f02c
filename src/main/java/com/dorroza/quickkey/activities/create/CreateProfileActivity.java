package com.dorroza.quickkey.activities.create;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroza.quickkey.BuildConfiguration;
import com.dorroza.quickkey.MockUI;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.requestmodels.SignUpBody;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.utils.FieldValidator;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.Date;

/**
 * Creates an account on the server and signs the new user in, as LoginFragment does. RESULT_OK
 * means signed in.
 */
public class CreateProfileActivity extends Activity {

	EditText txtFirstName, txtLastName, txtEmail, txtPassword;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_profile);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		TextView title = (TextView) findViewById(R.id.title_custom);
		title.setText(getResources().getString(R.string.title_create_profile));
		backButton();

		txtFirstName = (EditText) findViewById(R.id.txt_first_name);
		txtLastName = (EditText) findViewById(R.id.txt_last_name);
		txtEmail = (EditText) findViewById(R.id.txt_email);
		txtPassword = (EditText) findViewById(R.id.txt_password);

		if (savedInstanceState == null && BuildConfiguration.mockUI()) {
			txtFirstName.setText(MockUI.createName);
			txtLastName.setText(MockUI.createLastName);
			txtEmail.setText(MockUI.createMail);
			txtPassword.setText(MockUI.createPass);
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
			createProfile();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void createProfile() {
		if (!(FieldValidator.validateEmptyField(this, getString(R.string.first_name), txtFirstName) &&
				FieldValidator.validateEmptyField(this, getString(R.string.last_name), txtLastName) &&
				FieldValidator.validateEmailField(this, getString(R.string.email_address), txtEmail, false) &&
				FieldValidator.validateEmptyField(this, getString(R.string.password), txtPassword)))
			return;

		final String firstName = FieldValidator.removeSpaces(txtFirstName.getText().toString());
		final String lastName = FieldValidator.removeSpaces(txtLastName.getText().toString());

		progressDialog = new ProgressDialog(this, R.style.QKeyAlertDialogStyle);
		progressDialog.setMessage(getString(R.string.plase_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		SignUpBody body = new SignUpBody(firstName, lastName, txtEmail.getText().toString(),
				txtPassword.getText().toString());
		QuickKeyApp.getApiHelper().signUpNewUser(body, new ApiHelper.ApiUserProfileCallback() {
			@Override
			public void onApiProfileSuccess(UserResponse profile) {
				progressDialog.dismiss();
				if (!QuickKeyApp.getInstance().logNewUser(profile)) {
					QKDialogs.ShowError(CreateProfileActivity.this, getString(R.string.loggin_error));
					return;
				}
				User user = QuickKeyApp.getDataManager().getUser();
				user.setQuiz_builder(profile.quiz_builder);
				user.setClever_enabled(profile.clever_enabled);
				// SignUpBody sends no names: they are saved here, which also stamps the user's
				// modification dates, and ProfileSync uploads them.
				user.setFirst_name(firstName);
				user.setLast_name(lastName);
				QuickKeyApp.getDataManager().updatedUser(user, new Date());
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onApiProfileError(String message) {
				progressDialog.dismiss();
				QKDialogs.ShowError(CreateProfileActivity.this, message);
			}
		});
	}
}
