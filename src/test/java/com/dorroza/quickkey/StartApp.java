package com.dorroza.quickkey;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorroza.quickkey.activities.InitAppActivity;
import com.dorroza.quickkey.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README's start command, not a test (its name matches none of surefire's default includes):
 * <pre>mvn -B test -Dtest=StartApp</pre>
 * It starts the REST stand-in on a free local port and does the Android host's part under
 * Robolectric: it creates the application with the API site setting pointing at the stand-in,
 * launches the launcher InitAppActivity, runs the main looper (the splash's two seconds) and
 * writes a PNG of the screen shown into the build folder: target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static StubServer server;

    /** Runs before Robolectric creates the application, which reads the setting. */
    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty(BuildConfiguration.API_SITE_PROPERTY, server.getBaseUrl());
        System.out.println("REST stand-in at " + server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws IOException {
        InitAppActivity activity = Robolectric.setupActivity(InitAppActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.SPLASH_TIME_MILLIS));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("qk.build", "target"), "start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + png.getAbsolutePath());
    }
}
