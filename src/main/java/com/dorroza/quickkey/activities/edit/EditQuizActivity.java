package com.dorroza.quickkey.activities.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.QuestionDetailActivity;
import com.dorroza.quickkey.activities.selections.SelectionActivity;
import com.dorroza.quickkey.adapters.QuestionCheckAdapter;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuestionAnswerInfo;
import com.dorroza.quickkey.adapters.data.QuestionInfo;
import com.dorroza.quickkey.adapters.data.SelectableInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.utils.FieldValidator;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Edits a quiz that its callers found to be this user's and neither locked nor answered, as
 * CreateQuizActivity builds one: name, number of questions, answer keys (detail in
 * QuestionDetailActivity), then its courses in SelectionActivity. Rows toggled in the list can be
 * removed with the remove action. Saving updates the kept questions, adds the new ones and removes
 * the dropped ones.
 */
public class EditQuizActivity extends Activity implements QuestionCheckAdapter.QuestionSelectorListener
{
	EditText		txtQuizName;
	EditText		txtCustomQuestions;

	ListView		listViewQuestions;

	Button			btnNrQuestions0;
	Button			btnNrQuestions1;
	Button			btnNrQuestions2;
	Button			btnNrQuestions3;

	Quiz quiz;
	List<QuestionInfo> questions;
	int numberOfQuestions;
	boolean updatingText;

	public static final int REQUEST_CODE = 20002;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A missing extra defaults to 0, which matches no quiz.
		quiz = QuickKeyApp.getDataManager().getQuiz(getIntent().getLongExtra("intent_selected_quiz", 0));
		if(quiz == null)
		{
			finish();
			return;
		}

		setContentView(R.layout.activity_create_quiz);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);

		TextView title = (TextView) findViewById(R.id.title_custom);
		title.setText(getResources().getString(R.string.title_edit_quiz));

		backButton();

		txtQuizName = (EditText) findViewById(R.id.txt_quiz_name);
		txtCustomQuestions = (EditText) findViewById(R.id.txt_custom_nr_questions);
		if(savedInstanceState == null) txtQuizName.setText(quiz.getName());

		// The stored questions in position order; deleted ones are left out.
		List<Question> stored = new ArrayList<Question>();
		for(Question question : quiz.getQuestions())
		{
			if(question.getDeleted_at() == null) stored.add(question);
		}
		Collections.sort(stored, new Comparator<Question>()
		{
			@Override
			public int compare(Question q1, Question q2)
			{
				int position1 = q1.getPosition() == null ? Integer.MAX_VALUE : q1.getPosition();
				int position2 = q2.getPosition() == null ? Integer.MAX_VALUE : q2.getPosition();
				return position1 < position2 ? -1 : (position1 == position2 ? 0 : 1);
			}
		});
		questions = new ArrayList<QuestionInfo>();
		for(Question question : stored)
		{
			questions.add(new EditedQuestion(question));
		}

		listViewQuestions = (ListView) findViewById(R.id.list_questions);
		// The adapter shares the questions list, which is changed in place and then notified.
		listViewQuestions.setAdapter(new QuestionCheckAdapter(this, R.layout.item_adapter_question_selector, questions, this));

		btnNrQuestions0 = (Button) findViewById(R.id.btn_nr_questions_0);
		btnNrQuestions1 = (Button) findViewById(R.id.btn_nr_questions_1);
		btnNrQuestions2 = (Button) findViewById(R.id.btn_nr_questions_2);
		btnNrQuestions3 = (Button) findViewById(R.id.btn_nr_questions_3);
		setNrQuestionsOnClick(btnNrQuestions0, Constants.NR_QUESTIONS_OPT_0);
		setNrQuestionsOnClick(btnNrQuestions1, Constants.NR_QUESTIONS_OPT_1);
		setNrQuestionsOnClick(btnNrQuestions2, Constants.NR_QUESTIONS_OPT_2);
		setNrQuestionsOnClick(btnNrQuestions3, Constants.NR_QUESTIONS_OPT_3);

		txtCustomQuestions.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable text)
			{
				if(updatingText) return;
				// An empty field means no questions; a count over the maximum is capped and
				// written back; text that does not parse keeps the current count.
				int nr = numberOfQuestions;
				try
				{
					nr = text.length() == 0 ? 0 : Integer.parseInt(text.toString());
				}
				catch(NumberFormatException e)
				{
				}
				setNrQuestions(Math.min(nr, Constants.MAX_NR_QUESTIONS), nr > Constants.MAX_NR_QUESTIONS);
			}
		});

		setNrQuestions(questions.size(), true);

		setResult(RESULT_CANCELED);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.remove, menu);
		getMenuInflater().inflate(R.menu.next, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Remove is offered only while at least one row is toggled.
		menu.findItem(R.id.action_remove).setVisible(hasSelectedQuestions());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_next)
		{
			nextToCourseSelection();
			return true;
		}
		else if(item.getItemId() == R.id.action_remove)
		{
			removeSelectedQuestions();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onQuestionSelectedChange(int position, boolean isSelected)
	{
		((EditedQuestion) questions.get(position)).toRemove = isSelected;
		invalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Constants.CODE_SELECTION)
		{
			if(resultCode != RESULT_OK || data == null) return;

			saveQuiz(data.getExtras().<SelectableInfo>getParcelableArrayList("intent_selection_result"));
			finish();
		}
		else if(requestCode == QuestionDetailActivity.REQUEST_CODE)
		{
			if(resultCode == RESULT_CANCELED || data == null || !data.hasExtra("intent_question_answers_result")) return;

			// The number is 1-based, as QuestionCheckAdapter sent it.
			int index = Integer.parseInt(data.getExtras().getString("intent_question_number")) - 1;
			List<QuestionAnswerInfo> answers = data.getExtras().getParcelableArrayList("intent_question_answers_result");
			questions.get(index).setAnswers(answers);
			questions.get(index).setQuestionType(data.getExtras().getString("intent_question_type"));
			((QuestionCheckAdapter) listViewQuestions.getAdapter()).notifyDataSetChanged();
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

	private void setNrQuestionsOnClick(Button button, final int nr)
	{
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setNrQuestions(nr, true);
			}
		});
	}

	/**
	 * Sets the question count and highlights the matching preset button. Growing appends blank
	 * questions; shrinking drops questions from the end. updateText writes the count into the
	 * custom field without re-entering its watcher.
	 */
	private void setNrQuestions(int nr, boolean updateText)
	{
		btnNrQuestions0.setSelected(nr == Constants.NR_QUESTIONS_OPT_0);
		btnNrQuestions1.setSelected(nr == Constants.NR_QUESTIONS_OPT_1);
		btnNrQuestions2.setSelected(nr == Constants.NR_QUESTIONS_OPT_2);
		btnNrQuestions3.setSelected(nr == Constants.NR_QUESTIONS_OPT_3);

		numberOfQuestions = nr;
		if(updateText)
		{
			updatingText = true;
			txtCustomQuestions.setText(String.valueOf(nr));
			updatingText = false;
		}

		while(questions.size() < numberOfQuestions) questions.add(new EditedQuestion());
		while(questions.size() > numberOfQuestions) questions.remove(questions.size() - 1);

		((QuestionCheckAdapter) listViewQuestions.getAdapter()).notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	private boolean hasSelectedQuestions()
	{
		if(questions == null) return false;
		for(QuestionInfo question : questions)
		{
			if(question.isSelected()) return true;
		}
		return false;
	}

	private void removeSelectedQuestions()
	{
		List<QuestionInfo> kept = new ArrayList<QuestionInfo>();
		for(QuestionInfo question : questions)
		{
			if(!question.isSelected()) kept.add(question);
		}
		questions.clear();
		questions.addAll(kept);
		setNrQuestions(questions.size(), true);
	}

	/**
	 * The checks of CreateQuizActivity, then the course selection.
	 */
	private void nextToCourseSelection()
	{
		if(questions.isEmpty())
		{
			QKDialogs.ShowError(this, getResources().getString(R.string.the_quiz_requires_at_least_one_question));
			return;
		}
		if(!FieldValidator.validateEmptyField(this, getResources().getString(R.string.quiz_name), txtQuizName)
			|| !FieldValidator.validateEmptyField(this, getResources().getString(R.string.nr_of_questions), txtCustomQuestions))
		{
			return;
		}
		float totalPointCount = 0;
		for(QuestionInfo info : questions)
		{
			if(TextUtils.isEmpty(info.getAnswerString()))
			{
				QKDialogs.ShowError(this, getResources().getString(R.string.alert_question_empty));
				return;
			}
			// Only the primary answer's points count toward the total.
			totalPointCount += info.getAnswers().get(0).getPoint();
		}
		if(totalPointCount == 0)
		{
			QKDialogs.ShowError(this, getResources().getString(R.string.alert_total_point_zero));
			return;
		}

		ArrayList<CourseInfo> allCourses = new ArrayList<CourseInfo>();
		for(Course course : QuickKeyApp.getDataManager().getCourses())
		{
			allCourses.add(new CourseInfo(course));
		}
		ArrayList<CourseInfo> currentCourses = new ArrayList<CourseInfo>();
		for(Course course : quiz.getCourses())
		{
			currentCourses.add(new CourseInfo(course));
		}
		// The quiz's courses come checked; the result is every course checked on return.
		Intent intent = new Intent(this, SelectionActivity.class);
		intent.putExtra("intent_selection_title", getResources().getString(R.string.title_assign_courses));
		intent.putParcelableArrayListExtra("intent_available_selections", allCourses);
		intent.putParcelableArrayListExtra("intent_selected_selections", currentCourses);
		startActivityForResult(intent, Constants.CODE_SELECTION);
	}

	/**
	 * Writes the name, the questions in list order with their answers, and the course links; the
	 * quiz is stamped last so the sync uploads it.
	 */
	private void saveQuiz(List<SelectableInfo> selectedCourses)
	{
		DataManager dataManager = QuickKeyApp.getDataManager();
		Date now = new Date();

		txtQuizName.setText(FieldValidator.removeSpaces(txtQuizName.getText().toString()));
		quiz.setName(txtQuizName.getText().toString());

		// Stored questions no row edits any more are removed.
		List<Question> kept = new ArrayList<Question>();
		for(QuestionInfo info : questions)
		{
			if(((EditedQuestion) info).question != null) kept.add(((EditedQuestion) info).question);
		}
		for(Question question : new ArrayList<Question>(quiz.getQuestions()))
		{
			if(question.getDeleted_at() == null && !kept.contains(question))
			{
				dataManager.removeQuestionFromQuiz(quiz, question);
			}
		}

		for(int position = 0; position < questions.size(); ++position)
		{
			QuestionInfo info = questions.get(position);
			Question question = ((EditedQuestion) info).question;
			if(question == null)
			{
				question = new Question(dataManager.getNewQuestionId(), info.getAnswerLetter(), info.getAnswerText(), position, info.getQuestionType());
				dataManager.addQuestionToQuiz(quiz, question, now);
			}
			else
			{
				question.setAnswer_letter(info.getAnswerLetter());
				question.setAnswer_text(info.getAnswerText());
				question.setQuestion_type(info.getQuestionType());
				question.setPosition(position);
				dataManager.updatedQuestion(question, now);
			}
			saveAnswers(question, info.getAnswers(), now);
		}

		// Links to courses no longer chosen go; chosen courses not yet linked are added.
		List<Long> chosen = new ArrayList<Long>();
		if(selectedCourses != null)
		{
			for(SelectableInfo course : selectedCourses) chosen.add(course.getId());
		}
		List<Long> linked = new ArrayList<Long>();
		for(Course course : quiz.getCourses())
		{
			if(chosen.contains(course.getId())) linked.add(course.getId());
			else dataManager.removeQuizFromCourse(quiz, course);
		}
		for(Long courseId : chosen)
		{
			if(!linked.contains(courseId)) dataManager.addQuizToCourse(quiz, dataManager.getCourse(courseId), false);
		}

		dataManager.updatedQuiz(quiz, now);
		setResult(RESULT_OK);
	}

	/**
	 * The i-th answer shown is the i-th answer of the question that is not deleted (the order
	 * QuestionInfo read them in): those are updated, extra ones added, missing ones removed.
	 */
	private void saveAnswers(Question question, List<QuestionAnswerInfo> answers, Date now)
	{
		DataManager dataManager = QuickKeyApp.getDataManager();
		List<QuestionAnswer> stored = new ArrayList<QuestionAnswer>();
		for(QuestionAnswer answer : question.getAnswers())
		{
			if(answer.getDeleted_at() == null) stored.add(answer);
		}
		for(int i = 0; i < Math.max(stored.size(), answers.size()); ++i)
		{
			if(i >= answers.size())
			{
				dataManager.removeQuestionAnswerFromQuestion(question, stored.get(i), false);
			}
			else if(i >= stored.size())
			{
				QuestionAnswerInfo info = answers.get(i);
				dataManager.addQuestionAnswerToQuestion(question, new QuestionAnswer(dataManager.getNewQuestionAnswerId(), info.getAnswerLetters(), info.getAnswerText(), info.getPoint(), -1), now);
			}
			else
			{
				QuestionAnswer answer = stored.get(i);
				answer.setAnswer_letter(answers.get(i).getAnswerLetters());
				answer.setAnswer_text(answers.get(i).getAnswerText());
				answer.setPoint(answers.get(i).getPoint());
				dataManager.updatedQuestionAnswer(answer, now);
			}
		}
	}

	/**
	 * A row of the list: the stored question it edits (null for a row added here) and whether it
	 * is toggled for removal.
	 */
	static class EditedQuestion extends QuestionInfo
	{
		final Question question;
		boolean toRemove;

		EditedQuestion(Question question)
		{
			super(question);
			this.question = question;
		}

		/** A blank multiple choice row, as CreateQuizActivity adds them. */
		EditedQuestion()
		{
			super(Constants.QUESTION_ANSWER_A, Constants.ANSWER_TEXT_EMPTY, -1);
			this.question = null;
		}

		@Override
		public boolean isSelected()
		{
			return toRemove;
		}
	}
}
