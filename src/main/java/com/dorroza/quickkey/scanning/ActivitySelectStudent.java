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
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Student;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the students of a course who have no sheet yet for the quiz, and returns the one picked
 * with RESULT_OK, its name and id. Students who already have a sheet are left out, because the
 * callers add a new set of answers to the sheet they find.
 */
public class ActivitySelectStudent extends Activity implements AdapterView.OnItemClickListener {

	private List<StudentInfo> students = new ArrayList<StudentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_select_student);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		((TextView) findViewById(R.id.title_custom)).setText(getString(R.string.title_select_student));
		backButton();

		setResult(RESULT_CANCELED);
		long quizId = getIntent().getLongExtra(Constants.ik_quiz_id, -1);
		long courseId = getIntent().getLongExtra(Constants.ik_course_id, -1);
		((TextView) findViewById(R.id.txt_class)).setText(getIntent().getStringExtra(Constants.ik_course_name));
		((TextView) findViewById(R.id.txt_Quiz)).setText(getIntent().getStringExtra(Constants.ik_quiz_name));

		Course course = QuickKeyApp.getDataManager().getCourse(courseId);
		if (course != null) {
			for (Student student : course.getStudents()) {
				if (student.getDeleted_at() == null && !student.hasTakenQuiz(quizId, courseId))
					students.add(new StudentInfo(student));
			}
			Collections.sort(students);
		}

		List<String> names = new ArrayList<String>();
		for (StudentInfo info : students)
			names.add(info.getName());

		ListView listView = (ListView) findViewById(R.id.list_students);
		listView.setEmptyView(findViewById(R.id.txt_no_students));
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
		StudentInfo info = students.get(position);
		Intent data = new Intent();
		data.putExtra(Constants.ik_student_name, info.getName());
		data.putExtra(Constants.ik_student_id, info.getId());
		setResult(RESULT_OK, data);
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
