/*
 * Shows the user's first name, last name and email as read from the data manager. When the
 * activity is recreated it restores the three label texts from the saved bundle instead of
 * querying again. The edit menu item passes the shown texts to the edit screen, and after a
 * successful result the labels are filled again from the data manager.
 */
package com.dorroza.quickkey.activities.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.edit.EditProfileActivity;
import com.dorroza.quickkey.dao.User;

public class ProfileDetailActivity extends Activity {
	public static String FRG_TAG = "SettingsFragment";
	public TextView lblFirstName;
	public TextView lblLastName;
	public TextView lblEmail;

	/**
	 * Bundle keys under which onSaveInstanceState stores the three label texts and onCreate reads
	 * them back.
	 */
	String kbFirstName = "kbFirstName";
	String kbLastName = "kbLastName";
	String kbEmail = "kbEmail";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_profile);

		// set custom title bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		TextView title = (TextView) findViewById(R.id.title_custom);
		title.setText(getResources().getString(R.string.title_profile));
		backButton();

		lblFirstName = (TextView)findViewById(R.id.settings_lblFirstName);
		lblLastName = (TextView)findViewById(R.id.settings_lblLastName);
		lblEmail = (TextView)findViewById(R.id.settings_lblEmail);

		// A non-null bundle means recreation, so the labels get their saved texts and the data
		// manager is not consulted.
		if (savedInstanceState != null) {
			lblFirstName.setText(savedInstanceState.getString(kbFirstName));
			lblLastName.setText(savedInstanceState.getString(kbLastName));
			lblEmail.setText(savedInstanceState.getString(kbEmail));
		}
		else{
			fillScreenWithUserData();	
		}

	}
	
	/**
	 * Sets the back button and finishes the activity once pressed.
	 * 
	 */
	public void backButton() {
	    ImageView imgView = (ImageView)findViewById(R.id.back);
	    imgView.setOnClickListener(
	    		new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				onBackPressed();
	    			}
	    		}
	    );
	}
	
	private void fillScreenWithUserData() {
		// The user object is dereferenced directly, so there must be a user to show.
		User user = QuickKeyApp.getDataManager().getUser();
		lblFirstName.setText(user.getFirst_name());
		lblLastName.setText(user.getLast_name());
		lblEmail.setText(user.getEmail());
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Each label is checked for null before its text is saved.
		if (lblFirstName != null)
			savedInstanceState.putString(kbFirstName, lblFirstName.getText().toString());
		if (lblLastName != null)
			savedInstanceState.putString(kbLastName, lblLastName.getText().toString());
		if (lblEmail != null)
			savedInstanceState.putString(kbEmail, lblEmail.getText().toString());

		// Called after the puts so the label texts are in the bundle that super receives.
		super.onSaveInstanceState(savedInstanceState);
	}

	/* ***********************************************************************
	 * Options Menu
	 * ***********************************************************************
	 */	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu resource
	    getMenuInflater().inflate(R.menu.edit, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Switch on the ID of the item, to get what the user selected.
	    switch (item.getItemId()) {
        case R.id.action_edit:
      		editProfile();
            return true;
        default:
            return super.onOptionsItemSelected(item);
	    }
	}
	
	private void editProfile() {
		Intent intent = new Intent(this, EditProfileActivity.class);
		// The edit screen is seeded from what the labels currently show, which after recreation
		// are the restored texts.
		intent.putExtra("first_name", lblFirstName.getText().toString());
		intent.putExtra("last_name", lblLastName.getText().toString());
		intent.putExtra("email", lblEmail.getText().toString());
		startActivityForResult(intent, Constants.CODE_EDIT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful edit reloads from the data manager; any other result keeps the labels
		// unchanged.
		if (requestCode == Constants.CODE_EDIT && resultCode == RESULT_OK)
			fillScreenWithUserData();
	}
}
