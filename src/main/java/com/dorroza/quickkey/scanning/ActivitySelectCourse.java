/*
 * Chooses the course a quiz will be scanned for. onCreate needs a quiz id and a course list in its
 * extras and otherwise closes. Tapping a row opens ActivitySelectMode with the quiz id and that
 * course's id. A single course is forwarded at once and this screen is finished, so no choice is
 * shown.
 */
package com.dorroza.quickkey.scanning;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.CourseBasicInfoAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;

import java.util.List;

public class ActivitySelectCourse extends Activity implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private Long quizId = null;
	private List<CourseInfo> courseList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_scan_select_course);
		
		//setup actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);	
		((TextView) findViewById(R.id.title_custom)).setText(getString(R.string.title_activity_scan_select_course));
		backButton();
		
		Bundle extras = getIntent().getExtras();
		// Both extras are required; without them there is nothing to list.
		if(!extras.containsKey(Constants.ik_quiz_for_scan) || !extras.containsKey(Constants.ik_course_selected_result))
		{
			finish();
			return;
		}
		
		quizId = extras.getLong(Constants.ik_quiz_for_scan);
		courseList = extras.getParcelableArrayList(Constants.ik_course_selected_result);
		CourseBasicInfoAdapter adapter = new CourseBasicInfoAdapter(this, R.layout.item_adapter_course_basic_info, courseList);
		
		listView = (ListView)findViewById(R.id.list_courses);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// finish removes this screen, so going back from the mode screen skips a one-row list.
		if(courseList.size()==1)
		{
			goToSelectMode(courseList.get(0).getId());
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId)
	{
		goToSelectMode(courseList.get(position).getId());
	}
	
	public void backButton(){
		 
		  ImageView back=(ImageView)findViewById(R.id.back);
			
		  back.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View view) {
					
					// Marks the result cancelled for any caller that started this screen for a
					// result.
					setResult(RESULT_CANCELED);
					onBackPressed();
				}
			});
	  }
	/**
	 * Unlike the one-course path, this screen stays open, so back returns to the list.
	 */
	public void goToSelectMode(long courseId)
	{		
		Intent i = new Intent(this, ActivitySelectMode.class);
		i.putExtra(Constants.ik_quiz_id, quizId);
		i.putExtra(Constants.ik_course_id, courseId);
		startActivity(i);
	}
}
