/*
 * Runs the coloring screen for one stored image. It reads the image id and the premium and paid
 * flags from the launching intent, loads that image's row from the content provider into the board
 * view, and wires a horizontal palette so that picking a color updates both the board and the
 * palette. When the board reports every color finished, a dialog leads to the shape screen, as do
 * the done menu items. Paid images are covered by an overlay that a rewarded video can unlock,
 * through a cycle of loading the ad, recording the reward in preferences and checking that record
 * when the ad closes. Reset and delete rewrite or remove the image's stored files and row.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.x32.pixel.color.number.coloring.book.adapter.ColorsAdapter;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.helper.HorizontalSpaceItemDecoration;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

public class ColorActivity extends BaseActivity implements RewardedVideoAdListener {

    @SuppressWarnings("SpellCheckingInspection")
    private static final String IMAGE_DONE_NAME = "image.done";

    /**
     * Logged as the analytics content type, chosen by whether the opened image is paid.
     */
    private static final String ANALYTICS_VALUE_FREE = "free";
    private static final String ANALYTICS_VALUE_PREMIUM = "premium";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Board that owns the drawing state; the palette adapter is built from its color and
     * completion maps.
     */
    private ColorBoardView view;
    private ColorsAdapter colorsAdapter;
    private SoundPool mySound;

    /**
     * Id returned by SoundPool.load and passed back to play on each palette tap.
     */
    private int soundColorTapId;

    /**
     * Image row values are read once in initView and forwarded as they are, except the draw
     * history, which donePicture takes live from the board.
     */
    private int imageId;
    private int imageWidth;
    private int imageHeight;
    private String imageCode;
    private String imageDraw;

    /**
     * Only forwarded to the shape screen by donePicture.
     */
    private boolean mPremium;   // premium category
    /**
     * Cleared by showImage once a reward unlocks the image, which also lets the options menu be
     * rebuilt in full.
     */
    private boolean isPaid;     // paid image
    /**
     * Guards showData so the slide-up runs once per waitData call; only waitData resets it to
     * false.
     */
    private boolean isPaidLayout;   // if paid layout visible now
    private boolean isSound;

    // paid data container
    private FrameLayout waitContainer;
    private FrameLayout dataContainer;
    // paid layout
    private RelativeLayout paidLayout;
    private Animation slideUpAnimation;

    private ImageView bottomDivider;
    private LinearLayout layoutRewarded;
    // Rewarded Video ads variables
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Ad unit picked from the ad_unit_2_ids array by category index and used by every load.
     */
    private String rewardedAdsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init all view
        initView();
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_IMAGE;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_color;
    }

    @Override
    protected void onResume() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        super.onResume();

        // Settings and the sound flag are read again on every resume, so changes made in the
        // settings screen apply on return.
        view.updateSettings();
        isSound = MainPreferences.getInstance(this).getColoringSoundEnable();

    }

    @Override
    protected void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only created for paid images with rewarded video enabled, so it is null for free ones.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        // Still null when initView returned early for a missing image row, hence the check before
        // release.
        if (mySound != null) {
            mySound.release();
        }
        super.onDestroy();
    }

    // init all view
    private void initView() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // get image id
        imageId = getIntent().getIntExtra(MyApp.EXTRA_ID, 0);
        // Missing extras fall back to id 0 and false, so the image counts as free and non-premium;
        // id 0 also skips the analytics event below.
        mPremium = getIntent().getBooleanExtra(MyApp.EXTRA_PREMIUM, false);
        isPaid = getIntent().getBooleanExtra(MyApp.EXTRA_TYPE, false);

        if (imageId > 0) {
            Bundle mFirebaseBundle = new Bundle();
            mFirebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(imageId));
            mFirebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                    isPaid ? ANALYTICS_VALUE_PREMIUM : ANALYTICS_VALUE_FREE);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, mFirebaseBundle);
        }

        view = findViewById(R.id.colorBoardView);
        waitContainer = findViewById(R.id.waitContainer);
        dataContainer = findViewById(R.id.dataContainer);
        paidLayout = findViewById(R.id.layoutPremium);

        // With rewarded video on, the progress bar shows until the ad load reports back; both the
        // loaded and failed callbacks reveal the overlay through showData.
        if (isPaid) {
            bottomDivider = findViewById(R.id.bottomDivider);

            if (MyApp.REWARDED_VIDEO) {

                // show progress bar
                waitData();

                // REWARDED VIDEO
                String[] rewardedIds = getResources().getStringArray(R.array.ad_unit_2_ids);
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                mRewardedVideoAd.setRewardedVideoAdListener(this);

                // The category resource id is used as an index into the ad unit array, so it must
                // stay within that array's length.
                rewardedAdsId = rewardedIds[MyApp.getCategoryResourceId()];
                loadRewardedVideoAd();
            } else {
                // bottom divider
                bottomDivider.setVisibility(View.GONE);
                // hide progress bar
                waitContainer.setVisibility(View.INVISIBLE);
                // show data
                dataContainer.setVisibility(View.VISIBLE);
                paidLayout.setVisibility(View.VISIBLE);
            }

            // disable close
            FrameLayout close = findViewById(R.id.paidLayoutClose);
            close.setVisibility(View.GONE);

            // more info button
            Button moreInfoButton = findViewById(R.id.knowMoreButton);
            moreInfoButton.setTypeface(fontBold);
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the premium screen for this image instead of the rewarded route.
                    Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
                    intent.putExtra(MyApp.EXTRA_TYPE, PremiumActivity.PREMIUM_TYPE_IMAGE);
                    intent.putExtra(MyApp.EXTRA_ID, imageId);
                    ColorActivity.this.startActivity(intent);
                }
            });
            // more info text
            TextView moreInfoText = findViewById(R.id.knowMoreText);
            moreInfoText.setTypeface(fontLight);
            moreInfoText.setMovementMethod(LinkMovementMethod.getInstance());
            // The second string is substituted into the first, and LinkMovementMethod makes the
            // resulting HTML links tappable.
            moreInfoText.setText(Html.fromHtml(getString(R.string.text_advantages_link,
                    getString(R.string.google_family_link))));

            // watch ad button
            Button watchAdButton = findViewById(R.id.btnRewarded);
            watchAdButton.setTypeface(fontBold);
            watchAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewarded();
                }
            });
            layoutRewarded = findViewById(R.id.layoutRewarded);
            TextView orText = findViewById(R.id.textOrRewarded);
            orText.setTypeface(fontBold);

            // Loaded here and played by showPaidLayout when the overlay is first revealed.
            slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        } else {
            // hide progress bar
            waitContainer.setVisibility(View.INVISIBLE);
            // hide paid layout
            paidLayout.setVisibility(View.GONE);
        }

        // get image data
        Cursor cursor = getContentResolver().query(ContractClass.Images.CONTENT_URI,
                null, "_id=?",
                new String[]{Integer.toString(imageId)}, null);
        // Selects the row whose _id equals imageId; with no such row the method returns before the
        // board, palette and sound pool are set up.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imageWidth = cursor.getInt(cursor.getColumnIndex(ContractClass.Images.COLUMN_WIDTH));
                imageHeight = cursor.getInt(cursor.getColumnIndex(ContractClass.Images.COLUMN_HEIGHT));
                imageCode = cursor.getString(cursor.getColumnIndex(ContractClass.Images.COLUMN_CODE));
                imageDraw = cursor.getString(cursor.getColumnIndex(ContractClass.Images.COLUMN_DRAW));
            } else {
                // no image
                cursor.close();
                return;
            }
        }
        cursor.close();

        // The board parses the code and draw strings; the palette below is built from maps the
        // board produces, so this call must come first.
        view.initBoard(imageId, imageWidth, imageHeight, imageCode, imageDraw);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Gives the board a hardware layer and the palette a software layer, only from API 11,
        // where setLayerType exists.
        if (Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_top),
                getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_between),
                getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_end)));
        colorsAdapter = new ColorsAdapter(this, view.getIdColorMap(), view.getIsFinalMap(), 0);
        recyclerView.setAdapter(colorsAdapter);
        colorsAdapter.setOnItemClickListener(new ColorsAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View view, int colorId) {
                // Board and adapter both track the current color, so the color being drawn and the
                // highlighted swatch always agree.
                ColorActivity.this.view.setCurrentColorId(colorId);
                colorsAdapter.setCurrentColorId(colorId);
                if (isSound) {
                    playSoundPool(soundColorTapId);
                }
            }
        });
        view.setFinalColorListener(new ColorBoardView.OnFinalColorListener() {
            @Override
            public void onEvent(int colorId, boolean isFinal) {
                // The board reports each color as it becomes complete or incomplete; the adapter
                // keeps these flags and decides whether all are done, and only then does the final
                // dialog appear.
                colorsAdapter.setIsFinal(colorId, isFinal);
                if (colorsAdapter.getIsDone()) {
                    showFinalDialog();
                }
            }
        });

        // SoundPool.Builder exists from API 21; older devices use the constructor with the music
        // stream and quality 1, and both allow up to 10 overlapping streams.
        if (Build.VERSION.SDK_INT >= 21) {
            mySound = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .build();
        } else {
            mySound = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }

        // Loading runs asynchronously; the returned id is kept for playSoundPool.
        soundColorTapId = mySound.load(this, R.raw.color_tap, 1);
    }

    /**
     * Clears the stored reward flag before each load, so the close callback unlocks the image only
     * if onRewarded fired for an ad shown after this load.
     */
    private void loadRewardedVideoAd() {
        MainPreferences.getInstance(this).setRewardedImage(false);
        mRewardedVideoAd.loadAd(rewardedAdsId, new AdRequest.Builder().build());
    }

    /**
     * With no ad ready, a load is retried only when a connection is present; in both cases the
     * user gets a toast instead of a video.
     */
    private void showRewarded() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            if (CalcLab.isInternetConnection(this)) {
                loadRewardedVideoAd();
                Toast.makeText(ColorActivity.this,
                        getString(R.string.try_again),
                        Toast.LENGTH_LONG).show();
            } else {
                // show toast message
                Toast.makeText(ColorActivity.this,
                        getString(R.string.no_internet_connection),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both done entries open the shape screen, and home behaves like back.
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_done: {
                donePicture();
                return true;
            }
            case R.id.action_option_reset: {
                showResetDialog();
                return true;
            }
            case R.id.action_option_delete: {
                showDeleteDialog();
                return true;
            }
            case R.id.action_option_settings: {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                intent.putExtra(MyApp.EXTRA_CATEGORY, MyApp.CATEGORY_SETTINGS_DRAW);
                startActivity(intent);
                return true;
            }
            case R.id.action_option_done: {
                donePicture();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // For paid images the base class menu is skipped; showImage clears isPaid and invalidates
        // the menu, so this runs again and builds it.
        if (!isPaid) {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    /**
     * This dialog and the delete dialog act only on OK; cancel or back just dismisses them.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.option_image_reset);
        builder.setMessage(R.string.reset_image_message);
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                resetColoring();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.option_image_delete);
        builder.setMessage(R.string.delete_image_message);
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deletePicture();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Cancelable, with only a positive button, so dismissing it leaves the user on the board.
     */
    private void showFinalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.final_coloring_title);
        builder.setMessage(R.string.final_coloring_text);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.option_image_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                donePicture();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Passes the board's current draw history rather than the one loaded at start, plus whether
     * the palette reports every color finished.
     */
    private void donePicture() {
        Intent intent = new Intent(getApplicationContext(), ShapeActivity.class);
        intent.putExtra(MyApp.EXTRA_ID, imageId);
        intent.putExtra(MyApp.EXTRA_WIDTH, imageWidth);
        intent.putExtra(MyApp.EXTRA_HEIGHT, imageHeight);
        intent.putExtra(MyApp.EXTRA_CODE, imageCode);
        intent.putExtra(MyApp.EXTRA_DRAW, view.getDrawHistory());
        intent.putExtra(MyApp.EXTRA_DONE, colorsAdapter.getIsDone());
        intent.putExtra(MyApp.EXTRA_PREMIUM, mPremium);
        ColorActivity.this.startActivity(intent);
    }

    private void resetColoring() {
        // create bitmap
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setDither(true);
        paint.setFilterBitmap(false);
        paint.setColor(Color.TRANSPARENT);
        Rect r = new Rect();
        r.left = 0;
        r.right = 0;
        r.right = imageWidth;
        r.bottom = imageHeight;
        // A new ARGB_8888 bitmap is fully transparent, and drawing a transparent color under the
        // default blend leaves it so; the same blank image overwrites both the foreground and the
        // result file.
        Bitmap foregroundBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(foregroundBitmap);
        canvas.drawRect(r, paint);
        CalcLab.saveImage(this, foregroundBitmap,
                imageId + "_foreground.png", false);
        CalcLab.saveImage(this, foregroundBitmap,
                imageId + "_result.png", false);
        // Recycled only after both saves have read it.
        foregroundBitmap.recycle();

        // draw
        ContentValues values = new ContentValues();
        // Clears the stored draw history in this image's row.
        values.put(ContractClass.Images.COLUMN_DRAW, "");
        getContentResolver().update(ContractClass.Images.CONTENT_URI, values,
                "_id=?",
                new String[]{Integer.toString(imageId)});

        // reset view
        view.resetDraw();
        // The adapter is handed the board's completion map again after the reset, so its done
        // marks match the board.
        colorsAdapter.setIsFinalMap(view.getIsFinalMap());
    }

    /**
     * Removes the three files named after the image id, then the database row, then returns to the
     * main screen.
     */
    private void deletePicture() {
        // delete files
        CalcLab.deleteImage(this, imageId + "_background.png");
        CalcLab.deleteImage(this, imageId + "_foreground.png");
        CalcLab.deleteImage(this, imageId + "_result.png");

        // delete from database
        getContentResolver().delete(ContractClass.Images.CONTENT_URI,
                "_id=?",
                new String[]{Integer.toString(imageId)});

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    private void playSoundPool(int soundId) {
        // Plays at volume 1 on both channels, priority 1, with no loop and at normal rate.
        mySound.play(soundId, 1, 1, 1, 0, 1);
    }

    // rewarded video ad listener
    @Override
    public void onRewardedVideoAdLoaded() {
        // show rewarded
        showData(true);
    }

    /**
     * Opened, started, left-application and completed events need no handling; the reward is
     * tracked only through onRewarded and onRewardedVideoAdClosed.
     */
    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The flag is set by onRewarded during the ad; if the user closed the ad early it is still
        // false from loadRewardedVideoAd, so another ad is loaded and the overlay stays.
        if (MainPreferences.getInstance(this).getRewardedImage()) {
            // show image
            showImage();
        } else {
            // video was not finished, load ads again
            loadRewardedVideoAd();
        }
    }

    /**
     * Stores the reward so that the close callback can see it.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // shared preferences
        MainPreferences.getInstance(this).setRewardedImage(true);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * On failure the overlay still appears, but without the watch-ad row, leaving only the premium
     * route.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // hide rewarded
        showData(false);
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Hides the overlay and content behind the progress bar and lets the next showData call reveal
     * the overlay again.
     */
    private void waitData() {
        paidLayout.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
        isPaidLayout = false;
    }

    /**
     * Toggles the watch-ad row on every call; the containers and the slide-up change only on the
     * first call after waitData.
     */
    private void showData(boolean isAd) {
        if (isAd) {
            // show rewarded video
            layoutRewarded.setVisibility(View.VISIBLE);
        } else {
            // hide rewarded video
            layoutRewarded.setVisibility(View.GONE);
        }

        if (!isPaidLayout) {
            // hide progress bar
            waitContainer.setVisibility(View.INVISIBLE);
            // show data
            dataContainer.setVisibility(View.VISIBLE);
            // show paid layout
            showPaidLayout();
        }
    }

    /**
     * Unlocks the image by clearing isPaid, rebuilding the menu, removing the overlay and
     * restoring the divider; bottomDivider is only looked up for paid images, the only case that
     * can reach here.
     */
    private void showImage() {
        // free
        isPaid = false;
        invalidateOptionsMenu();
        // hide progress
        waitContainer.setVisibility(View.INVISIBLE);
        // hide paid layout
        paidLayout.setVisibility(View.GONE);
        // show bottom divider
        bottomDivider.setVisibility(View.VISIBLE);
    }

    // slide up animation
    private void showPaidLayout() {
        // The divider stays hidden until showImage brings it back.
        bottomDivider.setVisibility(View.INVISIBLE);
        paidLayout.startAnimation(slideUpAnimation);
        // The overlay is set VISIBLE when the slide ends, since waitData left it INVISIBLE.
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                paidLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        isPaidLayout = true;
    }
}
