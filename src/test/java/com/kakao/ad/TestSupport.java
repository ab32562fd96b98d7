package com.kakao.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared by the tests: waiting on background work, the tracker's disk queue and stored flags, store services. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because background threads keep running in real time
        // between polls.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs every main-looper task posted so far, so results that background threads post
            // back are delivered before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is always checked after a final idle before the test fails; fail
            // throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                // Real sleep gives background threads time to work; 50 ms sets how often the
                // condition is polled.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than letting it run on with the condition
                // unmet.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background and main-thread work run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // This goes through waitUntil so the main looper keeps being idled while time passes; a
        // wait of ten seconds or more times out.
        waitUntil("time to pass", () -> System.currentTimeMillis() >= end);
    }

    /** The events still queued in the disk journal (ADDED lines not later REMOVED), oldest first. */
    public static List<String> queuedEvents() {
        // Same directory and file name as the tracker's journal, relative to the app's files dir.
        File journal = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kakaoad_cache/event_journal");
        List<String> live = new ArrayList<>();
        try {
            if (!journal.exists()) {
                return live;
            }
            for (String line : Files.readAllLines(journal.toPath(), StandardCharsets.UTF_8)) {
                // Lines read "<timestamp> <data> <ADDED|REMOVED>". Data runs from the first space
                // to the last, so it may hold spaces. Lines with fewer than two spaces, such as
                // the signature and the blank line, are skipped.
                int first = line.indexOf(' ');
                int last = line.lastIndexOf(' ');
                if (first < 0 || last <= first) {
                    continue;
                }
                String data = line.substring(first + 1, last);
                if (line.endsWith(" ADDED")) {
                    live.add(data);
                } else if (line.endsWith(" REMOVED")) {
                    // remove drops only the first equal entry, so each REMOVED line cancels one
                    // ADDED line with the same data.
                    live.remove(data);
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return live;
    }

    /** A value the tracker stored in the app's preferences. */
    public static String storedPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /**
     * Puts a store service stand-in on the device as the Play Store would offer it: the package
     * manager resolves the bind intent to it, and binding it hands over the stand-in's binder.
     */
    public static void installStoreService(Intent bindIntent, String serviceName, Class<? extends Service> standIn) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        PackageInfo store = new PackageInfo();
        // The billing and install-referrer bind intents both target this package.
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        packages.installPackage(store);
        ComponentName component = new ComponentName(store.packageName, serviceName);
        // The intent filter matches on the action alone, so resolving the bind intent finds this
        // component.
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter(bindIntent.getAction()));
        // Binding this intent hands back the service's onBind binder directly, with no real
        // connection.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                bindIntent, component, Robolectric.setupService(standIn).onBind(bindIntent));
    }
}
