package com.dorroza.quickkey;

import android.content.Intent;
import android.os.Looper;

import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.requestmodels.SignInBody;
import com.dorroza.quickkey.api.v2.requestmodels.SignUpBody;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.stubserver.StubServer;
import com.dorroza.quickkey.sync.SynchronizerService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the REST stand-in (stubs/server StubServer) as it runs against its server:
 * starts the stand-in and points the API site setting at it, signs up and signs in through the
 * app's ApiHelper, drives a sync to its end as the host drives SynchronizerService, and reads or
 * writes the server's data as another client (the web app) would.
 * <p>
 * Robolectric creates QuickKeyApp, which reads the site setting, before @Before runs, so start the
 * server in @BeforeClass and stop it in @AfterClass (its thread keeps the JVM alive):
 * <pre>
 *   private static StubServer server;
 *   &#64;BeforeClass public static void startServer() throws IOException { server = SyncTestSupport.startServer(); }
 *   &#64;AfterClass public static void stopServer() { SyncTestSupport.stopServer(server); }
 * </pre>
 * Each test then uses its own account (signUpAndSignIn), so tests sharing the server don't meet.
 */
public final class SyncTestSupport {

    public static final String PASSWORD = "secret-password";
    private static final long TIMEOUT_MS = 30000;
    private static final AtomicInteger accounts = new AtomicInteger();

    private SyncTestSupport() {
    }

    /** Starts the stand-in on a free port and sets BuildConfiguration.API_SITE_PROPERTY to it. */
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start(0);
        System.setProperty(BuildConfiguration.API_SITE_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Stops the stand-in and clears the site setting, so later test classes reach no dead port. */
    public static void stopServer(StubServer server) {
        server.stop();
        System.clearProperty(BuildConfiguration.API_SITE_PROPERTY);
    }

    /** An email no other account of this run has. */
    public static String newEmail() {
        return "teacher" + accounts.incrementAndGet() + "-" + System.nanoTime() + "@school.example";
    }

    /** What an ApiHelper profile call answered: the user, or the error text. */
    public static final class ProfileAnswer implements ApiHelper.ApiUserProfileCallback {
        public volatile UserResponse user;
        public volatile String error;
        volatile boolean done;

        /** Whether the server answered yet (use with idleMainUntil). */
        public boolean answered() {
            return done;
        }

        @Override
        public void onApiProfileSuccess(UserResponse user) {
            this.user = user;
            done = true;
        }

        @Override
        public void onApiProfileError(String error) {
            this.error = error;
            done = true;
        }
    }

    /** Sign-up through the app's ApiHelper, as the sign-up screen sends it. */
    public static ProfileAnswer signUp(String email, String password) {
        ProfileAnswer answer = new ProfileAnswer();
        QuickKeyApp.getApiHelper().signUpNewUser(new SignUpBody(email, password), answer);
        idleMainUntil(answer::answered);
        return answer;
    }

    /**
     * Sign-in through the app's ApiHelper; on success the user and the session are stored as the
     * login screen (LoginFragment.signInUser) stores them.
     */
    public static ProfileAnswer signIn(String email, String password) {
        ProfileAnswer answer = new ProfileAnswer();
        QuickKeyApp.getApiHelper().signIn(new SignInBody(email, password), answer);
        idleMainUntil(answer::answered);
        if (answer.user != null) {
            assertTrue(QuickKeyApp.getInstance().logNewUser(answer.user));
            QuickKeyApp.getDataManager().getUser().setQuiz_builder(answer.user.quiz_builder);
            QuickKeyApp.getDataManager().getUser().setGlobal_modification(null);
            QuickKeyApp.getDataManager().getUser().setClever_enabled(answer.user.clever_enabled);
        }
        return answer;
    }

    /** A new account, signed in on the app; its profile carries the token for web(). */
    public static UserResponse signUpAndSignIn() {
        String email = newEmail();
        ProfileAnswer up = signUp(email, PASSWORD);
        if (up.user == null) {
            fail("sign-up failed: " + up.error);
        }
        ProfileAnswer in = signIn(email, PASSWORD);
        if (in.user == null) {
            fail("sign-in failed: " + in.error);
        }
        return in.user;
    }

    /** What the SynchronizerService reported to its observer during one sync. */
    public static final class SyncReport implements SynchronizerService.SynchServiceObserver {
        public final List<String> errors = new ArrayList<>();
        /** The summary the sync screen shows at the end. */
        public volatile String summary;
        volatile boolean finished;

        @Override
        public void onSyncStarted() {
        }

        @Override
        public void onSyncStageStart(String stageId) {
        }

        @Override
        public void onSyncStageProgress(SynchronizerService.SyncProgressData progress) {
        }

        @Override
        public synchronized void onSyncStageError(String error) {
            errors.add(error);
        }

        @Override
        public void onSyncFinished(SynchronizerService.SyncProgressData progress) {
            summary = progress.message;
            finished = true;
        }
    }

    /**
     * One sync, as the app starts it (QuickKeyApp.synchFromServer) and the host runs the service
     * it asks for; returns once the service reported the end.
     */
    public static SyncReport sync() {
        SyncReport report = new SyncReport();
        assertTrue("a sync is already running", QuickKeyApp.getInstance().synchFromServer(report));
        Intent intent = shadowOf(QuickKeyApp.getInstance()).getNextStartedService();
        ServiceController<SynchronizerService> service =
                Robolectric.buildService(SynchronizerService.class, intent).create().startCommand(0, 1);
        idleMainUntil(() -> report.finished);
        service.destroy();
        return report;
    }

    /** A sync that must end without any error. */
    public static SyncReport syncWithoutErrors() {
        SyncReport report = sync();
        if (!report.errors.isEmpty()) {
            fail("sync errors: " + report.errors);
        }
        return report;
    }

    /**
     * Runs the main looper, where Retrofit delivers its callbacks, until done holds; fails after
     * 30 s.
     */
    public static void idleMainUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the server or the sync");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Another client of the same account (the web app), talking JSON to the stand-in directly. */
    public static Web web(UserResponse user) {
        return new Web(System.getProperty(BuildConfiguration.API_SITE_PROPERTY), user.email, user.authentication_token);
    }

    public static final class Web {
        private final String site, email, token;

        Web(String site, String email, String token) {
            this.site = site;
            this.email = email;
            this.token = token;
        }

        /** Sends a request; body is JSON (single quotes allowed) or null. Fails unless 2xx. */
        public JsonObject call(String method, String path, String body) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(site + path).openConnection();
                c.setRequestMethod(method);
                c.setRequestProperty("Content-Type", "application/json");
                c.setRequestProperty("X-QK-Email", email);
                c.setRequestProperty("X-QK-Token", token);
                if (body != null) {
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(new JsonParser().parse(body).toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = c.getResponseCode();
                String text = read(status < 400 ? c.getInputStream() : c.getErrorStream());
                if (status >= 300) {
                    fail(method + " " + path + " answered " + status + " " + text);
                }
                return new JsonParser().parse(text).getAsJsonObject();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** POST; returns the new row's id. */
        public int post(String path, String body) {
            return call("POST", path, body).get("id").getAsInt();
        }

        /** The rows of a list (students, courses, quizzes or quiz_sheets), soft-deleted ones too. */
        public List<JsonObject> list(String kind) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : call("GET", "/" + kind + "/", null).getAsJsonArray(kind)) {
                rows.add(row.getAsJsonObject());
            }
            return rows;
        }

        /** The row of a list with that id, or null. */
        public JsonObject row(String kind, int id) {
            for (JsonObject row : list(kind)) {
                if (row.get("id").getAsInt() == id) {
                    return row;
                }
            }
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
