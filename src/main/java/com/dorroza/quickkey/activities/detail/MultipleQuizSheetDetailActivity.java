/*
 * Pages through the quiz sheets of one quiz, kept to those the pager adapter's filter allows for
 * the course id from the intent, and opens at the sheet of the student named in the intent. The
 * activity keeps the adapter's filtered list, and editing and deleting both index it by the
 * pager's current position, so list order must match page order. Deleting removes the sheet from
 * the database first and the adapter second, and closes the screen once the held list is empty.
 * Activity results are passed on to the fragment on the current page. showTips shows a hint dialog
 * at most once per activity instance, and never again after the user confirms it.
 */
package com.dorroza.quickkey.activities.detail;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.edit.EditQuizSheetActivity;
import com.dorroza.quickkey.adapters.QuizSheetViewPagerAdapter;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.List;

public class MultipleQuizSheetDetailActivity extends FragmentActivity {

	/**
	 * Displays one page per quiz sheet in the filtered list.
	 */
	private ViewPager viewPager;
	private QuizSheetViewPagerAdapter pagerAdapter;
	/**
	 * After onCreate this is the adapter's filtered list, not the quiz's full sheet list.
	 */
	private List<QuizSheet> quizSheetList;
	/**
	 * Student whose sheet the pager opens on; a missing extra gives 0.
	 */
	private long studentId;
	
	// Tips
	private static final String PREF_KEY_DONT_REMIND = "MultipleQuizSheetDetailActivity.dontremind.key";
	/**
	 * Marker value stored on confirmation; showTips only tests whether anything was saved under
	 * the key, never the stored value.
	 */
	private static final String PREF_VALUE_DONT_REMIND = "MultipleQuizSheetDetailActivity.dontremind.value";
	/**
	 * Reset in onCreate, so the hint can appear once for each new instance of the activity.
	 */
	private boolean showedTip;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_quiz_sheet_detail);
		
		// set custom title bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		TextView title = (TextView) findViewById(R.id.title_custom);
		title.setText(getResources().getString(R.string.title_activity_detail_multiple_quizsheet));
		backButton();
		
		//	Set the result
		setResult(RESULT_OK);
		showedTip = false;
		
		// A new activity instance always starts with a null adapter, so the data is loaded here.
		if (this.pagerAdapter == null) {
			
			Intent intent = getIntent();
			long quizId = intent.getLongExtra("intent_selected_quiz", 0);
			long courseId = intent.getLongExtra("intent_selected_course", 0);
			studentId = intent.getLongExtra("intent_selected_student", 0);
			
			// The quiz returned for the id is dereferenced directly to get all of its sheets.
			this.quizSheetList = QuickKeyApp.getDataManager().getQuiz(quizId).getQuizSheetList();
			this.pagerAdapter = new QuizSheetViewPagerAdapter(getSupportFragmentManager(), quizSheetList, courseId);
			// Get only the filtered quiz sheets
			this.quizSheetList = pagerAdapter.getFilteredQuizSheets();
		}
		
		//	Setup the pager view
		this.viewPager = (ViewPager)this.findViewById(R.id.vpg_quiz_sheets);
		viewPager.setAdapter(pagerAdapter);
		// Must run after setAdapter; setting the item earlier has no pages to select.
		viewPager.setCurrentItem(findQuizSheetPosition());
	}
	
	
	/* ***********************************************************************
	 * Options Menu
	 * ***********************************************************************
	 */	
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu resource
	    getMenuInflater().inflate(R.menu.edit_delete, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Switch on the ID of the item, to get what the user selected.
	    switch (item.getItemId()) {
        case R.id.action_edit:
      		editQuizSheet();
            return true;
		case R.id.action_delete:
			deleteQuizSheet();
			return true;
        default:
            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result is sent to the fragment at the same index as the visible page, so the
		// adapter's fragment list must stay in page order.
		int currentItem = viewPager.getCurrentItem();
		//	Send the data to the fragment, so that it will update the real time.
		pagerAdapter.getFragments().get(currentItem).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sets the back button and finishes the activity once pressed.
	 * 
	 */
	private void backButton() {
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
	
	private void editQuizSheet(){
		int currentItem = viewPager.getCurrentItem();
		QuizSheet quizSheet = quizSheetList.get(currentItem);
		
		Intent intent = new Intent(getApplicationContext(), EditQuizSheetActivity.class);
		
		// The edit screen receives course, quiz and student ids taken from the sheet on the
		// current page.
		intent.putExtra("intent_selected_course", quizSheet.getCourse_id());
		intent.putExtra("intent_selected_quiz", quizSheet.getQuiz_id());
		intent.putExtra("intent_selected_student", quizSheet.getStudent_id());
		
		startActivityForResult(intent, Constants.CODE_EDIT);

	}
	
	private void deleteQuizSheet(){
		// The position and sheet are captured before the dialog opens, so a later confirmation
		// deletes the sheet that was showing when Delete was chosen.
		final int position = viewPager.getCurrentItem();
		final QuizSheet quizSheet = quizSheetList.get(position);
		QKDialogs.ShowConfirmationDialog(this, this.getResources().getString(R.string.delete_quiz_sheet_confirmation), new QKDialogs.DialogConfirmCallback() {
			@Override
			public void onOkPressed() {
				// Firstly, delete it from the data base
				QuickKeyApp.getDataManager().deleteQuizSheet(quizSheet);
				QuickKeyApp.triggerNeedUpdate();
				// Secondly, delete it from the adapter
				pagerAdapter.removeAtPosition(position);
				QuickKeyApp.showToast(MultipleQuizSheetDetailActivity.this, R.string.quizsheet_deleted, Toast.LENGTH_SHORT);
				// Checks the held list after removal and finishes once no sheets remain.
				if (quizSheetList.isEmpty()) {
					finish();
				}
			}
			
			@Override
			public void onCancelPressed() {}
		});
	}
	
	/**
	 * Linear scan for the first sheet whose student id equals studentId, returning 0 when the list
	 * is null or no sheet matches; for student ids 5, 9, 12 and studentId 9 it returns 1.
	 */
	private int findQuizSheetPosition() {
		if (this.quizSheetList == null)
			return 0;
		int i = 0;
		for (QuizSheet sheet : this.quizSheetList) {
			if (sheet.getStudent_id() == this.studentId)
				return i;
			i++;
		}
		return 0;
	}
	
	/**
	 * Shows a tips dialog informing to the user that he can grade multiple select students using allmark.
	 */
	public void showTips()
	{
	    String dontRemind = QuickKeyApp.getSecure(PREF_KEY_DONT_REMIND);
	    // A saved value or an earlier showing in this instance skips the dialog.
	    if (dontRemind != null || showedTip) {
	        return;
	    }
	    showedTip = true;
	    QKDialogs.ShowCustomDialog(this, getString(R.string.title_pro_tip), getString(R.string.dialog_grade_multiple_students), false, R.string.allmark_dont_remind, R.string.allmark_got_it, false, new QKDialogs.DialogConfirmCallback() {
			@Override
			public void onOkPressed() {
				// Confirming stores the marker so later calls return at once; cancelling saves
				// nothing, so a new instance can show the hint again.
				QuickKeyApp.saveSecure(PREF_KEY_DONT_REMIND, PREF_VALUE_DONT_REMIND);
			}
			
			@Override
			public void onCancelPressed() {}
		});
	}

}
