package com.dorroza.quickkey.activities.results;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.fragments.results.ResultQuizQuestionsFragment;
import com.dorroza.quickkey.fragments.results.ResultQuizStudentsFragment;

/**
 * Displays the results of a quiz by student and by question
 */
public class QuizResultActivity extends FragmentActivity
{

    Quiz   quiz;

    String tabStudents  = "students";
    String tabQuestions = "questions";

    /**
     * Loads the quiz from the intent and builds two tabs, each filled by its own fragment.
     */
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);

        // Configure Action Bar
        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.action_bar_custom);

        TextView title = (TextView) findViewById(R.id.title_custom);
        backButton();

        if (quiz == null)
        {
            // Read as a long with default 0L, so a missing extra is looked up as id 0.
            long quizId = getIntent().getLongExtra("intent_selected_quiz", 0L);
            quiz = QuickKeyApp.getDataManager().getQuiz(quizId);

            // Everything below uses quiz, so stop here.
            if (quiz == null)
            {
                finish();
                return;
            }
        }

        TabHost tabHost = (TabHost) findViewById(R.id.tab_host_quiz_results);
        // setup() must run before addTab on a TabHost found by id.
        tabHost.setup();

        tabHost.setBackgroundColor(getResources().getColor(R.color.background_tab_host));
        tabHost.getTabWidget().setDividerDrawable(null);

        // ---------------------------------------------

        View tabStudentView = getLayoutInflater().inflate(R.layout.tab_widget_segmented_left, null);
        TextView tabStudentText = (TextView) tabStudentView.findViewById(R.id.tab_txt_view);
        tabStudentText.setText(getResources().getString(R.string.by_student));
        tabHost.addTab(tabHost.newTabSpec(tabStudents).setContent(R.id.tab_by_students)
                .setIndicator(tabStudentView));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The students fragment receives only the quiz id and goes into the students tab
        // container. A recreated activity has it back already, arguments and all.
        if (savedInstanceState == null)
            ft.add(R.id.tab_by_students, ResultQuizStudentsFragment.createInstance(quiz.getId()));
        ft.commit();

        // ---------------------------------------------

        View tabQuestionView = getLayoutInflater().inflate(R.layout.tab_widget_segmented_right,
                null);
        TextView tabQuestionText = (TextView) tabQuestionView.findViewById(R.id.tab_txt_view);
        tabQuestionText.setText(getResources().getString(R.string.by_question));
        tabHost.addTab(tabHost.newTabSpec(tabQuestions).setContent(R.id.tab_by_questions)
                .setIndicator(tabQuestionView));

        FragmentTransaction questionsTransaction = getSupportFragmentManager().beginTransaction();
        // The questions fragment takes the quiz alone, with no course, so its results are not
        // limited to one course. As above, a recreated activity has it back already.
        if (savedInstanceState == null)
            questionsTransaction.add(R.id.tab_by_questions, ResultQuizQuestionsFragment.getInstance(quiz));
        questionsTransaction.commit();

        // ---------------------------------------------

        title.setText(quiz.getName());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up R.id.back, so it must run after setContentView and setCustomView.
     */
    public void backButton()
    {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                QuizResultActivity.this.onBackPressed();
            }
        });
    }
}
