/*
 * Installs a default uncaught-exception handler before the app starts, launches to the splash,
 * then lets a plain thread die with an exception. The app's handler must send a report through
 * errorReport and then pass the same exception to the handler it replaced. handedOn is a
 * copy-on-write list because the dying thread adds to it while the test thread reads it.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ApiServer;

/**
 * An uncaught exception, here on the splash (a screen with no fragment), is reported to the server
 * with its text, then handed on to the handler the app found installed.
 */
public class CrashReportTest extends AppHost {

    private static final List<Throwable> handedOn = new CopyOnWriteArrayList<>();

    /** The platform's own handler, there before the app starts. */
    @BeforeClass
    public static void platformHandler() {
        // Set in @BeforeClass so it is already the default when launch runs and the app installs
        // its own handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        launch(ApiServer.start(0));
        // The splash's dialog being shown marks the app as started.
        waitFor(() -> shownDialog() != null);
        IllegalStateException crash = new IllegalStateException("Till drawer jammed");
        Thread crashing = new Thread(() -> {
            throw crash;
        });
        crashing.start();
        // join returns only after the thread has thrown and its handler has run, so the server is
        // polled only after the crash.
        crashing.join();
        waitFor(() -> !server.getRecords("errorReport").isEmpty());
        String report = server.getRecords("errorReport").get(0).get("content");
        // Blank lines in the report are printed as " | " to keep it on one line.
        System.out.println("[server] errorReport " + report.replace("\n\n", " | "));
        assertTrue(report, report.contains("Message: Till drawer jammed") && report.contains("activityName: StartUpActivity"));
        assertEquals(crash, handedOn.get(0));
    }
}
