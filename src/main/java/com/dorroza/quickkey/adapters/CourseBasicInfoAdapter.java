/*
 * Fills a list row with a course's name, id, student count and quiz count, reusing the recycled
 * row when the ListView offers one and inflating item_adapter_course_basic_info otherwise.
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
import com.dorroza.quickkey.adapters.data.CourseInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class CourseBasicInfoAdapter extends ArrayAdapter<CourseInfo> {

    Context context;

    public CourseBasicInfoAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    public CourseBasicInfoAdapter(Context context, int resource, List<CourseInfo> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_adapter_course_basic_info, null);
        }

        // Views are looked up on every call, and each is null-checked, so a layout that lacks one
        // of these labels still has the others filled.
        CourseInfo item = getItem(position);
        if (item != null) {
            TextView lblName = (TextView) v.findViewById(R.id.lbl_name);
            if (lblName != null) {
                lblName.setText(item.getName());
            }

            TextView lblId = (TextView) v.findViewById(R.id.lbl_course_id);
            if (lblId != null) {
                String lblKeyId = context.getResources().getString(R.string.id);
                // The id label is joined directly to the id, so any separator or spacing must come
                // from the resource string.
                lblId.setText(lblKeyId + item.getId());
            }

            TextView lblNrStudents = (TextView) v.findViewById(R.id.lbl_nr_students);
            if (lblNrStudents != null) {
                String lblKeyStudents = context.getResources().getString(R.string.students);
                // The count comes first, for example 25, then a space and the students label.
                lblNrStudents.setText(item.getNumberOfStudents() + " " + lblKeyStudents);
            }

            TextView lblNrQuizzes = (TextView) v.findViewById(R.id.lbl_nr_quizzes);
            if (lblNrQuizzes != null) {
                String lblKeyQuizzes = context.getResources().getString(R.string.quizzes);
                lblNrQuizzes.setText(item.getNumberOfQuizzes() + " " + lblKeyQuizzes);
            }
        }

        return v;
    }

}
