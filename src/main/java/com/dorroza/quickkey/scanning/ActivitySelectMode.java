/*
 * Asks whether to scan answer sheets with or without student ids and routes to the next screen.
 * quizId and courseId come from the intent, with -1 meaning not supplied, and the is_quiz_selected
 * extra picks between two course-choosing routes. With ids, a known course goes straight to the
 * camera and otherwise a course or quiz picker opens. Without ids a warning dialog comes first,
 * and its continue callback opens the quiz picker or the camera. Each route finishes this activity
 * once the next one is started.
 */
package com.dorroza.quickkey.scanning;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.selections.ChooseCourseToScanActivity;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectMode extends Activity {
	private long quizId;
	private long courseId;

	private boolean is_quiz_selected;

	private Button btnWithStudentId;
	private Button btnWithoutStudentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_mode);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		((TextView) findViewById(R.id.title_custom)).setText(getResources().getString(R.string.scan_mode_title));
		backButton();

		// -1 is the not-supplied marker checked by clickWithStudentId and the dialog callback.
		quizId = getIntent().getLongExtra(Constants.ik_quiz_id, -1);
		courseId = getIntent().getLongExtra(Constants.ik_course_id, -1);

		is_quiz_selected = getIntent().getBooleanExtra("is_quiz_selected", false);

		btnWithStudentId = ((Button) findViewById(R.id.btn_with_student_id));
		btnWithoutStudentId = ((Button) findViewById(R.id.btn_without_student_id));

		// The labels are HTML in the string resources, so they are parsed into styled text.
		btnWithStudentId.setText(Html.fromHtml(this.getString(R.string.scan_mode_button_with_studentid)));
		btnWithoutStudentId.setText(Html.fromHtml(this.getString(R.string.scan_mode_button_without_studentid)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}

	public void backButton()
	  {
		 
		  ImageView back=(ImageView)findViewById(R.id.back);
			
		  back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
	  }
	
	public void clickWithStudentId(View view)
	{
		if(courseId ==-1) // user watch quiz -> get class list another way
		{ 
			Quiz quiz = QuickKeyApp.getDataManager().getQuiz(quizId);
			List<CourseInfo> courseList = new ArrayList<CourseInfo>();		
			// The quiz's courses are wrapped as CourseInfo; an unknown quiz or one with no courses
			// gives an empty list.
			if(quiz != null && quiz.getCourses() != null)
			{
				for(Course course : quiz.getCourses()) {
					courseList.add( new CourseInfo(course) );
				}
			}

			if (is_quiz_selected) {
				Bundle bundle = new Bundle();
				// The course list goes under the key selectedCourses, and the quiz id is sent both
				// as selectedQuizId and under ik_quiz_id.
				bundle.putParcelableArrayList("selectedCourses", (ArrayList<? extends Parcelable>)courseList);
				bundle.putLong("selectedQuizId", quizId);

				Intent intent = new Intent(this, ChooseCourseToScanActivity.class);
				intent.putExtras(bundle);
				intent.putExtra(Constants.ik_quiz_id, quizId);
				startActivityForResult(intent, 1000);
			} else {
				Intent i = new Intent(this, ActivitySelectQuiz.class);
				i.putExtra(Constants.ik_scan_mode_result, Constants.SCAN_MODE_WITH_STUDENT_ID);
				i.putExtra(Constants.ik_quiz_id, quizId);
				startActivity(i);
			}
		} else
		{
			// The course is already known, so scanning starts directly with both ids.
			Intent i = new Intent(this,activitycamera.class);
			i.putExtra(Constants.ik_scan_mode_result, Constants.SCAN_MODE_WITH_STUDENT_ID);
			i.putExtra(Constants.ik_quiz_id, quizId);
			i.putExtra(Constants.ik_course_id, courseId);
			startActivity(i);
		}
		finish();
   }
	
	private QKDialogs.DialogConfirmCallback callbackWithoutStudentId = new QKDialogs.DialogConfirmCallback() {
		public void onOkPressed() {
			// Only the scan mode is passed; the quiz comes from the picker.
			if(quizId == -1) // no quiz chosen yet -> let the user pick one
			{ 
				Intent i = new Intent(ActivitySelectMode.this, ActivitySelectQuiz.class);
				i.putExtra(Constants.ik_scan_mode_result, Constants.SCAN_MODE_WITHOUT_STUDENT_ID);
				startActivity(i);
			}
			else
			{
				Intent i = new Intent(ActivitySelectMode.this,activitycamera.class);
				i.putExtra(Constants.ik_scan_mode_result, Constants.SCAN_MODE_WITHOUT_STUDENT_ID);
				i.putExtra(Constants.ik_quiz_id, quizId);
				i.putExtra(Constants.ik_course_id, courseId);
				startActivity(i);
			}
			finish();
		}
		// Cancel starts nothing, so this screen stays open.
		public void onCancelPressed() {
		}
	};
	
	public void clickWithoutStudentId(View view)
	{
		// Scanning without ids always goes through this warning first, and the dialog reports the
		// user's choice through callbackWithoutStudentId.
		Spanned message = Html.fromHtml(this.getString(R.string.scan_mode_warning_message));
		QKDialogs.ShowCustomDialog(this, getString(R.string.scan_mode_warning_title), message, false,
								   R.string.scan_mode_warning_button_continue, R.string.scan_mode_warning_button_goback, false,
								   callbackWithoutStudentId);
    }
}
