/*
 * Shows the main image list of a coloring app, loaded page by page through a loader, with a
 * navigation drawer and interstitial ads between image openings. Startup runs in two steps:
 * onCreate prepares ads and basic views and starts billing setup, and only when that setup reports
 * success or failure does startApp build the list, the drawer and the first load. The remote
 * loader is restarted for each load, and the bottom-load flag together with the stored newest or
 * oldest creation time decides which page it fetches. An item tap either opens the coloring screen
 * directly or goes through an interstitial whose close callback opens it.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.x32.pixel.color.number.coloring.book.adapter.ImagesAdapter;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.loader.ImagesLimitLoader;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;
import com.x32.pixel.color.number.coloring.book.settings.SettingsActivity;
import com.x32.pixel.color.number.coloring.book.util.IabHelper;
import com.x32.pixel.color.number.coloring.book.util.IabResult;
import com.x32.pixel.color.number.coloring.book.util.Inventory;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends IabActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Loader id used for every list load; restartLoader with it rebuilds the loader so the current
	 * page settings apply.
	 */
	private static final int REMOTE_DATA_LOADER = 1;
	private static final int LOCAL_DATA_LOADER = 2;
	private static final String ITEM_CLICK = "image.click";

	int firstVisibleItem;
	int visibleItemCount;
	int totalItemCount;
	int pastVisiblesItems;
	int pastVisibleItems;

	private RelativeLayout noneContainer;
	private TextView errorText;
	private LoadingDots loadingDots;
	private DrawerLayout drawerLayout;

	/**
	 * Creation time of the oldest stored image, the starting point for loading an older page.
	 */
	private String upDateTime;
	/**
	 * Creation time of the newest stored image, the starting point for a top refresh; initRequest
	 * clears both times.
	 */
	private String lastDateTime;
	/**
	 * Adapter row count before a bottom load, which is the first index a new page can occupy.
	 */
	private int lastPosition;
	private LinearLayoutManager linearLayoutManager;
	private RecyclerView.SmoothScroller smoothScroller;

	private ImagesAdapter mImagesAdapter;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mRefreshLayout;
	private RelativeLayout dataContainer;

	/**
	 * Set before each load and cleared only when the offline toast is shown, so that toast appears
	 * at most once per load.
	 */
	private boolean isAfterRemoteUpdate;
	/**
	 * Chooses in onCreateLoader between the older-page loader and the top refresh loader.
	 */
	private boolean isBottomLoader;
	private int previousTotal = 0;
	/**
	 * True from the start of a bottom load until its result arrives; it blocks a second bottom
	 * load and enables the scroll to the new rows.
	 */
	private boolean loading = false;
	/**
	 * Direction of the last scroll step, read when scrolling stops.
	 */
	private boolean scrollingDown = false;
	private int visibleThreshold = 5;

	/**
	 * Time in ms of the last ad-counter reset, done at creation and after each interstitial
	 * closes.
	 */
	private long openTime;
	/**
	 * Count of free-image taps that qualified for an ad since that reset.
	 */
	private int selectedTabs;
	private InterstitialAd mInterstitialAd;

	/**
	 * Time of the previous back press, used for the 2000 ms exit window.
	 */
	private long backPressed;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Id of the last tapped image, read when the coloring or premium screen starts.
	 */
	private int currentImageId;

	@Override
	protected int getActivityType() {
		return ACTIVITY_MAIN;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The ad timer starts here, before billing setup, so the 10 s ad wait counts from activity
		// creation.
		freeAppInit();

		if (MainPreferences.getInstance(this).getFirstRun()) {
			MainPreferences.getInstance(this).setInstallDate();
			MainPreferences.getInstance(this).setFirstRun(false);
		}

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		preInitActivityView();

		// The rest of startup waits for billing setup; both outcome callbacks call initApp, so the
		// list is built whichever way setup ends.
		setupIabHelper(false);
	}

	@Override
	void onIabSetupFailed(IabHelper iabHelper) {
		super.onIabSetupFailed(iabHelper);

		initApp();
	}

	@Override
	void onIabSetupSucceeded(IabHelper iabHelper, IabResult result, Inventory inventory) {
		super.onIabSetupSucceeded(iabHelper, result, inventory);

		initApp();
	}

	private void preInitActivityView() {
		noneContainer = findViewById(R.id.noneContainer);
		mRefreshLayout = findViewById(R.id.swipeRefresh);
		mRefreshLayout.setColorSchemeColors(colorAccent, secondColorAccent);
		loadingDots = findViewById(R.id.loadingDots);
		// The bottom spinner and error panel start hidden; later loads toggle them.
		loadingDots.setVisibility(View.GONE);
		noneContainer.setVisibility(View.GONE);
	}

	private void initApp() {
		startApp();
	}

	private void freeAppInit() {
		initOverParams();
		initAds();
	}

	private void startApp() {
		initAppPreferences();
		initActivityView();
		initRecyclerView();
		initNavigationView();

		// The first load shows the refresh spinner and creates the adapter that later loads reuse.
		updateOperation(true, true);
	}

	private void initActivityView() {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		errorText = findViewById(R.id.errorText);
		errorText.setTypeface(fontLight);

		Button mButtonTryAgain = findViewById(R.id.btnTryAgain);
		mButtonTryAgain.setTypeface(fontBold);
		mButtonTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry keeps the existing adapter and shows the spinner.
				updateOperation(true, false);
			}
		});
	}

	private void initRecyclerView() {
		mRecyclerView = findViewById(R.id.recyclerView);

		// Vertical scrolling is blocked while the refresh spinner shows, so the list cannot move
		// during a reload.
		linearLayoutManager = new LinearLayoutManager(this) {
			@Override
			public boolean canScrollVertically() {
				return !mRefreshLayout.isRefreshing();
			}
		};

		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Any step that is not downward, including a purely horizontal one, counts as not
				// scrolling down.
				if (dy > 0) {
					scrollingDown = true;
				} else {
					scrollingDown = false;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// A bottom load starts only when the list stops after a downward scroll, cannot
				// scroll further down and no bottom load is running; for example, a fling to the
				// end of 20 rows starts one load, and the loading flag stops repeats until the
				// result arrives.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (scrollingDown) {
						if (!recyclerView.canScrollVertically(1)) {
							if (!loading) {
								updateBottomOperation();
							}
						}
					}
				}
			}
		});

		// Snaps the target row to the top of the list, used to show the first row of a new page.
		smoothScroller = new LinearSmoothScroller(this) {
			@Override
			protected int getVerticalSnapPreference() {
				return LinearSmoothScroller.SNAP_TO_START;
			}
		};

		if (Build.VERSION.SDK_INT >= 11) {
			mRecyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe gesture already shows the spinner, so no refresh flag is passed.
				updateOperation(false, false);
			}
		});
	}

	private void updateOperation(boolean isRefreshing, boolean isAdapterCreate) {
		// A top load clears the bottom flag so onCreateLoader builds the newest-page loader.
		isBottomLoader = false;
		noneContainer.setVisibility(View.GONE);
		if (isRefreshing) mRefreshLayout.setRefreshing(true);
		// A new adapter is created only on the first load; retries and refreshes keep the current
		// one.
		if (isAdapterCreate) initAdapter();
		initRequest();

		isAfterRemoteUpdate = true;
		// restartLoader drops any running load and calls onCreateLoader again, which reads the
		// flags and times set above.
		getSupportLoaderManager().restartLoader(REMOTE_DATA_LOADER, Bundle.EMPTY, MainActivity.this);
	}

	private void updateBottomOperation() {
		loading = true;
		isBottomLoader = true;
		// Row count before the load; if the list grows, this index scrolls to the top, so with 20
		// old rows row 20 becomes the first visible row.
		lastPosition = mImagesAdapter.getItemCount();
		loadingDots.setVisibility(View.VISIBLE);
		initBottomRequest();

		isAfterRemoteUpdate = true;
		getSupportLoaderManager().restartLoader(REMOTE_DATA_LOADER, Bundle.EMPTY, MainActivity.this);
	}

	private void initRequest() {
		// Both times are cleared; upDateTime is filled again only when a bottom load runs.
		lastDateTime = "";
		upDateTime = "";
		// Newest-first order with LIMIT 1 in the sort order reads only the latest creation time;
		// lastDateTime stays empty when there are no rows.
		String sortOrder = ContractClass.Images.COLUMN_DATE_TIME_CREATE + " DESC LIMIT 1";
		Cursor cursor = getContentResolver().query(ContractClass.Images.CONTENT_URI, null, null, null, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastDateTime = cursor.getString(cursor.getColumnIndex(ContractClass.Images.COLUMN_DATE_TIME_CREATE));
			}
			cursor.close();
		}
	}

	private void initBottomRequest() {
		// Oldest-first order with LIMIT 1 gives the earliest stored creation time; with no rows,
		// upDateTime keeps its earlier value.
		String sortOrder = ContractClass.Images.COLUMN_DATE_TIME_CREATE + " ASC LIMIT 1";
		Cursor cursor = getContentResolver().query(ContractClass.Images.CONTENT_URI, null, null, null, sortOrder);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				upDateTime = cursor.getString(cursor.getColumnIndex(ContractClass.Images.COLUMN_DATE_TIME_CREATE));
			}
			cursor.close();
		}
	}

	private void initAdapter() {
		mImagesAdapter = new ImagesAdapter(MainActivity.this, mPremium, MyApp.getCategoryResourceId(), Calendar.getInstance(), colorAccent, secondColorAccent, thirdColorAccent, fontTitle);
		mRecyclerView.setAdapter(mImagesAdapter);
		mImagesAdapter.setOnItemClickListener(new ImagesAdapter.ClickListener() {
			@Override
			public void onItemClick(int position, View v, int id, boolean premium) {
				// A tap stops both spinners before the next screen opens.
				mRefreshLayout.setRefreshing(false);
				loadingDots.setVisibility(View.GONE);
				currentImageId = id;

				boolean isOpenAds = false;

				// Premium images open in low resolution for users without premium and in full
				// resolution otherwise.
				if (premium) {
					if (mPremium) {
						startColorActivity(false);
					} else {
						startColorActivity(true);
					}
				} else {
					// A tap counts toward an ad only when online, for a non-premium user, and when
					// either the rate flag is cleared or a rate remind interval is set.
					if (CalcLab.isInternetConnection(MainActivity.this) && !mPremium && (!MainPreferences.getInstance(MainActivity.this).getIsDialog(MainPreferences.PREF_IS_RATE_DIALOG) || (MainPreferences.getInstance(MainActivity.this).getRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL) != 0))) {
						selectedTabs++;

						// An ad shows when at least 10 s have passed since the last reset, at
						// least one tap has counted and the preferences report an ads period; for
						// example, the first counted tap 12 s after start shows one.
						isOpenAds = isOverOpenTime() && isOverSelectedTabs() && MainPreferences.getInstance(MainActivity.this).isAdsPeriod();
					}

					if (isOpenAds) {
						// The coloring screen then opens from the ad close callback, or at once if
						// no ad is loaded.
						showAds();
					} else {
						startColorActivity(false);
					}
				}
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case REMOTE_DATA_LOADER:
				// Bottom loads start from the oldest stored time with the last argument true, and
				// top loads start from the newest stored time with false.
				if (isBottomLoader)
					return new ImagesLimitLoader(this, upDateTime, MyApp.PACKAGE_NAME, true);
				else
					return new ImagesLimitLoader(this, lastDateTime, MyApp.PACKAGE_NAME, false);
			case LOCAL_DATA_LOADER:
				return null;
			default:
				return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case REMOTE_DATA_LOADER:
				// Both spinners stop whatever the result.
				mRefreshLayout.setRefreshing(false);
				loadingDots.setVisibility(View.GONE);
				// A missing cursor or one with no rows shows the error panel.
				if (data != null) {
					if (data.moveToFirst()) {
						mImagesAdapter.setCursor(data, Calendar.getInstance());
						showData();
						// Offline, a loaded cursor is still shown but the toast warns once per
						// load, and the scroll to new rows is skipped.
						if (!CalcLab.isInternetConnection(this) && isAfterRemoteUpdate) {
							isAfterRemoteUpdate = false;
							Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						} else {
							if (loading) {
								// Only when the older page added rows; otherwise the scroller would end at
								// the bottom again and start the next bottom load.
								if (lastPosition < mImagesAdapter.getItemCount()) {
									smoothScroller.setTargetPosition(lastPosition);
									linearLayoutManager.startSmoothScroll(smoothScroller);
								}
							}
						}
					} else {
						noneData();
					}
				} else {
					noneData();
				}
				// Cleared on every result so the next bottom load can start.
				loading = false;
				break;
			case LOCAL_DATA_LOADER:
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void showData() {
		noneContainer.setVisibility(View.GONE);
	}

	private void noneData() {
		// The message separates a missing connection from any other failure.
		if (!CalcLab.isInternetConnection(this)) {
			errorText.setText(getString(R.string.no_internet_connection));
		} else {
			errorText.setText(getString(R.string.wrong_error));
		}
		noneContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.action_refresh:
				// Toolbar refresh behaves like the retry button.
				updateOperation(true, false);

				return true;
			case R.id.action_menu_email:
				Intent intentEmail = new Intent(getApplicationContext(), MessagesActivity.class);
				startActivity(intentEmail);

				return true;
			// The home button opens the drawer only once the drawer has been set up.
			case android.R.id.home:
				if (drawerLayout != null) {
					drawerLayout.openDrawer(GravityCompat.START);
				}

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initNavigationView() {
		drawerLayout = findViewById(R.id.drawerLayout);
		initDrawerItem(R.id.drawer_item_settings, R.drawable.ic_settings_black_24dp);
		initDrawerItem(R.id.drawer_item_email, R.drawable.ic_email_black_24dp);
		initDrawerItem(R.id.drawer_item_report, R.drawable.ic_error_black_24dp);
		initDrawerItem(R.id.drawer_item_share, R.drawable.ic_share_black_24dp);
		initDrawerItem(R.id.drawer_item_rate, R.drawable.ic_favorite_black_24dp);
		// The ad-removal item is set up only for non-premium users, and the upgrade item only
		// before a premium purchase; otherwise their rows are hidden.
		if (!mPremium) {
			initDrawerItem(R.id.drawer_item_noads, R.drawable.ic_clear_black_24dp);
		} else {
			LinearLayout layoutNoAds = findViewById(R.id.layout_item_noads);
			layoutNoAds.setVisibility(View.GONE);
		}
		if (!mPremiumPurchased) {
			initDrawerItem(R.id.drawer_item_pro, R.drawable.ic_whatshot_white_24dp);
		} else {
			LinearLayout layoutPremium = findViewById(R.id.layout_item_premium);
			layoutPremium.setVisibility(View.GONE);
		}
		LinearLayout layoutFacebook = findViewById(R.id.layout_item_facebook);
		// This row is always hidden.
		layoutFacebook.setVisibility(View.GONE);
	}

	private void initDrawerItem(final int textResId, int drawableResId) {
		// Tints the icon with the accent colour, keeping its shape through SRC_IN, and places it
		// to the left of the text.
		final Drawable drawable = AppCompatResources.getDrawable(this, drawableResId);
		drawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
		TextView textView = findViewById(textResId);
		textView.setTypeface(fontLight);
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(GravityCompat.START);
				// The text view's id doubles as the key for the action.
				switch (textResId) {
					case R.id.drawer_item_noads:
						startPremiumActivity(PremiumActivity.PREMIUM_TYPE_ADS);
						break;
					case R.id.drawer_item_pro:
						startPremiumActivity(PremiumActivity.PREMIUM_TYPE_UNLIMITED);
						break;
					case R.id.drawer_item_settings:
						Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
						intent.putExtra(MyApp.EXTRA_CATEGORY, MyApp.CATEGORY_SETTINGS);
						startActivity(intent);
						break;
					case R.id.drawer_item_report:
						startActivity(new Intent(getApplicationContext(), SendActivity.class));
						break;
					case R.id.drawer_item_email:
						startActivity(new Intent(getApplicationContext(), MessagesActivity.class));
						break;
					case R.id.drawer_item_share:
						shareLink();
						break;
					case R.id.drawer_item_facebook:
						if (CalcLab.isInternetConnection(MainActivity.this)) {
							MainPreferences.getInstance(MainActivity.this).setIsDialog(MainPreferences.PREF_IS_FACEBOOK_DIALOG, false);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page))));
						} else {
							Toast.makeText(MainActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						}
						break;
					case R.id.drawer_item_rate:
						if (CalcLab.isInternetConnection(MainActivity.this)) {
							// Clearing the rate flag lets later item taps pass the rate check in
							// the ad logic.
							MainPreferences.getInstance(MainActivity.this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
							rateApp();
						} else {
							Toast.makeText(MainActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		});
	}

	private void shareLink() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The share text puts the package name into the link template.
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.made_with_app) + "\n" + getResources().getString(R.string.share_link, getPackageName()));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.made_with_app));
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to_name)));
	}

	private void rateApp() {
		try {
			// The market link opens first; if no app handles it, the web link opens instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_market, getPackageName()))));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_http, getPackageName()))));
		}
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				// A second press within 2000 ms of the previous one sends the user to the home
				// screen instead of closing this activity; presses at 0 and 1500 ms go home, while
				// presses at 0 and 2500 ms show the hint twice.
				if (backPressed + 2000 > System.currentTimeMillis()) {
					Intent homeIntent = new Intent();
					homeIntent.setAction(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					startActivity(homeIntent);
				} else {
					Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back), Toast.LENGTH_SHORT).show();
				}
				// Updated after every press, so each press opens a new window.
				backPressed = System.currentTimeMillis();
			}
		} else
			super.onBackPressed();
	}

	private void startPremiumActivity(String resId) {
		Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
		intent.putExtra(MyApp.EXTRA_TYPE, resId);
		// The image id is added only for the image-purchase type.
		if (resId == PremiumActivity.PREMIUM_TYPE_IMAGE) intent.putExtra(MyApp.EXTRA_ID, currentImageId);
		startActivity(intent);
	}

	private void startColorActivity(boolean isLowRes) {
		Intent intent = new Intent(getApplicationContext(), ColorActivity.class);
		intent.putExtra(MyApp.EXTRA_ID, currentImageId);
		intent.putExtra(MyApp.EXTRA_PREMIUM, mPremium);
		// The low-resolution choice is carried under the type extra.
		intent.putExtra(MyApp.EXTRA_TYPE, isLowRes);
		startActivity(intent);
	}

	/**
	 * Initialize ads
	 */
	private void initAds() {
		// One category index picks both the ads app id and the interstitial unit from parallel
		// arrays.
		MobileAds.initialize(this, getResources().getStringArray(R.array.ad_app_ids)[MyApp.getCategoryResourceId()]);

		String[] adUnit1Ids = getResources().getStringArray(R.array.ad_unit_1_ids);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(adUnit1Ids[MyApp.getCategoryResourceId()]);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Closing an ad restarts the 10 s wait and the tap count, preloads the next ad and
				// then opens the tapped image.
				initOverParams();
				requestNewInterstitial();

				startColorActivity(false);
			}
		});

		requestNewInterstitial();
	}

	/**
	 * Request new ads
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Show ads
	 */
	private void showAds() {
		if (mInterstitialAd != null) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				// With no ad ready, one is requested for next time and the image opens at once.
				requestNewInterstitial();
				startColorActivity(false);
			}
		}
	}

	/**
	 * Initialize Application Preferences
	 */
	private void initAppPreferences() {
		// The launch count rises by one on every startApp.
		MainPreferences.getInstance(this).setLaunchTimes(MainPreferences.getInstance(this).getLaunchTimes() + 1);
	}

	/**
	 * Initialize Over Parameters
	 */
	private void initOverParams() {
		openTime = new Date().getTime();
		selectedTabs = 0;
	}

	/**
	 * Is Over Open time
	 */
	private boolean isOverOpenTime() {
		// 10 * 1000 ms is 10 seconds since the last reset.
		return new Date().getTime() - openTime >= 10 * 1000;
	}

	/**
	 * Is Over Selected Tabs
	 */
	private boolean isOverSelectedTabs() {
		return selectedTabs >= 1;
	}
}
