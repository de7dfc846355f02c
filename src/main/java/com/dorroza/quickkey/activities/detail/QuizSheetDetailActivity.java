/*
 * Shows one student's answer sheet for a quiz in a course, found from the student, course and quiz
 * ids in the launching intent. configureAnswers rebuilds the AnswerInfo rows from the sheet's
 * answers, pairing each with its question's answer string, the first option's points and the
 * points of the option matching the student's answer. Rows report grade clicks through the adapter
 * delegate; onGradeItClicked offers the question's options in a single-choice dialog, stores the
 * chosen letter and rebuilds the list. The menu deletes the sheet after confirmation or opens the
 * sheet editor, and a successful edit result also rebuilds the list.
 */
package com.dorroza.quickkey.activities.detail;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.edit.EditQuizSheetActivity;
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
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as the answer adapter's delegate, so grade clicks on rows arrive in onGradeItClicked.
 */
public class QuizSheetDetailActivity  extends Activity implements AnswerAdapter.AnswerAdapterDelegate
{
	ListView listViewAnswers;
	
	/**
	 * Taken from the student with getQuizSheet(quizId, courseId) in onCreate and read again by
	 * every refresh and edit.
	 */
	QuizSheet quizSheet;
	/**
	 * Backing list of the adapter; configureAnswers clears and refills this same list so
	 * notifyDataSetChanged shows the new rows.
	 */
	ArrayList<AnswerInfo> answers;
	
	/**
	 * Wrappers built once in onCreate; they fill the header labels and give the ids passed to the
	 * edit screen.
	 */
	StudentInfo student;
	CourseInfo course;
	QuizInfo quiz;
	
	TextView lblStudentName;
	TextView lblCourseName;
	TextView lblQuizName;
	
	int questionPosition;
	/**
	 * Holds the letter picked in the grade dialog until its positive button is pressed.
	 */
	String answerOpenResponse;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz_sheet_detail);
        
        final ActionBar actionBar = getActionBar();
        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);

        ((TextView)findViewById(R.id.title_custom)).setText(getResources().getString(R.string.title_quizsheet_detail));
        backButton();

        // quizSheet starts null on each new instance, so this lookup runs on every creation.
        if(quizSheet == null)
        {
	        Intent intent = getIntent();
	        long quizId = intent.getLongExtra("intent_selected_quiz", 0);
	        long courseId = intent.getLongExtra("intent_selected_course", 0);
	        long studentId = intent.getLongExtra("intent_selected_student", 0);
	        
	        Student s = QuickKeyApp.getDataManager().getStudent(studentId);
	        Course c = QuickKeyApp.getDataManager().getCourse(courseId);
	        Quiz q = QuickKeyApp.getDataManager().getQuiz(quizId);
	        // A null student skips the sheet lookup, and the check below then closes the activity.
	        quizSheet = s != null ? s.getQuizSheet(quizId, courseId) : null;
			
	        // Any missing piece ends the activity before the labels are touched; the return is
	        // needed because finish() does not stop onCreate.
	        if(s == null || c == null || q == null || quizSheet == null)
	        {
	        	finish();
	        	return;
	        }
	        
	        student = new StudentInfo(s);
	        course = new CourseInfo(c);
	        quiz = new QuizInfo(q);
	    }		
		
		lblCourseName = (TextView)findViewById(R.id.lbl_course_name);
        lblQuizName = (TextView)findViewById(R.id.lbl_quiz_name);
        lblStudentName = (TextView)findViewById(R.id.lbl_student_name);
        
        lblCourseName.setText(course.getName());
        lblQuizName.setText(quiz.getName());
        lblStudentName.setText(student.getCompleteName());
        
        answers = new ArrayList<AnswerInfo>();

        listViewAnswers = (ListView) findViewById(R.id.list_answers);
    	AnswerAdapter adapter = new AnswerAdapter(this, R.layout.item_adapter_answer, answers, false);
    	adapter.setAdapterDelegate(this);
        listViewAnswers.setAdapter(adapter);
        
        // Must run after the adapter is set, since configureAnswers casts and notifies it.
        configureAnswers();
	}
	
	/**
	 * Example: options worth 1, 0 and 0 with the student's answer matching the second ignoring
	 * case give right points 1 and student points 0; no match leaves student points at 0.
	 */
	private void configureAnswers() {
		answers.clear();
		
		for(Answer current : quizSheet.getAnswers())
		{
			Question q = QuickKeyApp.getDataManager().getQuestionById(current.getQuiz_question_id());
			// An answer whose question is no longer found is skipped, not shown.
			if(q == null)
				continue;
			
			List<QuestionAnswer> qa = q.getAnswers();
			
			String questionString = q.getAnswerString();
			// The first option's points are used as the right-answer points, so each listed
			// question needs at least one option.
			float rightAnswerPoint = qa.get(0).getPoint();
		    
		    float clientAnswerPoint = 0;
		    for(QuestionAnswer quesAnswer : qa)
		    {
		    	// Matching ignores case, and the first matching option wins.
		    	if(quesAnswer.getAnswerString().compareToIgnoreCase(current.getAnswerString()) == 0)
		    	{
		    		clientAnswerPoint = quesAnswer.getPoint();
		    		break;
		    	}
		    }
		    
		    answers.add(new AnswerInfo(current, questionString, rightAnswerPoint, clientAnswerPoint, q.getQuestion_type()));
		}
		((ArrayAdapter<?>)listViewAnswers.getAdapter()).notifyDataSetChanged();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_delete, menu);

		return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
    	{
	    	case R.id.action_delete:
				deleteQuizSheet();
	    		return true;
	    	case R.id.action_edit:
	    		editQuizSheet();
	    		return true;
	    	default:
	    		return super.onOptionsItemSelected(item);
	    }
	}
	
	public void backButton()
    {
    	// Wires the back image of the custom action bar to the normal back behaviour.
    	ImageView backButton = (ImageView)findViewById(R.id.back);
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }
	
	public void editQuizSheet()
    {
    	// The three ids go under the same extra keys onCreate reads, so the editor can find the
    	// same sheet.
    	Intent intent = new Intent(getApplicationContext(), EditQuizSheetActivity.class);
    	intent.putExtra("intent_selected_course", course.getId());
    	intent.putExtra("intent_selected_quiz", quiz.getId());
    	intent.putExtra("intent_selected_student", student.getId());
    	startActivityForResult(intent, Constants.CODE_EDIT);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the edit request with RESULT_OK rebuilds the rows, from the existing quizSheet
        // field.
        switch (requestCode)
        {
            case Constants.CODE_EDIT:
                if (resultCode == RESULT_OK)
                	configureAnswers();
        }
    }
    
    public void deleteQuizSheet()
    {
    	// The sheet is deleted only from the OK callback; cancelling leaves everything as it was.
    	QKDialogs.ShowConfirmationDialog(this,
				getResources().getString(R.string.delete_quiz_sheet_confirmation), new QKDialogs.DialogConfirmCallback() {
			@Override
			public void onOkPressed() {
				QuickKeyApp.getDataManager().deleteQuizSheet(quizSheet);
				QuickKeyApp.triggerNeedUpdate();
				finish();
			}
			@Override
			public void onCancelPressed() {
			}
		});
    }

	@Override
	public void onGradeItClicked(final int position, long questionId, String answerLetter) {
		questionPosition = position;
		
		Question question = QuickKeyApp.getDataManager().getQuestionById(questionId);
			
			final List<QuestionAnswer> questionAnswers = question.getAnswers();
			// Dialog positions are mapped back through this sorted list when an option is chosen.
			Collections.sort(questionAnswers, QuestionAnswer.ANSWER_COMPARATOR);
			
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
			int index = 0;
			// Stays 0 when no option's letter equals answerLetter exactly, so the first option is
			// then preselected; this match is case-sensitive, unlike the later comparison.
			int alreadySelected = 0;
			for(QuestionAnswer questionAnswer : question.getAnswers())
			{
				if(questionAnswer.getAnswer_letter().equals(answerLetter))
				{
					alreadySelected = index;
				}
				
				arrayAdapter.add(String.format(Constants.QUIZ_SHEET_OPEN_RESPONSE_OPTION_FORMAT, questionAnswer.getAnswer_letter(), questionAnswer.getPoint()));
				index++;
			}
			
			// Starts at the preselected letter, so pressing the grade button without touching the
			// list keeps the current answer.
			answerOpenResponse = questionAnswers.get(alreadySelected).getAnswer_letter();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.QKeyAlertDialogStyle);
			// The title uses a 1-based number: position 0 shows as question 1.
			builder.setTitle(String.format(getString(R.string.caption_question_number), position + 1));
			// Back and outside taps cannot close the dialog; only its buttons can.
			builder.setCancelable(false);
			builder.setSingleChoiceItems(arrayAdapter, alreadySelected, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					answerOpenResponse = questionAnswers.get(which).getAnswer_letter();
				}
			});

			builder.setNegativeButton(R.string.camera_dialog_cancel, null);
			// A null listener here, replaced in onShow, keeps the dialog from closing by itself,
			// so the handler below dismisses it explicitly.
			builder.setPositiveButton(R.string.caption_grade_it, null);
			final AlertDialog gradeDialog = builder.create();
			
			gradeDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					gradeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							DataManager dataManager = QuickKeyApp.getDataManager();
							// The answer is found by its question id, not by the adapter position:
							// answers whose question is gone are not listed, so positions can differ.
							Answer answer = quizSheet.getAnswerOfQuestion(questionId);
							
							// Nothing is written when the letter is unchanged; otherwise the
							// answer and the sheet are both saved with the current time before the
							// rows are rebuilt.
							if(!answer.getAnswer_letter().equalsIgnoreCase(answerOpenResponse))
							{
								answer.setAnswer_letter(answerOpenResponse);
								dataManager.updatedAnswer(answer, new Date());
								dataManager.updatedQuizSheet(quizSheet, new Date());
								
								configureAnswers();
							}
							
							gradeDialog.dismiss();
						}
					});
				}
			});
			
			gradeDialog.show();
	}
}
