/*
 * Binds QuestionInfo items to answer-key rows that are either read-only or editable. Each row
 * shows its 1-based number, plus either the stored answer text for exact-match questions or five
 * radio buttons drawn from the answer letters, and a caption chosen by question type. When
 * questionSelectable is on and the question is not open response, a click edits the answer through
 * editQuestionAnswer, shows a toast on InvalidQuestionAnswerException, and redraws the buttons
 * from the model. Two labels per row start QuestionDetailActivity for a result; that works because
 * the constructors take an Activity.
 */
package com.dorroza.quickkey.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.QuestionDetailActivity;
import com.dorroza.quickkey.adapters.data.QuestionInfo;
import com.dorroza.quickkey.exceptions.InvalidQuestionAnswerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionAdapter extends ArrayAdapter<QuestionInfo> {

    /**
     * Format string that takes the number of possible answers for multiple-choice captions; loaded
     * once by setStringResource.
     */
    String formatPossibleAnswer;

    /**
     * Caption used in place of the count for open-response rows.
     */
    String openResponseCaption;

    Context context;

    /**
     * Read at each getView and again whenever a detail label is clicked, so setSelectable changes
     * what the next detail screen receives even for rows not yet redrawn.
     */
    boolean questionSelectable;

    public QuestionAdapter(Activity context, int resource) {
        super(context,resource);
        this.context = context;
        setStringResource();
    }

    public QuestionAdapter(Activity context, int resource, List<QuestionInfo> objects, boolean editable) {

        super(context, resource, objects);
        this.context = context;
        this.questionSelectable = editable;
        setStringResource();


    }

    /**
     * Reads from context, which is why both constructors assign context before calling this.
     */
    private void setStringResource() {
        this.formatPossibleAnswer = context.getString(R.string.caption_possible_answers);
        this.openResponseCaption = context.getString(R.string.open_response);
    }

    public void setSelectable(boolean questionSelectable){
        this.questionSelectable = questionSelectable;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentView = convertView;

        if(null == currentView){

            LayoutInflater inflater = LayoutInflater.from(getContext());

            currentView = inflater.inflate(R.layout.item_adapter_question, null);
        }

        final QuestionInfo question = this.getItem(position);

        if(question != null){

            String qNumber = String.valueOf(position+1);

            TextView lblIndex = (TextView)currentView.findViewById(R.id.lbl_index);

            lblIndex.setText(qNumber);

            LinearLayout containerButtons = (LinearLayout)currentView.findViewById(R.id.llo_multi_choice);
            LinearLayout containerTextBox = (LinearLayout)currentView.findViewById(R.id.llo_answer_text);

            TextView lblAnswerString = (TextView)currentView.findViewById(R.id.lbl_answer_text);
            TextView lblAnswersCount = (TextView)currentView.findViewById(R.id.lbl_answers_count);

            // The gridded caption set in this branch is not overwritten later, because the caption
            // step below handles only open-response and multiple-choice rows.
            if(question.getQuestionType().equals(Constants.QUESTION_TYPE_EXACT_MATCH)){

                containerButtons.setVisibility(View.GONE);
                containerTextBox.setVisibility(View.VISIBLE);

                lblAnswerString.setText(String.format(context.getString(R.string.gridded_response_answer), question.getAnswerText()));

                lblAnswersCount.setText(context.getString(R.string.gridded_response));


            }else{

                containerButtons.setVisibility(View.VISIBLE);
                containerTextBox.setVisibility(View.GONE);
            }


            final RadioButton rbA = (RadioButton)currentView.findViewById(R.id.question_a);
            final RadioButton rbB = (RadioButton)currentView.findViewById(R.id.question_b);
            final RadioButton rbC = (RadioButton)currentView.findViewById(R.id.question_c);
            final RadioButton rbD = (RadioButton)currentView.findViewById(R.id.question_d);
            final RadioButton rbE = (RadioButton)currentView.findViewById(R.id.question_e);
            final TextView txtAdvanceInfo = (TextView)currentView.findViewById(R.id.advance_info1);
            final TextView txtAdvanceInfo2 = (TextView)currentView.findViewById(R.id.advance_info2);

            rbA.setTag(Constants.QUESTION_ANSWER_A);
            rbB.setTag(Constants.QUESTION_ANSWER_B);
            rbC.setTag(Constants.QUESTION_ANSWER_C);
            rbD.setTag(Constants.QUESTION_ANSWER_D);
            rbE.setTag(Constants.QUESTION_ANSWER_E);

            List<RadioButton> rbs = Arrays.asList(rbA, rbB, rbC, rbD, rbE);

            // Every button starts disabled so that a recycled row bound earlier while selectable
            // does not stay clickable; a disabled button delivers no clicks, so any old listener
            // on it stays silent.
            for(RadioButton rb: rbs){

                rb.setEnabled(false);

            }

            // Runs for every row type, including exact-match rows whose buttons are hidden.
            ConfigureButtons(question, rbA, rbB, rbC, rbD, rbE);

            boolean isOpenResponse = question.getQuestionType().equals(Constants.QUESTION_TYPE_OPEN_RESPONSE);

            if(isOpenResponse){

                lblAnswersCount.setText(this.openResponseCaption);
            }else if(!question.getQuestionType().equals(Constants.QUESTION_TYPE_EXACT_MATCH)){

                // Multiple choice rows: getAnswers must not be null, because its size fills the
                // caption format. Exact-match rows keep their gridded caption set above.
                lblAnswersCount.setText(String.format(this.formatPossibleAnswer, question.getAnswers().size()));
            }

            // Open-response rows keep their buttons disabled even when the list is selectable.
            if(questionSelectable && !isOpenResponse){

                for(RadioButton rb: rbs){

                    rb.setEnabled(true);

                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                String answersTag = (String)v.getTag();

                                question.editQuestionAnswer(answersTag);

                            } catch (InvalidQuestionAnswerException e) {

                                // When an answer is rejected, a toast is shown and the finally
                                // block still redraws, which removes the check the click put on
                                // the button.
                                QuickKeyApp.showToast(context, R.string.error_answer_duplicate, Toast.LENGTH_SHORT);

                            }
                            finally {

                                // Redrawing from the question keeps the buttons matching the
                                // stored answer whether the edit succeeded or not.
                                ConfigureButtons(question, rbA, rbB, rbC, rbD, rbE);
                            }

                        }
                    });

                }

            }

            // Both labels share this one listener. It reads the row index from the clicked view's
            // tag at click time, so it fetches whichever item the recycled row shows now.
            View.OnClickListener detailListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int tagIndex = (Integer)v.getTag();

                    // Turns the 0-based tag into the shown number; for example, tag 0 becomes
                    // question number 1.
                    String qNumber = String.valueOf(tagIndex+1);

                    QuestionInfo question = getItem(tagIndex);

                    Intent intent = new Intent(context, QuestionDetailActivity.class);

                    intent.putExtra("intent_question_number", qNumber);

                    if(question.getAnswers() != null){

                        // The raw cast needs getAnswers to return an ArrayList whose elements are
                        // Parcelable; when it returns null, the extra is left out.
                        intent.putParcelableArrayListExtra("intent_question_answers_result", (ArrayList) question.getAnswers());
                    }

                    // Reads the field at click time rather than the value it had when the row was
                    // bound.
                    intent.putExtra("intent_editable", questionSelectable);

                    // The result of the detail screen reaches the hosting Activity's
                    // onActivityResult under QuestionDetailActivity.REQUEST_CODE, not this
                    // adapter.
                    intent.putExtra("intent_question_type", question.getQuestionType());

                    ((Activity)context).startActivityForResult(intent, QuestionDetailActivity.REQUEST_CODE);

                }
            };

            // The position is refreshed on every bind so that a recycled label opens the question
            // it now shows.
            txtAdvanceInfo.setTag(position);
            txtAdvanceInfo.setOnClickListener(detailListener);

            txtAdvanceInfo2.setTag(position);
            txtAdvanceInfo2.setOnClickListener(detailListener);


        }

        return currentView;

    }

    /**
     * Unchecks all five buttons, then for each character of getAnswerLetter checks the button
     * whose constant it equals, ignoring case; other characters are ignored. For example, a letter
     * holding the B and E constants checks B and E, and an empty letter leaves every button
     * unchecked. getAnswerLetter must not return null.
     */
    private void ConfigureButtons(QuestionInfo selectedQuestion, RadioButton rbA, RadioButton rbB, RadioButton rbC, RadioButton rbD, RadioButton rbE) {

        char[] answersChar = selectedQuestion.getAnswerLetter().toCharArray();

        rbA.setChecked(false);
        rbB.setChecked(false);
        rbC.setChecked(false);
        rbD.setChecked(false);
        rbE.setChecked(false);

        for(char ch: answersChar){

            String chStr = String.valueOf(ch);

            if(chStr.equalsIgnoreCase(Constants.QUESTION_ANSWER_A)){

                rbA.setChecked(true);

            }else if(chStr.equalsIgnoreCase(Constants.QUESTION_ANSWER_B)){

                rbB.setChecked(true);

            } else if(chStr.equalsIgnoreCase(Constants.QUESTION_ANSWER_C)){

                rbC.setChecked(true);

            } else if(chStr.equalsIgnoreCase(Constants.QUESTION_ANSWER_D)){

                rbD.setChecked(true);

            } else if(chStr.equalsIgnoreCase(Constants.QUESTION_ANSWER_E)){

                rbE.setChecked(true);

            }

        }
    }
}
