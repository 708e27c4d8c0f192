package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.x32.pixel.color.number.coloring.book.adapter.ColorsAdapter;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The rules of ColorBoardView (paint counts, final-colour events, history replay, gestures) and the palette's done marking. */
public class BoardRulesTest extends AppTestSupport {

    // 3 x 2 cells: red (colour 1) at 0, 1, 4; blue (colour 2) at 3, 5; cell 2 is blank (no number)
    private static final String CODE = "0;255.0.0|1;255.0.0|2;254.254.254|3;0.0.255|4;255.0.0|5;0.0.255";
    private static final int ERASER = 0;
    private static final int RED = 1;
    private static final int BLUE = 2;

    private final List<String> events = new ArrayList<>();

    @Before
    public void storeThePicture() {
        storePicture(1, "2024-03-01 10:00:00", 3, 2, CODE, 0);
    }

    // Right paint counts up to the colour's final event; repainting, blank cells and erasing an
    // empty cell change nothing; wrong paint or the eraser on a right cell of a final colour
    // takes the final state back.
    @Test
    public void rightWrongAndEraserPaintDriveTheFinalEvents() {
        ColorBoardView board = board("");
        paint(board, RED, 0, 1);
        assertEquals(Collections.emptyList(), events);
        paint(board, RED, 4, 4, 2);
        assertEquals(Arrays.asList("1+"), events);
        assertEquals("0;255.0.0|1;255.0.0|4;255.0.0", board.getDrawHistory());

        paint(board, BLUE, 4);
        paint(board, ERASER, 4, 4);
        paint(board, RED, 4);
        paint(board, ERASER, 0);
        paint(board, BLUE, 3, 5);
        assertEquals(Arrays.asList("1+", "1-", "1+", "1-", "2+"), events);
        assertEquals(finals(false, true), board.getIsFinalMap());
        assertEquals("0;255.0.0|1;255.0.0|4;255.0.0|4;0.0.255|4;255.255.255|4;255.0.0"
                + "|0;255.255.255|3;0.0.255|5;0.0.255", board.getDrawHistory());
    }

    // initBoard replays a stored history in order (white erases, wrong paint is not counted), so
    // the replayed board goes on exactly like the one that drew it.
    @Test
    public void historyReplayRestoresTheSameState() {
        ColorBoardView played = board("");
        paint(played, RED, 0, 1, 4);
        paint(played, BLUE, 1, 3, 5);
        paint(played, ERASER, 4);
        String history = played.getDrawHistory();

        ColorBoardView replayed = board(history);
        assertEquals(history, replayed.getDrawHistory());
        assertEquals(finals(false, true), replayed.getIsFinalMap());
        events.clear();
        paint(played, RED, 1);
        paint(replayed, RED, 1);
        assertEquals(finals(false, true), replayed.getIsFinalMap());
        paint(played, RED, 4);
        paint(replayed, RED, 4);
        assertEquals(Arrays.asList("1+", "1+"), events);
    }

    // A tap paints the cell under the finger, a pan paints nothing, a long press paints its cell
    // and then each cell the finger enters.
    @Test
    public void tapPanAndLongPressSwipe() {
        ColorBoardView board = board("");
        layOutAndDraw(board, 200, 300);
        board.setCurrentColorId(RED);

        long start = touch(board, MotionEvent.ACTION_DOWN, 0, 0, 0);
        touch(board, MotionEvent.ACTION_UP, start, 0, 0);
        assertEquals("0;255.0.0", board.getDrawHistory());

        start = touch(board, MotionEvent.ACTION_DOWN, 0, 1, 0);
        touch(board, MotionEvent.ACTION_MOVE, start, 1, 1);
        draw(board); // the frame of the pan (the picture fits, so it stays in place)
        touch(board, MotionEvent.ACTION_UP, start, 1, 1);
        assertEquals("0;255.0.0", board.getDrawHistory());

        start = touch(board, MotionEvent.ACTION_DOWN, 0, 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals("0;255.0.0|1;255.0.0", board.getDrawHistory());
        touch(board, MotionEvent.ACTION_MOVE, start, 1, 0);
        touch(board, MotionEvent.ACTION_MOVE, start, 1, 1);
        touch(board, MotionEvent.ACTION_UP, start, 1, 1);
        assertEquals("0;255.0.0|1;255.0.0|4;255.0.0", board.getDrawHistory());
        assertEquals(Arrays.asList("1+"), events);
    }

    // In landscape the picture is fitted to the display's height and centred across its width:
    // 3 x 2 cells on a 400 x 200 board are 100 px each, from x = 50, so a tap hits its own cell
    // and the shapes board draws it there.
    @Test
    public void landscapeBoardFitsThePictureToItsRealSides() {
        ColorBoardView board = board("");
        layOutAndDraw(board, 400, 200);
        board.setCurrentColorId(RED);
        tapAt(board, 100, 50);
        tapAt(board, 330, 150);
        assertEquals("0;255.0.0|5;255.0.0", board.getDrawHistory());

        // the shapes board fits it the same way
        Bitmap red = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        CalcLab.saveImage(app, red, "1_result.png", false);
        ShapeBoardView shapes = new ShapeBoardView(app);
        shapes.initBoard(1, 3, 2, CODE, "");
        Bitmap frame = layOutAndDraw(shapes, 400, 200);
        assertEquals(Color.RED, frame.getPixel(100, 50));
        assertEquals(0, frame.getPixel(25, 100));
    }

    // ColorsAdapter: the picture is done only while every colour is final, and stops being done
    // when a colour loses its last cell again.
    @Test
    public void paletteIsDoneOnlyWhileEveryColourIsFinal() {
        ColorBoardView board = board("");
        ColorsAdapter palette = new ColorsAdapter(app, board.getIdColorMap(), board.getIsFinalMap(), 0);
        board.setFinalColorListener(palette::setIsFinal);
        assertFalse(palette.getIsDone());
        paint(board, RED, 0, 1, 4);
        assertFalse(palette.getIsDone());
        paint(board, BLUE, 3, 5);
        assertTrue(palette.getIsDone());
        paint(board, ERASER, 5);
        assertFalse(palette.getIsDone());
    }

    private ColorBoardView board(String draw) {
        ColorBoardView board = new ColorBoardView(app);
        board.initBoard(1, 3, 2, CODE, draw);
        board.setFinalColorListener((colorId, isFinal) -> events.add(colorId + (isFinal ? "+" : "-")));
        return board;
    }

    /** Picks a colour and touches cells through the call the board's tap path makes. */
    private static void paint(ColorBoardView board, int colorId, int... cells) {
        board.setCurrentColorId(colorId);
        for (int cell : cells) {
            board.touchOnCanvasImage(cell);
        }
    }

    private static Map<Integer, Boolean> finals(boolean red, boolean blue) {
        Map<Integer, Boolean> map = new HashMap<>();
        map.put(RED, red);
        map.put(BLUE, blue);
        return map;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lays the view out at the given size and draws its first frame. */
    private static Bitmap layOutAndDraw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return draw(view);
    }

    /** Sends one event at the middle of a cell of the 200 x 300 board; returns its down time. */
    private static long touch(View board, int action, long downTime, int column, int row) {
        float cell = 200f / 3;
        float x = (column + 0.5f) * cell;
        float y = 150f + (row - 1 + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        long down = action == MotionEvent.ACTION_DOWN ? now : downTime;
        MotionEvent event = MotionEvent.obtain(down, now, action, x, y, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
        return down;
    }
}
