/*
 * Binds a list of AnswerInfo answers to rows that show a question number and, depending on the
 * question type, multiple-choice letter buttons, an open-response caption with a grade button, or
 * the exact-match section. ConfigureButtons colors the letter buttons by comparing the chosen
 * letters with the key's letters, and it runs again whenever an editable choice is tapped. With
 * responseEditable set, letters and exact-match text can be changed in place and are written
 * straight into the AnswerInfo; otherwise each row shows its possible and earned points and the
 * answer text read-only. Taps on the grade button go to the AnswerAdapterDelegate with the row's
 * position, question id and previous answer.
 */
package com.dorroza.quickkey.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.AnswerInfo;

import java.util.Arrays;
import java.util.List;

public class AnswerAdapter extends ArrayAdapter<AnswerInfo> {

    /**
     * Optional receiver of grade-button taps; while it is null the taps are ignored.
     */
    private AnswerAdapterDelegate delegate;
    /**
     * Extra keys of the Intent that each grade button carries as its tag.
     */
    private static final String ITEM_QUESTION_POSITION = "item_position";
    private static final String ITEM_QUESTION_ID = "item_question_id";
    private static final String ITEM_OLD_ANSWER = "item_old_answer";
    /**
     * Stays false with the two-argument constructor, so that adapter shows every row read-only.
     */
    boolean responseEditable;
    /**
     * Format pattern that receives the answer letter, or the X caption when no letter is set.
     */
    String openResponseCaption;
    Context context;

    public interface AnswerAdapterDelegate {

        void onGradeItClicked(int index,long questionId, String oldAnswer);
    }

    /**
     * One listener is shared by all rows, and the row's data comes from the Intent tag set in
     * getView, so a recycled button reports the item last bound to it. A missing extra falls back
     * to index 0 and question id 0.
     */
    View.OnClickListener eventGradeIt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (delegate != null) {
                Intent intent = (Intent) v.getTag();
                int index = intent.getIntExtra(ITEM_QUESTION_POSITION, 0);
                long questionId = intent.getLongExtra(ITEM_QUESTION_ID, 0l);
                String oldAnswer = intent.getStringExtra(ITEM_OLD_ANSWER);
                delegate.onGradeItClicked(index, questionId,oldAnswer);
            }
        }
    };

    public AnswerAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        openResponseCaption = context.getString(R.string.caption_open_response_grade);
    }

    public AnswerAdapter(Context context, int resource, List<AnswerInfo> items,boolean responseEditable) {
        super(context, resource, items);
        this.context = context;
        this.responseEditable = responseEditable;
        openResponseCaption = context.getString(R.string.caption_open_response_grade);
    }

    public void setAdapterDelegate(AnswerAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Empty or null answer text shows the QUESTION_ANSWER_EMPTY placeholder instead of a blank.
     */
    private String getAnswerTextForView(String text) {
        if (TextUtils.isEmpty(text)) {
            return Constants.QUESTION_ANSWER_EMPTY;
        }

        return text;
    }

    /**
     * Copies each edit of the answer field into its AnswerInfo; setAnswerInfo lets one watcher
     * follow a recycled EditText to a new item.
     */
    private class AnswerTextWatcher implements TextWatcher {

        private AnswerInfo answerInfo;

        void setAnswerInfo(AnswerInfo answerInfo) {
            this.answerInfo = answerInfo;
        }

        AnswerTextWatcher(AnswerInfo answerInfo) {
            this.answerInfo = answerInfo;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            answerInfo.setAnswerText(s.toString());
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewInfo rowViewInfo;
        // Holder pattern: the RowViewInfo kept in the row's tag avoids repeating findViewById each
        // time the ListView recycles a row.
        if (convertView == null) {
            // create reuse view
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_adapter_answer, null);

            // create a view holder, hold each components in one row
            rowViewInfo = new RowViewInfo(convertView);
            // attach the view holder to the tag
            // this tag will be used in the next rowViewInfo, if it has been created before
            convertView.setTag(rowViewInfo);
        } else {
            // get the holder from tag :)
            rowViewInfo = (RowViewInfo) convertView.getTag();
        }

        final AnswerInfo item = getItem(position);
        if (item != null) {
            // Numbers are 1-based, and all three index labels get them because each type layout
            // has its own label and only one layout is visible.
            String index = String.valueOf(position + 1);

            rowViewInfo.lblIndex.setText(index);
            rowViewInfo.lblIndex2.setText(index);
            rowViewInfo.lblIndex3.setText(index);

            // Exactly one of the three type layouts is made visible; any type other than open
            // response and exact match is treated as multiple choice.
            if(item.getQuestionType().equals(Constants.QUESTION_TYPE_OPEN_RESPONSE)){
                rowViewInfo.lloMultipleChoice.setVisibility(View.GONE);
                rowViewInfo.lloOpenResponse.setVisibility(View.VISIBLE);
                rowViewInfo.lloExactMatch.setVisibility(View.GONE);
                String answerLetter = item.getAnswerLetter();
                // An open response with an empty letter shows the X caption instead.
                if(answerLetter.isEmpty()){
                    answerLetter = Constants.QUESTION_ANSWER_X_CAPTION;
                }
                rowViewInfo.txtOpenResponse.setText(String.format(openResponseCaption,answerLetter));
                // A fresh Intent is tagged on every bind, so a recycled button never keeps the
                // data of the row it showed before.
                Intent intent = new Intent();
                intent.putExtra(ITEM_QUESTION_POSITION,position);
                intent.putExtra(ITEM_QUESTION_ID,item.getQuestionId());
                intent.putExtra(ITEM_OLD_ANSWER,item.getAnswerLetter());
                rowViewInfo.btnGradeIt.setTag(intent);
                rowViewInfo.btnGradeIt.setOnClickListener(eventGradeIt);
            }else if(item.getQuestionType().equals(Constants.QUESTION_TYPE_EXACT_MATCH)){
                rowViewInfo.lloMultipleChoice.setVisibility(View.GONE);
                rowViewInfo.lloOpenResponse.setVisibility(View.GONE);
                rowViewInfo.lloExactMatch.setVisibility(View.VISIBLE);
            }else {
                rowViewInfo.lloMultipleChoice.setVisibility(View.VISIBLE);
                rowViewInfo.lloOpenResponse.setVisibility(View.GONE);
                rowViewInfo.lloExactMatch.setVisibility(View.GONE);
            }

            // Runs for every type, so the letter buttons are reset even while their layout is
            // hidden.
            ConfigureButtons(item, rowViewInfo.rbA, rowViewInfo.rbB, rowViewInfo.rbC, rowViewInfo.rbD, rowViewInfo.rbE, rowViewInfo.rbX);

            if (responseEditable) {
                rowViewInfo.lloPoint.setVisibility(View.GONE);
                rowViewInfo.lloEditAnswerText.setVisibility(View.VISIBLE);
                rowViewInfo.txtAnswerText.setVisibility(View.GONE);

                if (item.getQuestionType().equals(Constants.QUESTION_TYPE_EXACT_MATCH)) {
                    // The EditText's tag holds its watcher once one is attached; null means this
                    // view has not been bound yet.
                    if (rowViewInfo.edtAnswerText.getTag() == null) {
                        // The text is set before the watcher is added, so filling the field does
                        // not write back into the item.
                        rowViewInfo.edtAnswerText.setText(item.getAnswerText());
                        AnswerTextWatcher answerTextWatcher = new AnswerTextWatcher(item);
                        rowViewInfo.edtAnswerText.addTextChangedListener(answerTextWatcher);
                        rowViewInfo.edtAnswerText.setTag(answerTextWatcher);
                    } else {
                        AnswerTextWatcher answerTextWatcher = (AnswerTextWatcher) rowViewInfo.edtAnswerText.getTag();
                        // The watcher is removed before setText; otherwise filling the recycled
                        // field with this item's text would fire it and overwrite the previous
                        // item. It is then pointed at this item and added again.
                        rowViewInfo.edtAnswerText.removeTextChangedListener(answerTextWatcher);
                        rowViewInfo.edtAnswerText.setText(item.getAnswerText());
                        answerTextWatcher.setAnswerInfo(item);
                        rowViewInfo.edtAnswerText.addTextChangedListener(answerTextWatcher);
                        rowViewInfo.edtAnswerText.setTag(answerTextWatcher);
                    }
                } else {
                    // Each button's tag holds its letter from initView; a click sends that letter
                    // to editQuestionAnswer, then the row is recolored.
                    final List<RadioButton> choiceButtons = Arrays.asList(rowViewInfo.rbA, rowViewInfo.rbB, rowViewInfo.rbC, rowViewInfo.rbD, rowViewInfo.rbE, rowViewInfo.rbX);
                    for (RadioButton rb : choiceButtons) {
                        rb.setEnabled(true);
                        // setOnClickListener replaces the previous listener, so a recycled button
                        // edits this row's item and not the old one.
                        rb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String answerLetter = (String) v.getTag();
                                item.editQuestionAnswer(answerLetter);
                                ConfigureButtons(item, choiceButtons.get(0), choiceButtons.get(1), choiceButtons.get(2), choiceButtons.get(3), choiceButtons.get(4), choiceButtons.get(5));

                            }
                        });
                    }
                }
            } else {
                String primaryPoints = context.getResources().getString(R.string.primary_points);
                String earnedPoints = context.getResources().getString(R.string.points_earned);

                rowViewInfo.lloPoint.setVisibility(View.VISIBLE);
                // Points use one decimal, so 2 points shows as the label followed by 2.0.
                rowViewInfo.txtPrimaryPoints.setText(String.format("%s %.1f", primaryPoints, item.getPrimaryPoints()));
                rowViewInfo.txtPointsEarned.setText(String.format("%s %.1f", earnedPoints, item.getEarnedPoints()));
                rowViewInfo.lloEditAnswerText.setVisibility(View.GONE);
                rowViewInfo.txtAnswerText.setVisibility(View.VISIBLE);
                rowViewInfo.txtAnswerText.setText(String.format(context.getString(R.string.gridded_response_answer), getAnswerTextForView(item.getAnswerText())));
            }
        }
        return convertView;
    }
    /**
     * Recolors the six buttons from scratch: all are cleared, each key letter is marked as a miss,
     * then the chosen letters overwrite theirs as correct or wrong. With key AC and answer AC, A
     * and C turn ok; with key AC and answer A, A turns error while C stays a miss. A chosen X
     * marks only the X button as an error and leaves the key letters as misses.
     */
    private void ConfigureButtons(AnswerInfo item, RadioButton rbA, RadioButton rbB, RadioButton rbC, RadioButton rbD, RadioButton rbE, RadioButton rbX) {
        // Set colors again...
        String selected = item.getAnswerLetter();
        String answer = item.getQuestionLetter();

        clearRadio(rbA);
        clearRadio(rbB);
        clearRadio(rbC);
        clearRadio(rbD);
        clearRadio(rbE);
        clearRadio(rbX);

        for (Character ca : answer.toCharArray()) {
            String caString = String.valueOf(ca);
            setRadioState(rbA, Constants.QUESTION_ANSWER_A, caString, R.drawable.button_radio_miss);
            setRadioState(rbB, Constants.QUESTION_ANSWER_B, caString, R.drawable.button_radio_miss);
            setRadioState(rbC, Constants.QUESTION_ANSWER_C, caString, R.drawable.button_radio_miss);
            setRadioState(rbD, Constants.QUESTION_ANSWER_D, caString, R.drawable.button_radio_miss);
            setRadioState(rbE, Constants.QUESTION_ANSWER_E, caString, R.drawable.button_radio_miss);
        }

        // rbX is set only here, because the key loop above covers A to E only.
        if (selected.equals(Constants.QUESTION_ANSWER_X)) {
            setRadioState(rbX, Constants.QUESTION_ANSWER_X, Constants.QUESTION_ANSWER_X, R.drawable.button_radio_error);
            return;
        }

        int resId = R.drawable.button_radio_error;
        for (Character ca : selected.toCharArray()) {
            String letter = String.valueOf(ca);

            // The whole selection must equal the whole key to count as ok; a partial overlap still
            // colors every chosen letter as an error.
            if (selected.equals(answer)) {
                resId = R.drawable.button_radio_ok;
            }

            setRadioState(rbA, Constants.QUESTION_ANSWER_A, letter, resId);
            setRadioState(rbB, Constants.QUESTION_ANSWER_B, letter, resId);
            setRadioState(rbC, Constants.QUESTION_ANSWER_C, letter, resId);
            setRadioState(rbD, Constants.QUESTION_ANSWER_D, letter, resId);
            setRadioState(rbE, Constants.QUESTION_ANSWER_E, letter, resId);
        }
    }

    private void setRadioState(String solution, String selected, RadioButton radiobutton, String compare) {
        radiobutton.setTypeface(null, Typeface.BOLD);
        if (solution.equalsIgnoreCase(compare) && selected.equalsIgnoreCase(compare)) {
            radiobutton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_radio_ok));
            radiobutton.setTextColor(context.getResources().getColor(R.color.white));
            radiobutton.setChecked(true);
        } else if (solution.equalsIgnoreCase(compare)) {
            radiobutton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_radio_miss));
            radiobutton.setTextColor(context.getResources().getColor(R.color.white));
            radiobutton.setChecked(true);
        } else if (selected.equalsIgnoreCase(compare)) {
            radiobutton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_radio_error));
            radiobutton.setTextColor(context.getResources().getColor(R.color.white));
            radiobutton.setChecked(true);
        } else {
            radiobutton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_radio_ok));
            radiobutton.setTextColor(context.getResources().getColor(R.color.text_color_manual_entry));
            radiobutton.setChecked(false);
        }

    }

    /**
     * Changes the button only when its letter matches, so later calls overwrite what clearRadio or
     * an earlier call set.
     */
    private void setRadioState(RadioButton radiobutton, String buttonLetter, String letter, int resid) {
        if (buttonLetter.equals(letter)) {
            radiobutton.setBackgroundDrawable(context.getResources().getDrawable(resid));
            radiobutton.setTextColor(context.getResources().getColor(R.color.white));
            radiobutton.setChecked(true);
        }
    }

    /**
     * Neutral state that every button starts from before the key and the answer are applied.
     */
    private void clearRadio(RadioButton rb) {
        rb.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_radio_ok));
        rb.setTextColor(context.getResources().getColor(R.color.text_color_manual_entry));
        rb.setChecked(false);

    }
    // Helper class for holding the component in one row
    private class RowViewInfo {

        TextView lblIndex;
        TextView lblIndex2;
        TextView lblIndex3;
        RadioButton rbA;
        RadioButton rbB;
        RadioButton rbC;
        RadioButton rbD;
        RadioButton rbE;
        RadioButton rbX;

        LinearLayout lloPoint;
        TextView txtPrimaryPoints;
        TextView txtPointsEarned;


        LinearLayout lloMultipleChoice;
        LinearLayout lloOpenResponse;
        TextView txtOpenResponse;
        Button btnGradeIt;
        LinearLayout lloExactMatch;
        TextView txtAnswerText;

        LinearLayout lloEditAnswerText;
        EditText edtAnswerText;

        /**
         * Looks up each view once per inflated row; initView then tags the letter buttons with the
         * letters the click handler reads.
         */
        RowViewInfo(View view) {
            lblIndex = (TextView) view.findViewById(R.id.lbl_index);
            lblIndex2 = (TextView) view.findViewById(R.id.lbl_index2);
            lblIndex3 = (TextView) view.findViewById(R.id.lbl_index3);
            rbA = (RadioButton) view.findViewById(R.id.answer_a);
            rbB = (RadioButton) view.findViewById(R.id.answer_b);
            rbC = (RadioButton) view.findViewById(R.id.answer_c);
            rbD = (RadioButton) view.findViewById(R.id.answer_d);
            rbE = (RadioButton) view.findViewById(R.id.answer_e);
            rbX = (RadioButton) view.findViewById(R.id.answer_x);

            lloPoint = (LinearLayout) view.findViewById(R.id.llo_point);
            txtPrimaryPoints = (TextView) view.findViewById(R.id.txt_primary_points);
            txtPointsEarned = (TextView) view.findViewById(R.id.txt_points_earned);

            lloMultipleChoice = (LinearLayout) view.findViewById(R.id.llo_multiple_choice_type);
            lloOpenResponse = (LinearLayout) view.findViewById(R.id.llo_open_response_type);
            txtOpenResponse = (TextView) view.findViewById(R.id.txt_open_response);
            btnGradeIt = (Button) view.findViewById(R.id.btn_grade_answer);

            lloExactMatch = (LinearLayout) view.findViewById(R.id.llo_exact_match_type);
            txtAnswerText = (TextView) view.findViewById(R.id.txt_answer_text);

            lloEditAnswerText = (LinearLayout) view.findViewById(R.id.llo_edit_answer_text);
            edtAnswerText = (EditText) view.findViewById(R.id.edt_answer_text);

            initView();
        }

        private void initView() {
            rbA.setTag(Constants.QUESTION_ANSWER_A);
            rbB.setTag(Constants.QUESTION_ANSWER_B);
            rbC.setTag(Constants.QUESTION_ANSWER_C);
            rbD.setTag(Constants.QUESTION_ANSWER_D);
            rbE.setTag(Constants.QUESTION_ANSWER_E);
            rbX.setTag(Constants.QUESTION_ANSWER_X);
        }
    }
}
