/*
 * Starts the images server on this machine and points the loaders at it through the pixel.api.url
 * property. It then builds MainActivity under Robolectric and runs the main looper until the
 * picture list has rows or 20 s pass. It prints how many rows the list's adapter reports, draws
 * the window's decor view into a bitmap and writes that bitmap as a PNG. The server is stopped in
 * the finally block, even when a step throws.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import imagesserver.ImagesServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start on this machine: the images server stand-in on 127.0.0.1, MainActivity under
 * Robolectric pointed at it, the number of pictures the list shows, and a screenshot of the main
 * screen in target/main-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ImagesServer server = new ImagesServer();
        server.start();
        // Set before the activity is built, so the loaders it starts read this URL and not the
        // default one.
        System.setProperty("pixel.api.url", server.getBaseUrl());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            long deadline = System.currentTimeMillis() + 20000;
            // The loaders deliver their results on the main looper, so each pass sleeps 10 ms and
            // then runs the queued work. At the deadline the loop just ends, and the count below
            // can be 0.
            while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            System.out.println("Pictures shown: " + count);

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } finally {
            server.stop();
        }
    }
}
