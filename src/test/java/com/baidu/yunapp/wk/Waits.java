package com.baidu.yunapp.wk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The tests' waits: the app's work runs on its own threads and posts back to the main looper,
 * which Robolectric only runs when a test idles it.
 */
public final class Waits {
    private static final Duration STEP = Duration.ofMillis(50);

    private Waits() {
    }

    /** {@link #waitFor(BooleanSupplier, Duration, String)} for ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, Duration.ofSeconds(10), "timed out");
    }

    /**
     * Idles the main looper in steps of 50 ms, each also slept, until the condition holds or the
     * steps add up to the timeout; fails with the message if it does not hold then.
     */
    public static void waitFor(BooleanSupplier condition, Duration timeout, String message) {
        long steps = timeout.toMillis() / STEP.toMillis();
        for (long i = 0; i < steps && !condition.getAsBoolean(); i++) {
            idle(STEP);
        }
        assertTrue(message, condition.getAsBoolean());
    }

    /** Sleeps for the duration, for the app's threads, then runs the main looper that far on. */
    public static void idle(Duration duration) {
        try {
            Thread.sleep(duration.toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Copies a folder of test data, with its subfolders, into another. */
    public static void copy(Path from, Path to) throws Exception {
        try (var paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
