/*
 * Binds QuestionInfo items to rows where each question can be marked with two toggle buttons and
 * its answer edited in place. The toggles are set from isSelected and report each change, with the
 * row position, to a QuestionSelectorListener; the adapter never changes the selected flag itself.
 * Radio buttons are editable for every question that is not open response: clicks go through
 * editQuestionAnswer, then ConfigureButtons redraws. An edit label opens QuestionDetailActivity as
 * editable through a cast of context to Activity, so the context passed in must be an Activity.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.QuestionDetailActivity;
import com.dorroza.quickkey.adapters.data.QuestionInfo;
import com.dorroza.quickkey.exceptions.InvalidQuestionAnswerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionCheckAdapter extends ArrayAdapter<QuestionInfo> {


    /**
     * Format string that takes the number of possible answers for multiple-choice captions.
     */
    String formatPossibleAnswer;

    String openResponseCaption;

    Context context;

    /**
     * Receives toggle changes; it may be null, and then those changes are not reported.
     */
    QuestionSelectorListener selectionDelegate;

    /**
     * This constructor leaves selectionDelegate null, so toggle changes on its rows are reported
     * to no one.
     */
    public QuestionCheckAdapter(Context context, int resource) {
        super(context,resource);
        this.context = context;
        setStringResource();
    }

    /**
     * Keeps the given listener; null is accepted because every report checks for it first.
     */
    public QuestionCheckAdapter(Context context, int resource, List<QuestionInfo> objects, QuestionSelectorListener selectionDelegate) {
        super(context, resource, objects);
        this.context = context;
        this.selectionDelegate = selectionDelegate;
        setStringResource();
    }

    /**
     * Reads from context, so both constructors assign context before calling this.
     */
    private void setStringResource() {
        this.formatPossibleAnswer = context.getString(R.string.caption_possible_answers);
        this.openResponseCaption = context.getString(R.string.open_response);
    }


    /**
     * position is final so the toggle listeners can capture it; each bind replaces those
     * listeners, so the captured index always matches the row's current item.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View currentView = convertView;

        if(null == currentView){

            LayoutInflater inflater = LayoutInflater.from(getContext());

            currentView = inflater.inflate(R.layout.item_adapter_question_selector, null);
        }

        final QuestionInfo question = this.getItem(position);

        if(question != null){

            TextView lblIndex = (TextView)currentView.findViewById(R.id.lbl_index);

            lblIndex.setText(String.valueOf(position+1));

            LinearLayout containerTextBox = (LinearLayout)currentView.findViewById(R.id.llo_answer_text);
            LinearLayout containerButtons = (LinearLayout)currentView.findViewById(R.id.llo_multi_choice);

            TextView lblAnswerString = (TextView)currentView.findViewById(R.id.lbl_answer_text);
            TextView editButton = (TextView)currentView.findViewById(R.id.edit_button);
            TextView lblAnswersCount = (TextView)currentView.findViewById(R.id.lbl_answers_count);

            // Exact-match rows show the stored answer text instead of the buttons, and they keep
            // the gridded caption because the caption step below skips this type.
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

            ToggleButton tbnSelected1 = (ToggleButton)currentView.findViewById(R.id.question_selector1);
            ToggleButton tbnSelected2 = (ToggleButton)currentView.findViewById(R.id.question_selector2);

           // Both toggles are set from the same isSelected flag and report to the same delegate.
           List<ToggleButton> tbns = Arrays.asList(tbnSelected1, tbnSelected2);

            for(ToggleButton tbn: tbns){
                // Detach the old listener first so setting the recycled state does not fire it
                tbn.setOnCheckedChangeListener(null);
                tbn.setChecked(question.isSelected());
                tbn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the position and the new state are passed on; updating the
                        // question's selected flag is left to the delegate.
                        if (selectionDelegate != null)
                            selectionDelegate.onQuestionSelectedChange(position, isChecked);
                    }
                });
            }

            rbA.setTag(Constants.QUESTION_ANSWER_A);
            rbB.setTag(Constants.QUESTION_ANSWER_B);
            rbC.setTag(Constants.QUESTION_ANSWER_C);
            rbD.setTag(Constants.QUESTION_ANSWER_D);
            rbE.setTag(Constants.QUESTION_ANSWER_E);

            List<RadioButton> rbs = Arrays.asList(rbA, rbB, rbC, rbD, rbE);

            // Every button starts disabled so that an open-response row reusing a view whose
            // buttons were enabled keeps them unclickable.
            for(RadioButton rb: rbs){

                rb.setEnabled(false);

            }

            // Draws the stored answer on every row, including exact-match rows whose buttons are
            // hidden.
            ConfigureButtons(question, rbA, rbB, rbC, rbD, rbE);

            boolean isOpenResponse = question.getQuestionType().equals(Constants.QUESTION_TYPE_OPEN_RESPONSE);

            if(isOpenResponse){

                lblAnswersCount.setText(this.openResponseCaption);
            }else if(!question.getQuestionType().equals(Constants.QUESTION_TYPE_EXACT_MATCH)){

                // Exact-match rows keep their gridded caption set above.
                lblAnswersCount.setText(String.format(this.formatPossibleAnswer, question.getAnswers().size()));
            }

            // Editing here does not depend on any selectable flag; only open-response questions
            // are excluded.
            if(!isOpenResponse){

                for(RadioButton rb: rbs){

                    rb.setEnabled(true);

                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                String answersTag = (String)v.getTag();

                                question.editQuestionAnswer(answersTag);

                            } catch (InvalidQuestionAnswerException e) {

                                // A rejected edit shows a toast, and the finally block redraws
                                // from the question, which removes the check the click placed on
                                // the button.
                                QuickKeyApp.showToast(context, R.string.error_answer_duplicate, Toast.LENGTH_SHORT);

                            }
                            finally {

                                ConfigureButtons(question, rbA, rbB, rbC, rbD, rbE);
                            }

                        }
                    });

                }

            }

            // The index is kept in the tag so the listener reads it at click time; for example,
            // tag 4 opens question number 5.
            editButton.setTag(new Integer(position));
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int tagIndex = (Integer)v.getTag();

                    String qNumber = String.valueOf(tagIndex+1);

                    QuestionInfo question = getItem(tagIndex);

                    Intent intent = new Intent(context, QuestionDetailActivity.class);

                    intent.putExtra("intent_question_number", qNumber);

                    if(question.getAnswers() != null){

                        // The raw cast needs getAnswers to return an ArrayList of Parcelable
                        // items; when the list is null, the extra is left out.
                        intent.putParcelableArrayListExtra("intent_question_answers_result", (ArrayList) question.getAnswers());
                    }

                    // From this adapter, the detail screen is always opened as editable.
                    intent.putExtra("intent_editable", true);

                    // The result of the detail screen reaches the hosting Activity's
                    // onActivityResult under QuestionDetailActivity.REQUEST_CODE, not this
                    // adapter.
                    intent.putExtra("intent_question_type", question.getQuestionType());

                    ((Activity)context).startActivityForResult(intent, QuestionDetailActivity.REQUEST_CODE);

                }
            });


        }

        return currentView;

    }

    /**
     * Clears all five buttons, then for each character of getAnswerLetter checks the button whose
     * constant equals it, ignoring case. Characters that match nothing are skipped, and an empty
     * letter leaves every button unchecked. getAnswerLetter must not return null.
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

    /**
     * Implemented by whatever holds the selection state. It hears only changes made after binding,
     * because getView sets each toggle's state while no listener is attached.
     */
    public interface QuestionSelectorListener{

        public void onQuestionSelectedChange(int position, boolean isSelected);


    }
}
