/*
 * Lists the most recent quizzes, newest first, and opens the taken-quiz detail screen for a tapped
 * entry. loadRecentQuiz reads all recent entries, sorts them by update time and keeps up to a
 * preference-defined number whose quiz and course still exist, deleting stale entries from storage
 * as it goes. The adapter holds recentQuizzes, so that list is cleared and refilled in place and
 * the adapter is notified on the UI thread. A start-scanning prompt is shown instead when no
 * entries remain.
 */
package com.dorroza.quickkey.fragments.lists;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.test.UiThreadTest;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.detail.TakenQuizDetailActivity;
import com.dorroza.quickkey.adapters.RecentQuizAdapter;
import com.dorroza.quickkey.adapters.data.RecentQuizInfo;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.RecentQuiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RecentQuizListFragment extends Fragment {

    ListView listviewRecentQuizzes;
    LinearLayout contain_list_recent_quiz;
    List<RecentQuizInfo> recentQuizzes;
    TextView startScan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_recent_quizzes, container, false);
        startScan = (TextView) rootView.findViewById(R.id.textViewStartScanning3);
        listviewRecentQuizzes = (ListView) rootView.findViewById(R.id.list_recent_quiz);
        contain_list_recent_quiz = (LinearLayout) rootView.findViewById(R.id.contain_list_recent_quiz);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Replaces the menu with the empty one, so no items already in the menu remain.
        inflater.inflate(R.menu.empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        recentQuizzes = new ArrayList<>();
        RecentQuizAdapter adapter = new RecentQuizAdapter(getActivity(), R.layout.item_adapter_course_basic_info, recentQuizzes);
        listviewRecentQuizzes.setAdapter(adapter);

        listviewRecentQuizzes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TakenQuizDetailActivity.class);
                // The position indexes recentQuizzes, the same list the adapter shows.
                intent.putExtra("intent_selected_quiz", recentQuizzes.get(position).getQuizId());
                startActivity(intent);
            }
        });
        // initial get recentQuiz from db
        loadRecentQuiz();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadRecentQuiz();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is loaded in onActivityCreated, onStart and onResume, so returning to the
        // screen picks up new entries.
        loadRecentQuiz();
    }

    public void loadRecentQuiz() {
        recentQuizzes.clear();
        List<RecentQuiz> listRecentQuiz = QuickKeyApp.getDataManager().getAllRecentQuizzes();
        if (listRecentQuiz.size() > 0) {
            if (startScan != null) {
                startScan.setVisibility(View.INVISIBLE);
                // A 1 by 5 layout keeps the hidden prompt from taking space while the list is
                // shown.
                startScan.setLayoutParams(new LinearLayout.LayoutParams(1, 5));
            }
            // sort listRecentQuiz by updated_at, newest first
            Collections.sort(listRecentQuiz, new Comparator<RecentQuiz>() {
                public int compare(RecentQuiz one, RecentQuiz other) {
                    // The arguments are reversed so later timestamps sort first.
                    return (other.getUpdated_at()).compareTo(one.getUpdated_at());
                }
            });

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // The preference is stored as a string and defaults to 10; a non-numeric value makes
            // parseInt throw NumberFormatException.
            int nroRecentQuizzes = Integer.parseInt(sharedPref.getString("prefNroRecentQuiz", "10"));
            // i counts shown entries, starting at 1. With a limit of 10, the loop breaks on
            // reaching the eleventh valid entry. Deleted entries are not counted.
            int i = 1;
            for (Iterator<RecentQuiz> iterator = listRecentQuiz.iterator(); iterator.hasNext(); ) {
                RecentQuiz r = iterator.next();
                if (i > nroRecentQuizzes) {
                    break;
                }
                Course course = QuickKeyApp.getDataManager().getCourse(r.getCourse_id());
                Quiz quiz = QuickKeyApp.getDataManager().getQuiz(r.getQuiz_id());
                if (quiz == null) {
                    // The entry is removed from storage and from the local list, so the size check
                    // after the loop sees the removal.
                    r.delete();
                    iterator.remove();
                } else {
                    if (course != null) {
                        RecentQuizInfo recentQuizInfo = new RecentQuizInfo(r);
                        recentQuizzes.add(recentQuizInfo);
                        i++;
                    } else {
                        // delete recentQuiz which hasn't course
                        r.delete();
                        iterator.remove();
                    }
                }
            }
        } else {
            startScan.setVisibility(View.VISIBLE);
        }
        // update layoutparent
        if (listRecentQuiz.size() <= 0) {
            // This is checked again after the loop: if every entry was stale and removed, the size
            // is now 0 and the prompt is restored to full size.
            startScan.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            startScan.setVisibility(View.VISIBLE);
        }
        // update listview
        updateListView();
    }

    public boolean isListViewOnTop() {
        if (listviewRecentQuizzes.getChildCount() == 0) return true;
        // An empty list counts as on top. Otherwise the first row must be position 0 with its top
        // at 0.
        return listviewRecentQuizzes.getFirstVisiblePosition() == 0 && listviewRecentQuizzes.getChildAt(0).getTop() == 0;
    }

    @UiThreadTest
    private void updateListView() {
        // The adapter refresh runs only while the fragment is attached to an activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ArrayAdapter) listviewRecentQuizzes.getAdapter()).notifyDataSetChanged();
                }
            });
        }
    }
}
