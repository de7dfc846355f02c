/*
 * Builds one list row per QuizInfo, reusing the recycled row the list passes in or inflating
 * item_adapter_quiz_average_stats when there is none. Each row shows the quiz name, the question
 * count, the average score as both a progress bar and a percentage, taken against assigned
 * students, and the last update time in this adapter's date pattern.
 */
package com.dorroza.quickkey.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.QuizInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class QuizAverageStatAdapter extends ArrayAdapter<QuizInfo>
{
	Context                  context;
	private SimpleDateFormat mDateFormat;

	public QuizAverageStatAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);

		this.context = context;

		// Day before month and a 24-hour clock with seconds; the pattern uses the device's default
		// locale.
		this.mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	}

	public QuizAverageStatAdapter(Context context, int resource, List<QuizInfo> items)
	{
		super(context, resource, items);

		this.context = context;

		this.mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			// Inflating with a null parent means the root's layout_ attributes are not applied;
			// the lint warning for this is suppressed on the method.
			view = vi.inflate(R.layout.item_adapter_quiz_average_stats, null);
		}

		QuizInfo item = getItem(position);
		if (item != null) {
			// Get the controls in the item_adapter_quiz_average_stats layout
			TextView lblQuizName = (TextView) view.findViewById(R.id.lbl_quiz_name);
			TextView lblQuestion = (TextView) view.findViewById(R.id.lbl_questions);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_quiz);
			TextView lblScore = (TextView) view.findViewById(R.id.lbl_score);
			TextView lblScoreValue = (TextView) view.findViewById(R.id.lbl_score_value);
			TextView lblTakens = (TextView) view.findViewById(R.id.lbl_takens);
			TextView lblModifiedValue = (TextView) view.findViewById(R.id.lbl_modified_value);

			lblQuizName.setText(item.getName());
			lblQuestion.setText(item.getNumberOfQuestions() + " " + this.context.getResources().getString(R.string.questions));
			// The int cast drops any fraction, so a score of 87.6 fills the bar to 87 while the
			// label below shows 87.6%.
			progressBar.setProgress((int) item.getAverageScore());
			lblScore.setText(this.context.getResources().getString(R.string.avg_score));
			lblScoreValue.setText(item.getAverageScore() + "%");
			// Taken count and assigned student count joined by a bar, e.g. 12 taken of 30 assigned
			// shows 12|30.
			lblTakens.setText(item.getTakenNumber() + "|" + item.getNrStudentsAssigned());
			lblModifiedValue.setText(this.mDateFormat.format(item.getUpdated_at()));
		}
		return view;
	}
}
