/*
 * Shows which students have and have not taken one quiz, in two tabs each backed by a ListView.
 * onCreate reads the quiz id from the intent, loads the quiz, asks it to fill the takenStudents
 * and untakenStudents lists, and binds each list to a StudentNameItemAdapter. onResume asks the
 * quiz to refill the same two lists and notifies both adapters, so results scanned elsewhere
 * appear on return. Tapping a student opens their detail screen, and the scan menu item starts
 * scan mode selection for this quiz.
 */
package com.dorroza.quickkey.activities.detail;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.scanning.ActivitySelectMode;

import java.util.ArrayList;
import java.util.List;

public class TakenQuizDetailActivity extends Activity {

	ListView takenListView;
	ListView untakenListView;
	/**
	 * Lists passed to the adapters and refilled in onResume; adapter positions map onto them by
	 * index.
	 */
	List<StudentInfo> takenStudents;
	List<StudentInfo> untakenStudents;
	long quizId;
	Quiz quiz;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taken_quiz_detail);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.action_bar_custom);
		TextView mTitleTextView = (TextView) findViewById(R.id.title_custom);
		
		backButton();
		
		// On a fresh instance both lists are null, so this block always loads the quiz here. The
		// id defaults to 0 when the extra is absent and is cast to int for the lookup.
		if(takenStudents == null || untakenStudents == null)
		{
			takenStudents = new ArrayList<StudentInfo>();
			untakenStudents = new ArrayList<StudentInfo>();
			quizId = getIntent().getLongExtra("intent_selected_quiz", 0);
			quiz = QuickKeyApp.getDataManager().getQuiz((int)quizId);
			// With no quiz found the activity closes before the tabs are built; onResume then
			// skips its refresh because quiz is null.
			if(quiz == null)
			{
				this.finish();
				return;
			}

			mTitleTextView.setText(quiz.getName());
			
			quiz.fillTakenAndUntakenStudentsLists(takenStudents, untakenStudents);
		}
		
		TabHost tabHost = (TabHost) findViewById(R.id.tab_host_taken_quizzes);
		tabHost.setup();
		
		View takenTab = getLayoutInflater().inflate(R.layout.tab_plain, null);
		TextView takenTabName = (TextView) takenTab.findViewById(R.id.tab_txt_view);
		takenTabName.setText(getResources().getString(R.string.taken));
		
		// Each tab shows the list view with the given id as its content and an inflated tab_plain
		// view as its label.
		tabHost.addTab(tabHost.newTabSpec("taken").setContent(R.id.listViewTaken)
				.setIndicator(takenTab));
				
		takenListView = (ListView) findViewById(R.id.listViewTaken);
		StudentNameItemAdapter takenAdapter = new StudentNameItemAdapter(this,
				R.layout.item_adapter_name_untaken, takenStudents);
		takenListView.setAdapter(takenAdapter);
		
		takenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					Intent intent = new Intent(getApplicationContext(), StudentDetailActivity.class);
					// Opens the tapped student's detail screen using the id at the same index in
					// takenStudents.
					intent.putExtra("intent_selected_student", takenStudents.get(position).getId());
					startActivity(intent);
				}
		});
		
		
		View untakenTab = getLayoutInflater().inflate(R.layout.tab_plain, null);
		TextView untakenTabName = (TextView) untakenTab.findViewById(R.id.tab_txt_view);
		untakenTabName.setText(getResources().getString(R.string.untaken));
		
		tabHost.addTab(tabHost.newTabSpec("untaken").setContent(R.id.listViewUntaken)
				.setIndicator(untakenTab));
		
		untakenListView=(ListView)findViewById(R.id.listViewUntaken);
		StudentNameItemAdapter untakenAdapter = new StudentNameItemAdapter(this,
				R.layout.item_adapter_name_untaken, untakenStudents); 
		untakenListView.setAdapter(untakenAdapter);
		
		untakenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					Intent intent = new Intent(getApplicationContext(), StudentDetailActivity.class);
					intent.putExtra("intent_selected_student", untakenStudents.get(position).getId());
					startActivity(intent);
				}
		});
		

	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.takenquizdetail, menu);
		return true;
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id)
		{
			case R.id.action_scan:
				scan();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Passes only the quiz id to scan mode selection, with no course id.
	 */
	public void scan(){
		Intent intent = new Intent(getApplicationContext(), ActivitySelectMode.class);
		intent.putExtra(Constants.ik_quiz_id, quizId);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		takenStudents = null;
		untakenStudents = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// quiz is null only when onCreate closed early, in which case the list views were never
		// set up.
		if(quiz != null)
		{
			quiz.fillTakenAndUntakenStudentsLists(takenStudents, untakenStudents);
			((StudentNameItemAdapter)takenListView.getAdapter()).notifyDataSetChanged();
			((StudentNameItemAdapter)untakenListView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	/* *******************************************
	 * CLASSES
	 */
	
	/**
	 * Adapter for list views containing names
	 */
	class StudentNameItemAdapter extends ArrayAdapter<StudentInfo>
	{
		/**
		 * Builds an adapter with no backing list; the activity uses the constructor below.
		 */
		public StudentNameItemAdapter(Context context, int resource)
		{
			super(context, resource);
		}
		
		public StudentNameItemAdapter(Context context, int resource, List<StudentInfo> students)
		{
			super(context, resource, students);
		}

		
		/**
		 * Both tabs use the same row layout, so the untaken icon and label are hidden in every
		 * row. Rows are recycled through convertView, and the name label is set only if the layout
		 * contains it.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			
			if(v == null)
			{
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.item_adapter_name_untaken, null);
			}
			
			StudentInfo student = getItem(position);
			if(student!=null)
			{
				TextView lblNameStudent = (TextView)v.findViewById(R.id.lbl_name);
				if(lblNameStudent != null)
					lblNameStudent.setText(student.getCompleteName());
		
				TextView lblUntaked = (TextView)v.findViewById(R.id.lbl_untaked);
				ImageView img_untaked = (ImageView) v.findViewById(R.id.img_untaken);
				img_untaked.setVisibility(View.GONE);
				lblUntaked.setVisibility(View.GONE);
			}
			
			return v;
		}
	}
	
}
