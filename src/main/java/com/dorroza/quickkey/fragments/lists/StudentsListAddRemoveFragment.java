/*
 * Shows a sorted list of students limited to one course, to one quiz, or to everyone, and hands
 * adds and removals to a host through a delegate. The caller sets the scope and delegate with the
 * chained setters before onActivityCreated, because the add button's visibility and click listener
 * are decided there. On each onResume, configureStudents rebuilds allStudents in place, and the
 * adapter is built on that same list, so refreshList only has to notify it. A long press opens an
 * action mode whose remove item reports the student to the delegate. The add button opens a
 * selection screen whose result also goes to the delegate.
 */
package com.dorroza.quickkey.fragments.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.create.CreateStudentActivity;
import com.dorroza.quickkey.activities.detail.StudentDetailActivity;
import com.dorroza.quickkey.activities.selections.SelectionActivity;
import com.dorroza.quickkey.adapters.StudentNameAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizByCourse;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StudentsListAddRemoveFragment extends Fragment {
	/**
	 * May be null; the add and remove flows then skip the callback but still close the mode and
	 * redraw.
	 */
	StudentsAddRemoveDelegate addRemoveDelegate;
	ListView listViewStudents;
	Button buttAddStudent;

	/**
	 * Set together on a long press and read by actionModeCallback; onDestroyActionMode
	 * dereferences contextView, so the mode must only start through the long-press handler.
	 */
	StudentInfo contextStudent;
	View contextView;
	ActionMode actionMode;

	/**
	 * In configureStudents a course wins over a quiz; with neither set, every student is listed.
	 */
	CourseInfo courseInfo;
	QuizInfo quizInfo;

	/**
	 * Backing list of the adapter, refilled in place by clear and add; it is nulled in
	 * onDestroyView and recreated in onActivityCreated.
	 */
	List<StudentInfo> allStudents;

	public StudentsListAddRemoveFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.dorroza.quickkey.R.layout.fragment_list_students_add, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(false);
		allStudents = new ArrayList<>();

		listViewStudents = (ListView) getActivity().findViewById(R.id.list_students);
		StudentNameAdapter studentAdapter = new StudentNameAdapter(getActivity(), R.layout.item_adapter_name_untaken, allStudents);
		listViewStudents.setAdapter(studentAdapter);

		listViewStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent studentDetail = new Intent(getActivity(), StudentDetailActivity.class);
				// The position indexes allStudents directly because the adapter shows that exact
				// list.
				studentDetail.putExtra("intent_selected_student", allStudents.get(position).getId());
				startActivity(studentDetail);
				hideActionMenu();
			}
		});
		listViewStudents.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				contextStudent = allStudents.get(position);
				contextView = view;
				actionMode = getActivity().startActionMode(actionModeCallback);
				view.setSelected(true);
				return true;
			}
		});

		buttAddStudent  = (Button)getActivity().findViewById(R.id.butt_add_student);
		// This is the only place the click listener is attached, so a fragment created with no
		// course and no quiz never gets one, even if configureStudents later changes visibility.
		if(courseInfo == null && quizInfo == null){
			buttAddStudent.setVisibility(View.GONE);
		}else{
			buttAddStudent.setVisibility(View.VISIBLE);
			buttAddStudent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAddStudents();
				}
			});
		}
	}

	public StudentsListAddRemoveFragment setAddRemoveSelectionDelegate(StudentsAddRemoveDelegate addRemoveDelegate){
		this.addRemoveDelegate = addRemoveDelegate;
		return this;
	}

	public StudentsListAddRemoveFragment setCourse(CourseInfo course){
		this.courseInfo = course;
		return this;
	}

	public StudentsListAddRemoveFragment setQuiz(QuizInfo quiz){
		this.quizInfo = quiz;
		return this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reload has to come first, since notifyDataSetChanged only redraws what allStudents
		// already holds.
		configureStudents();
		refreshList();
	}

	@Override
	public void onPause() {
        super.onPause();
		// Ends any open contextual bar so it does not outlive the visible screen.
		hideActionMenu();
    }

	private void configureStudents(){
		List<Student> students = new ArrayList<>();
		// A course or quiz id that the data manager no longer finds leaves the list empty.
		if(courseInfo != null){
			Course course = QuickKeyApp.getDataManager().getCourse(courseInfo.getId());
			if(course != null){
				students = course.getStudents();
			}
		}else if (quizInfo != null){
			Quiz quiz = QuickKeyApp.getDataManager().getQuiz(quizInfo.getId());
			if(quiz != null){
				// Students are gathered per course, and a student enrolled in two of the quiz's
				// courses is added once.
				for(QuizByCourse quizByCourse : quiz.getQuizByCourseList()){
					for(Student student : quizByCourse.getCourse().getStudents()){
						// Duplicate detection depends on Student's equals.
						if(!students.contains(student)) students.add(student);
					}
				}
			}
		}else{
			students = QuickKeyApp.getDataManager().getStudents();
		}

		allStudents.clear();
		for(Student student : students){
			StudentInfo info = new StudentInfo(student);
			// The row layout shows the untaken-quiz count, so it is copied onto each info.
			info.setUntakenQuizzes(student.getNumberOfUntakenQuizzes());

			allStudents.add(info);
		}

		// Uses StudentInfo's natural ordering; openAddStudents sorts the same way.
		Collections.sort(allStudents);

		// If the list already holds as many students as exist in total, there is nothing left to
		// add, so the button is hidden. The check compares counts only. Otherwise a scoped list
		// shows it again, e.g. after a removal.
		if(allStudents.size() == QuickKeyApp.getDataManager().getStudents().size()){
			buttAddStudent.setVisibility(View.GONE);
		} else if (courseInfo != null || quizInfo != null) buttAddStudent.setVisibility(View.VISIBLE);
	}

	/**
	 * A null roster-managed flag counts as not managed; only an explicit true blocks creation.
	 */
	public void openCreateNewStudent(){
		User user = QuickKeyApp.getDataManager().getUser();

		if (user.getClever_enabled() != null && user.getClever_enabled()) {
			QKDialogs.ShowError(getActivity(), "Your roster is being managed by your school or district. To Add students or courses please contact your school admin.");
		} else {
			Intent myIntent = new Intent(getActivity(), CreateStudentActivity.class);
			startActivityForResult(myIntent, CreateStudentActivity.REQUEST_CODE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		allStudents = null;
	}

	private void hideActionMenu(){
		if(actionMode != null){
			actionMode.finish();
		}
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.remove, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(contextStudent.getCompleteName());
			// Returns false because only the title changes and the menu items stay the same.
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_remove:
					// Call back to controller
					if(addRemoveDelegate != null){
						// The delegate has to apply the removal to stored data; the reload that
						// follows reads from the data manager, so the row disappears only if the
						// delegate did that.
						addRemoveDelegate.onStudentsRemoved(contextStudent);
					}
					mode.finish(); // Action picked, so close the CAB
					configureStudents();
					refreshList();
					return true;
				default:
					return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			// Clearing actionMode stops hideActionMenu from finishing a mode that has already
			// ended.
			contextView.setSelected(false);
		}
	};

	/**
	 * Offers every student, marks the current members as selected and asks the selection screen to
	 * hide them. For example, with 10 students in total and 3 in the course, 7 are offered.
	 */
	public void openAddStudents(){
		Intent intent = new Intent(getActivity(), SelectionActivity.class);

		List<Student> students = QuickKeyApp.getDataManager().getStudents();
		List<StudentInfo> studentInfos = new ArrayList<>();
		for(Student student : students){
			studentInfos.add(new StudentInfo(student));
		}
		Collections.sort(studentInfos);

		Bundle extras = new Bundle();
		extras.putString("intent_selection_title", getResources().getString(R.string.title_select_students));
		extras.putParcelableArrayList("intent_available_selections", (ArrayList)studentInfos);

		// An empty list omits the preselected key instead of sending an empty list.
		if(allStudents.size() > 0) {
			extras.putParcelableArrayList("intent_selected_selections", (ArrayList) allStudents);
		}

		extras.putBoolean("intent_hide_already_selected", true);
		intent.putExtras(extras);

		startActivityForResult(intent, Constants.CODE_SELECTION);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case Constants.CODE_SELECTION:
				if(resultCode == Activity.RESULT_OK && data.getExtras().containsKey("intent_selection_result") && addRemoveDelegate != null){
					List<StudentInfo> studentsToAdd = data.getExtras().getParcelableArrayList("intent_selection_result");
					if(addRemoveDelegate != null){
						addRemoveDelegate.onStudentsAdded(studentsToAdd);
					}
					// This only redraws the current list; the reload from stored data happens in
					// onResume, which runs after this result is delivered.
					refreshList();
				}
				break;
		}
	}

	private void refreshList(){
		// The cast relies on StudentNameAdapter being an ArrayAdapter.
		ArrayAdapter<StudentInfo> adapter = (ArrayAdapter<StudentInfo>)listViewStudents.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Implemented by the host: onStudentsAdded receives the list chosen on the selection screen,
	 * and onStudentsRemoved receives the one long-pressed student.
	 */
	public interface StudentsAddRemoveDelegate{

		void onStudentsAdded(List<StudentInfo> students);
		void onStudentsRemoved(StudentInfo student);
	}
}
