package com.x32.pixel.color.number.coloring.book.provider.tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.model.PixelImage;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for the list of the images stored in SQLite database.
 */
public class ImagesTable {
    /** The URI to access the images table from a provider. */
    public static final Uri URI = ContractClass.Images.CONTENT_URI;

    //Save images to database table
    public static void saveImages(Context context, @NonNull List<PixelImage> picturesList) {
        // Obtain the content resolver to get access to our data.
        ContentResolver resolver = context.getContentResolver();

        // One timestamp is taken before the loop, so every row in this batch gets the same insert
        // time.
        String dateTimeInsert = CalcLab.getCurrentDateTime();
        // Only images that were created successfully are inserted.
        ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();

        // An image is inserted only if CalcLab.createImage returns true, so fewer rows than list
        // items may be inserted. An empty list gives an empty array to bulkInsert.
        for (int i = 0; i < picturesList.size(); i++) {
            if (CalcLab.createImage(context, picturesList.get(i).getId(), picturesList.get(i).getWidth(),
                    picturesList.get(i).getHeight(), picturesList.get(i).getCode())) {
                valuesList.add(toContentValues(picturesList.get(i), dateTimeInsert));
            }
        }

        // Copies the kept rows into the array form that bulkInsert takes, keeping list order.
        ContentValues[] values = new ContentValues[valuesList.size()];
        int counter = 0;
        for (ContentValues valueContent : valuesList) {
            values[counter] = valueContent;
            counter++;
        }
        // We'll use a ContentProvider's bulkInsert() method to insert our table values in a transaction
        resolver.bulkInsert(URI, values);
    }

    //Save image to database table
    public static void save(Context context, @NonNull PixelImage picture) {
        // Obtain the content resolver to get access to our data.
        ContentResolver resolver = context.getContentResolver();
        // A container for the values for a single row.
        ContentValues values = toContentValues(picture, CalcLab.getCurrentDateTime());
        // We'll use a good old-fashioned ContentProvider's insert() method.
        resolver.insert(URI, values);
    }

    //Delete all images from database table
    public static void clear(Context context) {
        // Obtain the content resolver to get access to our data.
        ContentResolver resolver = context.getContentResolver();
        // delete rows from database
        resolver.delete(URI, null, null);
    }

    //Create ContentValues using image object
    @NonNull
    public static ContentValues toContentValues(@NonNull PixelImage picture, String dateTimeInsert) {
        ContentValues values = new ContentValues();
        // These keys must match the column names of the images table. The row id is taken from the
        // image id.
        values.put(ContractClass.Images._ID, picture.getId());
        values.put(ContractClass.Images.COLUMN_DATE_TIME_CREATE, picture.getDateTime());
        values.put(ContractClass.Images.COLUMN_DATE_TIME_INSERT, dateTimeInsert);
        values.put(ContractClass.Images.COLUMN_WIDTH, picture.getWidth());
        values.put(ContractClass.Images.COLUMN_HEIGHT, picture.getHeight());
        values.put(ContractClass.Images.COLUMN_CODE, picture.getCode());
        // The boolean is stored as 1 or 0, since SQLite has no boolean column type.
        values.put(ContractClass.Images.COLUMN_PAID, picture.getPaid() ? 1 : 0);
        values.put(ContractClass.Images.COLUMN_DESC, picture.getDesc());
        return values;
    }
}
