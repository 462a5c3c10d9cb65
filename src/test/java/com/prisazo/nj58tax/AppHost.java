/*
 * Shared support for the Robolectric tests in this package. server() starts one StandInServer per
 * JVM and points the app's system properties at it. start() clears the app's static login state
 * and routes bindService to a real MainService. The wait helpers advance the main looper's clock
 * and sleep in real time, so the app's worker threads can finish between checks. The server field
 * is static, and a test may replace it with a restarted server.
 */
package com.prisazo.nj58tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.prisazo.nj58tax.service.MainService;
import com.prisazo.nj58tax.util.AppLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part under Robolectric: the server stand-in with the settings pointing at it, the
 * real MainService handed to every bindService as Android would, and the main looper advanced
 * while the workers' real threads run.
 */
final class AppHost {

    static StandInServer server;
    /**
     * Seeded from the clock so that separate runs start from different numbers. Within a run,
     * incrementAndGet gives every caller a distinct value, even across threads.
     */
    private static final AtomicLong phones = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** Starts the stand-in once per run; every test calls it before the app's classes load. */
    static synchronized StandInServer server() throws IOException {
        if (server == null) {
            // The properties are set only on this first start. A later restart through
            // StandInServer.start, as HomeJobsTest does, must keep the same port if the app is
            // still to reach it.
            server = StandInServer.start(0, null);
            System.setProperty("nj58tax.server", server.baseUrl());
            System.setProperty("nj58tax.storage", server.storageUrl());
        }
        return server;
    }

    /** Resets the app's static state between tests, then binds the real MainService. */
    static MainService start() throws IOException {
        server();
        // AppLog's fields are static and live as long as the JVM, so without this reset one test's
        // login or role would leak into the next.
        AppLog.loggedIn = false;
        AppLog.identityChecked = false;
        AppLog.certChecked = false;
        AppLog.loginCookie = null;
        AppLog.loginToken = null;
        AppLog.currentTab = 1;
        AppLog.userRole = 2;
        AppLog.defaultCity = AppLog.cityNames[0];
        MainService service = Robolectric.setupService(MainService.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax");
        // From now on, a bindService whose intent matches this action and package gets the binder
        // of the service just created, instead of nothing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MainService.class), service.onBind(intent));
        return service;
    }

    /** A fresh 11-digit phone number. */
    static String newPhone() {
        // The counter is reduced mod 1e9 and added to 13000000000, so the result always lies
        // between 13000000000 and 13999999999. For example, a counter of 12345679 gives
        // 13012345679.
        return String.valueOf(13000000000L + phones.incrementAndGet() % 1000000000L);
    }

    /** Advances the main looper in steps until the condition holds, or fails after 60 s. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is in wall-clock time. Each round moves the looper's clock 200 ms but
        // really waits only about 20 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(200);
            try {
                // The real sleep is what lets the app's worker threads make progress. Idling the
                // looper alone would only run main-thread tasks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The login worker saves the account after posting its result: lets that land first. */
    static void accountSaved(String phone, long rowsBefore) throws InterruptedException {
        // Polls every 10 ms of real time without touching the looper, until the row count differs
        // from rowsBefore, for up to 20 s.
        for (long end = System.currentTimeMillis() + 20000; accountRows(phone) == rowsBefore; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("account not saved");
        }
    }

    static long accountRows(String phone) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("NJ58TaxDB").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "AccountTable", "username=?", new String[] {phone});
        } catch (RuntimeException e) {
            // Any RuntimeException counts as zero rows, so a caller can take a count before the
            // app has created its database.
            return 0; // no database yet
        }
    }

    static void idle(long ms) {
        // Runs every main-looper task that falls due within ms of the looper's clock. With ms of
        // 0, it runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Loads tasks into the stand-in from JSON text, as a task file would bring them. */
    static void loadTasks(String json) throws IOException {
        File f = File.createTempFile("tasks", ".json");
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        server().loadTaskFile(f);
    }
}
