/*
 * Gathers the names shared by the content provider and its database: the provider authority and
 * the data separators. For the images table it also holds the URIs, MIME types, column names, full
 * projection and sort orders.
 */
package com.x32.pixel.color.number.coloring.book.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContractClass {

  private ContractClass() {
  }

  private static final String SCHEME = "content://";

  public static final String AUTHORITY = "com.x32.pixel.color.number.coloring.book.cartoon.characters.provider.ContractClass";

  public static final String SEPARATOR_DATA = ";";
  /**
   * Each SPLIT_ form is the regex to hand to String.split for the matching SEPARATOR_. Split
   * treats '.' and '|' as regex metacharacters, so those two are escaped, while ';' needs no
   * escape.
   */
  public static final String SPLIT_DATA = ";";
  public static final String SEPARATOR_COLOR = ".";
  public static final String SPLIT_COLOR = "\\.";
  public static final String SEPARATOR_PIXEL = "|";
  public static final String SPLIT_PIXEL = "\\|";

  public static final class Images implements BaseColumns {

    public static final int ID_PATH_POSITION = 1;

    public static final String PATH = "images";

    public static final String TABLE_NAME = "images";

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

    /**
     * DatabaseContentProvider.insert appends the new row id to this base to form the URI it
     * returns.
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/" + PATH + "/");

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.x32.pixel.color.number.coloring.book.cartoon.characters.images";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.x32.pixel.color.number.coloring.book.cartoon.characters.images";

    public static final String COLUMN_DATE_TIME_CREATE = "date_time_create";
    public static final String COLUMN_DATE_TIME_INSERT = "date_time_insert";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_DRAW = "draw";
    public static final String COLUMN_PAID = "paid";
    public static final String COLUMN_DESC = "desc";

    public static final String[] ALL_COLUMNS_PROJECTION = {
        _ID,
        COLUMN_DATE_TIME_CREATE,
        COLUMN_DATE_TIME_INSERT,
        COLUMN_WIDTH,
        COLUMN_HEIGHT,
        COLUMN_CODE,
        COLUMN_DRAW,
        COLUMN_PAID,
        COLUMN_DESC
    };

    /**
     * DESC_ORDER sorts the oldest creation time first and ASORT_ORDER the newest first; both
     * compare the text column.
     */
    public static final String DESC_ORDER = COLUMN_DATE_TIME_CREATE + " ASC";

    public static final String ASORT_ORDER = COLUMN_DATE_TIME_CREATE + " DESC";

    private Images() {
    }

  }
}
