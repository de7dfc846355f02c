/*
 * Feeds an ExpandableListView in which each group is a course showing how many students and
 * quizzes it has, and the single child holds one row for each of the course's quizzes. A click on
 * the course area of the header opens the course result screen. A click on a quiz row opens the
 * course-and-quiz results screen only when that quiz has been taken. The expand arrow appears only
 * for courses that report at least one quiz, matching getChildrenCount.
 */
package com.dorroza.quickkey.adapters.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.results.CourseAndQuizResultsActivity;
import com.dorroza.quickkey.activities.results.CourseResultActivity;
import com.dorroza.quickkey.adapters.data.results.CourseResultInfo;

import java.util.List;

@SuppressLint("InflateParams") public class ResultsCourseAdapter extends BaseExpandableListAdapter{
	Context context;
	/**
	 * Both getGroup and getChildView index this list by group position.
	 */
	List<CourseResultInfo> items ; 
	
	public ResultsCourseAdapter(Context context, List<CourseResultInfo> items) {
		this.context = context; 
		this.items = items; 
	}
	
	// Groups ---------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	public View getGroupView(int groupPosition,final boolean isExpanded, View convertView,
			ViewGroup parent) {
		// A recycled header keeps its old background, listener and arrow state, so each of these
		// is set again below.
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(context); 
			convertView = infalInflater.inflate(R.layout.item_expandable_result_courses, null); 
		}
		
		final CourseResultInfo courseInfo = (CourseResultInfo) getGroup(groupPosition); 
		if (courseInfo != null) {
			LinearLayout back = (LinearLayout) convertView.findViewById(R.id.layout_back);
			// The padding is saved before the background changes because setBackgroundDrawable can
			// reset padding to the drawable's own padding; restoring it afterwards keeps the
			// header the same size.
			int sidePadding = back.getPaddingLeft(); 
			if (isExpanded) {
				Drawable b = context.getResources().getDrawable(R.drawable.back_item_double_top);
				back.setBackgroundDrawable(b);
			} else {
				Drawable b = context.getResources().getDrawable(R.drawable.back_item_simple); 
				back.setBackgroundDrawable(b);
			}
			back.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
			
			LinearLayout lay_click_course = (LinearLayout) convertView.findViewById(R.id.lay_click_course); 
			// The listener goes on the inner course area, and it passes the course id under
			// "intent_selected_course".
			lay_click_course.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CourseResultActivity.class); 
					intent.putExtra("intent_selected_course", courseInfo.getId());
					context.startActivity(intent);
				}
			});
			
			TextView lbl_course_name = (TextView) convertView.findViewById(R.id.lbl_course_name); 
			lbl_course_name.setText(courseInfo.getName()); 
			
			TextView lbl_nr_students = (TextView) convertView.findViewById(R.id.lbl_nr_students);
			lbl_nr_students.setText(courseInfo.getNumberOfStudents() + " " + 
									context.getResources().getString(R.string.students)); 
			
			TextView lbl_nr_quizzes = (TextView) convertView.findViewById(R.id.lbl_nr_quizzes); 
			lbl_nr_quizzes.setText(courseInfo.getNumberOfQuizzes() + " " + 
									context.getResources().getString(R.string.quizzes)); 
			
			ImageView img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			// The arrow follows getChildrenCount, so a course with zero quizzes hides it. It shows
			// the collapse arrow when the group is open and the expand arrow when it is closed.
			if (getChildrenCount(groupPosition) > 0) {
				img_arrow.setVisibility(View.VISIBLE);
				if (isExpanded) {
					img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_collapse_arrow));
				} else {
					img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_arrow));
				}
			} else {
				img_arrow.setVisibility(View.GONE); 
			}
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CourseResultInfo course = (CourseResultInfo) getGroup(groupPosition); 
		// All quizzes share one container child, so the count is 1 or 0.
		if (course.getNumberOfQuizzes() > 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group returns the same id, which goes together with hasStableIds returning false.
		return 0;
	}

	// Children ---------------------------------------------------------
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_child_container_quizzes, null); 
		}
		
		LinearLayout items_container = (LinearLayout) convertView.findViewById(R.id.items_container);
		// A recycled child can still hold the quiz rows of another course, so the container is
		// emptied before it is refilled.
		if (items_container.getChildCount() > 0) {
			items_container.removeAllViews();
		}
		
		final CourseResultInfo course = items.get(groupPosition); 
		// One row is inflated for each quiz in the course on every bind.
		for (final CourseResultInfo.QuizCourseInfo quiz : course.getQuizzes()) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(context).
					inflate(R.layout.item_child_course_quiz_detail, null);
			
			TextView lbl_quiz_name = (TextView) item.findViewById(R.id.lbl_quiz_name); 
			lbl_quiz_name.setText(quiz.getName()); 
			
			TextView lbl_taken = (TextView) item.findViewById(R.id.lbl_taken); 
			TextView lbl_avg_score = (TextView) item.findViewById(R.id.lbl_avg_score); 
			if (quiz.isTaken()) {
				// A taken quiz counts as fully taken once its number of takes reaches the course's
				// student count. For example, 25 takes with 25 students shows the success icon and
				// the taken text, while 18 with 25 shows the ribbon icon and "18|25".
				if (quiz.getNumberOfTakens() >= course.getNumberOfStudents()) {
					lbl_taken.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
					lbl_taken.setText(context.getResources().getString(R.string.taken));
				} else {
					lbl_taken.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ribbon, 0, 0, 0);
					lbl_taken.setText(quiz.getNumberOfTakens() + "|" + 
									  course.getNumberOfStudents());
				}
				// The average is shown with a percent sign only for taken quizzes. Untaken ones
				// show the label followed by " -".
				lbl_avg_score.setText(context.getResources().getString(R.string.avg_score) + " " + 
								 	  quiz.getAvgScore() + "%"); 
			} else {
				lbl_taken.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail, 0, 0, 0);
				lbl_taken.setText(context.getResources().getString(R.string.untaken)); 
				lbl_avg_score.setText(context.getResources().getString(R.string.avg_score)
							  + " -"); 
			}
			// Every quiz row gets a listener, but an untaken quiz's click does nothing.
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (quiz.isTaken()) {
						Intent intent = new Intent(context, CourseAndQuizResultsActivity.class); 
						intent.putExtra("intent_selected_course", course.getId());
						intent.putExtra("intent_selected_quiz", quiz.getId());
						context.startActivity(intent);
					}
				}
			});
			items_container.addView(item); 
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

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Quiz rows handle their own clicks, so the child itself is never selectable.
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}


}
