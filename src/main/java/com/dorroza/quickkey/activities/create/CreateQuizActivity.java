/*
 * Builds a new quiz. The user enters a name and a question count, using either four preset buttons
 * or a custom number field, then edits each question in a separate detail screen. setNrQuestions
 * is the one place that keeps the preset buttons, the custom field and the question list that
 * backs the list adapter in step. The Next menu item validates the quiz and opens course selection
 * for a result. onActivityResult either saves the quiz through DataManager and may start scanning,
 * or writes a question's edited answers back into the list.
 */
package com.dorroza.quickkey.activities.create;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.QuestionDetailActivity;
import com.dorroza.quickkey.activities.selections.CourseSelectionActivity;
import com.dorroza.quickkey.adapters.QuestionAdapter;
import com.dorroza.quickkey.adapters.data.QuestionAnswerInfo;
import com.dorroza.quickkey.adapters.data.QuestionInfo;
import com.dorroza.quickkey.adapters.data.SelectableInfo;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.scanning.ActivitySelectCourse;
import com.dorroza.quickkey.utils.FieldValidator;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateQuizActivity extends Activity
{
	EditText		txtQuizName;
	EditText		txtCustomQuestions;
	
	ListView		listViewQuestions;

	Button			btnNrQuestions0;
	Button			btnNrQuestions1;
	Button			btnNrQuestions2;
	Button			btnNrQuestions3;
	
	/**
	 * The same list instance is handed to QuestionAdapter, so it is only ever changed in place and
	 * followed by notifyDataSetChanged. Assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	List<QuestionInfo> questions;
	/**
	 * Holds the count to restore when the custom field holds text that does not parse as a number.
	 */
	int lastValidNumber = Constants.DEFAULT_NR_QUESTIONS;
	int numberOfQuestions;
	
	public static final int REQUEST_CODE = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_quiz);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		
		TextView title = (TextView) findViewById(R.id.title_custom);
		title.setText(getResources().getString(R.string.title_create_quiz));
		
		backButton();

		// The list must exist before the adapter is built on it below.
		if(questions == null) questions = new ArrayList<QuestionInfo>();
		
		// Quiz name for the create quiz activity
		txtQuizName = (EditText) findViewById(R.id.txt_quiz_name);
		
		// Custom number of questions
		txtCustomQuestions = (EditText) findViewById(R.id.txt_custom_nr_questions);
		
		// listview for questions
		listViewQuestions = (ListView) findViewById(R.id.list_questions);
		QuestionAdapter questionAdapter = new QuestionAdapter(CreateQuizActivity.this, R.layout.item_adapter_question, questions, true);
		listViewQuestions.setAdapter(questionAdapter);
		
		// Grab the buttons which alter the number of questions
		btnNrQuestions0 = (Button) findViewById(R.id.btn_nr_questions_0);
		btnNrQuestions1 = (Button) findViewById(R.id.btn_nr_questions_1);
		btnNrQuestions2 = (Button) findViewById(R.id.btn_nr_questions_2);
		btnNrQuestions3 = (Button) findViewById(R.id.btn_nr_questions_3);
		
		// Each preset passes true so the custom field shows the chosen number. That setText goes
		// back through the text watcher, which then calls setNrQuestions again with false.
		btnNrQuestions0.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				setNrQuestions(Constants.NR_QUESTIONS_OPT_0, true);
			}
		});
		
		btnNrQuestions1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				setNrQuestions(Constants.NR_QUESTIONS_OPT_1, true);
			}
		});
		
		btnNrQuestions2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				setNrQuestions(Constants.NR_QUESTIONS_OPT_2, true);
			}
		});
		
		btnNrQuestions3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				setNrQuestions(Constants.NR_QUESTIONS_OPT_3, true);
			}
		});
		
		// Listener for the text entry box says that we have modified it
		TextWatcher twatcher = new TextWatcher()
		{
			// An empty field means zero questions. A number above MAX_NR_QUESTIONS is clamped and
			// written back into the field. Text that fails to parse is replaced by
			// lastValidNumber. Each rewrite triggers the watcher once more, but the second pass
			// sees a valid in-range number and passes false, so it does not loop.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				try
				{
					if(s.length()==0)
					{
						lastValidNumber = 0;
						setNrQuestions(lastValidNumber,false);
					}
					else
					{
						lastValidNumber = Integer.parseInt(s.toString());
						if(lastValidNumber > Constants.MAX_NR_QUESTIONS)
						{
							lastValidNumber = Constants.MAX_NR_QUESTIONS;
							setNrQuestions(lastValidNumber,true);
						}
						else
						{
							setNrQuestions(lastValidNumber,false);
						}
					}
				}
				catch(Exception e)
				{
					setNrQuestions(lastValidNumber,true);
				}
				
			}
			
			// Records the count before the edit so that a failed parse in onTextChanged can
			// restore it. If the old text was not a number, the fallback is DEFAULT_NR_QUESTIONS.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				try
				{
					lastValidNumber = Integer.parseInt(s.toString());
				}
				catch(Exception e)
				{
					lastValidNumber = Constants.DEFAULT_NR_QUESTIONS;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Reapplies the final count without touching the text, so the list matches
				// whatever the field settled on.
				int newNumber = Constants.DEFAULT_NR_QUESTIONS;
				if(s.length()==0) newNumber = 0;
				else
				{
					// Text that does not parse was already rewritten by onTextChanged to
					// lastValidNumber, which is kept here too.
					try { newNumber = Integer.parseInt(s.toString()); }
					catch(NumberFormatException e) { newNumber = lastValidNumber; }
					if(newNumber > Constants.MAX_NR_QUESTIONS) newNumber = Constants.MAX_NR_QUESTIONS;
				}
				setNrQuestions(newNumber, false);
			}
		};
		txtCustomQuestions.addTextChangedListener(twatcher);

		// Set default number of questions
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The preference is stored as a string, with "5" when it is unset. parseInt throws if the
		// stored value is not a number. The watcher is already attached at this point, so this
		// setText also goes through it.
		String defaultNumQuestions = prefs.getString("prefNroQuestion","5");
		setNrQuestions(Integer.parseInt(defaultNumQuestions),true);
		
		// Result of this activity, with back button
		setResult(RESULT_CANCELED);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.next, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_next)
		{
			nextToCourseSelection();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any course-selection result other than cancel saves the quiz. If a course list extra is
		// missing, selectedCourses stays null and the quiz is linked to no course.
		if(requestCode == CourseSelectionActivity.REQUEST_CODE)
		{
			if(resultCode == RESULT_CANCELED) return;
			else
			{
				// Retrieve the selected courses from the Intent
				ArrayList<SelectableInfo> selectedCourses = null;
				if(data.hasExtra("intent_course_selected_result"))
				{
					selectedCourses = data.getExtras().getParcelableArrayList("intent_course_selected_result");
				}
				
				// Save the quiz to the database
				long quizId = saveNewQuiz(selectedCourses);
				
				// CODE_SCAN also opens scanning with the new quiz id and the same courses. The
				// activity finishes either way.
				if(resultCode==Constants.CODE_SCAN)
				{
					Intent intent = new Intent(getApplicationContext(),ActivitySelectCourse.class);
					intent.putExtra("intent_quiz_for_scan", quizId);
					intent.putParcelableArrayListExtra("intent_course_selected_result", selectedCourses);
					startActivity(intent);
				}
				finish();
			}
		}
		else if(requestCode == QuestionDetailActivity.REQUEST_CODE)
		{
			if(resultCode==RESULT_CANCELED) return;
			else
			{
				if(data.hasExtra("intent_question_answers_result"))
				{
					// Get the index of the question edited
					String questionNumberAnswers = data.getExtras().getString("intent_question_number");
					
					// Get the array of question answers this question has
					List<QuestionAnswerInfo> qai = data.getExtras().getParcelableArrayList("intent_question_answers_result");
					
					// Get the question's type
					String questionType = data.getExtras().getString("intent_question_type");
					
					// Set the answers					
					int index = Integer.parseInt(questionNumberAnswers)-1;
					// intent_question_number is a 1-based string, so "3" updates the element at
					// index 2.
					questions.get(index).setAnswers(qai);
					questions.get(index).setQuestionType(questionType);
					
					// Refresh the Question adapter
					QuestionAdapter questionAdapter = (QuestionAdapter) listViewQuestions.getAdapter();
					questionAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void backButton()
	{
		ImageView btnBack = (ImageView) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	/**
	 * Clears all four presets and then selects the one equal to nr, so a custom count such as 7
	 * leaves none selected. The list grows with blank questions (answer A, empty text, -1) or
	 * shrinks from the end. Going from 10 to 5 drops the last five, while going from 5 to 10
	 * appends five blanks and keeps the earlier edits.
	 */
	private void setNrQuestions(int nr, boolean updateText)
	{
		btnNrQuestions0.setSelected(false);
		btnNrQuestions1.setSelected(false);
		btnNrQuestions2.setSelected(false);
		btnNrQuestions3.setSelected(false);
		
		if(nr==Constants.NR_QUESTIONS_OPT_0) btnNrQuestions0.setSelected(true);
		else if(nr==Constants.NR_QUESTIONS_OPT_1) btnNrQuestions1.setSelected(true);
		else if(nr==Constants.NR_QUESTIONS_OPT_2) btnNrQuestions2.setSelected(true);
		else if(nr==Constants.NR_QUESTIONS_OPT_3) btnNrQuestions3.setSelected(true);
		
		numberOfQuestions = nr;
		// With updateText true, this setText re-enters the text watcher, which calls back here
		// with false.
		if(updateText) txtCustomQuestions.setText(String.valueOf(numberOfQuestions));
		
		if(questions.size() < numberOfQuestions)
		{
			while(questions.size() < numberOfQuestions)
			{
				QuestionInfo question = new QuestionInfo(Constants.QUESTION_ANSWER_A, Constants.ANSWER_TEXT_EMPTY, -1);
				questions.add(question);
			}
		}
		else if(questions.size() > numberOfQuestions)
		{
			while(questions.size() > numberOfQuestions)
			{
				questions.remove(questions.size()-1);
			}
		}
		
		QuestionAdapter adapter = (QuestionAdapter) listViewQuestions.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Creates an unlocked, active quiz with a fresh id and its trimmed name. It then stores each
	 * question with its list index as its position, adds that question's answers, and links the
	 * quiz to each selected course. It sets RESULT_OK and returns the new quiz id for the scan
	 * intent.
	 */
	private long saveNewQuiz(@Nullable List<SelectableInfo> selectedCourses)
	{
		// Get the data
		// QuestionInfo > contains QuestionAnswerInfo
		// QuestionAnswerInfo > contains Specific Answer
		DataManager dataManager = QuickKeyApp.getDataManager();
		
		// Create the Quiz and add it into our Database
		txtQuizName.setText(FieldValidator.removeSpaces(txtQuizName.getText().toString()));
		String name = txtQuizName.getText().toString();
		
		Quiz newQuiz = new Quiz(dataManager.getNewQuizId(),name);
		newQuiz.setIs_locked(false);
		newQuiz.setIs_active(true);
		dataManager.addQuizUser(newQuiz);
		
		// Create the Questions for the Quiz into our Database
		for(int position = 0; position < questions.size(); ++position)
		{
			// Create the question and add it to the quiz
			QuestionInfo qi = questions.get(position);
			// position is 0-based, taken from the question's order in the list.
			Question newQuestion = new Question(dataManager.getNewQuestionId(), qi.getAnswerLetter(), qi.getAnswerText(), position, qi.getQuestionType());
			dataManager.addQuestionToQuiz(newQuiz, newQuestion,new Date());

			// Create the Question Answers and add them to the question
			final int size = qi.getAnswers().size();
			for(int answerIndex = 0; answerIndex < size; ++answerIndex)
			{
				QuestionAnswerInfo qai = qi.getAnswers().get(answerIndex);
				QuestionAnswer newQuestionAnswer = new QuestionAnswer(dataManager.getNewQuestionAnswerId(), qai.getAnswerLetters(),qai.getAnswerText(),qai.getPoint(),-1);
				dataManager.addQuestionAnswerToQuestion(newQuestion, newQuestionAnswer,new Date());
			}

		}
		
		// Add the quiz inside of the selectedCourses
		if(selectedCourses!=null)
		{
			for(SelectableInfo course : selectedCourses)
			{
				// Each selected course is resolved to its stored Course by id before linking.
				QuickKeyApp.getDataManager().addQuizToCourse(newQuiz, dataManager.getCourse(course.getId()),false);
			}
		}
		// Replaces the RESULT_CANCELED set in onCreate, so the caller sees success.
		setResult(RESULT_OK);
		return newQuiz.getId();
		
	}
	
	/**
	 * Validates if the quiz name field is empty and if the quiz has no questions
	 * otherwise moves onto the next part of quiz creation
	 */
	private void nextToCourseSelection()
	{
		if(questions.size() > 0)
		{
			if(!FieldValidator.validateEmptyField(this, this.getResources().getString(R.string.quiz_name), txtQuizName)
				|| !FieldValidator.validateEmptyField(this, this.getResources().getString(R.string.nr_of_questions), txtCustomQuestions))
			{
				return;
			}
			else
			{
				// Each question needs a non-empty answer string. Only the point of each question's
				// first answer is added up. For example, first-answer points of 0, 0 and 0 total
				// 0, and the quiz is rejected.
				float totalPointCount = 0;
				for(QuestionInfo info : questions)
				{
					if(TextUtils.isEmpty(info.getAnswerString()))
					{
						QKDialogs.ShowError(this, this.getResources().getString(R.string.alert_question_empty));
						return;
					}
					totalPointCount += info.getAnswers().get(0).getPoint();
				}
				
				if(totalPointCount == 0)
				{
					QKDialogs.ShowError(this, this.getResources().getString(R.string.alert_total_point_zero));
					return;
				}
			}

			Intent intent = new Intent(CreateQuizActivity.this, CourseSelectionActivity.class);
			// The result comes back to onActivityResult under
			// CourseSelectionActivity.REQUEST_CODE.
			startActivityForResult(intent,CourseSelectionActivity.REQUEST_CODE);	// On result we will add the questions to the new quiz
		}
		else
		{
			// Shown when the count was set to 0 or the field was emptied.
			QKDialogs.ShowError(this,this.getResources().getString(R.string.the_quiz_requires_at_least_one_question));
		}
	}
}
