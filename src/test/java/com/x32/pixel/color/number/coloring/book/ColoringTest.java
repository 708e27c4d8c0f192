/*
 * Drives the colouring screens end to end under Robolectric. Each test stores or loads a picture,
 * opens the activity with the extras the app passes, and acts through views, menu items and the
 * palette and shape lists. Results are checked in three places: the PNG layers and draw column
 * stored for the picture, the intents each step starts, and bitmaps rendered from the views. The
 * helpers turn a column and row of the 3 x 2 picture into a screen point, read pixels back from
 * files or views, and run the main looper after each action so that posted work is done before the
 * asserts.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs J5-J9: opening a picture, colouring it, resetting it, shapes and sharing. */
public class ColoringTest extends AppTestSupport {

    // 3 x 2 cells: red (colour 1) at 0, 1, 4; blue (colour 2) at 3, 5; cell 2 is blank (no number)
    private static final String CODE = "0;255.0.0|1;255.0.0|2;254.254.254|3;0.0.255|4;255.0.0|5;0.0.255";
    /**
     * Opaque red, which is what Bitmap.getPixel returns for a cell painted 255.0.0 in a fully
     * opaque layer.
     */
    private static final int RED = 0xFFFF0000;

    // J5: a free row opens ColorActivity as free; a paid row (unpaid user) opens it behind the
    // paid panel, whose button opens PremiumActivity for that picture.
    @Test
    public void listOpensFreeAndPaidPictures() throws Exception {
        // The list is filled from the images server set up in AppTestSupport, so rows appear only
        // after the loader has finished.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() >= 2); // the newest two: one free, one paid
        // Each position is the first laid-out row whose premium badge has that visibility; a
        // hidden badge marks a free picture.
        int free = rowWithBadge(list, View.GONE);
        int paid = rowWithBadge(list, View.VISIBLE);

        list.findViewHolderForAdapterPosition(free).itemView.performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call sees only the
        // paid row's intent.
        Intent freeIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), freeIntent.getComponent().getClassName());
        assertEquals(rowId(free), freeIntent.getIntExtra("extra_id", 0));
        assertFalse(freeIntent.getBooleanExtra("extra_type", true));

        list.findViewHolderForAdapterPosition(paid).itemView.performClick();
        Intent paidIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), paidIntent.getComponent().getClassName());
        assertEquals(rowId(paid), paidIntent.getIntExtra("extra_id", 0));
        assertTrue(paidIntent.getBooleanExtra("extra_type", false));

        // Built from the very intent the list sent, so the screen gets the paid flag and the id
        // exactly as the app passes them.
        ColorActivity locked = Robolectric.buildActivity(ColorActivity.class, paidIntent).setup().get();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.layoutPremium).getVisibility());
        locked.findViewById(R.id.knowMoreButton).performClick();
        Intent premium = shadowOf(locked).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("image", premium.getStringExtra("extra_type"));
        assertEquals(rowId(paid), premium.getIntExtra("extra_id", 0));
    }

    // J6: pick a colour, tap cells: right and wrong paint reach the PNGs and the draw column, a
    // reopened screen goes on from there, a finished colour is marked, all finished opens the
    // final dialog whose button leads to the shapes. A palette tap plays color_tap only while
    // the colouring sounds are on.
    @Test
    public void colouringIsSavedRestoredAndFinished() throws Exception {
        // Id 1 and the 3 x 2 size must match the CODE cells and the geometry that centre()
        // assumes.
        storePicture(1, "2024-03-01 10:00:00", 3, 2, CODE, 0);
        ColorActivity first = openColor(1);
        // In this picture, palette position 1 paints colour id 1 (red); position 2 is used below
        // for blue.
        pickColour(first, 1);
        // The colouring sound setting has not been written yet, and the tap plays color_tap.
        assertTrue(shadowOf(tapSounds(first)).wasResourcePlayed(R.raw.color_tap));
        tap(first, 0, 0);
        // Column 0, row 1 is cell 3 (cells run row-major, three per row), which CODE makes blue,
        // so this red is wrong paint.
        tap(first, 0, 1);
        assertEquals(RED, pixel(1, "_foreground", 0, 0));
        assertEquals(RED, pixel(1, "_result", 0, 0));
        // Wrong paint shows on the foreground at alpha 100, while the result layer still records
        // red.
        assertEquals(Color.argb(100, 255, 0, 0), pixel(1, "_foreground", 0, 1));
        assertEquals(RED, pixel(1, "_result", 0, 1));
        // Cell 1 was never touched, so its result pixel stays fully transparent.
        assertEquals(0, pixel(1, "_result", 1, 0));
        // Each touched cell is appended as index;r.g.b in tap order, wrong paint included.
        assertEquals("0;255.0.0|3;255.0.0", drawColumn(1));

        // cell 0 comes back as right paint, so two more red cells finish red
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREF_COLORING_SOUND_ENABLE", false).commit();
        // The setting is committed before this screen is built, so this screen sees colouring
        // sounds off.
        ColorActivity second = openColor(1);
        // Reopening replays the stored draw column, so cell 0 is red on the board without a new
        // tap.
        assertEquals(RED, boardPixel(second, 0, 0));
        pickColour(second, 1);
        assertFalse(shadowOf(tapSounds(second)).wasResourcePlayed(R.raw.color_tap));
        Bitmap unfinished = swatch(second, 1);
        // Cells 1 and 4, with cell 0 from the history, make up all three red cells and finish
        // colour 1.
        tap(second, 1, 0);
        tap(second, 1, 1);
        assertFalse(unfinished.sameAs(swatch(second, 1)));
        assertNull(ShadowDialog.getLatestDialog());

        pickColour(second, 2);
        // Blue goes over cell 3's earlier wrong red, and cell 5 completes blue; with red already
        // final, every colour is now final and the dialog opens.
        tap(second, 0, 1);
        tap(second, 2, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the work posted by the button finish before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shapes = shadowOf(second).getNextStartedActivity();
        assertEquals(ShapeActivity.class.getName(), shapes.getComponent().getClassName());
        // extra_done is true because the picture was finished, unlike the done-menu path in the
        // next test.
        assertTrue(shapes.getBooleanExtra("extra_done", false));
    }

    // J7: menu reset, confirmed: files and draw column cleared, board and palette as new.
    @Test
    public void resetClearsFilesHistoryBoardAndPalette() {
        storePicture(1, "2024-03-01 10:00:00", 3, 2, CODE, 0);
        ColorActivity activity = openColor(1);
        pickColour(activity, 2);
        // Rendered after blue is picked, so the later comparison differs only in painted cells and
        // not in the selected colour.
        Bitmap blankBoard = render(activity.findViewById(R.id.colorBoardView));
        Bitmap unfinished = swatch(activity, 2);
        // Cells 3 and 5 finish blue, so the swatch and the files change before the reset.
        tap(activity, 0, 1);
        tap(activity, 2, 1);

        // Reset asks first; only the dialog's positive button clears anything.
        shadowOf(activity).clickMenuItem(R.id.action_option_reset);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The row's draw column becomes empty, and the painted cells' foreground and result pixels
        // are transparent again.
        assertEquals("", drawColumn(1));
        assertEquals(0, pixel(1, "_foreground", 0, 1));
        assertEquals(0, pixel(1, "_result", 2, 1));
        ColorBoardView board = activity.findViewById(R.id.colorBoardView);
        assertEquals("", board.getDrawHistory());
        // After the reset, the board and the blue swatch render pixel for pixel as they did before
        // any tap.
        assertTrue(blankBoard.sameAs(render(board)));
        assertTrue(unfinished.sameAs(swatch(activity, 2)));
    }

    // J8: "done" opens ShapeActivity with the picture; a shape from the list redraws the cells;
    // its settings open the share settings.
    @Test
    public void doneOpensShapesAndAShapeRedrawsThePicture() {
        storePicture(1, "2024-03-01 10:00:00", 3, 2, CODE, 0);
        ColorActivity colour = openColor(1);
        pickColour(colour, 1);
        tap(colour, 0, 0);
        // Only cell 0 is painted, so "done" is chosen from the menu while the picture is
        // unfinished.
        shadowOf(colour).clickMenuItem(R.id.action_done);
        Intent intent = shadowOf(colour).getNextStartedActivity();
        assertEquals(ShapeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("extra_id", 0));
        assertEquals(3, intent.getIntExtra("extra_width", 0));
        assertEquals(2, intent.getIntExtra("extra_height", 0));
        assertEquals(CODE, intent.getStringExtra("extra_code"));
        assertEquals("0;255.0.0", intent.getStringExtra("extra_draw"));
        // Red and blue are both unfinished, so extra_done is false.
        assertFalse(intent.getBooleanExtra("extra_done", true));

        ShapeActivity shapes = Robolectric.buildActivity(ShapeActivity.class, intent).setup().get();
        ShapeBoardView board = shapes.findViewById(R.id.shapeBoardView);
        Bitmap squares = render(board);
        // This is the same fit as centre(): the cell side is the smaller of width / 3 and height /
        // 2; a 300 x 400 board gives min(100, 200) = 100.
        float cell = Math.min(board.getWidth() / 3f, board.getHeight() / 2f);
        // One pixel inside the first cell's top-left corner; for that 300 x 400 board, left = (300
        // - 300) / 2 + 1 = 1 and top = (400 - 200) / 2 + 1 = 101.
        int left = (int) ((board.getWidth() - 3 * cell) / 2) + 1;
        int top = (int) ((board.getHeight() - 2 * cell) / 2) + 1;
        assertEquals(RED, squares.getPixel(left, top));

        pickShape(shapes, 3); // the circle
        Bitmap circles = render(board);
        assertFalse(squares.sameAs(circles));
        // The circle leaves the cell's corner empty but fills its middle, so the corner turns
        // transparent while the centre stays red.
        assertEquals(0, circles.getPixel(left, top));
        assertEquals(RED, circles.getPixel(left + (int) cell / 2, top + (int) cell / 2));

        shadowOf(shapes).clickMenuItem(R.id.action_option_settings);
        Intent settings = shadowOf(shapes).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(102, settings.getIntExtra("extra_category", 0));
    }

    // J9: "done" on the shapes saves <id>_share.png and opens ShareActivity; sharing writes a PNG
    // to Pictures and sends it through the chooser by the FileProvider; the panel opens premium.
    @Test
    public void shareSavesThePictureAndSendsItThroughTheChooser() {
        storePicture(1, "2024-03-01 10:00:00", 3, 2, CODE, 0);
        // Built by hand with extra_done true, as the final dialog's intent carries it for a
        // finished picture.
        Intent intent = new Intent(app, ShapeActivity.class).putExtra("extra_id", 1)
                .putExtra("extra_width", 3).putExtra("extra_height", 2).putExtra("extra_code", CODE)
                .putExtra("extra_draw", "0;255.0.0").putExtra("extra_done", true);
        ShapeActivity shapes = Robolectric.buildActivity(ShapeActivity.class, intent).setup().get();
        pickShape(shapes, 4); // the small circle
        // Choosing "done" writes 1_share.png into the images folder before ShareActivity starts.
        shadowOf(shapes).clickMenuItem(R.id.action_done);
        View board = shapes.findViewById(R.id.shapeBoardView);
        Bitmap saved = BitmapFactory.decodeFile(imagesDir() + "1_share.png");
        // The saved image is as wide as the shape board view, not 3 pixels like the cell picture.
        assertEquals(board.getWidth(), saved.getWidth());
        Intent shareIntent = shadowOf(shapes).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals(1, shareIntent.getIntExtra("extra_id", 0));
        assertTrue(shareIntent.getBooleanExtra("extra_done", false));
        // The chosen shape, position 4 in the list, travels on as SHAPE_CIRCLE_MINI_ID.
        assertEquals(ShapeBoardView.SHAPE_CIRCLE_MINI_ID, shareIntent.getIntExtra("extra_shape", 0));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device: the public folders lie in the external storage, Pictures exists
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        // the share tile shows its icon, a white bar, over its colour
        View tile = share.findViewById(R.id.shareView);
        assertEquals(Color.WHITE, render(tile).getPixel(tile.getWidth() / 2, tile.getHeight() / 2));
        share.findViewById(R.id.shareLayout).performClick();
        // The share work is run by advancing the main looper 300 ms before the chooser intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider.GenericFileProvider", uri.getAuthority());
        // The content URI's last segment is the file name, so the PNG is looked for directly in
        // Pictures.
        File written = new File(pictures, uri.getLastPathSegment());
        assertTrue(written.getName().startsWith("1_"));
        assertNotNull(BitmapFactory.decodeFile(written.getPath()));

        // The premium request from this screen carries extra_type "share", where the colouring
        // screen sends "image".
        share.findViewById(R.id.madeLayout).performClick();
        share.findViewById(R.id.knowMoreButton).performClick();
        Intent premium = shadowOf(share).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("share", premium.getStringExtra("extra_type"));
    }

    /**
     * Only the id is passed, so the size, code and draw history come from the row stored by
     * storePicture.
     */
    private ColorActivity openColor(int id) {
        Intent intent = new Intent(app, ColorActivity.class).putExtra("extra_id", id);
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class, intent).setup().get();
        // the first frame lays the board out
        render(activity.findViewById(R.id.colorBoardView));
        return activity;
    }

    /** Taps the middle of a cell the way a finger does: down, then up at the same point. */
    private void tap(Activity activity, int column, int row) {
        ColorBoardView board = activity.findViewById(R.id.colorBoardView);
        float[] at = centre(board, column, row);
        tapAt(board, at[0], at[1]);
        // Lets any work the tap posted to the main looper finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The middle of a cell of the 3 x 2 picture, fitted and centred in the portrait board. */
    private static float[] centre(View board, int column, int row) {
        // For example, a 300 x 400 board gives a cell of 100, and centre(0, 1) = (150 - 100, 200 +
        // 50) = (50, 250), the middle of cell 3.
        float cell = Math.min(board.getWidth() / 3f, board.getHeight() / 2f);
        return new float[]{board.getWidth() / 2f + (column - 1f) * cell,
                board.getHeight() / 2f + (row - 0.5f) * cell};
    }

    private void pickColour(Activity activity, int position) {
        RecyclerView palette = activity.findViewById(R.id.recyclerView);
        // The palette row must be laid out; a position with no laid-out view gives a null holder.
        palette.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a row of the shape list and lets ShapeActivity's 450 ms transition run. */
    private void pickShape(ShapeActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    /**
     * Reads the activity's private sound pool so that its shadow can report which raw resources
     * were played.
     */
    private static SoundPool tapSounds(ColorActivity activity) throws Exception {
        Field field = ColorActivity.class.getDeclaredField("mySound");
        field.setAccessible(true);
        return (SoundPool) field.get(activity);
    }

    /**
     * Renders only a palette row's swatch image, so finished and unfinished looks can be compared
     * as bitmaps.
     */
    private Bitmap swatch(Activity activity, int position) {
        RecyclerView palette = activity.findViewById(R.id.recyclerView);
        return render(palette.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.imageView));
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Samples the rendered board at the cell's centre, the same point that tap() touches.
     */
    private int boardPixel(ColorActivity activity, int column, int row) {
        View board = activity.findViewById(R.id.colorBoardView);
        float[] at = centre(board, column, row);
        return render(board).getPixel((int) at[0], (int) at[1]);
    }

    private String imagesDir() {
        return app.getFilesDir() + "/images/";
    }

    /**
     * For example, pixel(1, "_result", 0, 1) reads images/1_result.png at x 0, y 1, which is cell
     * 3.
     */
    private int pixel(int id, String file, int x, int y) {
        return BitmapFactory.decodeFile(imagesDir() + id + file + ".png").getPixel(x, y);
    }

    private String drawColumn(int id) {
        try (Cursor cursor = app.getContentResolver().query(ContractClass.Images.CONTENT_URI,
                null, "_id=?", new String[]{Integer.toString(id)}, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("draw"));
        }
    }

    /**
     * Scans only the rows currently laid out as children and returns the adapter position of the
     * first match.
     */
    private int rowWithBadge(RecyclerView list, int visibility) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.premiumView).getVisibility() == visibility) {
                return list.getChildAdapterPosition(row);
            }
        }
        throw new AssertionError("no row with badge visibility " + visibility);
    }

    /** The id of the list's row at a position: the rows come newest first. */
    private int rowId(int position) {
        // Uses the list's own sort order, so a position here names the same row as in the adapter.
        try (Cursor cursor = app.getContentResolver().query(ContractClass.Images.CONTENT_URI,
                null, null, null, ContractClass.Images.ASORT_ORDER)) {
            cursor.moveToPosition(position);
            return cursor.getInt(cursor.getColumnIndex("_id"));
        }
    }
}
