/*
 * Generic picker. The caller passes the available items, the already chosen ones, a title and a
 * hide flag in the intent; chosen items are either pre-toggled or dropped from the list by id, and
 * the done menu item returns every toggled item with RESULT_OK. Without the available list the
 * screen closes at once.
 */
package com.dorroza.quickkey.activities.selections;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.SelectableItemAdapter;
import com.dorroza.quickkey.adapters.data.SelectableInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectionActivity extends Activity {

    /**
     * Shown by the adapter and read again by returnSelections, so the toggled state is read off
     * the same objects the list displays.
     */
    List<SelectableInfo> availableSelections;
    ListView listViewStudentsByName;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_custom);
        TextView title = (TextView) findViewById(R.id.title_custom);
        empty = (TextView) findViewById(R.id.textViewEmpty);

        Bundle bundle = this.getIntent().getExtras();

        // With no extras the title is empty.
        title.setText(bundle != null ? bundle.getString("intent_selection_title", "") : "");

        backButton();

        // The title and back button are set up before this check, but the screen closes when there
        // is nothing to choose from.
        if(bundle==null || !bundle.containsKey("intent_available_selections")) {
            finish();
            return;
        }

        availableSelections = bundle.getParcelableArrayList("intent_available_selections");
        ArrayList<SelectableInfo> chosenStudents = bundle.getParcelableArrayList("intent_selected_selections");
        boolean hideSelected = bundle.getBoolean("intent_hide_already_selected", false);

        // Must run before the adapter is built, since it can remove items from the list.
        configureSelections(availableSelections, chosenStudents, hideSelected);

        listViewStudentsByName = (ListView) findViewById(R.id.list_selection);
        SelectableItemAdapter adapter = new SelectableItemAdapter(this, R.layout.item_adapter_selection_toggle, availableSelections);
        // When the list is empty, for instance because hiding removed every item, the list gets no
        // adapter and the message fills the layout; otherwise the message shrinks to a tiny hidden
        // box.
        if (availableSelections.size() > 0){
            empty.setVisibility(View.INVISIBLE);
            empty.setLayoutParams(new LinearLayout.LayoutParams(1,5));
            listViewStudentsByName.setAdapter(adapter);
        }
        else {
            empty.setVisibility(View.VISIBLE);
            empty.setText(getResources().getString(R.string.the_student_are_in_all_course));
            empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * For each chosen item, finds the first available item with the same id and removes it when
     * hiding or toggles it otherwise. Example: available ids 1, 2, 3 and chosen [2] give 1, 3 when
     * hiding, else all three with 2 toggled. A null chosen list leaves everything unchanged.
     */
    private void configureSelections(List<SelectableInfo> availableSelections, List<SelectableInfo> selectedSelections, boolean hideSelected) {
        Iterator<SelectableInfo> selections;
        boolean keepGoing;

        if(selectedSelections==null)
            return;

        for(SelectableInfo selectionCached : selectedSelections) {
            keepGoing = true;

            selections = availableSelections.iterator();
            while (keepGoing && selections.hasNext()) {
                SelectableInfo selection = selections.next();

                if (selectionCached.getId() == selection.getId()) {
                    if (hideSelected) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the scan.
                        selections.remove();
                    }
                    else {
                        selection.toggle();
                    }
                    // Only the first match per chosen item is handled.
                    keepGoing = false;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.students_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {
            returnSelections();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void backButton() {
        ImageView img = (ImageView) findViewById(R.id.back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving by the back image reports RESULT_CANCELED and no data.
                setResult(RESULT_CANCELED);
                onBackPressed();

            }
        });
    }

    /**
     * Returns the toggled items in display order; an empty list is still returned with RESULT_OK.
     */
    public void returnSelections() {

        List<SelectableInfo> selectedSelections = new ArrayList<>();
        for(SelectableInfo selection: availableSelections) {
            if(selection.isSelected())
                selectedSelections.add(selection);
        }

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("intent_selection_result", (ArrayList<? extends Parcelable>) selectedSelections);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK,returnIntent);
        finish();

    }
}
