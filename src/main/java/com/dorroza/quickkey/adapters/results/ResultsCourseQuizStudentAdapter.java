/*
 * Renders each StudentCourseQuizInfo as a row with the student's name, a score label and value,
 * and a 0–100 progress bar. The taken label from the shared layout is always hidden.
 */
package com.dorroza.quickkey.adapters.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.results.StudentCourseQuizInfo;

import java.util.List;

public class ResultsCourseQuizStudentAdapter extends ArrayAdapter<StudentCourseQuizInfo> {

	/**
	 * Used for string lookups, while inflation goes through getContext().
	 */
	private Context context; 
	
	public ResultsCourseQuizStudentAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context; 
	}
	
	public ResultsCourseQuizStudentAdapter(Context context, int resource,
			List<StudentCourseQuizInfo> objects) {
		super(context, resource, objects);
		this.context = context; 
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and every field they show is rewritten below.
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(getContext()); 
			convertView = infalInflater.inflate(R.layout.item_adapter_results_student_stats, null); 
		}
		
		StudentCourseQuizInfo studentQuiz = getItem(position);
		if (studentQuiz != null) {
			TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name); 				
			TextView lbl_taken = (TextView) convertView.findViewById(R.id.lbl_taken);					
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar); 
			TextView lbl_score = (TextView) convertView.findViewById(R.id.lbl_score);
			TextView lbl_score_value = (TextView) convertView.findViewById(R.id.lbl_score_value); 
			
			lbl_name.setText(studentQuiz.getName());
			
			// The row shows one quiz result, so the taken count from the shared layout is hidden.
			lbl_taken.setVisibility(View.GONE); 
			
			lbl_score.setText(context.getResources().getText(R.string.score_));
			
			// The bar's range is 0 to 100, so the score is shown as a percentage and the cast
			// drops any fraction.
			progressBar.setMax(100); 
			if (studentQuiz.isTaken()) {
				lbl_score_value.setText(String.valueOf(studentQuiz.getScore()));
				progressBar.setProgress((int)studentQuiz.getScore()); 
			} else {
				lbl_score_value.setText("-"); 
				progressBar.setProgress(0);
			}
			
		}
		return convertView;
	}
	

}
