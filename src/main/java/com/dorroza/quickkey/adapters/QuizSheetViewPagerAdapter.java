package com.dorroza.quickkey.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.fragments.pagers.QuizSheetDetailFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages one detail fragment per quiz sheet of one course. fragments and filteredQuizSheet share
 * indexes, so position i in one always matches position i in the other.
 */
public class QuizSheetViewPagerAdapter extends FragmentStatePagerAdapter
{
	/**
	 * These fragments will represent the fragments created for all the quiz sheets belonging to the active course.
	 * This list will synchronize with the <code>filteredQuizSheet</code>
	 */
	private List<QuizSheetDetailFragment> fragments;

	/**
	 * These quiz sheets will represent all the quiz sheets belonging to the active course
	 */
	private List<QuizSheet> filteredQuizSheet;

	public QuizSheetViewPagerAdapter(FragmentManager manager, List<QuizSheet> quizSheets, long courseId)
	{
		super(manager);

		this.fragments = new ArrayList<QuizSheetDetailFragment>();
		this.filteredQuizSheet = new ArrayList<QuizSheet>();

		configureDataSource(quizSheets, courseId);
	}

	public List<QuizSheet> getFilteredQuizSheets()
	{
		return filteredQuizSheet;
	}

	public List<QuizSheetDetailFragment> getFragments()
	{
		return fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	/**
	 * Configure the data source fragments and the filtered quiz sheets
	 */
	private void configureDataSource(List<QuizSheet> quizSheets, long courseId)
	{
		// Only sheets of the given course with no deleted_at are kept. An empty input gives a
		// pager with no pages.
		for (QuizSheet quizSheet : quizSheets) {
			// The quiz sheet must be from the active course and not deleted
			if (quizSheet.getCourse_id() == courseId && quizSheet.getDeleted_at() == null) {
				// Check if the quiz sheet is already on the list
				boolean quizSheetNotFound = true;
				// Linear scan per sheet, so among sheets with the same id only the first one seen
				// is kept.
				for (QuizSheet quizSheetAdded : filteredQuizSheet) {
					// Compares the unboxed values. == on the Long objects would compare identity.
					if (quizSheetAdded.getId().longValue() == quizSheet.getId().longValue()) {
						quizSheetNotFound = false;
						break;
					}
				}

				if (quizSheetNotFound) {
					this.filteredQuizSheet.add(quizSheet);
				}
			}
		}
		// Sort the quiz sheet by Student
		Collections.sort(this.filteredQuizSheet, QuizSheet.COMPARATOR_STUDENT);

		// Fragments are built after sorting so their order follows the sorted sheets.
		for (QuizSheet quizSheet : filteredQuizSheet) {
			// Create instance quiz sheet fragment for each quiz sheet
			fragments.add(QuizSheetDetailFragment.createInstance(quizSheet.getId()));
		}
	}

	/**
	 * Removes at the same index from both lists to keep them aligned. An out-of-range position
	 * throws on the first remove, before either list changes.
	 */
	public void removeAtPosition(int position)
	{
		fragments.remove(position);
		filteredQuizSheet.remove(position);

		this.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
		// pages after a removed one move to their new positions.
		return POSITION_NONE;
	}
}
