/*
 * Shows each SelectableInfo as a row with a checkbox and a name. It keeps the item's selected flag
 * and the checkbox in step when the user taps either the checkbox or the rest of the row.
 */
package com.dorroza.quickkey.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.SelectableInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class SelectableItemAdapter extends ArrayAdapter<SelectableInfo>
{
	public SelectableItemAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
	}

	public SelectableItemAdapter(Context context, int resource, List<? extends SelectableInfo> items)
	{
		// The unchecked cast lets lists of any SelectableInfo subtype be passed; the adapter reads
		// items back through the SelectableInfo type.
		super(context, resource, (List<SelectableInfo>) items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.item_adapter_selection_toggle, null);
		}

		final SelectableInfo item = getItem(position);
		if (item != null) {
			// Get the controls in the item_adapter_selection_toggle layout
			final CheckBox checker = (CheckBox) view.findViewById(R.id.checkBox);
			final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_toggle);
			TextView txtEntityName = (TextView) view.findViewById(R.id.lbl_toggle_name);

			// setChecked does not fire the click listeners, so binding the current state here
			// toggles nothing. The listeners are replaced on each call, so a recycled row acts on
			// its new item.
			checker.setChecked(item.isSelected());
			txtEntityName.setText(item.getName());

			checker.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// The CheckBox flips its own checked state on click, so only the item needs
					// toggling to match it.
					item.toggle();
				}
			});

			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// A tap on the row outside the box does not change the CheckBox, so the new
					// state is pushed to it after toggling.
					item.toggle();
					checker.setChecked(item.isSelected());
				}
			});
		}

		return view;
	}
}
