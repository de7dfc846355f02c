/*
 * Drives the launcher, sign-in and sign-up, the stored session, logout and the profile screens
 * against a local test server that is started once for the class. SyncTestSupport makes accounts
 * on that server and signs them in, and each sign-up uses a fresh address from newEmail. When the
 * app asks for SynchronizerService, runStartedSync builds the service, idles the main looper until
 * a condition holds, then destroys it and waits for its worker thread to end. The splash is passed
 * by moving the main looper's clock forward by SPLASH_TIME_MILLIS, and shown() reports which
 * fragment fills init_container at each step.
 */
package com.dorroza.quickkey.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroza.quickkey.BuildConfiguration;
import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.SyncTestSupport;
import com.dorroza.quickkey.activities.create.CreateProfileActivity;
import com.dorroza.quickkey.activities.detail.ProfileDetailActivity;
import com.dorroza.quickkey.activities.edit.EditProfileActivity;
import com.dorroza.quickkey.activities.sync.SynchronizeActivity;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.dao.User;
import com.dorroza.quickkey.fragments.LoginFragment;
import com.dorroza.quickkey.fragments.SplashFragment;
import com.dorroza.quickkey.fragments.SyncFragment;
import com.dorroza.quickkey.stubserver.StubServer;
import com.dorroza.quickkey.sync.SynchronizerService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Start and account, against the REST stand-in: the launcher's splash, sign-in and first sync,
 * sign-up, the stored session, logout from the drawer (through SynchronizeActivity when changes
 * wait), and the profile screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    /**
     * Shared by every test; each test makes its own account on it so tests do not see each other's
     * data.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = SyncTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        SyncTestSupport.stopServer(server);
    }

    @Test
    public void startSignedOutShowsTheSplashThenTheSignInScreen() {
        InitAppActivity activity = Robolectric.setupActivity(InitAppActivity.class);
        // Right after setup the splash is the fragment shown.
        assertTrue(shown(activity) instanceof SplashFragment);
        assertTrue(activity.findViewById(R.id.splashTopView).isShown());

        InitAppActivity signIn = toSignIn(activity);
        TextView button = signIn.findViewById(R.id.buttSignIn);
        // The button stays off until both fields hold text; it turns on even with a malformed
        // address, so that check happens on click.
        assertFalse(button.isEnabled());
        type(signIn, R.id.txtEmailAddress, "not-an-email");
        assertFalse(button.isEnabled());
        type(signIn, R.id.txtPassword, SyncTestSupport.PASSWORD);
        assertTrue(button.isEnabled());

        button.performClick();
        idle();
        // The app's message template carries "@" where the field name goes; the test builds the
        // expected text the same way.
        assertEquals(signIn.getString(R.string.the_field_is_not_valid_email).replace("@",
                signIn.getString(R.string.email_address)), dialogMessage());
        assertNull(QuickKeyApp.getDataManager().getUser());
        assertTrue(shown(signIn) instanceof LoginFragment);
    }

    @Test
    public void signInRunsTheFirstSyncThenStartsTheDashboard() {
        String email = SyncTestSupport.newEmail();
        // The account is made on the server with one student, so the first sync has something to
        // download.
        UserResponse account = SyncTestSupport.signUp(email, SyncTestSupport.PASSWORD).user;
        SyncTestSupport.web(account).post("/students/", "{student:{first_name:'Ada',last_name:'Lovelace'}}");

        InitAppActivity activity = toSignIn(Robolectric.setupActivity(InitAppActivity.class));
        type(activity, R.id.txtEmailAddress, email);
        type(activity, R.id.txtPassword, SyncTestSupport.PASSWORD);
        activity.findViewById(R.id.buttSignIn).performClick();
        // The user is stored at sign-in, before the sync fragment runs the sync.
        SyncTestSupport.idleMainUntil(() -> shown(activity) instanceof SyncFragment);
        assertEquals(email, QuickKeyApp.getDataManager().getUser().getEmail());

        // The sync runs until the launcher finishes, and the downloaded student is then present.
        runStartedSync(activity::isFinishing);
        assertEquals("Ada", QuickKeyApp.getDataManager().getStudents().get(0).getFirst_name());
        assertStarted(activity, DashboardActivity.class);
    }

    @Test
    public void createAnAccountSignsTheNewUserIn() {
        InitAppActivity activity = toSignIn(Robolectric.setupActivity(InitAppActivity.class));
        activity.findViewById(R.id.buttCreateAccount).performClick();
        // The create-account button starts CreateProfileActivity for a result; the test builds
        // that screen from the same request Intent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        CreateProfileActivity create = Robolectric.buildActivity(CreateProfileActivity.class, request).setup().get();
        String email = SyncTestSupport.newEmail();
        type(create, R.id.txt_first_name, "Grace");
        type(create, R.id.txt_last_name, "Hopper");
        type(create, R.id.txt_email, email);
        type(create, R.id.txt_password, SyncTestSupport.PASSWORD);
        shadowOf(create).clickMenuItem(R.id.action_save);
        // Sign-up waits on the server, so the main looper is idled until the screen finishes.
        SyncTestSupport.idleMainUntil(create::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        User user = QuickKeyApp.getDataManager().getUser();
        assertEquals(email, user.getEmail());
        assertEquals("Grace", user.getFirst_name());
        // The secure store keeps the new user's id, as text, under kpUser.
        assertEquals(String.valueOf(user.Id()), QuickKeyApp.getSecure(Constants.kpUser));
        // Back on the launcher with OK, the new user goes straight to the sync fragment.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertTrue(shown(activity) instanceof SyncFragment);
    }

    @Test
    public void aTakenEmailIsRefusedAtSignUp() {
        String email = SyncTestSupport.newEmail();
        // The address is taken on the server before the form is filled.
        SyncTestSupport.signUp(email, SyncTestSupport.PASSWORD);
        CreateProfileActivity create = Robolectric.setupActivity(CreateProfileActivity.class);
        type(create, R.id.txt_first_name, "Grace");
        type(create, R.id.txt_last_name, "Hopper");
        type(create, R.id.txt_email, email);
        type(create, R.id.txt_password, SyncTestSupport.PASSWORD);
        shadowOf(create).clickMenuItem(R.id.action_save);
        SyncTestSupport.idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertNotNull(dialogMessage());
        // The screen stays open and no user is stored.
        assertFalse(create.isFinishing());
        assertNull(QuickKeyApp.getDataManager().getUser());
    }

    @Test
    public void startWithAStoredSessionSyncsThenOpensTheDashboard() {
        SyncTestSupport.signUpAndSignIn();
        RuntimeEnvironment.getApplication().onCreate(); // the next start restores the session

        InitAppActivity activity = Robolectric.setupActivity(InitAppActivity.class);
        afterSplash();
        assertTrue(shown(activity) instanceof SyncFragment); // no sign-in screen
        runStartedSync(activity::isFinishing);
        assertStarted(activity, DashboardActivity.class);
    }

    /** The service reports its start on its own thread, which may be after the screen was left. */
    @Test
    public void aSyncStartReportedAfterTheScreenIsLeftIsIgnored() {
        SyncTestSupport.signUpAndSignIn();
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<InitAppActivity> start = Robolectric.buildActivity(InitAppActivity.class).setup();
        afterSplash();
        SyncFragment sync = (SyncFragment) shown(start.get());
        // The launcher is destroyed before the start callback arrives; the test passes if the late
        // call throws nothing.
        start.pause().stop().destroy();
        sync.onSyncStarted();
    }

    @Test
    public void storedCredentialsTheServerRefusesLeadBackToSignIn() {
        // The account is signed in, so a session is stored.
        UserResponse account = SyncTestSupport.signUpAndSignIn();
        // the server no longer takes the stored token (the password was changed on the web)
        QuickKeyApp.getApiHelper().setSession("revoked-token", account.email);

        // The launcher restores the stored session and goes to sync.
        InitAppActivity activity = Robolectric.setupActivity(InitAppActivity.class);
        afterSplash();
        // The refused session ends the sync by returning to the sign-in fragment, with a message
        // and the user cleared.
        runStartedSync(() -> shown(activity) instanceof LoginFragment);
        assertEquals(activity.getString(R.string.error_sign_in_again), dialogMessage());
        assertNull(QuickKeyApp.getDataManager().getUser());
    }

    @Test
    public void anotherSyncErrorAtStartIsShownAndTheAppGoesOn() throws IOException {
        SyncTestSupport.signUpAndSignIn();
        // Port 0 takes any free port; once stopped, that address refuses connections.
        StubServer gone = StubServer.start(0);
        gone.stop(); // nothing listens at its address any more
        System.setProperty(BuildConfiguration.API_SITE_PROPERTY, gone.getBaseUrl());
        try {
            // The app's onCreate runs after the property is set, so the session it restores talks
            // to the dead address.
            RuntimeEnvironment.getApplication().onCreate(); // the next start, with the stored session

            InitAppActivity activity = Robolectric.setupActivity(InitAppActivity.class);
            afterSplash();
            runStartedSync(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(activity.getString(R.string.error_sync_go_on), dialogMessage());
            // Going on from the error dialog opens the dashboard anyway.
            clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            assertStarted(activity, DashboardActivity.class);
        } finally {
            // Points the app back at the shared server for later tests, even when an assertion
            // above fails.
            System.setProperty(BuildConfiguration.API_SITE_PROPERTY, server.getBaseUrl());
        }
    }

    @Test
    public void logoutClearsTheDataAndShowsTheSignInScreen() {
        SyncTestSupport.signUpAndSignIn();
        addStudent("Ada");
        // The change is synced first, so logout has nothing waiting and signs out at once.
        SyncTestSupport.syncWithoutErrors();

        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        dashboard.findViewById(R.id.drawer_butt_logout).performClick();
        idle();

        assertSignedOutAndCleared();
        Intent start = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), start.getComponent().getClassName());
        // The flags are checked exactly, so the launcher starts a new task and the old screens are
        // gone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        // The restarted launcher lands on sign-in, since the session is gone.
        toSignIn(Robolectric.buildActivity(InitAppActivity.class, start).setup().get());
    }

    @Test
    public void logoutWithUnsyncedChangesSyncsFirst() {
        UserResponse account = SyncTestSupport.signUpAndSignIn();
        // A change added locally and not yet synced.
        addStudent("Ada");

        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        dashboard.findViewById(R.id.drawer_butt_logout).performClick();
        idle();
        // Waiting changes make logout ask first.
        assertEquals(dashboard.getString(R.string.logout_warning_message), dialogMessage());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Still signed in: logout waits for the sync.
        assertNotNull(QuickKeyApp.getDataManager().getUser());

        // The dashboard started SynchronizeActivity; the test builds it from that Intent.
        SynchronizeActivity sync = Robolectric.buildActivity(SynchronizeActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The close button turns on when the sync ends.
        runStartedSync(() -> sync.findViewById(R.id.btn_close).isEnabled());
        assertEquals("100%", text(sync, R.id.txt_percentage));
        // The waiting student reached the server.
        assertEquals("Ada", SyncTestSupport.web(account).list("students").get(0).get("first_name").getAsString());

        // Closing after a successful sync signs out, clears the data and starts the launcher.
        sync.findViewById(R.id.btn_close).performClick();
        assertSignedOutAndCleared();
        assertStarted(sync, InitAppActivity.class);
    }

    @Test
    public void aFailedSyncReportsTheFailureAndDoesNotLogOut() {
        UserResponse account = SyncTestSupport.signUpAndSignIn();
        addStudent("Ada");
        // The session now holds a token the server refuses, so the sync fails.
        QuickKeyApp.getApiHelper().setSession("revoked-token", account.email);

        // Asks for logout after the sync, which must not happen when the sync fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SynchronizeActivity.class)
                .putExtra("intent_logout_after_sync", true);
        SynchronizeActivity sync = Robolectric.buildActivity(SynchronizeActivity.class, intent).setup().get();
        runStartedSync(() -> sync.findViewById(R.id.btn_close).isEnabled());

        String status = text(sync, R.id.txt_status);
        // The failure text is matched by its fixed part, formatted with no detail.
        assertTrue(status, status.contains(sync.getString(R.string.status_sync_failed, "")));
        assertFalse(status, status.contains(sync.getString(R.string.status_sync_success)));
        assertFalse("100%".equals(text(sync, R.id.txt_percentage)));
        sync.findViewById(R.id.btn_close).performClick();
        assertTrue(sync.isFinishing());
        assertNotNull(QuickKeyApp.getDataManager().getUser());
        // Closing only finishes the screen; no launcher is started and the user stays.
        assertNull(shadowOf(sync).getNextStartedActivity());
    }

    @Test
    public void editTheProfileShowsTheNewNamesAndTheSyncUploadsThem() {
        UserResponse account = SyncTestSupport.signUpAndSignIn();
        ProfileDetailActivity detail = Robolectric.setupActivity(ProfileDetailActivity.class);
        // The profile detail shows the signed-in account's address.
        assertEquals(account.email, text(detail, R.id.settings_lblEmail));

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        Intent request = shadowOf(detail).getNextStartedActivity();
        // The edit screen is built from the Intent the detail started.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, request).setup().get();
        assertEquals(account.email, text(edit, R.id.txt_email));
        type(edit, R.id.txt_first_name, "Ada");
        type(edit, R.id.txt_last_name, "Lovelace");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Saving finishes at once, with no server round trip.
        assertTrue(edit.isFinishing());
        // The edit's result code is forwarded to the detail, which then shows the new names.
        shadowOf(detail).receiveResult(request, shadowOf(edit).getResultCode(), null);

        assertEquals("Ada", text(detail, R.id.settings_lblFirstName));
        assertEquals("Lovelace", text(detail, R.id.settings_lblLastName));
        // The next sync sends the edited names, and the server's user record reads the new last
        // name.
        SyncTestSupport.syncWithoutErrors();
        assertEquals("Lovelace", SyncTestSupport.web(account).call("GET", "/users/" + account.id, null)
                .get("last_name").getAsString());
    }

    // *** helpers *** //

    private static Fragment shown(Activity activity) {
        // Uses the platform fragment manager, in which the launcher keeps its fragments.
        return activity.getFragmentManager().findFragmentById(R.id.init_container);
    }

    /** The splash's two seconds. */
    private static void afterSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.SPLASH_TIME_MILLIS));
    }

    private static InitAppActivity toSignIn(InitAppActivity activity) {
        // Ends the splash, then checks that sign-in is what shows.
        afterSplash();
        assertTrue(shown(activity) instanceof LoginFragment);
        return activity;
    }

    private static void idle() {
        // Runs what is queued on the main looper now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Unlike the helper in Screens, this fails outright when no dialog is showing.
        assertTrue(dialog != null && dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static void clickDialogButton(int which) {
        // With no dialog this throws; idle then lets the click's work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static void assertStarted(Activity from, Class<? extends Activity> started) {
        // Takes the next started Intent, which must exist and name the expected screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(started.getName(), next.getComponent().getClassName());
    }

    /** As CreateStudentActivity adds one: a change waiting for the sync. */
    private static void addStudent(String firstName) {
        // Stored only locally, so it waits as a change for the next sync.
        QuickKeyApp.getDataManager().addStudent(new Student(QuickKeyApp.getDataManager().getNewStudentId(),
                firstName, "Lovelace", ""));
    }

    private static void assertSignedOutAndCleared() {
        // Signed out means no user and no stored token.
        assertNull(QuickKeyApp.getDataManager().getUser());
        assertNull(QuickKeyApp.getSecure(Constants.kpToken));
        // Opens the app's database file by name to count its rows directly.
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("quickkey-db.db", 0, null)) {
            // Both the USER and STUDENT tables must be empty after logout.
            for (String table : new String[]{"USER", "STUDENT"}) {
                try (Cursor rows = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
                    rows.moveToFirst();
                    assertEquals(table, 0, rows.getInt(0));
                }
            }
        }
    }

    /**
     * Runs the SynchronizerService the app asked for, as the host does, until done holds; then
     * stops it and waits for its worker to end.
     */
    private static void runStartedSync(BooleanSupplier done) {
        // Takes the service Intent the app asked for; without one the test fails here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no sync started", intent);
        ServiceController<SynchronizerService> service =
                Robolectric.buildService(SynchronizerService.class, intent).create().startCommand(0, 1);
        // The test keeps idling the main looper while the worker thread syncs, until done holds.
        SyncTestSupport.idleMainUntil(done);
        // Reads the service's worker looper, a private field, so the test can wait for its thread.
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        service.destroy(); // the worker's looper quits once the sync has returned
        // Waits for the worker thread to end, so no sync work overlaps the next test.
        SyncTestSupport.idleMainUntil(() -> !worker.getThread().isAlive());
    }
}
