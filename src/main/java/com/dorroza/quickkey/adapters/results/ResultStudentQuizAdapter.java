/*
 * Renders each StudentQuizInfo as a single list row that summarises the quiz: its name, number of
 * questions, a percentage score bar, and whether it was taken.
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
import com.dorroza.quickkey.adapters.data.results.StudentQuizInfo;

import java.util.List;

public class ResultStudentQuizAdapter extends ArrayAdapter<StudentQuizInfo> {

	/**
	 * Kept for resource lookups, while inflation goes through getContext().
	 */
	Context context; 
	
	public ResultStudentQuizAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}
	
	public ResultStudentQuizAdapter(Context context, int resource,
			List<StudentQuizInfo> objects) {
		super(context, resource, objects);
		this.context = context; 
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and every field below is rewritten on each bind so
		// that no stale values are left.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.item_adapter_quiz_average_stats, null); 
		}	
		
		// A null item leaves the recycled view unchanged.
		StudentQuizInfo quiz = getItem(position); 
		if (quiz != null) {
			TextView lblQuizName = (TextView) convertView.findViewById(R.id.lbl_quiz_name); 
			TextView lblQuestions = (TextView) convertView.findViewById(R.id.lbl_questions); 
			ProgressBar progressBar_quiz = (ProgressBar) convertView.findViewById(R.id.progress_bar_quiz); 
			TextView lbl_score = (TextView) convertView.findViewById(R.id.lbl_score); 
			TextView lbl_score_value = (TextView) convertView.findViewById(R.id.lbl_score_value); 
			TextView lbl_takens = (TextView) convertView.findViewById(R.id.lbl_takens); 
			
			lblQuizName.setText(quiz.getQuizName());
			lblQuestions.setText(quiz.getNrQuestions() + " " + context.getResources().getString(R.string.questions));
			// The bar is set from the score even for an untaken quiz, so it shows whatever score
			// the item holds.
			progressBar_quiz.setMax(100);
			progressBar_quiz.setProgress((int)quiz.getScore());
			lbl_score.setText(context.getResources().getString(R.string.score_));
			// A taken quiz shows its score with a percent sign and the success icon. An untaken
			// one shows "-" and the fail icon.
			if (quiz.isTaken()) {
				lbl_score_value.setText(quiz.getScore() + "%");
				lbl_takens.setText(context.getResources().getString(R.string.taken));
				lbl_takens.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
			} else {
				lbl_score_value.setText("-");
				lbl_takens.setText(context.getResources().getString(R.string.untaken));
				lbl_takens.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail, 0, 0, 0);
			}
		} 
		
		return convertView;  
	}
}
