/*
 * Binds AnswerInfo items to the rows of a list where answers are typed or picked. Each row shows
 * its 1-based number and either a text box for exact-match questions or six radio buttons for
 * other types. Typed text flows back into the row's AnswerInfo through an AnswerTextWatcher kept
 * in the text box's tag. A button click calls editQuestionAnswer with that button's tag, and
 * ConfigureButtons then redraws every checked state from the AnswerInfo. Whether the buttons
 * respond is read from questionSelectable at each getView.
 */
package com.dorroza.quickkey.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.AnswerInfo;

import java.util.Arrays;
import java.util.List;

public class ManualEntryAdapter extends ArrayAdapter<AnswerInfo> {

    Context context;

    /**
     * Read on every getView to enable or disable the radio buttons; it is false unless set by the
     * four-argument constructor or by setSelectable.
     */
    boolean questionSelectable;

    /**
     * Starts with no items and questionSelectable false, so rows stay read-only until
     * setSelectable(true) is called.
     */
    public ManualEntryAdapter(Context context, int resource) {
        super(context,resource);
        this.context = context;
    }

    public ManualEntryAdapter(Context context, int resource, List<AnswerInfo> objects, boolean editable) {

        super(context, resource, objects);
        this.context = context;
        this.questionSelectable = editable;

    }

    /**
     * Only stores the flag; rows already on screen keep their enabled state until the list view
     * calls getView for them again.
     */
    public void setSelectable(boolean questionSelectable){
        this.questionSelectable = questionSelectable;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentView = convertView;

        if(null == currentView){

            LayoutInflater inflater = LayoutInflater.from(getContext());

            currentView = inflater.inflate(R.layout.item_adapter_manual_entry, null);
        }

        // When getItem returns null, the view is returned as inflated or recycled, with nothing
        // bound to it.
        final AnswerInfo answer = this.getItem(position);

        if(answer != null){

            TextView lblIndex = (TextView)currentView.findViewById(R.id.lbl_index);

            lblIndex.setText(String.valueOf(position+1));

            LinearLayout containerTextBox = (LinearLayout)currentView.findViewById(R.id.llo_answer_text);

            LinearLayout containerButtons = (LinearLayout)currentView.findViewById(R.id.llo_multi_choice);

            EditText edtAnswer = (EditText)currentView.findViewById(R.id.edt_answer_text);

            // Exact-match rows hide the buttons and show the text box, and every other type does
            // the reverse; getQuestionType must not return null here, or equals throws.
            if(answer.getQuestionType().equals(Constants.QUESTION_TYPE_EXACT_MATCH)){

                containerButtons.setVisibility(View.GONE);
                containerTextBox.setVisibility(View.VISIBLE);

                // The watcher is kept in the tag so a recycled row reuses it instead of stacking listeners
                if(edtAnswer.getTag() == null){

                    edtAnswer.setText(answer.getAnswerText());

                    AnswerTextWatcher watcher = new AnswerTextWatcher(answer);

                    edtAnswer.addTextChangedListener(watcher);
                    edtAnswer.setTag(watcher);

                }else{

                    AnswerTextWatcher watcher = (AnswerTextWatcher)edtAnswer.getTag();

                    // The watcher still points at the AnswerInfo this row showed before, so it is
                    // removed before setText; left attached, setText would copy this row's text
                    // into that old answer.
                    edtAnswer.removeTextChangedListener(watcher);

                    edtAnswer.setText(answer.getAnswerText());

                    // Repointing the watcher before adding it back means that later typing updates
                    // only the answer now bound to this row.
                    watcher.setAnswerInfo(answer);

                    edtAnswer.addTextChangedListener(watcher);

                    edtAnswer.setTag(watcher);

                }

            }else{

                containerButtons.setVisibility(View.VISIBLE);
                containerTextBox.setVisibility(View.GONE);
            }

            final RadioButton rbA = (RadioButton)currentView.findViewById(R.id.question_a);
            final RadioButton rbB = (RadioButton)currentView.findViewById(R.id.question_b);
            final RadioButton rbC = (RadioButton)currentView.findViewById(R.id.question_c);
            final RadioButton rbD = (RadioButton)currentView.findViewById(R.id.question_d);
            final RadioButton rbE = (RadioButton)currentView.findViewById(R.id.question_e);
            final RadioButton rbX = (RadioButton)currentView.findViewById(R.id.question_x);

            // Tags are set again on every bind because both the click handler and ConfigureButtons
            // identify a button by its tag string.
            rbA.setTag(Constants.QUESTION_ANSWER_A);
            rbB.setTag(Constants.QUESTION_ANSWER_B);
            rbC.setTag(Constants.QUESTION_ANSWER_C);
            rbD.setTag(Constants.QUESTION_ANSWER_D);
            rbE.setTag(Constants.QUESTION_ANSWER_E);
            rbX.setTag(Constants.QUESTION_ANSWER_X);

            // The checked states are drawn before the enabled state is chosen, so read-only rows
            // still show the stored answer.
            this.ConfigureButtons(answer, rbA, rbB, rbC, rbD, rbE, rbX);

            if(questionSelectable){

                for(RadioButton rb: Arrays.asList(rbA, rbB, rbC, rbD, rbE, rbX)){

                    rb.setEnabled(true);

                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String answersTag = (String)v.getTag();

                            // The button's own checked toggle is not relied on: the answer is
                            // edited first and all six buttons are then redrawn from it, so the
                            // model decides which ones stay checked.
                            answer.editQuestionAnswer(answersTag);

                            ConfigureButtons(answer, rbA, rbB, rbC, rbD, rbE, rbX);
                        }
                    });

                }

            }else{

                // A row drawn while selectable may be recycled here, so it is switched off again.
                for(RadioButton rb: Arrays.asList(rbA, rbB, rbC, rbD, rbE, rbX)){
                    rb.setEnabled(false);
                    rb.setOnClickListener(null);
                }
            }


        }

        return currentView;
    }

    /**
     * Unchecks all six buttons, then checks each one whose tag equals a character of
     * getAnswerLetter, ignoring case, so a tag longer than one character never matches. A letter
     * exactly equal to the X tag checks only X. For example, a letter made of the A tag followed
     * by the C tag checks A and C, and an empty letter leaves every button unchecked.
     * getAnswerLetter must not return null.
     */
    private void ConfigureButtons(AnswerInfo selectedAnswer, RadioButton rbA, RadioButton rbB, RadioButton rbC, RadioButton rbD, RadioButton rbE, RadioButton rbX) {


        for(RadioButton rb: Arrays.asList(rbA, rbB, rbC, rbD, rbE, rbX)){
            rb.setChecked(false);
        }

        char[] answersChar = selectedAnswer.getAnswerLetter().toCharArray();

        if(selectedAnswer.getAnswerLetter().equals(Constants.QUESTION_ANSWER_X)){

            rbX.setChecked(true);

            return;
        }

        // A character that matches no tag is skipped, and a repeated character just checks the
        // same button again.
        for(char ch: answersChar){

            String chStr = String.valueOf(ch);

            for(RadioButton rb: Arrays.asList(rbA, rbB, rbC, rbD, rbE, rbX)) {

                if (chStr.equalsIgnoreCase((String) rb.getTag())) {

                    rb.setChecked(true);
                    break;
                }

            }

        }
    }

    /**
     * Copies every text change into whichever AnswerInfo it currently points at; getView switches
     * that target when a row is recycled.
     */
    private class AnswerTextWatcher implements TextWatcher{

        private AnswerInfo answerInfo;

        void setAnswerInfo(AnswerInfo answerInfo) {
            this.answerInfo = answerInfo;
        }

        AnswerTextWatcher(AnswerInfo answerInfo){
            this.answerInfo = answerInfo;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs after each edit while attached, including edits made by setText.
            this.answerInfo.setAnswerText(s.toString());

        }
    }


}
