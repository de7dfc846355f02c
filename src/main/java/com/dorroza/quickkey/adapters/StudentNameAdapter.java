/*
 * Binds each StudentInfo to an item_adapter_name_untaken row showing the student's full name. An
 * untaken-quiz marker image and a count label appear only when the student has untaken quizzes.
 */
package com.dorroza.quickkey.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.StudentInfo;

import java.util.List;

public class StudentNameAdapter extends ArrayAdapter<StudentInfo>
{
	private Context context;

	public StudentNameAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		this.context = context;
	}

	public StudentNameAdapter(Context context, int resource, List<StudentInfo> items)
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
			view = vi.inflate(R.layout.item_adapter_name_untaken, null);
		}

		StudentInfo studentNameUntaken = getItem(position);
		if (studentNameUntaken != null) {
			// Get the controls in the item_adapter_name_untaken layout
			// Get student name
			TextView txtName = (TextView) view.findViewById(R.id.lbl_name);
			// The name control is skipped if the layout lacks it, but the image and label below
			// are used without such a check.
			if (txtName != null) {
				txtName.setText(studentNameUntaken.getCompleteName());
			}
			// Get number of quizzes untaked
			int untakenNumber = studentNameUntaken.getNumberOfUntakenQuizzes();
			// Get untaked label
			TextView lblUntaked = (TextView) view.findViewById(R.id.lbl_untaked);
			// Get untaked image
			ImageView untakedImage = (ImageView) view.findViewById(R.id.img_untaken);
			// Set visibility of lblUntaked and img untaked according the untaken
			if (untakenNumber == 0) {
				// Zero untaken hides both marker views; GONE also removes the space they take in
				// the row.
				untakedImage.setVisibility(View.GONE);
				lblUntaked.setVisibility(View.GONE);
			} else {
				// VISIBLE is set again because a recycled row may have been hidden for a previous
				// student; e.g. 3 untaken shows the image and a label reading 3 followed by the
				// untaken string.
				untakedImage.setVisibility(View.VISIBLE);
				lblUntaked.setVisibility(View.VISIBLE);
				lblUntaked.setText(untakenNumber + " " + this.context.getResources().getString(R.string.untaken));
			}
		}

		return view;
	}
}
