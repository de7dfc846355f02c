/*
 * Lists every student, sorted, with a live search filter, an options item for creating a student,
 * and a long-press action mode for editing or deleting. Two lists share the work: allStudents
 * holds everyone loaded from the data manager, and filteredStudents, which backs the adapter, is
 * refilled from it by filterStudents on each text change and each reload. onResume and a confirmed
 * delete both call configureStudents, which reloads and reapplies the current search text. Click
 * positions index filteredStudents, so they match what is on screen.
 */
package com.dorroza.quickkey.fragments.lists;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.DashboardActivity;
import com.dorroza.quickkey.activities.create.CreateStudentActivity;
import com.dorroza.quickkey.activities.detail.StudentDetailActivity;
import com.dorroza.quickkey.activities.edit.EditStudentInfo;
import com.dorroza.quickkey.adapters.StudentNameAdapter;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.utils.QKDialogs;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudentsListSearchFragment extends Fragment {
	ListView listViewStudents;
	EditText txtSearch;

	StudentInfo contextStudent;
	View contextView;
	ActionMode actionMode;

	/**
	 * allStudents is the source and filteredStudents is the visible subset; both are refilled in
	 * place because the adapter keeps the filteredStudents reference.
	 */
	List<StudentInfo> allStudents;
	List<StudentInfo> filteredStudents;

	public StudentsListSearchFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.dorroza.quickkey.R.layout.fragment_list_students_search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		allStudents = new ArrayList<>();
		filteredStudents = new ArrayList<>();

		listViewStudents = (ListView) getActivity().findViewById(R.id.list_students);
		// Built on filteredStudents, so every list position refers to that list, not allStudents.
		StudentNameAdapter studentAdapter = new StudentNameAdapter(getActivity(), R.layout.item_adapter_name_untaken, filteredStudents);
		listViewStudents.setAdapter(studentAdapter);

		listViewStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent studentDetail = new Intent(getActivity(), StudentDetailActivity.class);
				studentDetail.putExtra("intent_selected_student", filteredStudents.get(position).getId());
				startActivity(studentDetail);
				hideActionMenu();
			}
		});
		listViewStudents.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				contextStudent = filteredStudents.get(position);
				contextView = view;
				actionMode = getActivity().startActionMode(actionModeCallback);
				view.setSelected(true);
				return true;
			}
		});

		// Must run before the first onResume, because configureStudents reads txtSearch.
		configureSearch();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items already in the menu, so only the add-student item is shown.
		menu.clear();
		inflater.inflate(R.menu.add_student, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_student:
				openCreateNewStudent();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		configureStudents();
	}

	@Override
	public void onPause() {
        super.onPause();
		hideActionMenu();
    }

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void configureStudents(){
		List<Student> students = QuickKeyApp.getDataManager().getStudents();
		allStudents.clear();
		filteredStudents.clear();
		for(Student student : students){
			StudentInfo info = new StudentInfo(student);
			info.setUntakenQuizzes(student.getNumberOfUntakenQuizzes());
			allStudents.add(info);
		}

		Collections.sort(allStudents);
		// Reapplying the current search text keeps the filter after a reload; for example, with
		// "an" typed, a deletion still leaves only matching names.
		filterStudents(txtSearch.getText().toString());
	}

	public void openCreateNewStudent(){
		// A null limit means no quota. The count is the size of allStudents, so students hidden by
		// the filter still count. For example, with a limit of 50 and 50 students, the error shows
		// the limit and the formatted count instead of opening the form.
		Integer studentLimit =  QuickKeyApp.getStudentLimit();
		if(studentLimit != null && allStudents.size() >= studentLimit) {
			String title = getActivity().getString(R.string.alert_student_quota);
			String currentStudentNumber = NumberFormat.getNumberInstance().format(allStudents.size());

			QKDialogs.ShowError(getActivity(), String.format(title, studentLimit, currentStudentNumber));
		}else {
			User user = QuickKeyApp.getDataManager().getUser();

			if (user.getClever_enabled() != null && user.getClever_enabled()) {
				QKDialogs.ShowError(getActivity(), "Your roster is being managed by your school or district. To Add students or courses please contact your school admin.");
			} else {
				Intent myIntent = new Intent(getActivity(), CreateStudentActivity.class);
				// Started from the activity, so the result goes to the activity's
				// onActivityResult; this fragment's override only calls super.
				getActivity().startActivityForResult(myIntent, CreateStudentActivity.REQUEST_CODE);
			}
		}
	}

    private void configureSearch(){
		ImageView search = (ImageView) getActivity().findViewById(R.id.img_search);
		txtSearch = (EditText) getActivity().findViewById(R.id.txt_search);

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearch.requestFocus();
			}
		});

        txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows a clear icon at the right and installs a touch listener;
				// the listener is replaced on every change.
				if (txtSearch.getText().length() > 0) {
					// Then we count with a drawable:
					final Drawable clearIcon = getResources().getDrawable(R.drawable.ic_clear_search_api_holo_light);
					clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
					txtSearch.setCompoundDrawables(null, null, clearIcon, null);

					// To track the event is about the compoundDrawable we need an OnTouch listener
					txtSearch.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// A release inside the icon's band clears the text. For example, with
							// width 600, right padding 16 and icon width 48, any x above 536
							// counts. Returning false lets the field still handle the touch for
							// cursor and focus.
							if (event.getAction() == MotionEvent.ACTION_UP && (event.getX() > v.getWidth() - v.getPaddingRight() - clearIcon.getIntrinsicWidth())) {
								txtSearch.getText().clear();
							}
							return false;
						}
					});
				} else {
					txtSearch.setCompoundDrawables(null, null, null, null);
				}

				filterStudents(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// This filters on the text before the change; onTextChanged then filters again
				// with the new text, so the list ends up matching the new text.
				filterStudents(s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void filterStudents(String filterText){
		// Both sides are lowercased, which makes the substring match case-insensitive; for
		// example, "AN" matches a filter name containing "an". Empty text keeps every student.
		String filter = filterText.toLowerCase();
		if(filteredStudents != null) {
			filteredStudents.clear();
		}
		for(StudentInfo student : allStudents){
			if(filter != null && !filter.isEmpty()){
				if(student.getFilterName().toLowerCase().contains(filter)){
					filteredStudents.add(student);
				}
			}else{
				filteredStudents.add(student);
			}
		}

		updateListView();
	}

	private void updateListView(){
		if(getActivity() != null) {
			// The redraw is posted to the UI thread and skipped when the fragment is detached.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayAdapter<StudentInfo> adapter = (ArrayAdapter<StudentInfo>) listViewStudents.getAdapter();
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		allStudents = null;
		filteredStudents = null;
	}

	private void hideActionMenu(){
		if(actionMode != null){
			actionMode.finish();
		}
	}

	/**
	 * True when no rows are laid out, or when the first visible row is the first item and its top
	 * edge is at 0.
	 */
	public boolean isListOnTop(){
		int childCount = listViewStudents.getChildCount();
		if(childCount == 0){
			return true;
		}

		View topView = listViewStudents.getChildAt(0);
		return listViewStudents.getFirstVisiblePosition() == 0 && topView.getTop() == 0;
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.edit_delete, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(contextStudent.getCompleteName());
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			// The student is loaded fresh to read its roster-managed flag; this happens before the
			// switch, so it runs for every item.
			Student student = QuickKeyApp.getDataManager().getStudent(contextStudent.getId());
			switch (item.getItemId()) {
				case R.id.action_edit:
					if (student.getClever_enabled() != null && student.getClever_enabled()) {
						QKDialogs.ShowError(getActivity(), "Your roster is being managed by your school or district. To Edit students or courses please contact your school admin.");
					} else {
						Intent intent = new Intent(getActivity(), EditStudentInfo.class);
						intent.putExtra("intent_selected_student", contextStudent.getId());
						startActivityForResult(intent, EditStudentInfo.REQUEST_CODE);

						// The mode closes only when the edit screen opens; after the
						// roster-managed error it stays open.
						mode.finish(); // Action picked, so close the CAB
					}
						return true;
				case R.id.action_delete:
					if (student.getClever_enabled() != null && student.getClever_enabled()) {
						QKDialogs.ShowError(getActivity(), "Your roster is being managed by your school or district. To Delete students or courses please contact your school admin.");
					} else {
						QKDialogs.ShowConfirmationDialog(getActivity(), getResources().getString(R.string.delete_student_confirmation), new QKDialogs.DialogConfirmCallback() {
							@Override
							public void onOkPressed() {
								// Deletes, reloads and refilters, then closes the mode. The cast
								// below requires the host to be DashboardActivity.
								QuickKeyApp.getDataManager().deleteStudent(QuickKeyApp.getDataManager().getStudent(contextStudent.getId()));
								configureStudents();
								mode.finish(); // Action picked, so close the CAB

								((DashboardActivity) getActivity()).updateSyncWarning();
							}

							@Override
							public void onCancelPressed() {

							}
						});
					}
						return true;
				default:
					return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			// Clears the long-press highlight on the row that opened the mode.
			contextView.setSelected(false);
		}
	};
}
