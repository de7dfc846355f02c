/*
 * Feeds an ExpandableListView in which each group row is one student's result on one quiz, and the
 * single child row lists every course that quiz belongs to for that student. getGroupView fills
 * the header and forces the group expanded when the student has more than one course entry, or
 * collapsed otherwise, so a multi-course entry always shows its child list. getChildView rebuilds
 * a container of course rows each time it is bound. Both kinds of row send clicks through
 * openQuizResults, which casts the context to Activity, so the adapter must be built with an
 * Activity.
 */
package com.dorroza.quickkey.adapters.results;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.MultipleQuizSheetDetailActivity;
import com.dorroza.quickkey.adapters.data.results.StudentQuizInfo;
import com.dorroza.quickkey.adapters.data.results.StudentQuizInfo.QuizCourseInfo;
import com.dorroza.quickkey.scanning.ActivitySelectMode;

import java.util.List;

@SuppressLint("InflateParams") public class ResultQuizStudentAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Used for inflation, resources and starting activities; it must be an Activity because
	 * openQuizResults casts it.
	 */
	Context context;
	/**
	 * Group positions index straight into this list, so changes to it only show after the list is
	 * notified.
	 */
	List<StudentQuizInfo> items; 
	
	public ResultQuizStudentAdapter(Context context, List<StudentQuizInfo> list) {
		this.context = context; 
		this.items = list; 
	}
	
	// Groups ---------------------------------------------------------
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header keeps its old background, visibilities and click listener, which is
		// why every bind below resets them.
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(context); 
			convertView = infalInflater.inflate(R.layout.item_expandable_result_quiz_by_student, null); 
		}
		
		final StudentQuizInfo studentQuiz = (StudentQuizInfo) getGroup(groupPosition); 
		if (studentQuiz != null) {
			LinearLayout back = (LinearLayout) convertView.findViewById(R.id.layout_back);
			// The padding is read before the background swap because setBackgroundDrawable can
			// replace the view's padding with the drawable's own padding; putting it back
			// afterwards keeps the row the same size whether it is expanded or collapsed.
			int sidePadding = back.getPaddingLeft(); 
			if (isExpanded) {
				@SuppressWarnings("deprecation")
				Drawable b = context.getResources().getDrawable(R.drawable.back_item_double_top);
				back.setBackgroundDrawable(b);
			} else {
				@SuppressWarnings("deprecation")
				Drawable b = context.getResources().getDrawable(R.drawable.back_item_simple);
				back.setBackgroundDrawable(b);
			}
			back.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
			
			TextView lbl_quiz_name = (TextView) convertView.findViewById(R.id.lbl_quiz_name);
			TextView lbl_score = (TextView) convertView.findViewById(R.id.lbl_score);
			TextView lbl_quizzes = (TextView) convertView.findViewById(R.id.lbl_quizzes);
			TextView lbl_grade_status = (TextView) convertView.findViewById(R.id.lbl_grade_status); 
			
			// The header shows the student's name in the quiz-name label.
			lbl_quiz_name.setText(studentQuiz.getStudentName()); 
			lbl_score.setText(studentQuiz.getScore() + "%");
			
			ProgressBar progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar_quiz);
		    progress_bar.setMax(100);
		    // The bar's range is 0 to 100, so the score is treated as a percentage, and the cast
		    // drops the fraction (87.9 becomes 87).
		    progress_bar.setProgress((int)studentQuiz.getScore());
		        
			// Status and score visibility are reset to a base state first, because only some of
			// the branches below set them again.
			lbl_quizzes.setVisibility(View.INVISIBLE);
			lbl_grade_status.setVisibility(View.GONE); 
			lbl_score.setVisibility(View.VISIBLE); 	
			
			// With exactly one course the header itself opens that course's result, because that
			// group is collapsed further down and its child row cannot be reached.
			if (studentQuiz.getNrCoursesRelatedToQuiz() == 1) {
				back.setClickable(true); 
				back.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener reads the first course entry each time it is clicked, so it
						// relies on getCoursesInfo still holding at least one entry.
						QuizCourseInfo quizTaken = studentQuiz.getCoursesInfo().get(0);
						if (studentQuiz != null) {
							openQuizResults(quizTaken.isTaken(), quizTaken.getId(), 
												studentQuiz.getQuizId(), studentQuiz.getStudentId());
						}
					}
				});
				
				// The status is only shown when the single course was taken. It is green when
				// nothing is left ungraded, and red with the score hidden when the quiz has
				// exactly one open response and it is still ungraded. Any other counts leave the
				// status hidden.
				if (studentQuiz.getCoursesInfo().get(0).isTaken()) {
					if (studentQuiz.getUnGradeOpenResponseCount() == 0) {
						lbl_grade_status.setTextColor(context.getResources().getColor(R.color.butt_green));	
						lbl_grade_status.setText(context.getString(R.string.status_grade));
						lbl_grade_status.setVisibility(View.VISIBLE); 
						lbl_score.setVisibility(View.VISIBLE); 
					} else if (studentQuiz.getAllOpenResponseCount() == 1  
							   && studentQuiz.getUnGradeOpenResponseCount() == 1) {
						lbl_grade_status.setTextColor(context.getResources().getColor(R.color.red)); 
						lbl_grade_status.setText(context.getString(R.string.status_grade_open_response));
						lbl_grade_status.setVisibility(View.VISIBLE); 
						lbl_score.setVisibility(View.GONE);
					}
				} 
			} else {
				// Clearing the listener stops a recycled header from a single-course student from
				// still opening that student's result.
				back.setOnClickListener(null); 
				back.setClickable(false); 
			}
		}
		
		ExpandableListView elist = (ExpandableListView) parent; 
		// Calling expand or collapse from inside the bind makes the group state follow the data.
		// For example, 2 course entries always expand the group and 1 always collapses it,
		// whatever the user toggled.
		if (studentQuiz.getCoursesInfo().size() > 1) {
			elist.expandGroup(groupPosition);
		} else {
			elist.collapseGroup(groupPosition);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		StudentQuizInfo student = (StudentQuizInfo) getGroup(groupPosition); 
		// Every course goes into one shared container child, so the count is 1 or 0 and never the
		// number of courses.
		if (student.getNrCoursesRelatedToQuiz() > 0) {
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
		// The same id is returned for every group, and hasStableIds returns false, so the list
		// cannot tell groups apart by id.
		return 0;
	}
	

	// Children ---------------------------------------------------------
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(context); 
			convertView = infalInflater.inflate(R.layout.item_child_container_quizzes, null); 
		}
		
		LinearLayout items_container = (LinearLayout) convertView.findViewById(R.id.items_container);
		// The container is emptied first because a recycled child may still hold the course rows
		// of another group.
		if (items_container.getChildCount() > 0) {
			items_container.removeAllViews();
		}
		
		final StudentQuizInfo studentQuiz = (StudentQuizInfo) getGroup(groupPosition);
		// One row is inflated per course on every bind. For example, 3 courses add 3 rows to the
		// container.
		for (final QuizCourseInfo course : studentQuiz.getCoursesInfo()) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(context).
				inflate(R.layout.item_child_quiz_course_detail, null); 
			
			TextView lbl_course_name = (TextView) item.findViewById(R.id.lbl_course_name); 
			lbl_course_name.setText(course.getName()); 
			
			TextView lbl_score = (TextView) item.findViewById(R.id.lbl_score);
		    TextView lbl_grade_status = (TextView) item.findViewById(R.id.lbl_grade_status); 
			// A taken course shows "Score N%" with no icon. An untaken one shows the fail icon and
			// the untaken text instead of a score.
			if (course.isTaken()) {
				lbl_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				lbl_score.setText(context.getResources().getString(R.string.score_) + " " + course.getScore() + "%");
			} else {
				lbl_score.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail, 0, 0, 0);
				lbl_score.setText(context.getResources().getString(R.string.untaken));
			}
			
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openQuizResults(course.isTaken(), course.getId(), studentQuiz.getQuizId(), 
									studentQuiz.getStudentId());
				}
			});
			
			// The status is hidden by default and shown only for open-response courses: red while
			// a response is ungraded, green once all are graded.
			lbl_grade_status.setVisibility(View.GONE); 
			lbl_score.setVisibility(View.VISIBLE);
			if (course.isOpenResponse()) {
				if (course.hasUnGradeOpenResponse()) {
					lbl_grade_status.setTextColor(context.getResources().getColor(R.color.red));
					lbl_grade_status.setText(context.getString(R.string.status_grade_open_response));
					lbl_grade_status.setVisibility(View.VISIBLE); 
					lbl_score.setVisibility(View.VISIBLE); 
				} else {
					lbl_grade_status.setTextColor(context.getResources().getColor(R.color.butt_green));
					lbl_grade_status.setText(context.getString(R.string.status_grade));
					lbl_grade_status.setVisibility(View.VISIBLE); 
					lbl_score.setVisibility(View.VISIBLE); 
				}
			}
			items_container.addView(item); 
		}
		return convertView; 
	}
	
	/**
	 * A taken course opens the sheet detail screen with the course, quiz and student ids. An
	 * untaken one opens the scan mode screen with only the course and quiz ids. Both start with
	 * CODE_REFRESH so the calling activity can reload its results when they return.
	 */
	private void openQuizResults(boolean isTaken, long courseId, 
							           long quizId, long studentId) {	
		if (isTaken) {
			Intent intent = new Intent(context, MultipleQuizSheetDetailActivity.class); 
			intent.putExtra("intent_selected_course", courseId);
			intent.putExtra("intent_selected_quiz", quizId);
			intent.putExtra("intent_selected_student", studentId);
			((Activity) context).startActivityForResult(intent, Constants.CODE_REFRESH);		
		} else {
			Intent intent = new Intent(context, ActivitySelectMode.class); 
			intent.putExtra(Constants.ik_course_id, courseId);
			intent.putExtra(Constants.ik_quiz_id, quizId);	 
			((Activity) context).startActivityForResult(intent, Constants.CODE_REFRESH);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// item no needed 
		return "child"; 
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0; 
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child clicks are handled by the listeners on each inner course row, not by the list's
		// child selection.
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false; 
	}


}
