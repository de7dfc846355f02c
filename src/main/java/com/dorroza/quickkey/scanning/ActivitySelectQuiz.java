/*
 * Lets the user pick which quiz to scan, then hands off to the next screen and finishes. The list
 * shows active quizzes that have questions and at least one course, sorted by name ignoring case.
 * The names list is built in the same order as quizzes, so a tapped row's position picks its Quiz.
 * goToCourseOrCamera passes the quiz id and scan mode on, and the mode decides which screen comes
 * next.
 */
package com.dorroza.quickkey.scanning;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.selections.ChooseCourseToScanActivity;
import com.dorroza.quickkey.dao.Quiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the quiz to scan. With student IDs the course is picked next in
 * ChooseCourseToScanActivity; without them the camera opens straight away and asks for the course
 * itself. A quiz id passed in skips the list.
 */
public class ActivitySelectQuiz extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Read once in onCreate from the intent, defaulting to scanning with student IDs;
	 * goToCourseOrCamera branches on it.
	 */
	private int scanMode;
	private List<Quiz> quizzes = new ArrayList<Quiz>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_select_quiz);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		((TextView) findViewById(R.id.title_custom)).setText(getString(R.string.title_select_quiz_to_scan));
		backButton();

		scanMode = getIntent().getIntExtra(Constants.ik_scan_mode_result, Constants.SCAN_MODE_WITH_STUDENT_ID);
		// When the intent names a quiz that the lookup finds, the list is never built.
		Quiz given = QuickKeyApp.getDataManager().getQuiz(getIntent().getLongExtra(Constants.ik_quiz_id, -1));
		if (given != null) {
			goToCourseOrCamera(given);
			return;
		}

		// Only quizzes that can be scanned: live, with questions and with at least one course.
		for (Quiz quiz : QuickKeyApp.getDataManager().getActiveQuizzesInstance()) {
			// A null is_active counts as active; only an explicit FALSE is left out.
			if (!Boolean.FALSE.equals(quiz.getIs_active()) && !quiz.getQuestions().isEmpty() && !quiz.getCourses().isEmpty())
				quizzes.add(quiz);
		}
		Collections.sort(quizzes, new Comparator<Quiz>() {
			@Override
			public int compare(Quiz lhs, Quiz rhs) {
				// String.valueOf turns a null name into "null", so sorting never throws on a
				// nameless quiz.
				return String.valueOf(lhs.getName()).compareToIgnoreCase(String.valueOf(rhs.getName()));
			}
		});

		List<String> names = new ArrayList<String>();
		for (Quiz quiz : quizzes)
			names.add(quiz.getName());

		ListView listView = (ListView) findViewById(R.id.list_quizzes);
		// Shown in place of the list when no quiz passes the filter.
		listView.setEmptyView(findViewById(R.id.txt_no_quizzes));
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_listview, names));
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// position indexes quizzes directly, which holds only while the adapter shows names in
		// that same order.
		goToCourseOrCamera(quizzes.get(position));
	}

	private void goToCourseOrCamera(Quiz quiz) {
		Intent i;
		if (scanMode == Constants.SCAN_MODE_WITHOUT_STUDENT_ID) {
			i = new Intent(this, activitycamera.class);
			// The values are put as longs so the receiver's getLongExtra finds them, since a value
			// stored as an int would come back as the default.
			i.putExtra(Constants.ik_course_id, (long) -1);
		} else {
			i = new Intent(this, ChooseCourseToScanActivity.class);
		}
		i.putExtra(Constants.ik_quiz_id, quiz.getId().longValue());
		i.putExtra(Constants.ik_scan_mode_result, scanMode);
		startActivity(i);
		// Finishing removes this picker from the back stack, so Back from the next screen skips
		// it.
		finish();
	}

	public void backButton() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
