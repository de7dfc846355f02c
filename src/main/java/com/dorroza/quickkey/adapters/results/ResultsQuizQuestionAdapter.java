/*
 * Binds per-question result summaries to list rows, each showing the question name, an
 * average-score label and a progress bar. getView reuses the recycled row when one is passed,
 * otherwise inflates the row layout, then fills its three views from the item at that position.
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
import com.dorroza.quickkey.adapters.data.results.QuestionQuizInfo;

import java.util.List;

public class ResultsQuizQuestionAdapter extends ArrayAdapter<QuestionQuizInfo> {

    /**
     * Kept so getView can read the average-score string resource.
     */
    private Context context;

    public ResultsQuizQuestionAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public ResultsQuizQuestionAdapter(Context context, int resource, List<QuestionQuizInfo> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; the null root means the layout's own root
        // layout parameters are not resolved against the parent, which the lint suppression above
        // covers.
        if (null == convertView) {
            convertView =
                    LayoutInflater.from(getContext()).inflate(R.layout.item_adapter_result_question, null);
        }

        final QuestionQuizInfo questionQuizInfo = getItem(position);
        // A null item returns the row unfilled, so a recycled view keeps whatever it showed
        // before.
        if (null != questionQuizInfo) {

            TextView questionNameLabel = (TextView) convertView.findViewById(R.id.lbl_question_name);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            TextView scoreLabel = (TextView) convertView.findViewById(R.id.lbl_score);

            questionNameLabel.setText(questionQuizInfo.getQuestionName());
            scoreLabel.setText(context.getResources().getText(R.string.avg_score) + " "
                    + String.valueOf(questionQuizInfo.getAvgScore()) + "%");
            // ProgressBar takes ints, so both scores are scaled by 100 and truncated to keep two
            // decimals of the ratio; for example total 7.5 and score 3.25 give max 750 and
            // progress 325.
            progressBar.setMax((int) (questionQuizInfo.getTotalScore() * 100.0F));
            progressBar.setProgress((int) (questionQuizInfo.getScore() * 100.0F));
        }
        return convertView;
    }

}
