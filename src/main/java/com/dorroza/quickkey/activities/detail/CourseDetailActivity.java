/*
 * Shows one course, loaded by the id in the launching intent, with a collapsible description and
 * two tabs that hold list fragments for the course's students and quizzes. The activity is the
 * delegate for both fragments: when a fragment reports students or quizzes added or removed, it
 * writes the change through the data manager against the held course and refreshes the tab labels.
 * The options menu opens the results screen, opens the edit screen for a result, or asks before
 * deleting the course. onResume looks the course up again by id and closes the screen once it is
 * gone, and a successful edit result copies the name and description from the held course object
 * back into the labels.
 */
package com.dorroza.quickkey.activities.detail;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.edit.EditCourseActivity;
import com.dorroza.quickkey.activities.results.CourseResultActivity;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.fragments.lists.QuizzesListAddRemoveFragment;
import com.dorroza.quickkey.fragments.lists.StudentsListAddRemoveFragment;
import com.dorroza.quickkey.fragments.lists.StudentsListSearchFragment;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.List;

/**
 * Activity that displays course's information: it's name, description, and
 * the associated quizzes and students.
 */
@SuppressLint({"DefaultLocale", "InflateParams"})
public class CourseDetailActivity extends FragmentActivity implements
		StudentsListAddRemoveFragment.StudentsAddRemoveDelegate,
		QuizzesListAddRemoveFragment.QuizzesAddRemoveDelegate {

	// Read from the "intent_selected_course" extra, where a missing extra gives 0; the same id is
	// reused by onResume and editCourse.
	long courseId;
	// Set once in onCreate; the delegate callbacks, deleteCourse, showResults and onActivityResult
	// all use this object.
	Course course;

	TextView txtName;
	TextView txtDescriptionAction;
	TextView txtDescription;
	StudentsListSearchFragment studentsList;

	// Starts false, so the description is collapsed when the screen is first built.
	private boolean descriptionVisible;

	// Tags given to the two tab specs.
	String tabStudents = "students";
	String tabQuizzes = "quizzes";

	// Text views inside the two inflated tab indicators; setTabsTexts writes them.
	TextView lblStudentsTab;
	TextView lblQuizzesTab;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// start loading everything
		super.onCreate(savedInstanceState);

		// set activity layout
		setContentView(R.layout.activity_course_detail);

		// set custom title bar
		ActionBar actionBar = getActionBar();
		// DISPLAY_SHOW_CUSTOM shows only the custom view, so the title comes from the inflated
		// action_bar_custom layout.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		TextView title = (TextView) findViewById(R.id.title_custom);
		title.setText(getResources().getString(R.string.title_course_detail));
		backButton();

		// set fields
		this.txtName = (TextView) findViewById(R.id.lbl_name);
		this.txtDescriptionAction = (TextView) findViewById(R.id.lbl_description_action);
		this.txtDescription = (TextView) findViewById(R.id.lbl_description);

		// get course info
		if (course == null) {
			// A missing extra yields 0, which is then looked up like any other id.
			courseId = getIntent().getLongExtra("intent_selected_course", 0);
			course = QuickKeyApp.getDataManager().getCourse(courseId);
			if (course == null) {
				// Leaving here is required: everything below dereferences course, starting with
				// course.getName().
				finish();
				return;
			}
		}

		// Show\Hide course description
		txtDescriptionAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the current state on each tap.
				toggleDescription(!descriptionVisible);
			}
		});
		// Applies the starting state so visibility and the arrow icon agree with the flag.
		toggleDescription(descriptionVisible);

		// fill description info
		this.txtName.setText(course.getName());
		this.txtDescription.setText(course.getDescription());

		// create tab host
		TabHost host = (TabHost)findViewById(R.id.course_detail_tabhost);
		// A TabHost found by id must have setup() called before addTab, or adding tabs fails.
		host.setup();

		// set background color
		host.setBackgroundColor(getResources().getColor(R.color.background_tab_host));

		// hide the divider between items
		host.getTabWidget().setDividerDrawable(null);

		// first tab
		View tabViewLeft = getLayoutInflater().inflate(R.layout.tab_widget_segmented_left, null);
		lblStudentsTab = (TextView)tabViewLeft.findViewById(R.id.tab_txt_view);
		// The content id names the container that the students fragment is added into just below.
		host.addTab(host.newTabSpec(tabStudents).setContent(R.id.tab_students).setIndicator(tabViewLeft));
		// add list fragments
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// A recreated activity (after a rotation, say) gets its fragments back without course or
		// delegate, so a restored fragment is reused and given them again instead of a new one added.
		StudentsListAddRemoveFragment restoredStudents = (StudentsListAddRemoveFragment) manager.findFragmentById(R.id.tab_students);
		StudentsListAddRemoveFragment studentsList = restoredStudents != null ? restoredStudents : new StudentsListAddRemoveFragment();
		// A new CourseInfo wraps the course each time, and the delegate is this activity, so the
		// fragment's add and remove events land in onStudentsAdded and onStudentsRemoved.
		studentsList.setCourse(new CourseInfo(course)).setAddRemoveSelectionDelegate(this);
		if (restoredStudents == null) transaction.add(R.id.tab_students, studentsList);
		// Committed even when nothing was added, so that the transaction is not left open.
		transaction.commit();

		// second tab
		View tabViewRight = getLayoutInflater().inflate(R.layout.tab_widget_segmented_right, null);
		lblQuizzesTab = (TextView)tabViewRight.findViewById(R.id.tab_txt_view);
		host.addTab(host.newTabSpec(tabQuizzes).setContent(R.id.tab_quizzes).setIndicator(tabViewRight));
		// add list fragments
		FragmentManager managerQuizzes = getSupportFragmentManager();
		// A second transaction on the same fragment manager, built the same way as the students
		// one.
		FragmentTransaction transactionQuizzes = managerQuizzes.beginTransaction();
		QuizzesListAddRemoveFragment restoredQuizzes = (QuizzesListAddRemoveFragment) managerQuizzes.findFragmentById(R.id.tab_quizzes);
		QuizzesListAddRemoveFragment quizzesList = restoredQuizzes != null ? restoredQuizzes : new QuizzesListAddRemoveFragment();
		quizzesList.setCourse(new CourseInfo(course)).setAddRemoveSelectionDelegate(this);

		Bundle args = new Bundle();
		// These two values choose how the quiz list fragment builds its adapter and what a tap on
		// a quiz does.
		args.putInt("adapterType", Constants.quiz_adapter_type_average_stats);
		args.putInt("adapterAction", Constants.quiz_adapter_action_quiz_detail);
		// Arguments must be attached before the fragment is added. Setting them on a fragment that
		// is already added throws, and a restored fragment has kept its own.
		if (restoredQuizzes == null) {
			quizzesList.setArguments(args);
			transactionQuizzes.add(R.id.tab_quizzes, quizzesList);
		}
		transactionQuizzes.commit();

		// Gives the tabs their labels once both tabs exist.
		setTabsTexts();
	}

	// Stores the flag, then either shows the description or removes it from layout with GONE
	// (taking no space), and swaps the arrow drawable on the right of the action label.
	private void toggleDescription(boolean show){
		descriptionVisible = show;
		if (descriptionVisible) {
			this.txtDescription.setVisibility(View.VISIBLE);
			this.txtDescriptionAction.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_collapse_arrow), null);
		}
		else {
			this.txtDescription.setVisibility(View.GONE);
			this.txtDescriptionAction.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_expand_arrow), null);
		}
	}

	/* ***********************************************************************
	 * Options Menu
	 * ***********************************************************************
	 */	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu resource
		getMenuInflater().inflate(R.menu.edit_delete_results, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Switch on the ID of the item, to get what the user selected.
		switch (item.getItemId()) {
		case R.id.action_results:
			showResults();
			return true;
		case R.id.action_edit:
			editCourse();
			return true;
		case R.id.action_delete:
			deleteCourse();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks the data manager by id rather than trusting the field, so a course deleted while
		// another screen was on top closes this one when the user comes back.
		if (QuickKeyApp.getDataManager().getCourse(courseId) == null){
			finish();
			return;
		}
		setTabsTexts();
	}


	/**
	 * Sets the back button and finishes the activity once pressed.
	 * 
	 * */
	public void backButton() {
		ImageView imgView = (ImageView) findViewById(R.id.back);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the normal back handling, which finishes this activity.
				onBackPressed();
			}
		});
	}

	public void editCourse() {
		Intent intent = new Intent(getApplicationContext(), EditCourseActivity.class);
		intent.putExtra("intent_selected_course", courseId);
		// CODE_EDIT is the request code onActivityResult checks for.
		startActivityForResult(intent, Constants.CODE_EDIT);
	}


	public void deleteCourse() {
		QKDialogs.ShowConfirmationDialog(this, getResources().getString(R.string.delete_course_confirmation), new QKDialogs.DialogConfirmCallback() {
			@Override
			public void onOkPressed() {
				// Looks the course up again by id and deletes that object, then raises the app's
				// update trigger before closing.
				QuickKeyApp.getDataManager().deleteCourse(QuickKeyApp.getDataManager().getCourse(course.getId()));
				QuickKeyApp.triggerNeedUpdate();
				finish();
			}

			@Override
			public void onCancelPressed() {}
		});

	}


	public void showResults() {
		Intent intent = new Intent(this,CourseResultActivity.class);
		// The id is sent as an int here, while editCourse sends a long under the same key, so the
		// receiver must read it with getIntExtra.
		intent.putExtra("intent_selected_course", course.getId().intValue());
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful edit refreshes the labels; cancelling leaves them as they are.
		if (requestCode == Constants.CODE_EDIT && resultCode == RESULT_OK) {
			txtName.setText(course.getName());
			txtDescription.setText(course.getDescription());
		}
	}

	@Override
	public void onStudentsAdded(List<StudentInfo> students) {
		// Each selected student is fetched by id and added to the held course one by one; an empty
		// list only refreshes the tab labels.
		for (StudentInfo sInfo : students) {
			DataManager db = QuickKeyApp.getDataManager();
			db.addStudentToCourse(db.getStudent(sInfo.getId()), course, false);
		}
		setTabsTexts();
	}

	@Override
	public void onStudentsRemoved(StudentInfo student) {
		DataManager db = QuickKeyApp.getDataManager();
		// Removal arrives one student at a time, unlike adding, which arrives as a list.
		db.removeStudentFromCourse(db.getStudent(student.getId()), course);
		setTabsTexts();
	}


	@Override
	public void onQuizzesAdded(List<QuizInfo> quizzes) {
		for (QuizInfo qInfo : quizzes) {
			DataManager db = QuickKeyApp.getDataManager();
			// Same pattern as onStudentsAdded, with quizzes looked up by id.
			db.addQuizToCourse(db.getQuiz(qInfo.getId()), course, false);
		}
		setTabsTexts();
	}

	@Override
	public void onQuizzesRemoved(QuizInfo quiz) {
		DataManager db = QuickKeyApp.getDataManager();
		db.removeQuizFromCourse(db.getQuiz(quiz.getId()), course);
		setTabsTexts();
	}

	// Writes fixed label strings from resources; it runs at the end of onCreate, in onResume and
	// after every add or remove.
	private void setTabsTexts() {
		this.lblStudentsTab.setText(getResources().getString(R.string.students));
		this.lblQuizzesTab.setText(getResources().getString(R.string.quizzes));
	}
}
