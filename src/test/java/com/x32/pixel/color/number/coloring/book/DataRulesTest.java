/*
 * Checks the layers beneath the picture list directly, with no activity. CalcLab.createImage turns
 * a cell code into a grey background PNG and two clear overlay PNGs. The images content provider
 * is checked for URI matching, bulk insert and single-row operations, and ImagesAdapter's new
 * badge is bound against a fixed time. Results are read back through the paths the app uses:
 * decoding PNGs from the images folder, querying the provider, or binding a view holder.
 */
package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.x32.pixel.color.number.coloring.book.adapter.ImagesAdapter;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.model.PixelImage;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.provider.tables.ImagesTable;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the list: picture files from codes, the images provider, the "new" badge. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * The Robolectric application; unlike AppTestSupport, this class sets up no server and resets
     * no preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // CalcLab.createImage: row-major cells in greys (0.2989 r + 0.587 g + 0.114 b, truncated),
    // 254.254.254 as pure white, unlisted cells transparent; foreground and result fully transparent.
    @Test
    public void createImageWritesGreyBackgroundAndClearLayers() {
        // Cell 3 is left out of the code; cells run row-major, so cell 3 is column 0, row 1, which
        // stays transparent.
        assertTrue(CalcLab.createImage(app, 40, 3, 2,
                "0;255.0.0|1;254.254.254|2;0.0.255|4;10.20.30|5;255.255.255"));

        Bitmap background = decode("40_background");
        assertEquals(3, background.getWidth());
        assertEquals(2, background.getHeight());
        // Cell 0, red: 0.2989 × 255 = 76.2, truncated to 76.
        assertEquals(Color.rgb(76, 76, 76), background.getPixel(0, 0));
        assertEquals(Color.WHITE, background.getPixel(1, 0));
        // Cell 2, blue: 0.114 × 255 = 29.07, truncated to 29.
        assertEquals(Color.rgb(29, 29, 29), background.getPixel(2, 0));
        assertEquals(Color.TRANSPARENT, background.getPixel(0, 1));
        // Cell 4: 2.989 + 11.74 + 3.42 = 18.149, truncated to 18.
        assertEquals(Color.rgb(18, 18, 18), background.getPixel(1, 1));
        // 255.255.255 gives 0.9999 × 255 = 254.97, truncated to 254, so only the exact code
        // 254.254.254 becomes white.
        assertEquals(Color.rgb(254, 254, 254), background.getPixel(2, 1));
        for (String layer : new String[]{"40_foreground", "40_result"}) {
            Bitmap bitmap = decode(layer);
            assertEquals(3, bitmap.getWidth());
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 2; y++) {
                    assertEquals(layer, Color.TRANSPARENT, bitmap.getPixel(x, y));
                }
            }
        }
    }

    // CalcLab.createImage: a malformed entry writes nothing; an existing background is kept.
    @Test
    public void createImageRefusesMalformedCodesAndExistingFiles() throws Exception {
        // "1;4.5" has only two colour parts, and "1" below has no colour at all; either one fails
        // the whole code.
        assertFalse(CalcLab.createImage(app, 41, 2, 1, "0;1.2.3|1;4.5"));
        assertFalse(CalcLab.createImage(app, 42, 2, 1, "0;1.2.3|1"));
        // Nothing is written, not even for picture 41's valid first cell, so the code is checked
        // before any file is created.
        for (String name : new String[]{"41_background", "41_foreground", "41_result", "42_background"}) {
            assertFalse(name, file(name).exists());
        }

        assertTrue(CalcLab.createImage(app, 43, 1, 1, "0;255.0.0"));
        // A second call for id 43 returns false, and the background keeps the first call's red
        // grey rather than blue's.
        assertFalse(CalcLab.createImage(app, 43, 1, 1, "0;0.0.255"));
        assertEquals(Color.rgb(76, 76, 76), decode("43_background").getPixel(0, 0));

        // files that can't be written fail the picture: here "images" is a file, not a folder
        File images = new File(app.getFilesDir(), "images");
        // Empties the folder the earlier calls filled, since File.delete fails on a directory that
        // is not empty.
        for (File image : images.listFiles()) {
            assertTrue(image.delete());
        }
        // Replaces the folder with a plain file of the same name, so no PNG can be created under
        // it.
        assertTrue(images.delete() && images.createNewFile());
        assertFalse(CalcLab.createImage(app, 44, 1, 1, "0;255.0.0"));
    }

    // DatabaseContentProvider: bulkInsert counts only new ids and keeps the first row of an id;
    // a URI outside images and images/# is refused.
    @Test
    public void providerBulkInsertIgnoresDuplicatesAndRejectsUnknownUris() {
        ContentResolver resolver = app.getContentResolver();
        Uri images = ContractClass.Images.CONTENT_URI;
        assertEquals(2, resolver.bulkInsert(images, new ContentValues[]{row(1, "first"), row(2, "second")}));
        // Id 2 already exists, so only id 3 counts, and the stored row 2 keeps "second" rather
        // than "again".
        assertEquals(1, resolver.bulkInsert(images, new ContentValues[]{row(2, "again"), row(3, "third")}));

        Cursor cursor = resolver.query(images, null, null, null, "_id ASC");
        assertEquals(3, cursor.getCount());
        // Sorted by _id ascending, position 1 is id 2.
        cursor.moveToPosition(1);
        assertEquals("second", cursor.getString(cursor.getColumnIndex("desc")));
        cursor.close();

        Uri base = Uri.parse("content://" + ContractClass.AUTHORITY + "/");
        // "pictures" matches no path, and "images/abc" fails because the item path takes only a
        // number.
        for (String path : new String[]{"pictures", "images/abc"}) {
            try {
                resolver.query(base.buildUpon().appendEncodedPath(path).build(), null, null, null, null);
                fail("query accepted " + path);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("Unknown URI: "));
            }
        }
        try {
            resolver.bulkInsert(Uri.withAppendedPath(base, "pictures"), new ContentValues[]{row(4, "x")});
            fail("bulkInsert accepted an unknown URI");
        } catch (IllegalArgumentException expected) {
            // The refused insert leaves the table at its three rows.
            assertEquals(3, resolver.query(images, null, null, null, null).getCount());
        }
    }

    // DatabaseContentProvider: an item URI queries, updates and deletes its own row only.
    @Test
    public void providerItemUriActsOnItsRowOnly() {
        ContentResolver resolver = app.getContentResolver();
        Uri images = ContractClass.Images.CONTENT_URI;
        resolver.bulkInsert(images, new ContentValues[]{row(1, "first"), row(2, "second")});
        Uri second = ContentUris.withAppendedId(ContractClass.Images.CONTENT_ID_URI_BASE, 2);

        Cursor cursor = resolver.query(second, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("second", cursor.getString(cursor.getColumnIndex("desc")));
        cursor.close();

        ContentValues draw = new ContentValues();
        draw.put("draw", "0;1.2.3");
        // Update and delete each report one affected row, and the query finds the new draw value
        // on exactly one row.
        assertEquals(1, resolver.update(second, draw, null, null));
        assertEquals(1, resolver.query(images, null, "draw=?", new String[]{"0;1.2.3"}, null).getCount());

        assertEquals(1, resolver.delete(second, null, null));
        cursor = resolver.query(images, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("first", cursor.getString(cursor.getColumnIndex("desc")));
        cursor.close();
    }

    // ImagesAdapter: the "new" badge shows while the row was stored less than 24 h before the
    // time given to setCursor (23 h: shown; exactly 24 h and 25 h: hidden).
    @Test
    public void newBadgeCoversTwentyFourHours() {
        // Holds only the columns bound here; the three rows were stored 23, 24 and 25 hours before
        // the time set below.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "date_time_insert", "width", "height", "paid"});
        cursor.addRow(new Object[]{1, "2024-06-09 13:00:00", 2, 2, 0});
        cursor.addRow(new Object[]{2, "2024-06-09 12:00:00", 2, 2, 0});
        cursor.addRow(new Object[]{3, "2024-06-09 11:00:00", 2, 2, 0});
        Calendar now = Calendar.getInstance();
        now.setTime(CalcLab.storeToDateTime("2024-06-10 12:00:00"));

        // The list's context carries the app theme, as MainActivity does.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        ImagesAdapter adapter = new ImagesAdapter(context, false, 11, Calendar.getInstance(),
                Color.RED, Color.GREEN, Color.BLUE, Typeface.DEFAULT);
        adapter.setCursor(cursor, now);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        int[] expected = {View.VISIBLE, View.GONE, View.GONE};
        for (int position = 0; position < expected.length; position++) {
            // Each position gets a fresh holder created and bound through the adapter, without any
            // layout pass.
            ImagesAdapter.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, position);
            assertEquals("row " + position, expected[position],
                    holder.itemView.findViewById(R.id.newView).getVisibility());
        }
    }

    /**
     * Only id and desc vary between rows; the other picture fields are the same for each row.
     */
    private static ContentValues row(int id, String desc) {
        return ImagesTable.toContentValues(new PixelImage(id, "2024-01-0" + id + " 10:00:00", 2, 2,
                "0;1.2.3", 0, desc), "2024-03-01 10:00:00");
    }

    private File file(String name) {
        return new File(app.getFilesDir(), "images/" + name + ".png");
    }

    /**
     * Fails with the layer's name when the file is missing or cannot be decoded.
     */
    private Bitmap decode(String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(file(name).getPath());
        assertTrue(name, bitmap != null);
        return bitmap;
    }
}
