/*
 * Holds app-wide constants: package suffixes, analytics event names and property keys, image name
 * parts, Intent extra keys, settings category codes and a log tag, with no instance state or
 * lifecycle overrides. PACKAGE_NAME picks one of the suffix constants, and getCategoryResourceId
 * turns that choice into a numeric index for other code. Other classes read these as static
 * fields; MessagesActivity, for example, uses EXTRA_ID as the key for the message id it passes to
 * MessageActivity.
 */
package com.x32.pixel.color.number.coloring.book;

import android.app.Application;

public class MyApp extends Application {

    /**
     * Declared as a boxed Boolean set to false, so using it in a condition unboxes it.
     */
    public static final Boolean REWARDED_VIDEO = false;

    /*
     *
     * APP PACKAGE NAME
     *
     */
    public static final String PACKAGE_NAME_TEST = ".test";
    public static final String PACKAGE_NAME_GAME = ".game";
    public static final String PACKAGE_NAME_LOVE = ".love.saint.valentine.day";
    public static final String PACKAGE_NAME_KIDS = ".kids";
    public static final String PACKAGE_NAME_ADULTS = ".adults";
    public static final String PACKAGE_NAME_CHRISTMAS = ".christmas.holidays.happy.new.year";
    public static final String PACKAGE_NAME_HALLOWEEN = ".halloween.scary.horror";
    public static final String PACKAGE_NAME_ANIME = ".anime.manga.japanese";
    public static final String PACKAGE_NAME_GIRLS = ".girls.princess.fairies";
    public static final String PACKAGE_NAME_ANIMALS = ".animals.birds.pets.dogs.cats";
    public static final String PACKAGE_NAME_CARS = ".vehicle.cars.bikes";
    public static final String PACKAGE_NAME_CARTOON = ".cartoon.characters";
    /**
     * Pointing this at another suffix constant changes what getCategoryResourceId returns; a value
     * matching none of them yields the default 0.
     */
    public static final String PACKAGE_NAME = PACKAGE_NAME_CARTOON;

    /*
     *
     * ANALYTICS
     *
     */
    public static final String ANALYTICS_PROPERTY_TYPE = "type";
    public static final String ANALYTICS_PROPERTY_ID = "id";
    public static final String ANALYTICS_PROPERTY_PERIOD = "period";

    public static final String ANALYTICS_SUBSCRIPTION_CLICK_IMAGE = "subs_click_image";
    public static final String ANALYTICS_PREMIUM_START_IMAGE = "premium_start_image";
    public static final String ANALYTICS_SUBSCRIPTION_DONE_IMAGE = "subs_done_image";

    public static final String ANALYTICS_SUBSCRIPTION_CLICK = "subs_click";
    public static final String ANALYTICS_SUBSCRIPTION_DONE = "subs_done";
    public static final String ANALYTICS_PREMIUM_START = "premium_start";
    public static final String ANALYTICS_ON_HOLD_START = "on_hold_start";
    public static final String ANALYTICS_ON_HOLD_CLICK_UPDATE = "on_hold_click_update";

    /*
     *
     * IMAGES
     *
     */
    public static final String IMG_PATH = "/images/";
    public static final String IMG_FORMAT = "png";
    public static final String IMG_FOREGROUND = "_foreground";
    public static final String IMG_BACKGROUND = "_background";
    public static final String IMG_RESULT = "_result";
    public static final String IMG_SHARE = "_share";

    public static final int OPACITY_OF_WRONG_COLOR = 100;

    /*
     *
     * EXTRA KEY
     *
     */
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_SHAPE = "extra_shape";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_HEIGHT = "extra_height";
    public static final String EXTRA_WIDTH = "extra_width";
    public static final String EXTRA_DESC = "extra_desc";
    public static final String EXTRA_DRAW = "extra_draw";
    public static final String EXTRA_CODE = "extra_code";
    public static final String EXTRA_DONE = "extra_done";
    public static final String EXTRA_PREMIUM = "extra_premium";

    /*
     *
     * SETTINGS
     *
     */
    public static final int CATEGORY_SETTINGS = 100;
    public static final int CATEGORY_SETTINGS_DRAW = 101;
    public static final int CATEGORY_SETTINGS_SHARE = 102;

    /*
     *
     * LOG
     *
     */
    public static final String NEW_LINE = "\n";
    public static final String LOG_NAME = "COLOR_BY_NUMBER";

    /**
     * Compares string content with equals, checking suffixes in declaration order and returning 0
     * through 11. Example: PACKAGE_NAME is PACKAGE_NAME_CARTOON, so every earlier comparison fails
     * and the method returns 11.
     */
    public static int getCategoryResourceId() {
        if(PACKAGE_NAME_TEST.equals(PACKAGE_NAME)) {
            return 0;
        } else if(PACKAGE_NAME_GAME.equals(PACKAGE_NAME)) {
            return 1;
        } else if(PACKAGE_NAME_LOVE.equals(PACKAGE_NAME)) {
            return 2;
        } else if(PACKAGE_NAME_KIDS.equals(PACKAGE_NAME)) {
            return 3;
        } else if(PACKAGE_NAME_ADULTS.equals(PACKAGE_NAME)) {
            return 4;
        } else if(PACKAGE_NAME_CHRISTMAS.equals(PACKAGE_NAME)) {
            return 5;
        } else if(PACKAGE_NAME_HALLOWEEN.equals(PACKAGE_NAME)) {
            return 6;
        } else if(PACKAGE_NAME_ANIME.equals(PACKAGE_NAME)) {
            return 7;
        } else if(PACKAGE_NAME_GIRLS.equals(PACKAGE_NAME)) {
            return 8;
        } else if(PACKAGE_NAME_ANIMALS.equals(PACKAGE_NAME)) {
            return 9;
        } else if(PACKAGE_NAME_CARS.equals(PACKAGE_NAME)) {
            return 10;
        } else if(PACKAGE_NAME_CARTOON.equals(PACKAGE_NAME)) {
            return 11;
        }
        // Reached only when PACKAGE_NAME matches no suffix; this gives the same 0 as the test
        // suffix.
        return 0;
    }

}
