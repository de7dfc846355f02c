/*
 * Binds RecentQuizInfo entries to item_adapter_recent_quiz rows: course, student count, quiz name,
 * question count, an untaken count or a success icon when none remain, and a coarse
 * time-since-update label. Each control is looked up and set only if the inflated layout has it,
 * so a layout lacking one still binds the rest. Because rows are recycled, each branch of a choice
 * resets what the other branch sets.
 */
package com.dorroza.quickkey.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.RecentQuizInfo;

import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class RecentQuizAdapter extends ArrayAdapter<RecentQuizInfo>
{
	Context context;

	public RecentQuizAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);

		this.context = context;
	}

	public RecentQuizAdapter(Context context, int resource, List<RecentQuizInfo> items)
	{
		super(context, resource, items);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.item_adapter_recent_quiz, null);
		}

		RecentQuizInfo item = getItem(position);
		if (item != null) {
			// Get the controls in the item_adapter_recent_quiz layout
			// Course name
			TextView lblCourseName = (TextView) view.findViewById(R.id.lbl_course);
			if (lblCourseName != null) {
				lblCourseName.setText(item.getCourseName());
			}
			// Number course students related to the quiz
			TextView lblStudents = (TextView) view.findViewById(R.id.lbl_student);
			if (lblStudents != null)
				lblStudents.setText(this.context.getResources().getString(R.string.recent_quiz_with) + " " + item.getTotalOfStudents() + " "
						+ this.context.getResources().getString(R.string.recent_quiz_students));
			// Quiz name
			TextView lblQuizName = (TextView) view.findViewById(R.id.lbl_quiz_name);
			if (lblQuizName != null)
				lblQuizName.setText(item.getQuizName());
			// Question number
			TextView lblQuestionsCount = (TextView) view.findViewById(R.id.lbl_number_question);
			if (lblQuestionsCount != null)
				lblQuestionsCount.setText(item.getNumberOfQuestions() + " " + this.context.getResources().getString(R.string.recent_quiz_questions));
			// Untaken number
			TextView lblTakenOrUntaken = (TextView) view.findViewById(R.id.lbl_taken);
			if (lblTakenOrUntaken != null) {
				// When no student is left untaken, the label switches to the taken text with a
				// success icon on its left; the other branch clears the icon so a recycled row
				// does not keep it.
				if (item.getStudentsUntaken() > 0) {
					lblTakenOrUntaken.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					lblTakenOrUntaken.setText(item.getStudentsUntaken() + " " + this.context.getResources().getString(R.string.untaken));
				} else {
					lblTakenOrUntaken.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
					lblTakenOrUntaken.setText(this.context.getResources().getString(R.string.taken));
				}
			}
			// Get time when the Quiz was action last time
			TextView lblTime = (TextView) view.findViewById(R.id.lbl_time_ago);
			if (lblTime != null) {
				// Get the updated time and parse it to milliseconds
				Date dateUpdated = item.getUpdated_at();
				Date now = new Date();
				// Each unit comes from the previous one by integer division, so values truncate:
				// 90 minutes gives min60 of 90 and hrs24 of 1. A month counts as 31 days. An
				// update time later than now makes the difference negative, which falls into the
				// minutes branch.
				Long milliseconds = now.getTime() - dateUpdated.getTime();
				Long seconds = milliseconds / 1000;
				Long min60 = seconds / 60;
				Long hrs24 = min60 / 60;
				Long days31 = hrs24 / 24;
				Long months = days31 / 31;

				// Show the elapsed time in the largest fitting unit: minutes, hours, days or months
				if (min60 < 60) {
					lblTime.setText(min60 + " " + this.context.getResources().getString(R.string.recent_quiz_min_ago));
				} else if (hrs24 < 24) {
					lblTime.setText(hrs24 + " " + this.context.getResources().getString(R.string.recent_quiz_hrs_ago));
				} else if (days31 == 1) {
					lblTime.setText(days31 + " " + this.context.getResources().getString(R.string.recent_quiz_day_ago));
				} else if (days31 < 31) {
					lblTime.setText(days31 + " " + this.context.getResources().getString(R.string.recent_quiz_days_ago));
				} else {
					lblTime.setText(months + " " + this.context.getResources().getString(R.string.recent_quiz_month_ago));
				}
			}
		}
		return view;
	}
}
