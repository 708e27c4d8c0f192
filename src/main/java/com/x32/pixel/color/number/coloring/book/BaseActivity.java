package com.x32.pixel.color.number.coloring.book;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

/**
 * Base activity prepare the basic part of the activity depend of style and others attributes
 */
public abstract class BaseActivity extends AppCompatActivity {

    // image activity
    public static final int ACTIVITY_IMAGE = 2;
    // shape activity
    public static final int ACTIVITY_SHAPE = 3;
    // local activity
    public static final int ACTIVITY_LOCAL = 4;
    // loading activity
    public static final int ACTIVITY_STATUS_BAR = 5;
    // simple activity
    public static final int ACTIVITY_SIMPLE = 6;
    // main activity
    public static final int ACTIVITY_MAIN = 0;
    // last image activity
    public static final int ACTIVITY_LAST = 1;

    // toolbar and status bar
    // color value is loaded from theme attribute for colorAccent attribute
    protected int colorAccent;
    // font for toolbar and text, object loaded in basic activity
    protected Typeface fontTitle, fontTitleLocal, fontText, fontLight, fontBold, fontBlack;
    // image for shape at selected theme
    protected int shapeLegoResourceId;
    // color defined in theme attributes files
    protected int secondColorAccent;
    protected int thirdColorAccent;
    /**
     * Only set for the main type. It stays false for the others, so their menus never show the
     * mail item.
     */
    private boolean mNewMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initToolBar runs, because the toolbar is looked up in
        // it. getLayout() and getActivityType() are called while this onCreate runs, so subclasses
        // must not base them on state they set after calling super.onCreate.
        setContentView(getLayout());
        // enable vector form api support
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // init attributes from theme
        initAttributes();
        // hide status bar
        hideStatusBar();
        // init fonts
        initFonts();
        // init tool bar
        initToolBar();
    }

    /**
     * Return layout resource
     *
     * @return layout resource
     */
    protected abstract int getLayout();

    /**
     * Init attributes from theme
     */
    private void initAttributes() {
        // theme attributes
        TypedArray arrayThemeAttributes;
        // get attributes for this theme
        arrayThemeAttributes = obtainStyledAttributes(new int[]{
                R.attr.colorAccent,
                R.attr.secondColorAccent,
                R.attr.thirdColorAccent
        });
        // set color attributes
        colorAccent = ContextCompat.getColor(this, arrayThemeAttributes.getResourceId(0, 0));
        // getResourceId returns 0 when the theme attribute is missing or holds a literal color
        // instead of a color reference, and getColor then throws. Each theme must point these
        // attributes at color resources.
        secondColorAccent = ContextCompat.getColor(this, arrayThemeAttributes.getResourceId(1, 0));
        thirdColorAccent = ContextCompat.getColor(this, arrayThemeAttributes.getResourceId(2, 0));
        // recycle arrays
        arrayThemeAttributes.recycle();
    }

    /**
     * Hide status Bar part
     */
    private void hideStatusBar() {
        // check if current activity isn't loading activity to hide status bar
        if (getActivityType() != ACTIVITY_STATUS_BAR) {
            // depending of current api
            if (Build.VERSION.SDK_INT < 16) {
                // hide status bar, api before 16
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // hide status bar, api after 16
                View decorView = getWindow().getDecorView();
                // Hide the status bar.
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                // Only the fullscreen flag is set here. The status-bar type skips this method's
                // body and keeps the status bar visible.
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Init font typeface
     */
    private void initFonts() {
        // init tool bar title font
        fontTitle = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), getString(R.string.custom_font_title));
        // Used instead of fontTitle for the local and status-bar types, which keep the layout's
        // title text.
        fontTitleLocal = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), getString(R.string.custom_font_title_local));
        // init label etc font
        fontText = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), getString(R.string.custom_font));
        fontLight = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), getString(R.string.custom_font_light));
        fontBold = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), getString(R.string.custom_font_bold));
        // Each createFromAsset throws if the named asset file is missing. All six fonts are loaded
        // again on every onCreate.
        fontBlack = Typeface.createFromAsset(getAssets(),
                getString(R.string.custom_font_black));
    }

    /**
     * Init toolbar for this activity
     */
    private void initToolBar() {
        // The layout from getLayout() must contain R.id.toolbar with an R.id.toolbarTitle inside
        // it. Otherwise findViewById returns null and the next line throws.
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        // get drawable resource id
        int drawable;
        // depend of activity type
        if (getActivityType() == ACTIVITY_MAIN) {
            // drawable menu
            drawable = R.drawable.ic_menu_black_24dp;
        } else {
            // drawable arrow
            drawable = R.drawable.ic_arrow_back_black_24dp;
        }
        // get drawable
        Drawable drawableIcon = AppCompatResources.getDrawable(this, drawable);
        // just theme color for drawable
        drawableIcon.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        // setup the toolbar
        setSupportActionBar(toolbar);
        // getSupportActionBar() is only non-null after setSupportActionBar, so this call must stay
        // after it.
        getSupportActionBar().setHomeAsUpIndicator(drawableIcon);
        // The home button is shown for every type, including main with its menu icon. By default
        // it goes to onBackPressed unless a subclass handles android.R.id.home first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // just hide text in toolbar
        getSupportActionBar().setTitle("");
        // start custom font
        // check if current activity is local or loading activity
        if (getActivityType() == ACTIVITY_LOCAL || getActivityType() == ACTIVITY_STATUS_BAR) {
            // default font but nice font title
            toolbarTitle.setTypeface(fontTitleLocal);
        } else {
            // update title font, big font
            toolbarTitle.setTypeface(fontTitle);
            // update name
            toolbarTitle.setText(getString(R.string.app_name));
        }
    }

    @Override
    protected void onStart() {
        // mNewMessage is recomputed on every start, so the mail icon follows preference changes
        // made on other screens. invalidateOptionsMenu rebuilds the menu through
        // onCreateOptionsMenu.
        super.onStart();
        // check for new message
        if (getActivityType() == ACTIVITY_MAIN) {
            // check for message
            // message from rate and facebook
            mNewMessage = MainPreferences.getInstance(getApplicationContext()).isRateMail() || MainPreferences.getInstance(getApplicationContext()).isFacebookMail();
            // update menu
            invalidateOptionsMenu();
        }

    }

    /**
     * Each branch colors icons through getIcon(), so every item used here must have an icon in its
     * menu file or this throws.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // check if this is main activity
        if (getActivityType() == ACTIVITY_MAIN) {
            // check if view feedback icon is enabled
            if (mNewMessage) {
                // add new message menu item
                getMenuInflater().inflate(R.menu.menu_email_new, menu);
                // icon color
                menu.findItem(R.id.action_menu_email).getIcon().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            }
            // add refresh menu item
            getMenuInflater().inflate(R.menu.menu_refresh, menu);
            // icon color
            menu.findItem(R.id.action_refresh).getIcon().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            // Returning true makes the inflated items show. Types without a branch fall through to
            // the default menu.
            return true;
        } else if (getActivityType() == ACTIVITY_SHAPE) {
            // mix menu with image activity menu
            getMenuInflater().inflate(R.menu.menu_shape_settings, menu);
            // icons color
            menu.findItem(R.id.action_done).getIcon().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            // menu option
            menu.findItem(R.id.action_option_done).setTitle(getString(R.string.option_image_done) + getString(R.string.three_dots));
            menu.findItem(R.id.action_option_settings).setTitle(getString(R.string.drawer_settings) + getString(R.string.three_dots));
            return true;
        } else if (getActivityType() == ACTIVITY_LAST) {
            // add share menu item
            getMenuInflater().inflate(R.menu.menu_share, menu);
            // icon color
            menu.findItem(R.id.action_share).getIcon().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            // The delete option is offered only when getCategoryResourceId() returns 0.
            return true;
        } else if (getActivityType() == ACTIVITY_IMAGE) {
            // check if is public color by number
            if (MyApp.getCategoryResourceId() != 0) {
                // add image menu item
                getMenuInflater().inflate(R.menu.menu_image_settings, menu);
            } else {
                // add image menu item
                getMenuInflater().inflate(R.menu.menu_image_settings_with_delete, menu);
                // menu option
                menu.findItem(R.id.action_option_delete).setTitle(getString(R.string.option_image_delete) + getString(R.string.three_dots));
            }
            // icons color
            menu.findItem(R.id.action_done).getIcon().setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            // menu option
            menu.findItem(R.id.action_option_done).setTitle(getString(R.string.option_image_done) + getString(R.string.three_dots));
            // The reset and settings items must exist in both image menu files, since they are
            // looked up after either one is inflated.
            menu.findItem(R.id.action_option_reset).setTitle(getString(R.string.option_image_reset) + getString(R.string.three_dots));
            menu.findItem(R.id.action_option_settings).setTitle(getString(R.string.drawer_settings) + getString(R.string.three_dots));
            return true;
        }
        // super
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // go back
                this.onBackPressed();
                return true;
        }
        // Every item except home goes to the superclass, so subclasses that add items override
        // this and handle their own ids.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Return current activity type
     *
     * @return activity type value
     */
    protected abstract int getActivityType();

}
