/*
 * Shows one quiz, loaded by the id in the launching intent, with its name, question count, average
 * score and taken share, plus two tabs: a questions list and a course add/remove list. onCreate
 * builds the views and fragments, then setTabsTexts and fillQuizStats fill the course count and
 * statistics. Those two methods run again whenever the courses fragment reports added or removed
 * courses, and fillQuizStats also runs after a successful edit. The options menu leads to editing,
 * deleting and results; edit and delete are refused when the quiz's owner id differs from the
 * current user's id. onResume closes the screen once the quiz can no longer be found in the data
 * manager.
 */
package com.dorroza.quickkey.activities.detail;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.edit.EditQuizActivity;
import com.dorroza.quickkey.activities.results.QuizResultActivity;
import com.dorroza.quickkey.adapters.data.CourseInfo;
import com.dorroza.quickkey.adapters.data.QuizInfo;
import com.dorroza.quickkey.adapters.data.StudentInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.fragments.lists.CoursesListAddRemoveFragment;
import com.dorroza.quickkey.fragments.lists.QuestionsListFragment;
import com.dorroza.quickkey.scanning.ActivitySelectMode;
import com.dorroza.quickkey.utils.QKDialogs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as the courses fragment's delegate, so changes to the quiz's course assignments come
 * back through onCoursesAdded and onCoursesRemoved.
 */
public class QuizDetailActivity  extends FragmentActivity implements CoursesListAddRemoveFragment.CoursesAddRemoveDelegate
{
    /**
     * Set in onCreate from the data manager; most methods below dereference it without a check, so
     * they rely on onCreate having found the quiz.
     */
    Quiz quiz;

    TextView lblQuizName;
    TextView lblNrQuestions;
    TextView lblNrUntaken;
    TextView txtAverageScore;

    /**
     * Kept across calls to fillQuizStats; only whether untakenStudents is empty is read here.
     */
    List<StudentInfo> takenStudents;
    List<StudentInfo> untakenStudents;

    ProgressBar prgBar;
    /**
     * Set by fillQuizStats when the quiz has courses and no untaken student remains.
     */
    boolean complete;

    /**
     * Tags given to newTabSpec to tell the tabs apart inside the TabHost.
     */
    String tabQuestions = "questions";
    String tabCourse = "courses";
    String tabResults = "results";


    /**
     * Text view inside the courses tab indicator, kept so setTabsTexts can rewrite the course
     * count after assignments change.
     */
    TextView coursesTab;
    /**
     * The lint suppression covers inflating the tab indicators with a null parent, since no parent
     * view exists for them yet.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz_detail);
        
        final ActionBar actionBar = getActionBar();
        
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);

        ((TextView)findViewById(R.id.title_custom)).setText(getResources().getString(R.string.title_quiz_detail));
        backButton();
        
        lblQuizName = (TextView)findViewById(R.id.lbl_quiz_name);
        lblNrQuestions = (TextView)findViewById(R.id.lbl_nr_questions);
        lblNrUntaken = (TextView)findViewById(R.id.lbl_nr_untaken);

        // quiz starts null on every new instance, so this branch runs on each creation, including
        // re-creation, and the quiz is reread from the store by id.
        if(quiz == null)
        {
            Intent intent = getIntent();
            // A missing extra gives 0, which is looked up like any other id.
            long quizId = intent.getLongExtra("intent_selected_quiz", 0);

            this.quiz = QuickKeyApp.getDataManager().getQuiz(quizId);
            if (this.quiz == null)
            {
                // finish() does not end onCreate, so the return is needed to keep the code below
                // from dereferencing a null quiz.
                finish();
                return;
            }
        }

        lblQuizName.setText(quiz.getName());
        lblNrQuestions.setText(quiz.getQuestions().size() + " " + getResources().getString(R.string.questions));

        takenStudents = new ArrayList<StudentInfo>();
        untakenStudents = new ArrayList<StudentInfo>();
        prgBar = (ProgressBar) findViewById(R.id.progress_bar_quiz);
        txtAverageScore = (TextView) findViewById(R.id.lbl_avg_score);

        TabHost tabHost = (TabHost) findViewById(R.id.quiz_detail_tabhost);

        // setup() must run before addTab when the TabHost is found by id instead of being hosted
        // by a TabActivity.
        tabHost.setup();

        tabHost.setBackgroundColor(getResources().getColor(R.color.background_tab_host));
        // Removing the divider lets the left and right segmented indicators sit against each
        // other.
        tabHost.getTabWidget().setDividerDrawable(null);

        View tabIndicator = getLayoutInflater().inflate(R.layout.tab_widget_segmented_left, null);

        TextView tabTextView = (TextView) tabIndicator.findViewById(R.id.tab_txt_view);
        tabTextView.setText(getResources().getString(R.string.questions));

        tabHost.addTab(tabHost.newTabSpec(tabQuestions).setContent(R.id.tab_questions).setIndicator(tabIndicator));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        QuestionsListFragment questionsFragment = new QuestionsListFragment().setQuiz(quiz);
        fragmentTransaction.add(R.id.tab_questions, questionsFragment);
        fragmentTransaction.commit();

        // The right segment's text is left unset here; setTabsTexts fills it with the course
        // count.
        tabIndicator = getLayoutInflater().inflate(R.layout.tab_widget_segmented_right, null);
        coursesTab = (TextView) tabIndicator.findViewById(R.id.tab_txt_view);
        tabHost.addTab(tabHost.newTabSpec(tabCourse).setContent(R.id.tab_courses).setIndicator(tabIndicator));

        FragmentManager coursesFragmentManager = getSupportFragmentManager();
        FragmentTransaction coursesTransaction = coursesFragmentManager.beginTransaction();
        // The courses fragment gets a QuizInfo wrapper of the quiz and this activity as its
        // add/remove delegate.
        CoursesListAddRemoveFragment coursesFragment = new CoursesListAddRemoveFragment().setQuiz(new QuizInfo(this.quiz)).setAddRemoveSelectionDelegate(this);
        coursesTransaction.add(R.id.tab_courses, coursesFragment);
        coursesTransaction.commit();

        // Must come after coursesTab is assigned, because setTabsTexts writes into it.
        setTabsTexts();

        // Must come after prgBar, txtAverageScore and both student lists are set, since
        // fillQuizStats uses all of them.
        fillQuizStats();

    }
    /**
     * Starts the scanning mode screen with this quiz preselected: the quiz id goes under
     * Constants.ik_quiz_id and the flag marks the selection.
     */
    public void ScanQuiz(View v) {
        Intent intent = new Intent(v.getContext(), ActivitySelectMode.class);
        intent.putExtra(Constants.ik_quiz_id, quiz.getId().longValue());
        intent.putExtra("is_quiz_selected", true);
        startActivity(intent);
    }

    /**
     * Has three outcomes for the untaken label: no courses gives the unassigned text, an empty
     * untaken list gives the complete text, otherwise the untaken count followed by the untaken
     * string. The average score gets a "%" suffix, e.g. 80 shows as "80%".
     */
    private void fillQuizStats()
    {
        // A new wrapper is built on each call instead of being kept in a field.
        QuizInfo qInfo = new QuizInfo(this.quiz);

        txtAverageScore.setText(qInfo.getAverageScore() + "%");
        prgBar.setProgress(qInfo.getPercentTaken());

        // Returning early skips filling the student lists, so complete is not touched for an
        // unassigned quiz.
        if(quiz.getCourses().size() == 0)
        {
            lblNrUntaken.setText(getResources().getString(R.string.quiz_unnasigned));
            lblNrUntaken.setCompoundDrawables(null, null, null, null);
            return;
        }
        quiz.fillTakenAndUntakenStudentsLists(takenStudents, untakenStudents);
        // A quiz assigned only to courses with no students also leaves this list empty and is
        // shown as complete.
        if(untakenStudents.size() == 0)
        {
            complete = true;
            lblNrUntaken.setText(getResources().getString(R.string.complete));
            lblNrUntaken.setCompoundDrawables(null, null, null, null);
        }
        else
            lblNrUntaken.setText(qInfo.getUntakenNumber() + " " + getResources().getString(R.string.untaken));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose edit, delete and results items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.edit_delete_results, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_edit:
                editQuiz();
                return true;
            case R.id.action_delete:
                deleteQuiz();
                return true;
            case R.id.action_results:
                showResults();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Guards the case where onCreate found no quiz and never set the field.
        if(quiz == null)
            return;

        // The quiz may have been deleted while another activity was on top, so it is looked up
        // again by id; when it still exists only the tab text is refreshed, not the stats labels.
        if(QuickKeyApp.getDataManager().getQuiz(quiz.getId()) == null)
        {
            finish();
        }
        else
        {
            setTabsTexts();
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

    /**
     * A null had-answer flag is first stored as false and saved, so the getHad_answer() test below
     * never unboxes null. The owner check runs before the locked or answered check, so a shared
     * quiz always gets the sharing message.
     */
    public void editQuiz()
    {
        if(quiz.getHad_answer() == null)
        {
            quiz.setHad_answer(false);
            QuickKeyApp.getDataManager().updatedQuiz(quiz, new Date());
        }
        DataManager dataManager = QuickKeyApp.getDataManager();
        // Ids are compared as int values, so two equal boxed ids match even when they are
        // different objects.
        if(quiz.getUser_qk_id().intValue() != dataManager.getUser().getId().intValue())
            QKDialogs.ShowError(this, getResources().getString(R.string.validation_share_quiz));
        else if(quiz.getIs_locked() || quiz.getHad_answer())
            QKDialogs.ShowError(this, getResources().getString(R.string.the_quiz_cannot_be_modified));
        else
        {
            Intent intent = new Intent(getApplicationContext(), EditQuizActivity.class);
            intent.putExtra("intent_selected_quiz", quiz.getId());
            // Request code 201 is the one onActivityResult handles. The name, question count
            // and stats are refreshed afterwards.
            startActivityForResult(intent, Constants.CODE_EDIT);
        }

    }

    /**
     * Only the owner can delete; the deletion runs from the confirmation dialog's OK callback, and
     * cancelling does nothing.
     */
    public void deleteQuiz()
    {
        DataManager dataManager = QuickKeyApp.getDataManager();
        if(quiz.getUser_qk_id().intValue() != dataManager.getUser().getId().intValue()) {
            QKDialogs.ShowError(this, getResources().getString(R.string.validation_share_quiz));
        }
        else {
            QKDialogs.ShowConfirmationDialog(this, getResources().getString(R.string.delete_quiz_confirmation), new QKDialogs.DialogConfirmCallback() {
                @Override
                public void onOkPressed() {
                    // The quiz handed to deleteQuiz is fetched again by id instead of being taken
                    // from the field.
                    QuickKeyApp.getDataManager().deleteQuiz(QuickKeyApp.getDataManager().getQuiz(quiz.getId().longValue()));

                    QuickKeyApp.triggerNeedUpdate();
                    // Closing right after deletion leaves no screen showing the removed quiz.
                    finish();
                }

                @Override
                public void onCancelPressed() {
                }
            });


        }
    }

    public void showResults()
    {
        // Passes the quiz id under the same extra key onCreate reads.
        Intent intent = new Intent(this, QuizResultActivity.class);
        intent.putExtra("intent_selected_quiz", quiz.getId());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit request with RESULT_OK refreshes the labels, and it reads name and
        // questions from the existing quiz field without reloading it from the data manager.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constants.CODE_EDIT:
                if (resultCode == RESULT_OK) {
                    lblQuizName.setText(quiz.getName());
                    lblNrQuestions.setText(quiz.getQuestions().size() + " " + getResources().getString(R.string.questions));
                    fillQuizStats();
                }
        }

    }

    @Override
    public void onCoursesAdded(List<CourseInfo> courses)
    {
        // Add quiz to course(s)
        for(CourseInfo course : courses)
        {
            // Each course is looked up by id and the quiz is attached with a false flag, one
            // course at a time; the tab count and stats are refreshed once after the loop.
            QuickKeyApp.getDataManager().addQuizToCourse(quiz, QuickKeyApp.getDataManager().getCourse(course.getId()), false);
        }
        setTabsTexts();
        fillQuizStats();
    }

    @Override
    public void onCoursesRemoved(CourseInfo course)
    {
        // The course is fetched by id from the data manager before the quiz is detached from it.
        DataManager dataManager = QuickKeyApp.getDataManager();
        Course c = dataManager.getCourse(course.getId());
        dataManager.removeQuizFromCourse(quiz, c);

        setTabsTexts();
        fillQuizStats();
    }

    /**
     * Counts are taken from the quiz-by-course list: 0 or 1 uses the singular course string and 2
     * or more the plural, e.g. 2 gives the courses string followed by ": 2".
     */
    private void setTabsTexts() {
        List<?> quizbyCourses = quiz.getQuizByCourseList();

        if (quizbyCourses.size() <= 1)
            coursesTab.setText(getResources().getString(R.string.course) + ": " + quizbyCourses.size());
        else
            coursesTab.setText(getResources().getString(R.string.courses) + ": " + quizbyCourses.size());
    }
}
