/*
 * Renders each QuizInfo as a row with the quiz name and, only when the quiz has untaken entries,
 * an icon and a label giving how many.
 */
package com.dorroza.quickkey.adapters.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.QuizInfo;

import java.util.List;

@SuppressLint("InflateParams") public class ResultsQuizAdapter extends ArrayAdapter<QuizInfo> {
	
	/**
	 * Used for string lookups, while inflation goes through getContext().
	 */
	Context context; 
	
	public ResultsQuizAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context; 
	}
	
	public ResultsQuizAdapter(Context context, int resource,
			List<QuizInfo> objects) {
		super(context, resource, objects);
		this.context = context; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.item_adapter_name_untaken, null); 
		}
		
		QuizInfo quiz = getItem(position); 
		// A null item leaves the recycled view as it was.
		if (quiz != null) {
			TextView lbl_name = (TextView) convertView.findViewById(R.id.lbl_name);
			TextView lbl_untaken = (TextView) convertView.findViewById(R.id.lbl_untaked); 
			
			ImageView img_untaken = (ImageView) convertView.findViewById(R.id.img_untaken); 
			
			lbl_name.setText(quiz.getName());
			int untaken = quiz.getUntakenNumber(); 
			// Both visibilities are set in each branch, so a recycled row never keeps a stale
			// count. Zero hides the icon and the label, while 4, for example, shows "4" followed
			// by the untaken text.
			if (untaken == 0) {
				img_untaken.setVisibility(View.GONE);
				lbl_untaken.setVisibility(View.GONE);
			} else {
				img_untaken.setVisibility(View.VISIBLE);
				lbl_untaken.setVisibility(View.VISIBLE);
				lbl_untaken.setText(untaken + " " + context.getResources().getString(R.string.untaken));
			}
		}
		return convertView;
	}

}
