/*
 * Shows one student's name, email and ids, and below them an expandable list with one group per
 * course the student belongs to, each listing the course's active quizzes with the student's
 * percentage or an untaken mark. configureCourses rebuilds the shared coursesDetails list from the
 * data manager, and ExpandableCourseAdapter renders straight from that list, so every change calls
 * configureCourses, which then notifies the adapter. A long press on a course group starts an
 * action mode that can remove the student from that course. The options menu deletes the student,
 * opens the edit screen or opens a course picker, and onActivityResult applies the picker's
 * choices and refreshes the list.
 */
package com.dorroza.quickkey.activities.detail;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.edit.EditStudentInfo;
import com.dorroza.quickkey.activities.selections.SelectionActivity;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.scanning.ActivitySelectMode;
import com.dorroza.quickkey.utils.DataFormater;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.List;

public class StudentDetailActivity extends Activity {

	 /**
	  * Header views filled once in onCreate; the name and email are filled again after a
	  * successful edit.
	  */
	 TextView txtName;
	 TextView txtEmail;
	 TextView txtId;
	 TextView txtExternalId;
	 ExpandableCourseAdapter listAdapter;
	 ExpandableListView listViewCourses;
	 /**
	  * Model behind the expandable list, in the same order as its groups; the adapter indexes it
	  * directly by group position.
	  */
	 List<CourseDetail> coursesDetails;
	 long studentId;
	 Student student;
	 ActionMode actionMode;
	 /**
	  * Course and row view captured on long press, read later by actionModeCallback for its title,
	  * the removal and clearing the selection.
	  */
	 CourseDetail contextCourse;
	 View contextView;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_detail);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.action_bar_custom);
		TextView mTitleTextView = (TextView) findViewById(R.id.title_custom); 
		mTitleTextView.setText(getResources().getString(R.string.title_student_details));
		backButton();
		
		txtName = (TextView) findViewById(R.id.txt_name);
		txtEmail = (TextView) findViewById(R.id.txt_email);
		txtId = (TextView) findViewById(R.id.txt_id);
		txtExternalId = (TextView) findViewById(R.id.txt_external_id);
		coursesDetails = new ArrayList<CourseDetail>();
		
		if(student == null)
		{
			// The extra defaults to 0 when absent; if the data manager returns no student for the
			// id, the activity closes before touching any view data.
			studentId = getIntent().getLongExtra("intent_selected_student", 0);
			student = QuickKeyApp.getDataManager().getStudent(studentId);
			if(student == null)
			{
				this.finish();
				return;
			}
		}
		
		txtName.setText(DataFormater.getFormalName(student.getFirst_name(), student.getLast_name()));
		txtEmail.setText( student.getEmail().isEmpty() ? "-" : student.getEmail());
		
		// When the id is a null reference, string concatenation yields the text "null", which the
		// next check turns into a dash.
		String student_id = student.getStudent_qk_id() + "";
		if (student_id.equals("null")) {
			txtId.setText(getResources().getString(R.string.student_id) + " - ");
		} else
			txtId.setText(getResources().getString(R.string.student_id) + " "+ student_id);

		String external_id = student.getExternal_id();
		// A null, literal "null" or empty external id all display as a dash.
		if(external_id != null) {
			if (external_id.equals("null")) {
				txtExternalId.setText(getResources().getString(R.string.external_id) + " - ");
			} else if (external_id.equals("")) {
				txtExternalId.setText(getResources().getString(R.string.external_id) + " - ");
			} else
				txtExternalId.setText(getResources().getString(R.string.external_id) + " "+ external_id);			
		} else {
			txtExternalId.setText(getResources().getString(R.string.external_id) + " - ");
		}
		
		listViewCourses = (ExpandableListView)findViewById(R.id.listViewCourses);
		listAdapter = new ExpandableCourseAdapter();
		listViewCourses.setAdapter(listAdapter);

		listViewCourses.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Converts the flat list position to a packed group/child position, because flat
				// positions shift as groups expand. Only group rows start the action mode;
				// returning false on a child row leaves the long press unhandled.
				long packed = listViewCourses.getExpandableListPosition(position);
				if(ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) return false;
				contextCourse = coursesDetails.get(ExpandableListView.getPackedPositionGroup(packed));
				contextView = view;
				actionMode = startActionMode(actionModeCallback);
				view.setSelected(true);
				return true;
			}

		});
		
		// Called after listAdapter is created, so the notify inside configureCourses reaches the
		// adapter on first load.
		configureCourses();
		
	}
	
	/**
	 * Clears and refills coursesDetails from the student's courses, keeping only active quizzes. A
	 * result is attached only when the student has taken the quiz, and that call is what marks the
	 * row as taken. For example, a course with quizzes A (active, taken at 80) and B (inactive)
	 * yields one group holding only A with result 80.
	 */
	private void configureCourses()
	{
		List<Course> courses = student.getCourses();
		coursesDetails.clear();
		for(Course course : courses)
		{
			CourseDetail courseDetail = new CourseDetail(course.getId(), course.getName());
			for(Quiz quiz : course.getQuizzes())
			{
				if(quiz.getIs_active())
				{
					StudentQuizDetail studentQuizDetail = new StudentQuizDetail(quiz.getId(), quiz.getName());
					if(student.hasTakenQuiz(quiz.getId(), course.getId()))
					{
						studentQuizDetail.setResult(student.getQuizResult(quiz.getId(), course.getId()));
					}
					courseDetail.addQuizz(studentQuizDetail);
				}
			}
			coursesDetails.add(courseDetail);
		}
		if(listAdapter != null)
			listAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.student_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id)
		{
		case R.id.action_delete:
			deleteStudent();
			return true;
		case R.id.action_edit:
			editStudent();
			return true;
		case R.id.action_add_course:
			openAddCourses();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void backButton()
	{
		ImageView backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
	}
	
	private void editStudent()
	{
		Intent intent = new Intent(getApplicationContext(), EditStudentInfo.class);
		intent.putExtra("intent_selected_student", studentId);
		startActivityForResult(intent, Constants.CODE_EDIT);
	}
	
	
	private void deleteStudent()
	{	
		// Deletion happens only on OK. The student is fetched again by id before deleting, the app
		// is flagged as needing an update, and the screen closes because its student no longer
		// exists.
		QKDialogs.ShowConfirmationDialog(this, getResources().getString(R.string.delete_student_confirmation), new QKDialogs.DialogConfirmCallback(){

			@Override
			public void onOkPressed() {
				QuickKeyApp.getDataManager().deleteStudent(QuickKeyApp.getDataManager().getStudent(student.getId()));
				QuickKeyApp.triggerNeedUpdate();
				StudentDetailActivity.this.finish();
			}

			@Override
			public void onCancelPressed() {
			}
		});
	}
	
	/**
	 * Offers every course to the picker and preselects the ones already shown, with the hide flag
	 * set so current courses are not offered again. Each preselected CourseInfo is rebuilt from
	 * the data manager by the id in coursesDetails.
	 */
	private void openAddCourses()
	{
		Intent intent = new Intent(this, SelectionActivity.class);
		
		List<Course> courses = QuickKeyApp.getDataManager().getCourses();
		List<CourseInfo> allCourses = new ArrayList<CourseInfo>();
		for(Course course : courses)
		{
			allCourses.add(new CourseInfo(course));
		}

		
		Bundle bundle = new Bundle();
		bundle.putString("intent_selection_title", getResources().getString(R.string.title_select_courses));
		bundle.putParcelableArrayList("intent_available_selections", (ArrayList<CourseInfo>) allCourses);
		
		if(coursesDetails.size() > 0)
		{
			List<CourseInfo> preselected = new ArrayList<CourseInfo>();
			for(CourseDetail courseDetail : coursesDetails)
			{
				Course course = QuickKeyApp.getDataManager().getCourse(courseDetail.getId());
				preselected.add(new CourseInfo(course));
			}	
			bundle.putParcelableArrayList("intent_selected_selections", (ArrayList<CourseInfo>)preselected);
		}
		
		bundle.putBoolean("intent_hide_already_selected", true);
		
		intent.putExtras(bundle);
		
		startActivityForResult(intent, Constants.CODE_SELECTION);
	}

 // Remove the student from the given course
	private void removeCourseFromStudent(long courseId)
	{
		DataManager dataManager = QuickKeyApp.getDataManager();

		// After the data manager drops the link, configureCourses rebuilds the list so the removed
		// course's group disappears.
		Course course = dataManager.getCourse(courseId);

		dataManager.removeStudentFromCourse(student, course);

		configureCourses();
	}

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// After an edit, only the name and email are rewritten, from the student object this
    	// activity already holds.
    	if(requestCode == Constants.CODE_EDIT && resultCode == RESULT_OK)
        {
			txtName.setText(DataFormater.getFormalName(student.getFirst_name(), student.getLast_name()));
			txtEmail.setText( student.getEmail().isEmpty() ? "-" : student.getEmail());
        }
    	else if(requestCode == Constants.CODE_SELECTION && resultCode == RESULT_OK)
		{			
			if(data.getExtras().containsKey("intent_selection_result"))
			{		
				List<CourseInfo> selectedCourses = data.getExtras().getParcelableArrayList("intent_selection_result");
				
				if(selectedCourses.size() > 0)
				{
					// Add the student to the selected courses
					DataManager dataManager = QuickKeyApp.getDataManager();
					for(CourseInfo course: selectedCourses)
					{						
						// Each picked course is looked up by id from its CourseInfo and the
						// student is added to it.
						dataManager.addStudentToCourse(student, dataManager.getCourse(course.getId()), false);
					}
				}
			}
			
		}
    	// Runs for every returned request and result code, including CODE_REFRESH from the quiz
    	// rows, so scanning or viewing a quiz and coming back rebuilds the results.
    	configureCourses();
    }
		
	
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu)
	    {
	        MenuInflater inflater = mode.getMenuInflater();
	        inflater.inflate(R.menu.remove, menu);
	        return true;
	    }

	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
	    {
	        // Titles the action mode with the long-pressed course's name.
	        mode.setTitle(contextCourse.getName());
	        return false;
	    }
	

	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	    {
	    	switch (item.getItemId())
	    	{
				case R.id.action_remove:
					// Removes the student from the course captured at long press, then ends the
					// mode, which triggers onDestroyActionMode.
					removeCourseFromStudent(contextCourse.getId());
					mode.finish();
					return true;
				default:
					return false;
	    	}
		}
	    

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
		    actionMode = null;
		    // Clears the highlight set on the pressed row when the long press started the mode.
		    contextView.setSelected(false);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		coursesDetails = null;
	}
	
	
	
	/* ***********************************************
	 * CLASSES */
	
	class CourseDetail{
		
		/**
		 * Course id, used to look the course up again when building the picker's preselection or
		 * removing it.
		 */
		long id;
		String name;
		List<StudentQuizDetail> quizzes;
		
		public CourseDetail(long id, String name)
		{
			this.id = id;
			this.name = name;
			quizzes = new ArrayList<StudentQuizDetail>();
		}
		
		public long getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public void addQuizz(StudentQuizDetail quiz)
		{
			quizzes.add(quiz);
		}

		public List<StudentQuizDetail> getQuizzesDetails() {
			return quizzes;
		}
	}
	
	/**
	 * One quiz row for the student. result starts at 0 and taken at false; only setResult sets
	 * taken, so a score of 0 can still be told apart from an untaken quiz.
	 */
	class StudentQuizDetail{
		
		long quizId;
		String name;
		int result;
		boolean taken; 
		
		
		public StudentQuizDetail(long quizId, String name)
		{
			this.quizId = quizId;
			this.name = name;
			result = 0;
			taken = false;
		}
		

		public long getQuizId() {
			return quizId;
		}
		public String getName() {
			return name;
		}
		public void setResult(int result) {
			this.result = result;
			taken = true;
		}
		
		public int getResult() {
			return result;
		}
		
		public boolean hasBeenTaken()
		{
			return taken;
		}
		
		
	}
	

	// Expandable list adapter
	@SuppressLint("InflateParams")
	class ExpandableCourseAdapter extends BaseExpandableListAdapter{

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView == null)
			{				
				// Inflated with no parent, hence the suppressed lint warning at class level.
				convertView = getLayoutInflater().inflate(R.layout.item_expandable_student_course,null);
			}
			
			TextView txtName = (TextView) convertView.findViewById(R.id.txt_course_name);
			txtName.setText(coursesDetails.get(groupPosition).getName());
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.img_arrow);
			imageView.setVisibility(View.VISIBLE);
			// Arrow icon reflects the group's expanded state and is refreshed each time the group
			// row is bound.
			if(isExpanded){
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_collapse_arrow));
			}else{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_arrow));
			}
			
			return convertView;
			
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return "child";
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Each course has a single child view that stacks one inflated row per quiz inside
		 * items_container. The container is emptied first because convertView may be a recycled
		 * child from another course still holding its rows. A course with three active quizzes
		 * gives one child holding three rows; a course with none gives one row saying there are no
		 * quizzes.
		 */
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
	
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_child_students_quizzes_list_container, null);
			}
			
			LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.items_container);
			if(linearLayout.getChildCount() > 0)
				linearLayout.removeAllViews();
			
			final List<StudentQuizDetail> detailQuizzes = coursesDetails.get(groupPosition).getQuizzesDetails();
			
			if(detailQuizzes.size() > 0)
			{
				for(StudentQuizDetail detail : detailQuizzes)
				{
					LinearLayout quizInfo = (LinearLayout) getLayoutInflater().inflate(R.layout.item_child_student_quiz_detail, null);
					TextView txtName = (TextView) quizInfo.findViewById(R.id.txt_quiz_name);
					ImageView imageViewResult = (ImageView) quizInfo.findViewById(R.id.img_result);
					TextView txtResult = (TextView) quizInfo.findViewById(R.id.txt_result);
					
					txtName.setText(detail.getName());
					if(detail.hasBeenTaken())
					{
						imageViewResult.setImageResource(R.drawable.ic_percent_cake);
						txtResult.setText(detail.getResult() + "%");
					}					
					else
					{
						imageViewResult.setImageResource(R.drawable.ic_fail);
						txtResult.setText(getResources().getString(R.string.untaken));
					}
					

					// Values copied into finals so the click listener uses this row's ids, not
					// whatever the loop variable holds later.
					final long quizId = detail.getQuizId();
					final long courseId = coursesDetails.get(groupPosition).getId();
					final long studentId = student.getId();
					final boolean taken = detail.hasBeenTaken();

					quizInfo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent;
							// Taken quizzes open the sheet detail for this student, course and
							// quiz; untaken ones open the scan mode selection for the course and
							// quiz. Both use CODE_REFRESH so the list is rebuilt on return.
							if(taken)
							{
								intent = new Intent(getApplicationContext(), MultipleQuizSheetDetailActivity.class);
								intent.putExtra("intent_selected_course", courseId);
								intent.putExtra("intent_selected_quiz", quizId);
								intent.putExtra("intent_selected_student", studentId);
							}
							else
							{
								intent = new Intent(getApplicationContext(), ActivitySelectMode.class);
								intent.putExtra(Constants.ik_course_id, courseId);
								intent.putExtra(Constants.ik_quiz_id, quizId);
							}
							startActivityForResult(intent, Constants.CODE_REFRESH);
						}
					});
					
					linearLayout.addView(quizInfo);
				}
			}
			else // no quizzes
			{
				LinearLayout quizInfo = (LinearLayout) getLayoutInflater().inflate(R.layout.item_child_student_quiz_detail, null);
				TextView txtName = (TextView) quizInfo.findViewById(R.id.txt_quiz_name);
				ImageView imageViewResult = (ImageView) quizInfo.findViewById(R.id.img_result);
				TextView txtResult = (TextView) quizInfo.findViewById(R.id.txt_result);
				
				// The name is hidden so the row shows only the fail icon and the no-quizzes text.
				txtName.setVisibility(View.GONE);
				imageViewResult.setImageResource(R.drawable.ic_fail);
				txtResult.setText(getResources().getString(R.string.no_quizzes));
				linearLayout.addView(quizInfo);
			}
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always one child per group, the container built in getChildView, whatever the number
			// of quizzes.
			return 1;
		}

		@Override
		public Object getGroup(int position) {			
			return coursesDetails.get(position);
		}

		@Override
		public int getGroupCount() {
			return coursesDetails.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	}
}
