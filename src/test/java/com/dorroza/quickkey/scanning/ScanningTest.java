package com.dorroza.quickkey.scanning;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    private static Intent cameraIntent(Quiz quiz, long courseId, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activitycamera.class);
        intent.putExtra(Constants.ik_quiz_id, quiz.getId().longValue());
        intent.putExtra(Constants.ik_course_id, courseId);
        intent.putExtra(Constants.ik_scan_mode_result, mode);
        return intent;
    }

    @Test
    public void ticketWithStudentIdSavesThatStudentsGradedSheet() {
        ScanFixture f = new ScanFixture(true);
        Course course = f.course("Math");
        Student ann = f.student("Ann", "Lee", 1234, course);
        Quiz quiz = f.quiz("Fractions", course, "A", "B", "C");

        activitycamera screen = Robolectric.buildActivity(activitycamera.class,
                cameraIntent(quiz, course.getId(), Constants.SCAN_MODE_WITH_STUDENT_ID)).setup().get();
        Camera camera = ScanFixture.cameraOf(screen);
        ShadowCamera shadowCamera = ScanFixture.startPreview((FrameLayout) screen.findViewById(R.id.surface_camera), camera);

        shadowCamera.invokePreviewCallback(ScanFixture.blank(camera));
        assertNull(ann.getQuizSheet(quiz.getId(), course.getId()));

        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 0, "1234", "A", "B", "D"));
        assertEquals(67, ann.getQuizSheet(quiz.getId(), course.getId()).getPercentResult());
        assertEquals("Saved", ((TextView) screen.findViewById(R.id.txt_scan_status)).getText().toString());
    }
}
