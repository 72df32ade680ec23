package com.privodex.quintadolagoapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.facebook.FacebookSdk;
import com.privodex.quintadolagoapp.Managers.GeofenceManager;
import com.privodex.quintadolagoapp.Managers.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app against the stub server from stubs/, started once and pointed at by the
 * server.host and server.port settings.
 */
public abstract class AppTest {
    /**
     * Static, so one stub server serves every test in the JVM. Port 0 lets the system pick a free
     * port.
     */
    protected static StubServer server;
    private ExecutorService facebook;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = new StubServer(0, Paths.get("stubs/data"));
            // These properties are set before any activity starts, because the app reads its
            // server address from them.
            System.setProperty("server.host", "127.0.0.1");
            System.setProperty("server.port", "" + server.getPort());
        }
        // A device grants the normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // bindService for this action returns false, so code that binds it gets a refusal instead
        // of a connection.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Each test gets a fresh single-thread executor, so stopApp can wait for that test's SDK
        // work.
        FacebookSdk.setExecutor(facebook = Executors.newSingleThreadExecutor());
    }

    @After
    public void stopApp() throws Exception {
        // On a single thread this empty task runs after everything queued before it, so get()
        // waits for all of that work.
        facebook.submit(() -> { }).get();
        idle();
        // The app's singletons outlive a test here, as they would outlive an activity.
        clear(TaskManager.class, "sInstance");
        clear(GeofenceManager.class, "sInstance");
    }

    /**
     * Only for static fields, since the receiver passed to set is null.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Lets a drawer's slide run to its end, frame by frame, as drawing the screen would. */
    protected static void settle(DrawerLayout drawer) {
        // 60 frames of 20 ms give 1.2 s of animation time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, as requests answer in the background. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 s of wall time, polled every 20 ms. fail throws, so the loop always
        // ends.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
