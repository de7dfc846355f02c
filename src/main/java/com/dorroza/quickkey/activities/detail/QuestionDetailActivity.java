/*
 * Edits the answer key for one question on an Android screen and hands the result back to the
 * launching screen. It reads the question number, editability and type from the intent, then
 * builds one row per answer from passed-in answers, or a single blank row. Each row is a
 * QuestionAnswerItemView stored as its view's tag, so the activity walks the LinearLayout children
 * to recover rows. The first child is always treated as the primary answer, and the header shows
 * its points next to the highest points of any row. Saving reads every row, validates the rows and
 * returns them with RESULT_OK. Any other exit returns RESULT_CANCELED.
 */
package com.dorroza.quickkey.activities.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.QuestionAnswerInfo;
import com.dorroza.quickkey.utils.DecimalDigitsInputFilter;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionDetailActivity extends Activity {

    private TextView tvQuestionNumber;
    private TextView tvPrimaryPoint;
    private TextView tvMaxPoint;
    /**
     * Holds the row views in display order. Every child's tag is its QuestionAnswerItemView, and
     * child 0 is the primary answer.
     */
    private LinearLayout list;
    private ScrollView scvList;
    private Button btnAddAnswer;

    private Spinner spnQuestionType;
    private ArrayAdapter<CharSequence> questionTypeAdapter;
    /**
     * Parallel to the displayed questionType array, so a spinner position indexes straight into
     * this.
     */
    private String[] questionTypeKeys;

    private String formatQuestionNumber;
    private String formatPrimaryNumber;
    private String formatMaxNumber;

    /**
     * Counts the primary row too, so at most five alternates can be added after it.
     */
    private static final int MAX_ALTERNATES = 6;

    /**
     * The point field that currently has focus, set by the focus listener. Save and add clear its
     * focus first so its focus-loss handler runs before rows are read or focus moves.
     */
    private EditText edtFocused;
    private QuestionAnswerItemView primaryAnswer;

    private String questionNumber;
    private boolean isEditable;
    private String questionType;

    /**
     * Fixed display order of the five open-response rows. Used both to build them and to reorder
     * loaded answers.
     */
    private String[] sortedOpenResponseAnswerLetters;

    public static final int REQUEST_CODE = 30001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);

        TextView title = (TextView) findViewById(R.id.title_custom);
        title.setText(getResources().getString(R.string.title_question_detail));
        backButton();

        questionTypeKeys = getResources().getStringArray(R.array.questionTypeKey);
        sortedOpenResponseAnswerLetters = new String[]{"A", "B", "C", "D", "E"};

        Intent intent = getIntent();

        // Without extras there is no question to edit. The return keeps the rest of setup from
        // running on missing data.
        if (intent.getExtras() == null) {
            finish();
            return;
        }

        questionNumber = intent.getStringExtra("intent_question_number");
        // Defaults to editable when the extra is absent.
        isEditable = intent.getBooleanExtra("intent_editable", true);
        questionType = intent.getStringExtra("intent_question_type");
        scvList = (ScrollView) findViewById(R.id.scroll_view);
        list = (LinearLayout) findViewById(R.id.list_questions);
        btnAddAnswer = (Button) findViewById(R.id.butt_add_answer);

        tvQuestionNumber = (TextView) findViewById(R.id.lbl_question_number);
        tvPrimaryPoint = (TextView) findViewById(R.id.lbl_primary_point);
        tvMaxPoint = (TextView) findViewById(R.id.lbl_max_point);

        spnQuestionType = (Spinner) findViewById(R.id.spinner_question_type);

        formatQuestionNumber = getString(R.string.caption_question_number);
        formatPrimaryNumber = getString(R.string.caption_primary_point);
        formatMaxNumber = getString(R.string.caption_max_point);

        btnAddAnswer.setVisibility(isEditable ? View.VISIBLE : View.GONE);

        // The question number extra must be a decimal integer string, or parseInt throws here.
        tvQuestionNumber.setText(String.format(formatQuestionNumber, Integer.parseInt(questionNumber)));
        // The rows must exist first: updatePointViews reads primaryAnswer, and the add-button
        // check counts the children.
        createDefaultAnswer();
        updatePointViews();
        setupQuestionTypeSpinner();
        updateAddAnswerVisibility();

        btnAddAnswer.setOnClickListener(eventAddAnswer);

        // Set as the default so that leaving by back or the back image returns RESULT_CANCELED.
        // Only save replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only mode leaves the menu empty, so there is no save action.
        if (!isEditable) {
            return true;
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Validation failures in save are thrown as exceptions whose message is shown in an
            // error dialog. The activity then stays open with its rows intact.
            try {
                save();
            }
            catch (Exception e) {
                e.printStackTrace();
                QKDialogs.ShowError(this, e.getMessage());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void backButton() {
        ImageView image = (ImageView) findViewById(R.id.back);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void updateAddAnswerVisibility() {
        boolean isOpenResponse = questionType.equals(Constants.QUESTION_TYPE_OPEN_RESPONSE);
        // Example: an editable multiple-choice question with 6 rows hides the button, and with 5
        // rows shows it. Open response always hides it because its five rows are fixed.
        btnAddAnswer.setVisibility(isEditable && (list.getChildCount() < MAX_ALTERNATES) && !isOpenResponse ? View.VISIBLE : View.GONE);
    }

    public void createDefaultAnswer() {
        Intent intent = getIntent();

        if (intent.hasExtra("intent_question_answers_result")) {
            // For open response this also drops and reorders entries to follow A to E. For other
            // types the list is used as is.
            List<QuestionAnswerInfo> infos = rearrangeOpenResponseAnswers(intent.<QuestionAnswerInfo>getParcelableArrayListExtra("intent_question_answers_result"));
            boolean isChoiceEnable = !questionType.equals(Constants.QUESTION_TYPE_OPEN_RESPONSE);
            int index = 0;
            for (QuestionAnswerInfo info : infos) {
                // Only rows after the first get a delete button, and only when editing is allowed
                // and choices are enabled, so the primary row can never be removed.
                QuestionAnswerItemView answerItemView = new QuestionAnswerItemView(QuestionDetailActivity.this, isEditable && isChoiceEnable && index != 0);
                answerItemView.setChoiceEnable(isChoiceEnable);
                answerItemView.setDataObject(info);
                answerItemView.addViewToParent(list);
                index++;
            }
            // Requires at least one passed answer, since child 0 must exist to become the primary.
            primaryAnswer = (QuestionAnswerItemView) list.getChildAt(0).getTag();
            rearrangeIndex();
        }
        else {
            // New question: one blank, non-deletable primary row labelled "1".
            QuestionAnswerInfo primaryItemDataInfo = new QuestionAnswerInfo();
            primaryAnswer = new QuestionAnswerItemView(QuestionDetailActivity.this, false);
            primaryAnswer.setDataObject(primaryItemDataInfo);
            primaryAnswer.setIndexText(String.valueOf(1));
            primaryAnswer.addViewToParent(list);
        }
    }

    /**
     * Numbers rows 2..n by their current position and leaves the primary row's label alone.
     * Example: after deleting the third of four rows, the remaining two alternates become "2" and
     * "3".
     */
    public void rearrangeIndex() {
        int numChildren = list.getChildCount();

        if (numChildren <= 1) {
            return;
        }

        for (int i = 1; i < numChildren; i++) {
            QuestionAnswerItemView answerItemView = (QuestionAnswerItemView) list.getChildAt(i).getTag();
            answerItemView.setIndexText(String.valueOf(i + 1));
        }
    }

    public void updatePointViews() {
        QuestionAnswerItemView maxAnswer = primaryAnswer;
        // getDataObject re-reads the widgets on each call, so these values reflect what is typed
        // right now.
        float maxPoint = primaryAnswer.getDataObject().getPoint();

        int numChildren = list.getChildCount();

        if (numChildren > 1) {
            for (int i = 1; i < numChildren; i++) {
                QuestionAnswerItemView answerItemView = (QuestionAnswerItemView) list.getChildAt(i).getTag();
                // A strict comparison keeps the earlier row on ties. Example: points 2, 3, 3 pick
                // the second row as the maximum.
                if (maxPoint < answerItemView.getDataObject().getPoint()) {
                    maxPoint = answerItemView.getDataObject().getPoint();
                    maxAnswer = answerItemView;
                }
            }
        }

        String primaryPoint = primaryAnswer.getDataObject().getPointString();
        String max = maxAnswer.getDataObject().getPointString();

        // An empty point string is shown as "0".
        tvPrimaryPoint.setText(String.format(formatPrimaryNumber, TextUtils.isEmpty(primaryPoint) ? "0" : primaryPoint));
        tvMaxPoint.setText(String.format(formatMaxNumber, TextUtils.isEmpty(max) ? "0" : max));
    }

    public void setupQuestionTypeSpinner() {

        questionTypeAdapter = ArrayAdapter.createFromResource(this, R.array.questionType, android.R.layout.simple_spinner_item);
        questionTypeAdapter.setDropDownViewResource(R.layout.item_adapter_spinner_dropdown);
        spnQuestionType.setAdapter(questionTypeAdapter);
        spnQuestionType.setOnItemSelectedListener(eventQuestionTypeChanged);

        // The spinner is disabled, so the type is fixed on this screen. If the listener fires for
        // this programmatic selection, validateQuestionTypeChange sees the same type and returns
        // false, so the loaded rows are kept.
        spnQuestionType.setSelection(findQuestionTypeIndex(questionType));
        spnQuestionType.setEnabled(false);
    }

    private void save() throws Exception {
        // Clearing focus runs the point field's focus-loss handler, which blanks a non-numeric
        // entry and refreshes the totals before the rows are collected.
        if (edtFocused != null) {
            edtFocused.clearFocus();
            edtFocused = null;
        }

        QuestionAnswerItemView answerItemView;
        QuestionAnswerInfo answerInfo;
        ArrayList<QuestionAnswerInfo> answerInfos = new ArrayList<QuestionAnswerInfo>();

        int numChildren = list.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            answerItemView = (QuestionAnswerItemView) list.getChildAt(i).getTag();
            answerInfo = answerItemView.getDataObject();
            // Each row is checked only against rows already collected, so every pair is compared
            // once. The first failure throws, and nothing is returned.
            validateDataObject(answerInfo, answerInfos);
            answerInfos.add(answerInfo);
        }

        validateOpenResponse(answerInfos);

        Intent intent = new Intent();
        intent.putExtra("intent_question_number", questionNumber);
        // Uses the same keys the intent was read with, so the caller can feed the result back in
        // unchanged.
        intent.putParcelableArrayListExtra("intent_question_answers_result", answerInfos);
        intent.putExtra("intent_question_type", questionType);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void validateDataObject(QuestionAnswerInfo info, List<QuestionAnswerInfo> list) throws Exception {
        // Exact-match answers count as empty when their text is "". Other types compare against
        // the QUESTION_ANSWER_X marker instead.
        String emptyValue = questionType.equals(Constants.QUESTION_TYPE_EXACT_MATCH) ? "" : Constants.QUESTION_ANSWER_X;
        if (info.getAnswerString(questionType).equals(emptyValue)) {
            throw new Exception(getString(R.string.error_answer_empty));
        }

        for (QuestionAnswerInfo item : list) {
            // Two rows producing the same answer string for this type are rejected. Example: two
            // choice rows both marked A and B.
            if (info.getAnswerString(questionType).equals(item.getAnswerString(questionType))) {
                throw new Exception(getString(R.string.error_answer_duplicate));
            }
        }
    }

    /**
     * Open-response keys may hold at most one zero-point answer. Example: points 2, 0, 1, 0 throw
     * when the second zero is reached.
     */
    void validateOpenResponse(List<QuestionAnswerInfo> list) throws Exception {
        if (!questionType.equals(Constants.QUESTION_TYPE_OPEN_RESPONSE)) {
            return;
        }

        int count = 0;
        for (QuestionAnswerInfo info : list) {
            if (info.getPoint() == 0) {
                count++;
                if (count > 1) {
                    throw new Exception(getString(R.string.error_many_zero_point));
                }
            }
        }
    }

    /**
     * Returns true only when the type changed without needing confirmation, and the caller then
     * rebuilds the rows. Switching to open response with more than one row asks first. The dialog
     * answers asynchronously, so this returns false and the callbacks either apply the change
     * themselves or restore the spinner.
     */
    private boolean validateQuestionTypeChange(final String newType) {
        if (newType.equals(questionType)) {
            return false;
        }

        if (newType.equals(Constants.QUESTION_TYPE_OPEN_RESPONSE) && list.getChildCount() > 1) {
            QKDialogs.ShowCustomDialog(QuestionDetailActivity.this, null, getString(R.string.dialog_data_lost), false, R.string.yes, R.string.no, false, new QKDialogs.DialogConfirmCallback() {
                @Override
                public void onOkPressed() {
                    questionType = newType;
                    createOpenResponseAnswerViews();
                }

                @Override
                public void onCancelPressed() {
                    // Restoring the old selection fires the listener again with the unchanged
                    // type, which returns false there, so nothing is rebuilt.
                    spnQuestionType.setSelection(findQuestionTypeIndex(questionType));
                }
            });
            return false;
        }

        questionType = newType;
        return true;
    }

    /**
     * Linear scan over the keys. Returns -1 when the type is not among them.
     */
    private int findQuestionTypeIndex(String questionType) {
        for (int i = 0; i < questionTypeKeys.length; i++) {
            if (questionType.equals(questionTypeKeys[i])) {
                return i;
            }
        }

        return -1;
    }

    private void createOpenResponseAnswerViews() {
        // Replaces all rows with five non-deletable rows lettered in the fixed order, with choices
        // disabled.
        list.removeAllViews();

        QuestionAnswerItemView answerItemView;
        for (String answerLetter : sortedOpenResponseAnswerLetters) {
            answerItemView = new QuestionAnswerItemView(QuestionDetailActivity.this, false);
            answerItemView.setChoiceEnable(false);
            answerItemView.addViewToParent(list);
            // The row has no data yet, so this builds a fresh object from the blank widgets. Its
            // letter is then set, and setDataObject redraws the row with it.
            QuestionAnswerInfo info = answerItemView.getDataObject();
            info.setAnswerLetters(answerLetter);
            answerItemView.setDataObject(info);
        }

        updateAddAnswerVisibility();
        rearrangeIndex();
    }

    private void createAnswerViews() {
        // Resets to a single non-deletable choice row worth 1 point.
        list.removeAllViews();

        QuestionAnswerItemView answerItemView;
        answerItemView = new QuestionAnswerItemView(QuestionDetailActivity.this, false);
        answerItemView.setChoiceEnable(true);
        answerItemView.addViewToParent(list);
        answerItemView.setDeleteEnable(false);
        QuestionAnswerInfo answerInfo = answerItemView.getDataObject();
        answerInfo.setPoint(1);
        answerItemView.setDataObject(answerInfo);

        updateAddAnswerVisibility();
        rearrangeIndex();
    }

    List<QuestionAnswerInfo> rearrangeOpenResponseAnswers(List<QuestionAnswerInfo> list) {
        if (!questionType.equals(Constants.QUESTION_TYPE_OPEN_RESPONSE)) {
            return list;
        }

        List<QuestionAnswerInfo> arrangedList = new ArrayList<QuestionAnswerInfo>();

        // Keeps the first loaded answer whose letters exactly equal each fixed letter. Answers
        // matching none are dropped. Example: D, A, C becomes A, C, D.
        for (String answerLetter: sortedOpenResponseAnswerLetters) {
            for(QuestionAnswerInfo info: list) {
                if (info.getAnswerLetters().equals(answerLetter)) {
                    arrangedList.add(info);
                    break;
                }
            }
        }

        return arrangedList;
    }

    /**
     * Wraps one inflated answer row and its data object. The row view's tag points back here, and
     * the data object is refreshed from the widgets whenever it is read.
     */
    private class QuestionAnswerItemView {
        private View view;
        private TextView tvIndex1;
        private TextView tvIndex2;
        private EditText edtPoint;
        private EditText edtAnswerText;
        private View vDelete;
        private LinearLayout llo_choices;
        private LinearLayout lloText;
        private ViewGroup parent;

        private boolean isChoiceEnabled = true;

        /**
         * Maps each answer letter to its checkbox. Letters are appended in HashMap iteration
         * order, which is the same for every row because all rows use the same keys.
         */
        private HashMap<String, CheckBox> choiceViews = new HashMap<String, CheckBox>();
        private View.OnClickListener eventDeleteItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards rows never attached. After removal the add button, the labels and the
                // point summary are all recomputed.
                if (parent != null) {
                    parent.removeView(view);
                    updateAddAnswerVisibility();
                    rearrangeIndex();
                    updatePointViews();
                }
            }
        };

        private View.OnFocusChangeListener eventPointChanged = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, non-numeric text such as "" or "." is cleared, then the totals
                // refresh and the focused-field record is dropped. On gaining focus, the field is
                // recorded instead.
                if (!hasFocus) {
                    EditText edtPoint = (EditText) v;
                    String strPoint = edtPoint.getText().toString();

                    try {
                        float point = Float.parseFloat(strPoint);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                        edtPoint.setText("");
                    }
                    finally {
                        updatePointViews();
                        edtFocused = null;
                    }

                    return;
                }

                edtFocused = (EditText) v;
            }
        };

        private CompoundButton.OnCheckedChangeListener eventChoiceClicked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box is already checked when this runs, so the letter count includes it. A
                // check that makes the count exceed the limit is undone at once.
                QuestionAnswerInfo info = getDataObject();

                if (isChecked && info.getAnswerLetters().length() > Constants.ANSWER_MULTIPLE_CHOICE_LIMIT) {
                    buttonView.setChecked(false);
                }
            }
        };

        /**
         * Created lazily by getDataObject when no object has been set.
         */
        private QuestionAnswerInfo data = null;

        /*
         * Constructor
         * */
        public QuestionAnswerItemView(Context context, boolean canDelete) {

            // Inflated with no root and tagged with this wrapper so that list children can be
            // mapped back to rows.
            view = LayoutInflater.from(context).inflate(R.layout.item_adapter_question_answer, null);
            view.setTag(this);

            tvIndex1 = (TextView) view.findViewById(R.id.lbl_index1);
            tvIndex2 = (TextView) view.findViewById(R.id.lbl_index2);

            choiceViews.put(Constants.QUESTION_ANSWER_A, (CheckBox) view.findViewById(R.id.question_a));
            choiceViews.put(Constants.QUESTION_ANSWER_B, (CheckBox) view.findViewById(R.id.question_b));
            choiceViews.put(Constants.QUESTION_ANSWER_C, (CheckBox) view.findViewById(R.id.question_c));
            choiceViews.put(Constants.QUESTION_ANSWER_D, (CheckBox) view.findViewById(R.id.question_d));
            choiceViews.put(Constants.QUESTION_ANSWER_E, (CheckBox) view.findViewById(R.id.question_e));

            edtPoint = (EditText) view.findViewById(R.id.edt_point);
            vDelete = view.findViewById(R.id.delete_button);
            llo_choices = (LinearLayout) view.findViewById(R.id.llo_choices);
            lloText = (LinearLayout) view.findViewById(R.id.llo_text);
            edtAnswerText = (EditText) view.findViewById(R.id.answer_text);

            for (CheckBox choiceView : choiceViews.values()) {
                choiceView.setOnCheckedChangeListener(eventChoiceClicked);
            }

            edtPoint.setOnFocusChangeListener(eventPointChanged);
            edtPoint.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(3, 2)});

            setDeleteEnable(canDelete);
            // Starts the row blank, with the section matching the current type shown.
            initView();
        }

        /*
         * Public methods
         * */

        private boolean canChoiceChanged(){
            return isEditable && isChoiceEnabled;
        }

        /**
         * Shows the text field for exact match and the checkboxes otherwise. It also unchecks and
         * blanks every input, so updateView can then apply data without leftover state.
         */
        public void initView() {
            if (questionType.equals(Constants.QUESTION_TYPE_EXACT_MATCH)) {
                llo_choices.setVisibility(View.GONE);
                lloText.setVisibility(View.VISIBLE);
            }
            else {
                llo_choices.setVisibility(View.VISIBLE);
                lloText.setVisibility(View.GONE);
            }

            for (CheckBox choiceView : choiceViews.values()) {
                choiceView.setEnabled(canChoiceChanged());
                choiceView.setChecked(false);
            }

            edtPoint.setEnabled(isEditable);
            edtPoint.setText("");

            edtAnswerText.setEnabled(isEditable);
            edtAnswerText.setText("");
        }

        /**
         * Attaches only once, so a second call never adds the same view twice.
         */
        public void addViewToParent(ViewGroup parent) {
            if (this.parent != null) {
                return;
            }
            this.parent = parent;
            this.parent.addView(view);
        }

        public void setIndexText(String text) {
            tvIndex1.setText(text);
            tvIndex2.setText(text);
        }

        public void setDataObject(QuestionAnswerInfo data) {
            this.data = data;
            updateView();
        }

        public void setDeleteEnable(boolean canDelete) {
            if (canDelete) {
                vDelete.setOnClickListener(eventDeleteItem);
                vDelete.setVisibility(View.VISIBLE);
            }
            else {
                vDelete.setOnClickListener(null);
                vDelete.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Applied through updateView, so the enabled state reaches the checkboxes only once a data
         * object exists.
         */
        public void setChoiceEnable(boolean enable) {
            isChoiceEnabled = enable;
            updateView();
        }

        /**
         * Overwrites the letters, text and point on the same object from the widgets each call, so
         * callers get current input. Unparseable point text becomes 0.
         */
        public QuestionAnswerInfo getDataObject() {
            if (data == null) {
                data = new QuestionAnswerInfo();
            }

            StringBuilder answerLetter = new StringBuilder();

            for (String letter : choiceViews.keySet()) {
                if (choiceViews.get(letter).isChecked()) {
                    answerLetter.append(letter);
                }
            }

            data.setAnswerLetters(answerLetter.toString());
            data.setAnswerText(edtAnswerText.getText().toString());

            String strPoint = edtPoint.getText().toString();

            float point;

            try {
                point = Float.parseFloat(strPoint);
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
                point = 0;
            }

            data.setPoint(point);
            return data;
        }

        public void updateView() {
            if (data == null) {
                return;
            }

            initView();

            edtPoint.setText(data.getPointString());
            edtAnswerText.setText(data.getAnswerText());

            // Checks the box for each stored letter. Letters that have no checkbox are ignored.
            char[] answerLetters = data.getAnswerLetters().toCharArray();
            for (char answerLetter : answerLetters) {
                String letter = String.valueOf(answerLetter);

                for (String eachLetter : choiceViews.keySet()) {
                    CheckBox eachView = choiceViews.get(eachLetter);

                    if (eachLetter.equals(letter)) {
                        eachView.setChecked(true);
                        break;
                    }
                }
            }
        }

        public void focusPointEditText() {
            edtPoint.requestFocus();
        }
    }

    private View.OnClickListener eventAddAnswer = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Alternates get a delete button whenever the screen is editable.
            QuestionAnswerItemView answerItemView = new QuestionAnswerItemView(QuestionDetailActivity.this, isEditable);
            answerItemView.addViewToParent(list);
            updateAddAnswerVisibility();
            rearrangeIndex();
            // The 200 ms delay lets the new row be laid out, so scrolling to the bottom includes
            // it before its point field takes focus.
            scvList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scvList == null) {
                        return;
                    }

                    scvList.fullScroll(View.FOCUS_DOWN);

                    // Clears the previous field so that its focus-loss handler runs before focus
                    // moves to the new row.
                    if (edtFocused != null) {
                        edtFocused.clearFocus();
                        edtFocused = null;
                    }

                    int count = list.getChildCount();
                    ((QuestionAnswerItemView) list.getChildAt(count - 1).getTag()).focusPointEditText();
                }
            }, 200);
        }
    };

    private AdapterView.OnItemSelectedListener eventQuestionTypeChanged = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position maps to a type key through the parallel keys array.
            final String newType = questionTypeKeys[position];

            if (!validateQuestionTypeChange(newType)) {
                return;
            }

            // Rebuilds rows for the newly accepted type: five fixed rows for open response, or one
            // default choice row otherwise.
            if (questionType.equals(Constants.QUESTION_TYPE_OPEN_RESPONSE)) {
                createOpenResponseAnswerViews();
            } else {
                createAnswerViews();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
