/*
 * Base class for the Robolectric tests. Before each test it makes AsyncTask background work run at
 * once on the calling thread and records the emulated external storage folder. The helpers write
 * files there, build one-color PNG images, hold tasks so they can be run one at a time, drive the
 * main looper, and open whichever activity a screen started, so the tests follow the path a user
 * takes.
 */
package com.caltabex.photo.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's AsyncTasks at once on the calling thread, and writes test files into external
 * storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Set in runTasksInPlace, so it is null until that has run.
     */
    protected File storage;

    @Before
    public void runTasksInPlace() {
        // Runnable::run makes execute() do the background work immediately; results posted to the
        // main looper still wait for idle(), which the tests call after each scan.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = Environment.getExternalStorageDirectory();
    }

    protected File write(String path, byte[] bytes) throws IOException {
        File file = new File(storage, path);
        // Missing parent folders are created, so a path such as "DCIM/Camera/a.jpg" needs no
        // setup; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    protected static byte[] png(int color) {
        // Two calls with the same color give images the tests expect to be found as duplicates.
        // Pixel (0,0) then shows which color was drawn.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Holds the app's AsyncTasks from now on, for the test to run one at a time. */
    protected static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        // Replaces the in-place executor for the rest of the test. Each held Runnable is one
        // task's background work, and the test runs it later by calling run().
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected static void idle() {
        // Runs everything already posted to the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on the image loaders' threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds, before the final assert fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen that the given one started last, as the system would. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent off the queue, so the next call sees the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the intent it was
        // started with, and the idle lets posted work such as scan results arrive.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    protected static <T extends Activity> T openFromHome(int button, Class<T> type) {
        // A fresh home screen each time, which also starts the hashing service again.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(button).performClick();
        return open(home, type);
    }
}
