/*
 * Shows each SelectableInfo's name in a one-label row inflated from item_adapter_name, reusing a
 * recycled row when the list view offers one.
 */
package com.dorroza.quickkey.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorroza.quickkey.R;
import com.dorroza.quickkey.adapters.data.SelectableInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class NameItemAdapter extends ArrayAdapter<SelectableInfo> {


    public NameItemAdapter(Context context, int resource) {
        super(context, resource);
    }

    public NameItemAdapter(Context context, int resource, List<? extends SelectableInfo> objects) {
        // The cast is unchecked; under erasure the list is passed on as it is, and the adapter
        // reads its items back as SelectableInfo.
        super(context, resource, (List<SelectableInfo>)objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentView = convertView;

        if(null == currentView){

            LayoutInflater inflater = LayoutInflater.from(getContext());

            currentView = inflater.inflate(R.layout.item_adapter_name, null);
        }

        SelectableInfo item = this.getItem(position);
        // A null item leaves the row as inflated or recycled, with no name set.
        if(item != null){

            TextView textView = (TextView)currentView.findViewById(R.id.lbl_toggle_name);

            textView.setText(item.getName());

        }

        return currentView;
    }
}
