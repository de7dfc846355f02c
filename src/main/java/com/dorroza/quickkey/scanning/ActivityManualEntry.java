/*
 * Records a student's quiz answers by hand instead of by scanning. onCreate looks up the quiz and
 * course from the ids in the launching intent and shows an empty answer list. selectStudent opens
 * a student picker, and onActivityResult then fills one blank entry per question, makes the list
 * editable and rebuilds the menu so the done action appears. saveAnswer writes the entries into
 * that student's quiz sheet and closes the screen. The questions list is shared with the adapter,
 * so it is changed in place and the adapter is notified.
 */
package com.dorroza.quickkey.scanning;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.ManualEntryAdapter;
import com.dorroza.quickkey.adapters.data.AnswerInfo;
import com.dorroza.quickkey.dao.Answer;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.RecentQuiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityManualEntry extends Activity {

	LinearLayout linearLayoutAnswer;
	ManualEntryAdapter questionAdapter;
	ListView listViewAnswers;
	/**
	 * Entries edited through the adapter; position j holds the answer for entry j of questionList.
	 */
	List<AnswerInfo> questions;
	List<Question> questionList;

	ArrayList<RadioGroup> radioGroupList = new ArrayList<RadioGroup>();
	
	String quizName,courseName,studentName;
	/**
	 * studentId stays null until the picker returns a result.
	 */
	Long studentId,quizId,courseId;
	Course course;
	Quiz quiz;
	Student student;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_entry);

		//setup actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);	
		((TextView) findViewById(R.id.title_custom)).setText(getResources().getString(R.string.title_manual_entry));
		backButton();
		
		// Set before any early exit, so the caller gets RESULT_OK however this screen closes.
		setResult(RESULT_OK);
		Bundle extras = getIntent().getExtras();
		quizId = extras.getLong(Constants.ik_quiz_id);
		courseId = extras.getLong(Constants.ik_course_id);
		courseName = extras.getString(Constants.ik_course_name);
		quizName = extras.getString(Constants.ik_quiz_name);

		((TextView)findViewById(R.id.txt_class)).setText(courseName);
		((TextView)findViewById(R.id.txt_Quiz)).setText(quizName);
		
		quiz = QuickKeyApp.getDataManager().getQuiz(quizId);
		course = QuickKeyApp.getDataManager().getCourse(courseId);
		
		// Ids that match no stored quiz or course close the screen, and the return keeps the code
		// below from using the null objects.
		if(quiz==null || course ==null)
		{
			finish();
			return;
		}

		if (questions == null) {
			questions = new ArrayList<AnswerInfo>();
		}
		
		questionList = quiz.getQuestions();
				
		listViewAnswers = (ListView) findViewById(R.id.list_answers);

		// The adapter is made selectable only after a student is picked (see onActivityResult).
		questionAdapter = new ManualEntryAdapter(this,R.layout.item_adapter_question, questions, false);
		listViewAnswers.setAdapter(questionAdapter);
	}

	public void backButton()
	  {
		 
		  ImageView back=(ImageView)findViewById(R.id.back);
			
		  back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
	  }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// studentName is set only in onActivityResult, which then calls invalidateOptionsMenu, so
		// the done action appears only once a student is chosen.
		if(studentName == null) //no selected student
			getMenuInflater().inflate(R.menu.empty, menu);
		else {
			getMenuInflater().inflate(R.menu.manual_entry, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_done) {
			saveAnswer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if(studentName==null)
		{
			super.onBackPressed();
		}
		else
		{
			finish();
		}
	}


	/**
	 * Finds or creates the recent-quiz record for this quiz and course, finds or creates this
	 * student's quiz sheet, and adds one Answer per question. It then locks the quiz, stamps all
	 * three records with the current time, flags the app for an update and closes.
	 */
	public void saveAnswer()
	{
		Student student = QuickKeyApp.getDataManager().getStudent(studentId);
		
		//gonna create a new recentquiz here
		RecentQuiz recentQuiz = QuickKeyApp.getDataManager().getRecentQuiz(quiz.getId(), course.getId());
		if(recentQuiz == null)
		{
			// Created with a fresh id and the current date and stored at once, so later saves for
			// the same quiz and course reuse it.
			recentQuiz = new RecentQuiz(QuickKeyApp.getDataManager().getNewRecentQuizId(),new Date(),quiz.getId(),course.getId());
			QuickKeyApp.getDataManager().addRecentQuiz(recentQuiz);
		}
		
		//reuse the student's quiz sheet or create a new one
		QuizSheet quizSheet = student.getQuizSheet(quiz.getId(), course.getId());	
		
		if(quizSheet==null){
			quizSheet = new QuizSheet(
					QuickKeyApp.getDataManager().getNewQuizSheetId(), 
					course.getId(),
					quiz.getId(), 
					student.getId(),
					QuickKeyApp.getDataManager().getUser().getId().intValue());
				
			QuickKeyApp.getDataManager().addQuizSheet(quizSheet);
		}

		for (int j = 0; j < questions.size(); j++) {
			// Entries past the last question are skipped. After displayAnswers both lists have the
			// same length, so 20 questions give 20 Answers, each keyed to questionList.get(j).
			if(j<questionList.size())
			{			
				String answerLetter  = questions.get(j).getAnswerLetter();
				String answerText  = questions.get(j).getAnswerText();
				Answer answer = new Answer(QuickKeyApp.getDataManager().getNewAnswerId(),quizSheet.getId(),questionList.get(j).getId(),answerLetter,answerText);
				QuickKeyApp.getDataManager().addAnswerToQuizSheet(quizSheet,answer);
			}
		}
		
		quiz.setIs_locked(true);
		
		QuickKeyApp.getDataManager().updatedQuiz(quiz,new Date());
		QuickKeyApp.getDataManager().updatedQuizSheet(quizSheet,new Date());
		QuickKeyApp.getDataManager().updatedRecentQuiz(recentQuiz,new Date());

		QuickKeyApp.triggerNeedUpdate();
		
		finish();
	}
	/**
	 * Clearing first means that picking another student starts again from blanks. Each placeholder
	 * takes the question's type and uses the constant answer letter and empty text.
	 */
	private void displayAnswers() {
		questions.clear();
		for(Question question : questionList){
			questions.add(new AnswerInfo(Constants.QUESTION_ANSWER_X, Constants.ANSWER_TEXT_EMPTY , -1,question.getQuestion_type()));
		}
		questionAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * In each group the checked button gets white text and the rest get the manual-entry colour.
	 * With nothing checked the id is -1, findViewById returns null and indexOfChild gives -1, so
	 * every button gets the manual-entry colour.
	 */
	public void changecolortext(RadioGroup radioGroup,int index){
		int checked,global_checked,position;
		for(int i=0; i<radioGroupList.size(); i++){
			global_checked = radioGroupList.get(i).getCheckedRadioButtonId();				
			checked = radioGroupList.get(i).indexOfChild(radioGroupList.get(i).findViewById(global_checked));			
			position = radioGroupList.get(i).getChildCount();
			for(int j=0;j<position;j++){
				RadioButton rb =  (RadioButton) radioGroupList.get(i).getChildAt(j);	
				if(checked == j){
					rb.setTextColor(getResources().getColor(R.color.white));
				}else{
					rb.setTextColor(getResources().getColor(R.color.text_color_manual_entry));
				}		
			}		
		}	
	}
	

	
	public void selectStudent(View view)
	{
		// Users without pro whose monthly quiz-sheet allowance is used up see an error naming the
		// limit and stay on this screen.
		if(!QuickKeyApp.getDataManager().getUser().getSubscribed_to_pro() && QuickKeyApp.getRemainingQuizSheetMonthly() <= 0){
			String errorMessage = String.format(this.getString(R.string.alert_quizsheet_quota), QuickKeyApp.getQuizSheetLimit());
			QKDialogs.ShowError(this, errorMessage);
			return;
		}
		Intent i = new Intent(this,ActivitySelectStudent.class);
		i.putExtra(Constants.ik_quiz_id, quizId);
		i.putExtra(Constants.ik_course_id, courseId);
		i.putExtra(Constants.ik_quiz_name, quizName);
		i.putExtra(Constants.ik_course_name, courseName);
		// Request code 202 is the one onActivityResult checks for.
		startActivityForResult(i, 202);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 202 && resultCode == RESULT_OK)
		{
			//get info from the previous activity
			studentName = data.getExtras().getString(Constants.ik_student_name);
			// Bundle.getLong returns 0 when the id extra is missing.
			studentId = data.getExtras().getLong(Constants.ik_student_id);

			// Without a name nothing on the screen changes.
			if(studentName!=null){
				((TextView) findViewById(R.id.txt_Student)).setText(studentName);
				questionAdapter.setSelectable(true); //yes we can select question
				displayAnswers();
				invalidateOptionsMenu();
				
			}
		}
	}


}
