package com.melsazo.lyricalvideostatusmakerapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * The host's part in tests. Each test class gets its own stub server (on the port of the build's server.base.url)
 * over a copy of stubs/server/data, which a test may change. Robolectric creates a new Application for every test
 * in one JVM, where a phone starts a new process: what the app keeps in static state once per process is reset
 * after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected static File serverData;

    @BeforeClass
    public static void startServer() throws IOException {
        serverData = Files.createTempDirectory("serverdata").toFile();
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path to = serverData.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(to); else Files.copy(path, to);
            }
        }
        serve();
    }

    /** Starts the server over the class's data (again, after a test stopped it). */
    protected static void serve() throws IOException {
        server = StubServer.start(URI.create(System.getProperty("server.base.url")).getPort(),
                System.getProperty("server.key"), serverData.getPath(), null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Adds or replaces lines of the server's server.properties (it re-reads them on every request). */
    protected static void serverSettings(String... lines) throws IOException {
        try (FileWriter writer = new FileWriter(new File(serverData, "server.properties"), true)) {
            for (String line : lines) writer.write(line + "\n");
        }
    }

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper and waits (up to 20 s) for what the app's threads and the server do. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Creates, starts and resumes the activity an intent names, as the host does. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity that the app started from the given one. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("No activity started from " + from.getClass().getSimpleName());
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    @After
    public void endProcess() throws Exception {
        if (RuntimeEnvironment.getApplication() instanceof Application) { // answers still on their way end with it
            ((Application) RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        }
        Glide.tearDown();
        for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
            Field field = ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
        }
    }
}
