package com.dorroza.quickkey.scanning;

import android.Manifest;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.dao.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data made through DataManager as the app's screens make it, and camera frames drawn in the
 * layout of the recogniser stand-in (stubs/recogniser/quickkey_lib.c): a grid of 48 x 27 cells,
 * the two glyphs in row 0, the ID digits in columns 1-4 from row 2, question q's bubbles A-E in
 * columns 7+6(q/25).. on row 2+q%25.
 */
final class ScanFixture {

    final DataManager dm = QuickKeyApp.getDataManager();

    /** A signed-in teacher without the pro subscription, who has seen the tutorial. */
    ScanFixture(boolean tutorialSeen) {
        dm.setUser(new User(1L, "Ann", "Teacher", "ann@school.example", "token", null, false, false,
                null, new Date(), new Date(), null, null));
        if (tutorialSeen)
            QuickKeyApp.saveSecure(Constants.TUTORIAL_FIRST_TIME_KEY, Constants.TUTORIAL_FIRST_TIME_VALUE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    Course course(String name) {
        Course course = new Course(dm.getNewCourseId(), name, "");
        dm.addCourse(course);
        return course;
    }

    Student student(String first, String last, int qkId, Course... courses) {
        Student student = new Student(dm.getNewStudentId(), first, last, "");
        student.setStudent_qk_id(qkId);
        dm.addStudent(student);
        for (Course course : courses)
            dm.addStudentToCourse(student, course, false);
        return student;
    }

    /** Multiple-choice questions with the given keys, 1 point each. */
    Quiz quiz(String name, Course course, String... keys) {
        Quiz quiz = new Quiz(dm.getNewQuizId(), name);
        quiz.setIs_locked(false);
        quiz.setIs_active(true);
        dm.addQuizUser(quiz);
        for (int i = 0; i < keys.length; i++)
            question(quiz, i, Constants.QUESTION_TYPE_MULTIPLE_CHOICE, keys[i], 1f);
        dm.addQuizToCourse(quiz, course, false);
        return quiz;
    }

    void question(Quiz quiz, int position, String type, Object... lettersAndPoints) {
        Question question = new Question(dm.getNewQuestionId(), (String) lettersAndPoints[0], "", position, type);
        dm.addQuestionToQuiz(quiz, question, new Date());
        for (int i = 0; i < lettersAndPoints.length; i += 2) {
            dm.addQuestionAnswerToQuestion(question, new QuestionAnswer(dm.getNewQuestionAnswerId(),
                    (String) lettersAndPoints[i], "", (Float) lettersAndPoints[i + 1], -1), new Date());
        }
    }

    /**
     * Plays the surface's creation as the system would, then lets the screen's delayed preview
     * start run, and returns the shadow of the camera the screen opened.
     */
    static ShadowCamera startPreview(FrameLayout container, Camera camera) {
        SurfaceView preview = (SurfaceView) container.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, container.getWidth(), container.getHeight());
        idle(Constants.TIME_PREPARE_SCAN);
        return Shadow.extract(camera);
    }

    /** The Camera1 device behind the scanning screen's ICompatCamera. */
    static Camera cameraOf(activitycamera activity) {
        Object compat = ReflectionHelpers.getField(activity, "camera");
        return ReflectionHelpers.getField(compat, "camera");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * An NV21 frame of the camera's preview size: white paper, the glyphs of the ticket with the
     * given value (0 = 10 questions, 1 = 30), the ID digits (null for none) and one entry of
     * letters per question ("" for blank).
     */
    static byte[] ticket(Camera camera, int glyphValue, String id, String... answers) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] frame = blank(w, h);
        for (int first : new int[]{0, 43}) {
            cell(frame, w, h, first, 0);
            int code = glyphValue + 1;
            for (int bit = 0; bit < 3; bit++) {
                if ((code & (4 >> bit)) != 0)
                    cell(frame, w, h, first + 1 + bit, 0);
            }
        }
        for (int d = 0; id != null && d < id.length(); d++)
            cell(frame, w, h, 1 + d, 2 + (id.charAt(d) - '0'));
        for (int q = 0; q < answers.length; q++) {
            for (char letter : answers[q].toCharArray())
                cell(frame, w, h, 7 + 6 * (q / 25) + (letter - 'A'), 2 + q % 25);
        }
        return frame;
    }

    /** An NV21 frame of the camera's preview size with nothing on it. */
    static byte[] blank(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return blank(size.width, size.height);
    }

    private static byte[] blank(int w, int h) {
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }

    private static void cell(byte[] frame, int w, int h, int col, int row) {
        for (int y = row * h / 27; y < (row + 1) * h / 27; y++)
            for (int x = col * w / 48; x < (col + 1) * w / 48; x++)
                frame[y * w + x] = 0;
    }
}
