/*
 * Drives the scanning screens end to end under Robolectric. Each test builds its data through
 * ScanFixture, starts activitycamera or one of the screens that lead to it, brings the camera
 * surface to life and feeds drawn NV21 frames through the shadow camera's preview callback, then
 * checks the saved quiz sheets, status texts, dialogs and intents. Each next screen is built from
 * the intent that the previous screen's shadow recorded, and results go back through
 * receiveResult, so lifecycle calls follow the order the system would use. A CameraManager shadow
 * at the end tests back-camera selection and an open that fails.
 */
package com.dorroza.quickkey.scanning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.DashboardActivity;
import com.dorroza.quickkey.adapters.ManualEntryAdapter;
import com.dorroza.quickkey.activities.selections.ChooseCourseToScanActivity;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.dao.QuizSheet;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.fragments.MarkAllStudentIDFragment;
import com.dorroza.quickkey.fragments.tutorial.tutorialscan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives each test a fresh application, so the DataManager and secure
 * storage that ScanFixture fills start empty in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {

    /**
     * Builds the launch intent of the camera screen from the three extras it reads: the quiz id,
     * the course id and the scan mode. The quota test passes -1 as the course id to reach the path
     * where the screen asks for a course.
     */
    private static Intent cameraIntent(Quiz quiz, long courseId, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activitycamera.class);
        intent.putExtra(Constants.ik_quiz_id, quiz.getId().longValue());
        intent.putExtra(Constants.ik_course_id, courseId);
        intent.putExtra(Constants.ik_scan_mode_result, mode);
        return intent;
    }

    /**
     * Checks that a blank frame saves nothing and that a ticket whose ID matches a course member
     * saves a graded sheet for that student.
     */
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

        // A frame with no marks must not create a sheet, so the null check rules out a sheet
        // written before any ticket is read.
        shadowCamera.invokePreviewCallback(ScanFixture.blank(camera));
        assertNull(ann.getQuizSheet(quiz.getId(), course.getId()));

        // Keys are A, B, C and the ticket marks A, B, D, so 2 of 3 one-point questions are right,
        // which the test expects as 67 percent.
        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 0, "1234", "A", "B", "D"));
        assertEquals(67, ann.getQuizSheet(quiz.getId(), course.getId()).getPercentResult());
        assertEquals("Saved", ((TextView) screen.findViewById(R.id.txt_scan_status)).getText().toString());
    }

    /**
     * Feeds four kinds of rejected ticket in turn and then checks that the only sheet stored is
     * Ann's first one.
     */
    @Test
    public void unknownIdOrStudentOutsideTheCourseShowsTheStatusAndSavesNothing() {
        ScanFixture f = new ScanFixture(true);
        Course course = f.course("Math");
        Student ann = f.student("Ann", "Lee", 1234, course);
        Student bob = f.student("Bob", "Kay", 5678);
        Quiz quiz = f.quiz("Fractions", course, "A", "B", "C");

        activitycamera screen = Robolectric.buildActivity(activitycamera.class,
                cameraIntent(quiz, course.getId(), Constants.SCAN_MODE_WITH_STUDENT_ID)).setup().get();
        Camera camera = ScanFixture.cameraOf(screen);
        ShadowCamera shadowCamera = ScanFixture.startPreview((FrameLayout) screen.findViewById(R.id.surface_camera), camera);
        TextView status = (TextView) screen.findViewById(R.id.txt_scan_status);

        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 0, "9999", "A", "B", "C"));
        assertEquals(Constants.STATUS_ID_NOT_RECOGNIZED, status.getText().toString());

        // Before each further ticket the main looper runs for REMAIN_TIME_TO_NEXT_SCAN, the pause
        // the test leaves between two reads.
        ScanFixture.idle(Constants.REMAIN_TIME_TO_NEXT_SCAN);
        // Bob exists with ID 5678 but was created with no course, so his ID is known yet he is not
        // in Math.
        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 0, "5678", "A", "B", "C"));
        assertEquals(Constants.STATUS_NOT_IN_COURSE, status.getText().toString());

        // a digit left blank, and a student whose sheet is already in
        ScanFixture.idle(Constants.REMAIN_TIME_TO_NEXT_SCAN);
        // Three digits leave the fourth ID column empty, which is a different status from an ID
        // that is complete but unknown.
        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 0, "123", "A", "B", "C"));
        assertEquals(Constants.STATUS_UNABLE_TO_READ_STUDENT_ID, status.getText().toString());
        ScanFixture.idle(Constants.REMAIN_TIME_TO_NEXT_SCAN);
        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 0, "1234", "A", "B", "C"));
        ScanFixture.idle(Constants.REMAIN_TIME_TO_NEXT_SCAN);
        // The second ticket for 1234 marks every answer C, so if it were saved the score would
        // drop to 33; the assertion of 100 below shows the first sheet was kept.
        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 0, "1234", "C", "C", "C"));
        assertEquals(Constants.STATUS_ALREADY_TAKEN, status.getText().toString());
        assertEquals(100, ann.getQuizSheet(quiz.getId(), course.getId()).getPercentResult());

        assertNull(bob.getQuizSheet(quiz.getId(), course.getId()));
        // Exactly one active sheet in the database confirms that none of the rejected tickets
        // wrote a sheet under some other student.
        assertEquals(1, f.dm.getActiveQuizSheetsFromDB().size());
    }

    /**
     * Walks the full path from the dashboard's scan button without a student ID: mode,
     * confirmation dialog, quiz list, camera, then student list, ending with the sheet saved for
     * the student picked after the read.
     */
    @Test
    public void fromTheScanButtonWithoutStudentIdTheQuizThenTheStudentArePickedAndTheSheetIsSaved() {
        ScanFixture f = new ScanFixture(true);
        Course course = f.course("Math");
        f.student("Ann", "Lee", 1234, course);
        // Bob gets 0 as his ID number; in this mode the ticket has no ID and the student comes
        // from the list.
        Student bob = f.student("Bob", "Kay", 0, course);
        Quiz quiz = f.quiz("Fractions", course, "A", "B", "C");

        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        dashboard.findViewById(R.id.action_button_rabbit).performClick();
        ActivitySelectMode mode = Robolectric.buildActivity(ActivitySelectMode.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        mode.findViewById(R.id.btn_without_student_id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper, so the started
        // quiz-selection intent is recorded before it is read.
        ScanFixture.idle(0);

        ActivitySelectQuiz selectQuiz = Robolectric.buildActivity(ActivitySelectQuiz.class,
                shadowOf(mode).getNextStartedActivity()).setup().get();
        ListView quizzes = (ListView) selectQuiz.findViewById(R.id.list_quizzes);
        quizzes.performItemClick(null, 0, 0);

        Intent toCamera = shadowOf(selectQuiz).getNextStartedActivity();
        ActivityController<activitycamera> controller = Robolectric.buildActivity(activitycamera.class, toCamera).setup();
        activitycamera screen = controller.get();
        Camera camera = ScanFixture.cameraOf(screen);
        // The ticket carries no ID digits; its answers A, C, C against keys A, B, C give 2 of 3.
        ScanFixture.startPreview((FrameLayout) screen.findViewById(R.id.surface_camera), camera)
                .invokePreviewCallback(ScanFixture.ticket(camera, 0, null, "A", "C", "C"));

        // the student is picked for the sheet just read
        ShadowActivity.IntentForResult toStudents = shadowOf(screen).getNextStartedActivityForResult();
        // The camera screen is paused and stopped while the student list is in front, and
        // restarted and resumed after the result arrives, in the order the system would use.
        controller.pause().stop();
        ActivitySelectStudent selectStudent = Robolectric.buildActivity(ActivitySelectStudent.class,
                toStudents.intent).setup().get();
        ListView students = (ListView) selectStudent.findViewById(R.id.list_students);
        // Rows show last name before first name, and the test expects Kay ahead of Lee in the
        // first row.
        assertEquals("Kay Bob", students.getItemAtPosition(0));
        students.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(selectStudent).getResultCode());
        // The student list's result intent is handed to the camera screen as the answer to the
        // request it started.
        shadowOf(screen).receiveResult(toStudents.intent, Activity.RESULT_OK, shadowOf(selectStudent).getResultIntent());
        controller.restart().resume();

        assertEquals(67, bob.getQuizSheet(quiz.getId(), course.getId()).getPercentResult());
    }

    /**
     * Covers manual entry opened from the camera's menu: the student comes from the student list,
     * the answers are tapped row by row, and Done saves and closes the screen.
     */
    @Test
    public void manualEntryFromTheCameraSavesTheTypedAnswersOfThePickedStudent() {
        ScanFixture f = new ScanFixture(true);
        Course course = f.course("Math");
        Student ann = f.student("Ann", "Lee", 1234, course);
        Quiz quiz = f.quiz("Fractions", course, "A", "B", "C");

        activitycamera screen = Robolectric.buildActivity(activitycamera.class,
                cameraIntent(quiz, course.getId(), Constants.SCAN_MODE_WITH_STUDENT_ID)).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_manual_entry);
        ActivityManualEntry manual = Robolectric.buildActivity(ActivityManualEntry.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        ((View) manual.findViewById(R.id.txt_Student).getParent()).performClick();
        ShadowActivity.IntentForResult toStudents = shadowOf(manual).getNextStartedActivityForResult();
        ActivitySelectStudent selectStudent = Robolectric.buildActivity(ActivitySelectStudent.class,
                toStudents.intent).setup().get();
        ((ListView) selectStudent.findViewById(R.id.list_students)).performItemClick(null, 0, 0);
        shadowOf(manual).receiveResult(toStudents.intent, Activity.RESULT_OK, shadowOf(selectStudent).getResultIntent());
        // Lets main-looper work posted within 100 ms after the result run, before the answer rows
        // are read.
        ScanFixture.idle(100);

        ListView rows = (ListView) manual.findViewById(R.id.list_answers);
        // One tapped letter per row, A, C, C, against keys A, B, C: 2 of 3 right, which the test
        // expects as 67.
        int[] typed = {R.id.question_a, R.id.question_c, R.id.question_c};
        for (int i = 0; i < typed.length; i++)
            rows.getChildAt(i).findViewById(typed[i]).performClick();
        shadowOf(manual).clickMenuItem(R.id.action_done);

        assertEquals(67, ann.getQuizSheet(quiz.getId(), course.getId()).getPercentResult());
        assertTrue(manual.isFinishing());

        // switched off again, a recycled row takes no taps
        ManualEntryAdapter adapter = (ManualEntryAdapter) rows.getAdapter();
        // With selection switched off, row 0's view is handed back as the recycled view for
        // position 1; the checks below require that reuse to leave the B bubble disabled and with
        // no click listener.
        adapter.setSelectable(false);
        View row = adapter.getView(1, rows.getChildAt(0), rows);
        assertFalse(row.findViewById(R.id.question_b).isEnabled());
        assertFalse(row.findViewById(R.id.question_b).hasOnClickListeners());
    }

    /**
     * The quiz has one multiple-choice question worth 1 and one open-response question whose
     * answers are worth 2, 1 and 0, so the best score is 3 points.
     */
    @Test
    public void openResponseQuizRemindsThenTheManualGradeChangesTheScore() {
        ScanFixture f = new ScanFixture(true);
        Course course = f.course("Math");
        Student ann = f.student("Ann", "Lee", 1234, course);
        Quiz quiz = f.quiz("Essay", course, "A");
        f.question(quiz, 1, Constants.QUESTION_TYPE_OPEN_RESPONSE, "A", 2f, "B", 1f, "C", 0f);

        activitycamera screen = Robolectric.buildActivity(activitycamera.class,
                cameraIntent(quiz, course.getId(), Constants.SCAN_MODE_WITH_STUDENT_ID)).setup().get();
        Camera camera = ScanFixture.cameraOf(screen);
        // Question 1 is marked A and the open question is left blank, giving 1 of 3 points, which
        // the test expects as 33.
        ScanFixture.startPreview((FrameLayout) screen.findViewById(R.id.surface_camera), camera)
                .invokePreviewCallback(ScanFixture.ticket(camera, 0, "1234", "A", ""));
        QuizSheet sheet = ann.getQuizSheet(quiz.getId(), course.getId());
        assertEquals(33, sheet.getPercentResult());

        // Runs pending fragment transactions so that the reminder fragment can be found by its
        // tag.
        screen.getFragmentManager().executePendingTransactions();
        MarkAllStudentIDFragment reminder = (MarkAllStudentIDFragment)
                screen.getFragmentManager().findFragmentByTag(MarkAllStudentIDFragment.FRG_TAG);
        reminder.getView().findViewById(R.id.btn_got_it).performClick();

        AlertDialog grade = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first grade in the dialog; after the 1 point already earned, the test expects
        // 100 percent, that is 3 of 3 points.
        shadowOf(grade).clickOnItem(0);
        grade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScanFixture.idle(0);

        // The score is read from the same sheet object fetched before grading, so the test expects
        // the manual grade to change that object and the score text on screen.
        assertEquals(100, sheet.getPercentResult());
        assertEquals("Score: 100%", ((TextView) screen.findViewById(R.id.txt_scan_score)).getText().toString());
    }

    @Test
    public void theFirstScanStartsTheTutorialWhichCountsThreeReadsAndReturnsOk() {
        // With false the tutorial key is never saved, so opening the camera screen starts the
        // tutorial for a result.
        ScanFixture f = new ScanFixture(false);
        Course course = f.course("Math");
        Quiz quiz = f.quiz("Fractions", course, "A", "B", "C");

        activitycamera screen = Robolectric.buildActivity(activitycamera.class,
                cameraIntent(quiz, course.getId(), Constants.SCAN_MODE_WITH_STUDENT_ID)).setup().get();
        ShadowActivity.IntentForResult toTutorial = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(tutorialscan.class.getName(), toTutorial.intent.getComponent().getClassName());

        ActivityController<tutorialscan> controller = Robolectric.buildActivity(tutorialscan.class, toTutorial.intent).setup();
        tutorialscan tutorial = controller.get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // left and back again: one preview surface
        controller.pause().resume();
        assertEquals(1, ((FrameLayout) tutorial.findViewById(R.id.surface_camera)).getChildCount());
        Camera camera = ReflectionHelpers.getField(tutorial, "myCamera");
        ShadowCamera shadowCamera = ScanFixture.startPreview((FrameLayout) tutorial.findViewById(R.id.surface_camera), camera);
        // the preview is shown on the surface (it never was before)
        assertNotNull(shadowCamera.getPreviewDisplay());

        shadowCamera.invokePreviewCallback(ScanFixture.blank(camera));
        // Each loop reads a 30-question ticket and confirms the dialog it opens; the tutorial must
        // still be open before reads 1 to 3 and finishing after the third.
        for (int read = 1; read <= 3; read++) {
            assertFalse(tutorial.isFinishing());
            shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 1, "1234"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ScanFixture.idle(0);
        }
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());

        // Hands the tutorial's OK result back to the camera screen, after which the tutorial key
        // holds its seen value.
        shadowOf(screen).receiveResult(toTutorial.intent, Activity.RESULT_OK, null);
        assertEquals(Constants.TUTORIAL_FIRST_TIME_VALUE, QuickKeyApp.getSecure(Constants.TUTORIAL_FIRST_TIME_KEY));
    }

    @Test
    public void withoutCourseTheCameraAsksForItReadsOnlyTicketsThatHoldTheQuizAndKeepsTheQuota() {
        ScanFixture f = new ScanFixture(true);
        Course math = f.course("Math");
        Course art = f.course("Art");
        Student ann = f.student("Ann", "Lee", 1234, art);
        // Twelve questions are more than a ticket with glyph value 0 holds (10) but fit one with
        // value 1 (30).
        Quiz quiz = f.quiz("Long", math, "A", "A", "A", "A", "A", "A", "A", "A", "A", "A", "A", "A");
        f.dm.addQuizToCourse(quiz, art, false);
        // A monthly limit of 0 sheets means the first ticket the screen accepts must hit the
        // quota.
        QuickKeyApp.setQuizSheetLimit("0");

        activitycamera screen = Robolectric.buildActivity(activitycamera.class,
                cameraIntent(quiz, -1, Constants.SCAN_MODE_WITH_STUDENT_ID)).setup().get();
        // Picks the second course in the dialog; the checks below look for Ann's sheet in Art, the
        // only course she belongs to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Camera camera = ScanFixture.cameraOf(screen);
        ShadowCamera shadowCamera = ScanFixture.startPreview((FrameLayout) screen.findViewById(R.id.surface_camera), camera);

        // a 10-question ticket cannot hold 12 questions
        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 0, "1234", "A"));
        // The 10-question ticket is refused without showing the result panel, which stays
        // invisible.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.dialog_custom_relative).getVisibility());

        shadowCamera.invokePreviewCallback(ScanFixture.ticket(camera, 1, "1234", "A"));
        AlertDialog quota = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(quota).getMessage().toString().contains("monthly limit of 0"));
        assertNull(ann.getQuizSheet(quiz.getId(), art.getId()));
        quota.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScanFixture.idle(0);
        // Confirming the quota dialog finishes the camera screen, and no sheet was saved.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withStudentIdTheQuizPickedGoesThroughTheCourseChoiceToTheCamera() {
        ScanFixture f = new ScanFixture(true);
        f.course("Math");
        Course art = f.course("Art");
        Quiz quiz = f.quiz("Fractions", art, "A", "B", "C");

        // Goes from the mode screen with student ID through the quiz list and the course choice,
        // then checks every extra of the intent that starts the camera.
        ActivitySelectMode mode = Robolectric.buildActivity(ActivitySelectMode.class).setup().get();
        mode.findViewById(R.id.btn_with_student_id).performClick();
        ActivitySelectQuiz selectQuiz = Robolectric.buildActivity(ActivitySelectQuiz.class,
                shadowOf(mode).getNextStartedActivity()).setup().get();
        ((ListView) selectQuiz.findViewById(R.id.list_quizzes)).performItemClick(null, 0, 0);

        ChooseCourseToScanActivity chooseCourse = Robolectric.buildActivity(ChooseCourseToScanActivity.class,
                shadowOf(selectQuiz).getNextStartedActivity()).setup().get();
        ListView courses = (ListView) chooseCourse.findViewById(R.id.list_courses);
        // Lets 100 ms of main-looper work run so that the course list has its rows before one is
        // clicked.
        ScanFixture.idle(100);
        courses.performItemClick(courses.getChildAt(0), 0, 0);

        Intent toCamera = shadowOf(chooseCourse).getNextStartedActivity();
        assertEquals(activitycamera.class.getName(), toCamera.getComponent().getClassName());
        assertEquals(quiz.getId().longValue(), toCamera.getLongExtra(Constants.ik_quiz_id, -1));
        // Art was picked even though Math exists too, and Art is the course the quiz was added to.
        assertEquals(art.getId().longValue(), toCamera.getLongExtra(Constants.ik_course_id, -1));
        assertEquals(Constants.SCAN_MODE_WITH_STUDENT_ID, toCamera.getIntExtra(Constants.ik_scan_mode_result, -1));
    }

    /** The camera service of a device whose one back camera is level 3 and in use by another app. */
    @Implements(CameraManager.class)
    public static class BusyLevel3CameraManager {
        /**
         * The device reports exactly one camera, with ID 0.
         */
        @Implementation
        protected String[] getCameraIdList() {
            return new String[] {"0"};
        }

        @Implementation
        protected CameraCharacteristics getCameraCharacteristics(String id) {
            // Describes that camera as back-facing, hardware level 3, with one YUV_420_888 output
            // size of 1920 x 1080.
            CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(back);
            shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3);
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080)).build());
            return back;
        }

        /**
         * Every attempt to open the device fails at once with CAMERA_IN_USE.
         */
        @Implementation
        protected CameraDevice openCameraDeviceUserAsync(String id, CameraDevice.StateCallback callback, Executor executor,
                int uid, int oomScoreOffset, int rotationOverride) throws CameraAccessException {
            // The failure reaches ScanningCamera2 as an exception thrown by the open call itself,
            // not through the state callback.
            throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
        }
    }

    @Test
    @Config(shadows = BusyLevel3CameraManager.class)
    public void aLevel3BackCameraIsTakenAndWhenBusyItCanBeOpenedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The selected preview width of 1920 is the only output size the shadow reports.
        ScanningCamera2 camera = new ScanningCamera2(activity);
        assertEquals(1920, camera.getSelectedPreviewWidth());

        SurfaceView view = new SurfaceView(activity);
        // The first start meets the CAMERA_IN_USE failure from the shadow, and the second start is
        // made on the same view straight after it.
        camera.startPreview(view);
        // the failed open left no lock behind, so this start does not time out
        camera.startPreview(view);
        camera.stopPreview();
    }
}
