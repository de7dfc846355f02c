/*
 * Shows one student's answers to one quiz as a list and saves the teacher's edits. onCreate reads
 * the quiz, course and student ids from the intent. If the "intent_initial_answers" extra is
 * present, it builds a new, not yet stored sheet from those answers; otherwise it loads the
 * student's existing sheet. Each row is an AnswerInfo shown by AnswerAdapter, which calls back
 * into onGradeItClicked so the teacher can pick a graded letter. The save menu item calls
 * createQuizSheet or updateQuizSheet, which write through DataManager and finish with RESULT_OK;
 * until then the result stays RESULT_CANCELED.
 */
package com.dorroza.quickkey.activities.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.AnswerAdapter;
import com.dorroza.quickkey.adapters.data.AnswerInfo;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.RecentQuiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EditQuizSheetActivity extends Activity implements AnswerAdapter.AnswerAdapterDelegate
{

    public static final int REQUEST_CODE = 20003;

    CourseInfo course;
    QuizInfo quiz;
    StudentInfo student;

    Student stdEntity;
    long studentId;
    long quizId;
    long courseId;

    /**
     * Rows of the list in display order; the grade dialog and both save paths index into it.
     */
    ArrayList<AnswerInfo> answers;
    ArrayList<CharSequence> initialAnswer;

    /**
     * Filled only in create mode; createQuizSheet pairs answers.get(i) with questionList.get(i),
     * so both lists must keep the same order.
     */
    List<Question> questionList;


    QuizSheet quizSheet;

    ListView listViewAnswers;

    TextView lblCourseName;
    TextView lblQuizName;
    TextView lblStudentName;

    /**
     * Row index of the open grade dialog; the dialog's button handler reads it later, after
     * onGradeItClicked has returned.
     */
    int questionPosition;
    /**
     * Letter currently selected in the grade dialog; preset to the row's letter and changed on
     * each tap.
     */
    String answerOpenResponse;

    /**
     * Set in onCreate from whether the initial-answers extra exists; it picks the save path and
     * the back button's result.
     */
    boolean isCreateMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_quiz_sheet);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);
        TextView title = (TextView) findViewById(R.id.title_custom);
        title.setText(getResources().getString(R.string.title_edit_quizsheet));
        backButton();


       // A new instance starts with quizSheet null, so this block runs whenever onCreate runs.
       if( quizSheet == null ) {

           Intent intent = getIntent();

           // A missing extra gives id 0; if any lookup with it returns null, the check below
           // closes the screen.
           this.quizId = intent.getLongExtra("intent_selected_quiz", 0);
           this.courseId = intent.getLongExtra("intent_selected_course", 0);
           this.studentId = intent.getLongExtra("intent_selected_student", 0);
           this.stdEntity = QuickKeyApp.getDataManager().getStudent(this.studentId);

           Course courseObj = QuickKeyApp.getDataManager().getCourse(this.courseId);
           Quiz quizObj = QuickKeyApp.getDataManager().getQuiz(this.quizId);

           // Presence of the extra alone selects create mode, even if the list is empty.
           isCreateMode = intent.hasExtra("intent_initial_answers");

           if(isCreateMode) {
               this.initialAnswer = intent.getCharSequenceArrayListExtra("intent_initial_answers");
               // Fresh id, user id and the three keys; the sheet is only stored later, by
               // createQuizSheet.
               this.quizSheet = new QuizSheet( QuickKeyApp.getDataManager().getNewQuizSheetId(),
                                               this.courseId, this.quizId, this.studentId,
                       QuickKeyApp.getDataManager().getUser().getId().intValue());
           }
           else{
               this.quizSheet = stdEntity != null ? stdEntity.getQuizSheet( this.quizId, this.courseId ) : null;

           }

           // The return matters: the code below dereferences course, quiz and student, which stay
           // null on this path.
           if (stdEntity == null || courseObj == null || quizObj == null || this.quizSheet == null) {
               finish();
               return;
           }
           else {
               student = new StudentInfo(stdEntity);
               course = new CourseInfo(courseObj);
               quiz = new QuizInfo(quizObj);
           }
       }

        lblCourseName = (TextView) findViewById( R.id.lbl_course_name );
        lblQuizName = (TextView) findViewById( R.id.lbl_quiz_name );
        lblStudentName = (TextView) findViewById( R.id.lbl_student_name );

        lblCourseName.setText(course.getName());
        lblQuizName.setText( quiz.getName());
        lblStudentName.setText( student.getCompleteName() );

        answers = new ArrayList<AnswerInfo>();

        // One row per quiz question; missing and "-" answers become empty. Example: 3 questions
        // with initial answers ["A", "-"] give rows "A", "", "".
        if( isCreateMode ){

            questionList = QuickKeyApp.getDataManager().getQuiz(this.quizId).getQuestions();

            int nChoosedAnswers = initialAnswer.size();
            int numberOfQuestions = questionList.size();

            for(int i = 0; i < numberOfQuestions; i++)  // Create Answer for each question
            {
                Question question = questionList.get(i);
                String textAnswer = i < nChoosedAnswers ? initialAnswer.get(i).toString() : "";

                // Replaces '-' with empty texts
                if(textAnswer.equals("-"))
                    textAnswer = "";

                Answer answer;
                // Exact-match questions keep the answer as text; all other types keep it as a
                // letter, and the unused field gets ANSWER_TEXT_EMPTY.
                if(question.getQuestion_type().equals( Constants.QUESTION_TYPE_EXACT_MATCH )){
                    answer = new Answer(QuickKeyApp.getDataManager().getNewAnswerId(),this.quizId,
                            questionList.get(i).getId(), Constants.ANSWER_TEXT_EMPTY, textAnswer);

                }else{
                    answer = new Answer( QuickKeyApp.getDataManager().getNewAnswerId(),this.quizId,
                            questionList.get(i).getId(), textAnswer, Constants.ANSWER_TEXT_EMPTY);
                }

                List<QuestionAnswer> questionAnswerList = questionList.get(i).getAnswers();
                String answerLetter = question.getAnswer_letter();

                // The row's letter comes from the question's first QuestionAnswer when it has any,
                // else from the question itself.
                if(questionAnswerList.size() > 0)
                    answerLetter = questionAnswerList.get(0).getAnswer_letter();

                answers.add(new AnswerInfo(answer, answerLetter, question.getQuestion_type()));
            }
        }
        else {

            // Edit mode follows the sheet's stored answers and skips any whose question lookup
            // returns null, so row indexes can differ from positions in the sheet.
            for (Answer answer : quizSheet.getAnswers()) {

                Question question = QuickKeyApp.getDataManager().getQuestionById(answer.getQuiz_question_id());
                if( question != null ) {

                    List<QuestionAnswer> questionAnswerList = question.getAnswers();
                    String answerLetter = question.getAnswer_letter();

                    if (questionAnswerList.size() > 0)
                        answerLetter = questionAnswerList.get( 0 ).getAnswer_letter();

                    answers.add(new AnswerInfo(answer, answerLetter, question.getQuestion_type()));
                }
            }
        }



        listViewAnswers = (ListView) findViewById( R.id.list_answers );

        AnswerAdapter adapter = new AnswerAdapter(this, R.layout.item_adapter_answer, answers, true);
        // Routes grade clicks from rows to onGradeItClicked.
        adapter.setAdapterDelegate(this);
        listViewAnswers.setAdapter(adapter);
        // Stays the result unless a save succeeds or, in create mode, the custom back button is
        // used.
        setResult( RESULT_CANCELED );

    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        int id = item.getItemId();
        if (id != R.id.action_save)
            return super.onOptionsItemSelected(item);
        saveQuizSheet();
        return true;
    }


    /**
     * Sets up the action bar back button to handle a back button click.
     */
    public void backButton() {
        ImageView imgView = (ImageView) findViewById(R.id.back);
        imgView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // In create mode the back button reports RESULT_OK even though nothing was saved.
                if( isCreateMode )
                     setResult(RESULT_OK);

                onBackPressed();
            }
        } );

    }

    @Override
    public void onGradeItClicked( final int index, long questionId, String answerLetter )
    {
        questionPosition = index;
        Question question = QuickKeyApp.getDataManager().getQuestionById( questionId );

        final List<QuestionAnswer> questionAnswers = question.getAnswers();
        // Sorted in place with ANSWER_COMPARATOR; the chosen option index "which" is looked up in
        // this sorted list.
        Collections.sort(questionAnswers, QuestionAnswer.ANSWER_COMPARATOR);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>( this, android.R.layout.select_dialog_singlechoice );
        int startIndex = 0;
        int i = 0;

        // startIndex ends on the last option whose letter equals the row's letter, or stays 0 with
        // no match. Example: options A, B, C and letter "B" give 1.
        for( QuestionAnswer ans : question.getAnswers() ) {
            if(ans.getAnswer_letter().equals(answerLetter))
                startIndex = i;

            arrayAdapter.add(String.format(Constants.QUIZ_SHEET_OPEN_RESPONSE_OPTION_FORMAT, ans.getAnswer_letter(), ans.getPoint().floatValue()));
            i++;
        }

        // Preselects the current letter so pressing the grade button without a tap keeps it.
        answerOpenResponse = questionAnswers.get(startIndex).getAnswer_letter();

        AlertDialog.Builder builderSingle = new AlertDialog.Builder( this, R.style.QKeyAlertDialogStyle );
        builderSingle.setTitle( String.format( getString(R.string.caption_question_number), index + 1) );
        // Back and outside taps don't close it; only its buttons do.
        builderSingle.setCancelable( false );
        builderSingle.setSingleChoiceItems(arrayAdapter, startIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answerOpenResponse = questionAnswers.get(which).getAnswer_letter();
            }
        });

        builderSingle.setNegativeButton(R.string.camera_dialog_cancel, null);
        // The real handler is attached in onShow, because getButton returns the button only once
        // the dialog is shown.
        builderSingle.setPositiveButton( R.string.caption_grade_it, null );

        final AlertDialog dialog = builderSingle.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button gradeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                gradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Uses the stored questionPosition, not a value captured at click time.
                        AnswerInfo ansInfo = answers.get(questionPosition);
                        ansInfo.editQuestionAnswer( Constants.QUESTION_ANSWER_X );
                        ansInfo.editQuestionAnswer( answerOpenResponse );

                        ( (AnswerAdapter) listViewAnswers.getAdapter() ).notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });


            }
            });

        dialog.show();
    }

    /**
     * Create mode inserts a new sheet; otherwise the loaded sheet is updated.
     */
    private void saveQuizSheet()
    {
        if( isCreateMode )
             createQuizSheet();
        else
             updateQuizSheet();
    }


    /**
     * Updates QuizSheet.
     */
    public void updateQuizSheet(){

        DataManager dataManager = QuickKeyApp.getDataManager();

        // Each row's answer is found by question id, so list order does not matter here.
        for( int i = 0; i < answers.size(); i++ ){

            AnswerInfo answerInfo   = answers.get( i );
            String newAnswer        = answerInfo.getAnswerString();
            // Matched by question, not by position: answers whose question is gone are not listed.
            Answer answer           = quizSheet.getAnswerOfQuestion( answerInfo.getQuestionId() );

            // equalsIgnoreCase means a change only in letter case ("a" to "A") is not saved.
            if( !answer.getAnswerString().equalsIgnoreCase( newAnswer ) ){

                answer.setAnswer_letter(answerInfo.getAnswerLetter());
                answer.setAnswer_text(answerInfo.getAnswerText());
                dataManager.updatedAnswer( answer, new Date() );
            }
        }

        if( this.quizSheet != null ) {

            this.quizSheet.setCourse( QuickKeyApp.getDataManager().getCourse( courseId ) );
            this.quizSheet.setQuiz( QuickKeyApp.getDataManager().getQuiz( quizId ) );
        }

        // The sheet is saved even when no answer changed.
        dataManager.updatedQuizSheet(quizSheet, new Date() );

        setResult( RESULT_OK );
        finish();
    }

    /**
     * Create the quiz sheet.
     */
    public void createQuizSheet(){

        // With the quota used up, an error dialog shows and nothing is written; the screen stays
        // open.
        if( !validateExceedCreateQuizSheetsMonthly() )
            return;

        RecentQuiz recentQuiz = QuickKeyApp.getDataManager().getRecentQuiz( quiz.getId(), this.course.getId() );

        // Reuses the quiz-course RecentQuiz when one exists; either way its timestamp is refreshed
        // below.
        if( recentQuiz == null ) {
            recentQuiz = new RecentQuiz( QuickKeyApp.getDataManager().getNewRecentQuizId(),
                    new Date(), this.quiz.getId(), this.course.getId());

            QuickKeyApp.getDataManager().addRecentQuiz( recentQuiz );
        }

        // The sheet is added before its answers are attached to it.
        QuickKeyApp.getDataManager().addQuizSheet( this.quizSheet );

        int numbAnswers = answers.size();

        for( int i = 0; i < numbAnswers; i++ ) {

            // Rows were built one per question in onCreate, so this bound matches numbAnswers.
            if( i < questionList.size() ){

                AnswerInfo answerInfo = answers.get( i );

                Answer answer;
                // Same split by question type as in onCreate, but the new Answer now carries the
                // sheet's id.
                if(answerInfo.getQuestionType().equals(Constants.QUESTION_TYPE_EXACT_MATCH)){

                    answer = new Answer( QuickKeyApp.getDataManager().getNewAnswerId(), this.quizSheet.getId(),
                            questionList.get( i ).getId(), Constants.ANSWER_TEXT_EMPTY, answerInfo.getAnswerText() );

                }else{

                    answer = new Answer(QuickKeyApp.getDataManager().getNewAnswerId(), this.quizSheet.getId(),
                            questionList.get( i ).getId(), answerInfo.getAnswerLetter(), Constants.ANSWER_TEXT_EMPTY);
                }

                QuickKeyApp.getDataManager().addAnswerToQuizSheet( quizSheet, answer );
            }
        }

        // Creating a sheet locks the quiz.
        Quiz quiz = QuickKeyApp.getDataManager().getQuiz( quizId );
        quiz.setIs_locked( true );

        QuickKeyApp.getDataManager().updatedQuiz( quiz, new Date() );
        QuickKeyApp.getDataManager().updatedQuizSheet( this.quizSheet, new Date() );
        QuickKeyApp.getDataManager().updatedRecentQuiz( recentQuiz, new Date() );
        QuickKeyApp.triggerNeedUpdate();

        setResult( RESULT_OK );
        finish();
    }

    /**
     * Validate if the user has exceeded the limit of Creating a quiz sheet monthly.
     *
     * @return If exceeded the limit of Creating quiz sheets, return false, else return true.
     */
    public boolean validateExceedCreateQuizSheetsMonthly(){

        // Only users without a pro subscription and with zero or fewer remaining sheets this month
        // are blocked; pro users always pass.
        if( !QuickKeyApp.getDataManager().getUser().getSubscribed_to_pro() &&
                 QuickKeyApp.getRemainingQuizSheetMonthly() <= 0){
            QKDialogs.ShowError(this, String.format(getString(R.string.alert_quizsheet_quota),
                    QuickKeyApp.getQuizSheetLimit()), false, null);
            return false;
        }

        return true;
    }
}
