/*
 * Lets the user choose the cell shape used to draw a coloring picture, then passes the result on
 * for sharing. initView reads the picture's id, size, code and drawing from the launching Intent
 * and hands them to ShapeBoardView. It also fills a horizontal RecyclerView from three parallel
 * lists of shape ids, preview drawables and paid flags. A tap updates the adapter highlight at
 * once, and 450 ms later updates the board and the paid-content banner. The done action saves the
 * board as a PNG and opens ShareActivity, while back may first show a rating or Facebook dialog.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.x32.pixel.color.number.coloring.book.adapter.ShapesAdapter;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.helper.DialogScreen;
import com.x32.pixel.color.number.coloring.book.helper.HorizontalSpaceItemDecoration;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;

import java.util.ArrayList;

public class ShapeActivity extends BaseActivity {

  private static final String SHAPE_CLICK_NAME = "shape.click";
  private static final String SHAPE_SHARE_NAME = "shape.share";

  private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * Set once onBackPressed shows a dialog; only the Facebook branch checks it, so that dialog
   * appears at most once per activity instance.
   */
  private boolean isShownDialog;

  private int imageId;
  private int imageWidth;
  private int imageHeight;
  private String imageCode;
  private String imageDraw;
  private boolean imageDone;
  /**
   * Read from the Intent; when true a paid shape never raises the banner, and the value is
   * forwarded to ShareActivity.
   */
  private boolean mPremium;

  private ShapeBoardView view;
  private ImageView bottomDivider;
  private RecyclerView mRecyclerView;
  private ArrayList<Integer> shapeIdList;
  private LinearLayoutManager linearManager;
  private RecyclerView.SmoothScroller smoothScroller;
  private ShapesAdapter shapesAdapter;

  private LinearLayout paidLayout;
  /**
   * Tracks the banner's intended state, not its visible state: it flips as soon as a slide
   * animation starts. It decides whether the done action shares or replays the banner.
   */
  private boolean isPaidLayout;
  private Animation slideUpAnimation;
  private Animation slideDownAnimation;

  /**
   * The shape most recently tapped, not necessarily the one the board shows yet; it is the id sent
   * to PremiumActivity and ShareActivity.
   */
  private int currentShapeId;

  @Override
  protected int getLayout() {
    return R.layout.activity_shape;
  }

  @Override
  protected int getActivityType() {
    return ACTIVITY_SHAPE;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    initView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including the return from the SettingsActivity opened by the menu, so
    // the board can pick up changes made there.
    view.updateSettings();
  }

  private void initView() {
    // Obtain the FirebaseAnalytics instance
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    isShownDialog = false;

    // Missing int and boolean extras fall back to 0 and false; missing string extras come back
    // null and are passed to initBoard as they are.
    imageId = getIntent().getIntExtra(MyApp.EXTRA_ID, 0);
    imageWidth = getIntent().getIntExtra(MyApp.EXTRA_WIDTH, 0);
    imageHeight = getIntent().getIntExtra(MyApp.EXTRA_HEIGHT, 0);
    imageCode = getIntent().getStringExtra(MyApp.EXTRA_CODE);
    imageDraw = getIntent().getStringExtra(MyApp.EXTRA_DRAW);
    imageDone = getIntent().getBooleanExtra(MyApp.EXTRA_DONE, false);
    mPremium = getIntent().getBooleanExtra(MyApp.EXTRA_PREMIUM, false);

    paidLayout = findViewById(R.id.paidLayout);
    // The banner starts hidden with isPaidLayout false; it only becomes VISIBLE when the slide-up
    // animation ends.
    paidLayout.setVisibility(View.INVISIBLE);
    isPaidLayout = false;

    FrameLayout paidLayoutClose = findViewById(R.id.paidLayoutClose);
    paidLayoutClose.setVisibility(View.GONE);

    Button knowMoreButton = findViewById(R.id.knowMoreButton);
    knowMoreButton.setTypeface(fontBold);
    knowMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
        intent.putExtra(MyApp.EXTRA_TYPE, PremiumActivity.PREMIUM_TYPE_SHAPE);
        // Sends the shape being previewed, so the premium screen can refer to the shape that
        // triggered the banner.
        intent.putExtra(MyApp.EXTRA_ID, currentShapeId);
        startActivity(intent);
      }
    });

    TextView knowMoreText = findViewById(R.id.knowMoreText);
    knowMoreText.setTypeface(fontLight);
    knowMoreText.setText(R.string.know_more_text_shape);

    Drawable premiumCloseDrawable;
    premiumCloseDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_whatshot_white_24dp);
    premiumCloseDrawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
    ImageView premiumViewBackground = findViewById(R.id.premiumViewBackground);
    premiumViewBackground.setImageDrawable(premiumCloseDrawable);

    bottomDivider = findViewById(R.id.bottomDivider);

    slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
    slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

    view = findViewById(R.id.shapeBoardView);
    view.initBoard(imageId, imageWidth, imageHeight, imageCode, imageDraw);

    // The three lists are matched by index: entry i of each describes one shape. A new shape needs
    // one add to each list in the same position.
    shapeIdList = new ArrayList<>();
    ArrayList<Integer> resourceIdList = new ArrayList<>();
    ArrayList<Boolean> paidList = new ArrayList<>();

    shapeIdList.add(ShapeBoardView.SHAPE_SQUARE_ID);
    resourceIdList.add(R.drawable.shape_square);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_SQUARE_LINE_ID);
    resourceIdList.add(R.drawable.shape_square_line);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_LEGO_ID);
    resourceIdList.add(R.drawable.shape_lego);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_CIRCLE_ID);
    resourceIdList.add(R.drawable.shape_circle);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_CIRCLE_MINI_ID);
    resourceIdList.add(R.drawable.shape_circle_mini);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_HEART_ID);
    resourceIdList.add(R.drawable.shape_heart);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_SQUARE_MINI_ID);
    resourceIdList.add(R.drawable.shape_square_mini);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_SQUARE_MINI_ROUND_ID);
    resourceIdList.add(R.drawable.shape_square_mini_round);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_STAR_ID);
    resourceIdList.add(R.drawable.shape_star);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_STAR_CIRCLE_ID);
    resourceIdList.add(R.drawable.shape_star_circle);
    paidList.add(false);


    shapeIdList.add(ShapeBoardView.SHAPE_RHOMBUS_ID);
    resourceIdList.add(R.drawable.shape_rhombus);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_OCTAGRAM_ID);
    resourceIdList.add(R.drawable.shape_octagram);
    paidList.add(false);

    shapeIdList.add(ShapeBoardView.SHAPE_HEXAGON_ID);
    resourceIdList.add(R.drawable.shape_hexagon);
    paidList.add(false);

    mRecyclerView = findViewById(R.id.recyclerView);
    // On API 11 and later the board view is switched to a software layer, turning hardware
    // acceleration off for that view only.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(
        getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_top),
        getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_between),
        getResources().getDimensionPixelSize(R.dimen.recyclerview_horizontal_spacing_end)
    ));

    // The square is the first list entry, so the adapter highlight and the board start on the
    // same shape.
    currentShapeId = ShapeBoardView.SHAPE_SQUARE_ID;
    shapesAdapter = new ShapesAdapter(this, colorAccent, shapeIdList, resourceIdList, paidList, currentShapeId);
    mRecyclerView.setAdapter(shapesAdapter);
    shapesAdapter.setOnItemClickListener(new ShapesAdapter.ClickListener() {

      @Override
      public void onItemClick(int position, View v, int shapeId, boolean paidFlag) {
        onShapeClick(shapeId, paidFlag);
      }
    });
  }

  /**
   * Called from the adapter's click listener with the tapped shape and its paid flag. Repeated
   * taps on the shape already current only refresh the highlight and post nothing.
   */
  private void onShapeClick(final int id, final boolean paid) {
    shapesAdapter.setCurrentShapeId(id);
    shapesAdapter.notifyDataSetChanged();

    // currentShapeId follows the tap at once, so a second tap within 450 ms, even back to the
    // earlier shape, posts its own update. The last runnable to run decides the board's shape,
    // as the adapter highlight does at once.
    if (currentShapeId != id) {
      currentShapeId = id;

      // Delayed transition
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {

          // Show or hide paid layout
          if (paid) {
            // The banner is raised only for a paid shape, a non-premium user and a banner not
            // already up; choosing a free shape lowers it again.
            if (!mPremium && !isPaidLayout) {
              showPaidLayout();
            }
          } else if (isPaidLayout) {
            hidePaidLayout();
          }

          // Shape selection
          view.setCurrentShapeId(id);
        }
      }, 450L);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The toolbar home button goes through onBackPressed, so it gets the same rate and Facebook
    // dialog checks.
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (id == R.id.action_done || id == R.id.action_option_done) {
      // While the banner is up, sharing is blocked and the banner slides down and back up instead.
      if (!isPaidLayout) {
        startShareActivity();
      } else {

        // Just for flow purpose, re-show the paid layout
        hideAndShowPaidLayout();
      }
      return true;
    } else if (id == R.id.action_option_settings) {
      Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
      intent.putExtra(MyApp.EXTRA_CATEGORY, MyApp.CATEGORY_SETTINGS_SHARE);
      startActivity(intent);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void startShareActivity() {

    // Build the drawing cache and store the image
    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache();

    // Save shape drawing cache image
    CalcLab.saveImage(this, view.getDrawingCache(), imageId + "_share.png", false);

    // Destroy the drawing cache
    view.destroyDrawingCache();

    // ShareActivity receives the picture id, done flag, chosen shape and premium flag; the saved
    // PNG itself is not put in the Intent.
    Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
    intent.putExtra(MyApp.EXTRA_ID, imageId);
    intent.putExtra(MyApp.EXTRA_DONE, imageDone);
    intent.putExtra(MyApp.EXTRA_SHAPE, currentShapeId);
    intent.putExtra(MyApp.EXTRA_PREMIUM, mPremium);
    startActivity(intent);
  }

  private void showPaidLayout() {
    bottomDivider.setVisibility(View.GONE);
    // The listener is attached after startAnimation and replaces any earlier one, because
    // slideUpAnimation is shared with hideAndShowPaidLayout.
    paidLayout.startAnimation(slideUpAnimation);
    slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        paidLayout.setVisibility(View.VISIBLE);
      }
    });
    // Set before the animation ends, so a quick second call sees the banner as already shown.
    isPaidLayout = true;
  }

  private void hidePaidLayout() {
    // The divider only comes back when the slide-down ends, so it does not overlap the banner
    // while it is still moving.
    paidLayout.startAnimation(slideDownAnimation);
    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        paidLayout.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.VISIBLE);
      }
    });
    isPaidLayout = false;
  }

  /**
   * Slides the banner down and straight back up; isPaidLayout and visibility stay unchanged.
   * Replacing slideDownAnimation's listener here means hidePaidLayout must set its own again,
   * which it does on each call.
   */
  private void hideAndShowPaidLayout() {
    paidLayout.startAnimation(slideDownAnimation);
    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The slide-up uses whatever listener was set on it last, normally the one from
        // showPaidLayout, which keeps the banner VISIBLE.
        paidLayout.startAnimation(slideUpAnimation);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // The rate dialog needs the preference, a connection and a finished picture. The Facebook
    // dialog also needs no earlier dialog. For example, with rating off and Facebook on, the first
    // back shows the Facebook dialog and the second closes the activity.
    if (MainPreferences.getInstance(this).isRateDialog() && CalcLab.isInternetConnection(this) && imageDone) {
      isShownDialog = true;
      CalcLab.showDialog(this, DialogScreen.IDD_RATE);
    } else if (MainPreferences.getInstance(this).isFacebookDialog() && CalcLab.isInternetConnection(this) && imageDone && !isShownDialog) {
      isShownDialog = true;
      CalcLab.showDialog(this, DialogScreen.IDD_FACEBOOK);
    } else {
      super.onBackPressed();
    }
  }
}
