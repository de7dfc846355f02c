/*
 * Renders each StudentCourseInfo as a row with the student's name, a count of quizzes taken out of
 * the total, an average score, and a progress bar. What the bar measures depends on showScoreBar:
 * the average score out of 100, or the share of quizzes taken.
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
import com.dorroza.quickkey.adapters.data.results.StudentCourseInfo;

import java.util.List;

public class ResultsCourseStudentAdapter extends ArrayAdapter<StudentCourseInfo> {

	private Context context; 
	/**
	 * Set to true only by the constructor that takes a list. The other constructor leaves it
	 * false, so the bar shows quizzes taken out of the total instead of the score.
	 */
	boolean showScoreBar;
	
	public ResultsCourseStudentAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context; 
	}
	
	public ResultsCourseStudentAdapter(Context context, int resource,
			List<StudentCourseInfo> objects) {
		super(context, resource, objects);
		this.context = context;
		showScoreBar = true;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = LayoutInflater.from(getContext()); 
			convertView = infalInflater.inflate(R.layout.item_adapter_results_student_stats, null); 
		}
		
		StudentCourseInfo student = getItem(position);
		if (student != null) {
			TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name); 				
			TextView lbl_taken = (TextView) convertView.findViewById(R.id.lbl_taken);					
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar); 
			TextView lbl_score = (TextView) convertView.findViewById(R.id.lbl_score);	
			TextView lbl_score_value = (TextView) convertView.findViewById(R.id.lbl_score_value); 
			
			lbl_name.setText(student.getName());
			
			int takenQuizzes = student.getNrTakenQuizzes(); 
			int totalQuizzes = student.getNrQuizzes(); 
			// The count reads as taken out of total, for example "3|5".
			lbl_taken.setText(String.valueOf(takenQuizzes) + "|" + String.valueOf(totalQuizzes)); 
			
			float averageScore = student.getAvgScore(); 
			lbl_score.setText(context.getResources().getText(R.string.avg_score));
			// The average is shown only when at least one quiz was taken. Otherwise the row shows
			// "-".
			if (takenQuizzes > 0) {
				lbl_score_value.setText(String.valueOf(averageScore));
			} else {
				lbl_score_value.setText("-"); 
			}
			
			if (showScoreBar) {
				progressBar.setMax(100); 
				// The cast drops the fraction, so an average of 72.6 fills 72 of 100.
				progressBar.setProgress((int)averageScore); 
			} else { 
				// In count mode the bar's maximum is the number of quizzes, for example 3 of 5
				// fills three fifths. With zero quizzes the maximum is set to 1 with no progress,
				// so the bar shows empty.
				if (totalQuizzes > 0) {
					progressBar.setMax(totalQuizzes); 
					progressBar.setProgress(takenQuizzes); 
				} else {
					progressBar.setMax(1); 
					progressBar.setProgress(0); 
				}
			}
			
		}
		return convertView;
	}
	
	

}
