package com.x32.pixel.color.number.coloring.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.x32.pixel.color.number.coloring.book.model.PixelImage;
import com.x32.pixel.color.number.coloring.book.provider.tables.ImagesTable;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import imagesserver.ImagesServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up for the tests: a fresh MainPreferences for each test's application, the images
 * server stand-in on 127.0.0.1 with the loaders pointed at it, and a wait that runs the main
 * looper while the loaders work on their own thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected Application app;
    protected ImagesServer server;

    @Before
    public void setUpApp() throws Exception {
        Field instance = MainPreferences.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        server = new ImagesServer();
        server.start();
        System.setProperty("pixel.api.url", server.getBaseUrl());
    }

    @After
    public void tearDownServer() {
        server.stop();
        System.clearProperty("pixel.api.url");
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps a point the way a finger does: down, then up at the same point 50 ms later. */
    protected static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Stores one picture the way the loaders do: its files and its row. */
    protected void storePicture(int id, String date, int width, int height, String code, int paid) {
        ImagesTable.saveImages(app, Collections.singletonList(
                new PixelImage(id, date, width, height, code, paid, "picture " + id)));
    }
}
