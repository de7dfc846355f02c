/*
 * Binds each QuizInfo to a recycled or newly inflated item_adapter_quiz_taken_stats row. Each row
 * shows the quiz name, the untaken and taken counts each followed by its localized word, and the
 * average score both as text with a percent sign and as progress bar fill.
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

import java.util.List;

public class QuizTakenStatsAdapter extends ArrayAdapter<QuizInfo>
{
	Context context;

	public QuizTakenStatsAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);

		this.context = context;
	}

	public QuizTakenStatsAdapter(Context context, int resource, List<QuizInfo> items)
	{
		super(context, resource, items);

		this.context = context;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			// Inflated without a parent, so the root's layout_ attributes are dropped; the lint
			// check is suppressed on the method.
			view = vi.inflate(R.layout.item_adapter_quiz_taken_stats, null);
		}

		QuizInfo item = getItem(position);
		if (item != null) {
			// Get the controls in the item_adapter_quiz_taken_stats layout
			TextView lblQuizName = (TextView) view.findViewById(R.id.lbl_quiz_name);
			TextView lblUntakenCount = (TextView) view.findViewById(R.id.lbl_untaken);
			TextView lblTakenCount = (TextView) view.findViewById(R.id.lbl_taken);
			TextView lblTotalPercent = (TextView) view.findViewById(R.id.lbl_total_percent);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_quiz);

			lblQuizName.setText(item.getName());
			lblUntakenCount.setText(item.getUntakenNumber() + " " + this.context.getResources().getString(R.string.untaken));
			lblTakenCount.setText(item.getTakenNumber() + " " + this.context.getResources().getString(R.string.taken));
			lblTotalPercent.setText(item.getAverageScore() + "%");
			// The int cast truncates toward zero, so 66.9 fills the bar to 66 while the label
			// shows 66.9%. Setting both on every call also overwrites values left in a recycled
			// row.
			progressBar.setProgress((int) item.getAverageScore());
		}
		return view;
	}
}
