package com.dorroza.quickkey.activities;

import static com.dorroza.quickkey.activities.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.create.CreateCourseActivity;
import com.dorroza.quickkey.activities.edit.EditCourseActivity;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseAndStudentScreensTest {

    DataManager dm;

    @Before
    public void setUp() {
        dm = logIn();
    }

    @Test
    public void createCourse() {
        CreateCourseActivity screen = start(CreateCourseActivity.class);
        ((EditText) screen.findViewById(R.id.txt_course_name)).setText("  Algebra   I ");
        ((EditText) screen.findViewById(R.id.txt_course_description)).setText("Period 2");
        menu(screen, R.id.action_save);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, dm.getCourses().size());
        assertEquals("Algebra I", dm.getCourses().get(0).getName());
        assertEquals("Period 2", dm.getCourses().get(0).getDescription());
    }
}
