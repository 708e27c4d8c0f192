package com.x32.pixel.color.number.coloring.book;

/**
 * Automatic class, don't edit his content
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.x32.pixel.color.number.coloring.book.cartoon.characters";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appCartoon";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.5.2";
}
