/*
 * Shows a finished picture and lets the user share it as a PNG, either to one specific app or
 * through the system chooser. onCreate calls initView, which reads the intent extras, loads the
 * bitmap and sets up a promo strip, a paid panel and share tiles, showing each app tile only when
 * that app is installed. A tile tap records the target package in nameApplication and calls
 * shareImage. shareImage waits 300 ms and calls getImage, which either calls makeImage at once or
 * asks for storage permission, with onRequestPermissionsResult calling makeImage once granted.
 * isPaidLayout is shared by the panel methods, shareImage and onBackPressed, so back and share
 * both collapse an open panel first.
 */
package com.x32.pixel.color.number.coloring.book;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.content.res.AppCompatResources;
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.x32.pixel.color.number.coloring.book.helper.BounceInterpolator;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.helper.DialogScreen;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * fontLight, fontTitle, fontBold and colorAccent are not declared here, so they come from
 * BaseActivity; getLayout and getActivityType are the hooks this class supplies to it.
 */
public class ShareActivity extends BaseActivity {

	//flag to detect permission request
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

	/**
	 * One interpolator instance is shared by every bounce animation loaded in initView.
	 */
	private BounceInterpolator interpolator;

	/**
	 * The four slide animations are loaded once and reused; showPaidLayout and hidePaidLayout
	 * replace their listeners on every call.
	 */
	private Animation slideToRightAnimation;
	private Animation slideFromRightAnimation;
	private Animation slideUpAnimation;
	private Animation slideDownAnimation;

	private RelativeLayout overLayout;
	private ImageView imageView;

	private LinearLayout madeLayout;
	private LinearLayout paidLayout;
	private FrameLayout madeLayoutClose;
	private FrameLayout paidLayoutClose;
	private ImageView bottomDivider;
	/**
	 * True from the moment showPaidLayout is called until hidePaidLayout is called, not when the
	 * animations end.
	 */
	private boolean isPaidLayout;

	/**
	 * When true, the promo strip is hidden from the start, so the paid panel can't be opened by
	 * tapping it.
	 */
	private boolean mPremium;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Drawn unscaled at the origin of the composite in makeImage.
	 */
	private Bitmap imageBitmap;

	private int imageId;
	private int shapeId;
	private boolean isNormalDone;
	/**
	 * Package to send the share to; an empty string means the chooser is used. Every click handler
	 * sets it before calling shareImage.
	 */
	private String nameApplication;

	private static final String IMAGE_SHARE_NAME = "image.share";

	/**
	 * Each package name is used twice: to test that the app is installed and as the explicit
	 * target of the send intent.
	 */
	private static final String Facebook = "com.facebook.katana";
	private static final String Twitter = "com.twitter.android";
	private static final String Instagram = "com.instagram.android";

	/**
	 * Once any back dialog has been shown, the second dialog in onBackPressed is no longer offered
	 * by this activity instance.
	 */
	private boolean mShown;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView looks views up with findViewById, so it runs only after super.onCreate.
		initView();
	}

	private void initView() {

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		mShown = false;

		// Missing extras fall back to 0 or false, so a missing id loads the image stored under id
		// 0.
		imageId = getIntent().getIntExtra(MyApp.EXTRA_ID, 0);
		shapeId = getIntent().getIntExtra(MyApp.EXTRA_SHAPE, 0);
		isNormalDone = getIntent().getBooleanExtra(MyApp.EXTRA_DONE, false);
		mPremium = getIntent().getBooleanExtra(MyApp.EXTRA_PREMIUM, false);

		//load the image to share
		imageBitmap = CalcLab.openImage(this, imageId, MyApp.IMG_SHARE);
		// imageBitmap was just loaded through CalcLab.openImage from the share copy stored for
		// imageId.
		imageView = findViewById(R.id.imageView);
		imageView.setImageBitmap(imageBitmap);

		//create interpolator animation
		interpolator = new BounceInterpolator(0.2, 20);
		//load slide animations
		slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down); //slide down animation
		slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up); //slide up animation
		slideToRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right); //slide right animation
		slideFromRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right); //slide left animation

		overLayout = findViewById(R.id.overLayout);
		madeLayout = findViewById(R.id.madeLayout);
		// Premium users never see the promo strip that opens the paid panel.
		if (mPremium) {
			madeLayout.setVisibility(View.GONE);
		}
		madeLayoutClose = findViewById(R.id.madeLayoutClose);
		TextView madeText1 = findViewById(R.id.madeTextView1);
		madeText1.setTypeface(fontLight);
		TextView madeText2 = findViewById(R.id.madeTextView2);
		madeText2.setTypeface(fontTitle);

		// Tapping the strip or its close button both open the paid panel.
		madeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPaidLayout();
			}
		});
		madeLayoutClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPaidLayout();
			}
		});

		paidLayout = findViewById(R.id.paidLayout);
		// INVISIBLE keeps the panel in layout while hidden, so it can slide up into place.
		paidLayout.setVisibility(View.INVISIBLE);
		isPaidLayout = false;
		Button knowMoreButton = findViewById(R.id.knowMoreButton);
		knowMoreButton.setTypeface(fontBold);
		knowMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type extra tells PremiumActivity it was opened from the share screen.
				Intent premiumIntent = new Intent(getApplicationContext(), PremiumActivity.class);
				premiumIntent.putExtra(MyApp.EXTRA_TYPE, PremiumActivity.PREMIUM_TYPE_SHARE);
				startActivity(premiumIntent);
			}
		});
		TextView knowMoreText = findViewById(R.id.knowMoreText);
		knowMoreText.setTypeface(fontLight);
		knowMoreText.setText(R.string.know_more_text_label);
		Drawable imageDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_whatshot_white_24dp);
		// SRC_IN keeps the icon's shape and paints it in the accent colour.
		imageDrawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
		ImageView premiumViewBackground = findViewById(R.id.premiumViewBackground);
		premiumViewBackground.setImageDrawable(imageDrawable);

		bottomDivider = findViewById(R.id.bottomDivider);
		paidLayoutClose = findViewById(R.id.paidLayoutClose);
		paidLayoutClose.setVisibility(View.GONE);

		RelativeLayout mInstagramView = findViewById(R.id.instagramLayout);
		// getLaunchIntentForPackage returns null when the package is missing or has no launcher
		// entry; the tile is then removed with GONE.
		if (getBaseContext().getPackageManager().getLaunchIntentForPackage(Instagram) != null) {

			// The icon and the logo play the same Animation instance, so they bounce in step.
			final Animation bounceInstagram = AnimationUtils.loadAnimation(this, R.anim.bounce);
			bounceInstagram.setInterpolator(interpolator);

			final ColorImageView instagramImage = findViewById(R.id.instagramView);
			// setLayerType exists from API 11; the container draws in software and the icon is
			// switched to a hardware layer once set up.
			if (Build.VERSION.SDK_INT >= 11) {
				mInstagramView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			instagramImage.setCurrentStatus(true);
			instagramImage.setBackgroundColor(ContextCompat.getColor(this, R.color.color_instagram));
			instagramImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_instagram));

			final ImageView instagramLogo = findViewById(R.id.instagramLogo);
			mInstagramView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					instagramImage.startAnimation(bounceInstagram);
					instagramLogo.startAnimation(bounceInstagram);
					nameApplication = Instagram;
					// The package is stored before shareImage so makeImage targets this app.
					shareImage();
				}
			});

			if (Build.VERSION.SDK_INT >= 11) {
				instagramImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}
		else {
			mInstagramView.setVisibility(View.GONE);
		}

		RelativeLayout mFacebookView = findViewById(R.id.facebookLayout);
		if (getBaseContext().getPackageManager().getLaunchIntentForPackage(Facebook) != null) {

			final Animation bounceFacebook = AnimationUtils.loadAnimation(this, R.anim.bounce);
			bounceFacebook.setInterpolator(interpolator);

			final ColorImageView facebookImage = findViewById(R.id.facebookView);
			if (Build.VERSION.SDK_INT >= 11) {
				mFacebookView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			facebookImage.setCurrentStatus(true);
			facebookImage.setBackgroundColor(ContextCompat.getColor(this, R.color.color_facebook));
			facebookImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_facebook));

			final ImageView facebookLogo = findViewById(R.id.facebookLogo);
			mFacebookView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					facebookImage.startAnimation(bounceFacebook);
					facebookLogo.startAnimation(bounceFacebook);
					nameApplication = Facebook;
					shareImage();
				}
			});

			if (Build.VERSION.SDK_INT >= 11) {
				facebookImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}
		else {
			mFacebookView.setVisibility(View.GONE);
		}

		RelativeLayout mTwitterView = findViewById(R.id.twitterLayout);
		if (getBaseContext().getPackageManager().getLaunchIntentForPackage(Twitter) != null) {

			final Animation bounceTwitter = AnimationUtils.loadAnimation(this, R.anim.bounce);
			bounceTwitter.setInterpolator(interpolator);

			final ColorImageView twitterImage = findViewById(R.id.twitterView);
			if (Build.VERSION.SDK_INT >= 11) {
				mTwitterView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			twitterImage.setCurrentStatus(true);
			twitterImage.setBackgroundColor(ContextCompat.getColor(this, R.color.color_twitter));
			twitterImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_twitter));

			final ImageView twitterLogo = findViewById(R.id.twitterLogo);
			mTwitterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					twitterImage.startAnimation(bounceTwitter);
					twitterLogo.startAnimation(bounceTwitter);
					nameApplication = Twitter;
					shareImage();
				}
			});

			if (Build.VERSION.SDK_INT >= 11) {
				twitterImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}
		else {
			mTwitterView.setVisibility(View.GONE);
		}

		// The generic share tile is always shown, unlike the app tiles.
		final Animation bounceShare = AnimationUtils.loadAnimation(this, R.anim.bounce);
		bounceShare.setInterpolator(interpolator);

		RelativeLayout mShareLayout = findViewById(R.id.shareLayout);

		final ColorImageView shareImage = findViewById(R.id.shareView);
		if (Build.VERSION.SDK_INT >= 11) {
			mShareLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		shareImage.setCurrentStatus(true);
		shareImage.setBackgroundColor(colorAccent);
		shareImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_dots_horizontal));

		final ImageView shareLogo = findViewById(R.id.shareLogo);
		mShareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImage.startAnimation(bounceShare);
				shareLogo.startAnimation(bounceShare);
				// An empty package makes makeImage open the chooser instead of a single app.
				nameApplication = "";
				shareImage();
			}
		});

		if (Build.VERSION.SDK_INT >= 11) {
			shareImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_LAST;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_share;
	}

	/**
	 * The divider disappears at once, while the panel and strip only change visibility when their
	 * slides end; isPaidLayout is set immediately.
	 */
	private void showPaidLayout() {
		bottomDivider.setVisibility(View.GONE);
		paidLayout.startAnimation(slideUpAnimation);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				paidLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		madeLayout.startAnimation(slideToRightAnimation);
		slideToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				madeLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		isPaidLayout = true;
	}

	/**
	 * This reverses showPaidLayout; the divider comes back only after the panel has finished
	 * sliding down.
	 */
	private void hidePaidLayout() {
		madeLayout.startAnimation(slideFromRightAnimation);
		slideFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				madeLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		paidLayout.startAnimation(slideDownAnimation);
		slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				paidLayout.setVisibility(View.GONE);
				bottomDivider.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		isPaidLayout = false;
	}

	/**
	 * Any open paid panel starts collapsing before the capture is scheduled.
	 */
	public void shareImage() {
		if (isPaidLayout) {
			hidePaidLayout();
		}

		final Handler mHandler = new Handler();
		// The Handler is bound to the calling (main) thread, so getImage runs on it 300 ms later;
		// an IOException is only printed and nothing is shared.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					getImage();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}

	private void getImage() throws IOException {
		// With permission already granted the capture runs synchronously; otherwise the request is
		// asynchronous and the answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			makeImage();
		}
		else {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_WRITE_EXTERNAL_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {
		// If permission is denied, makeImage is not called and no image is saved or shared.
		switch (requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					makeImage();
				}
			}
		}
	}

	private void makeImage() {
		// The composite takes the on-screen size of imageView, not the bitmap's size. For example,
		// a 1080x1080 view with an 800x800 bitmap leaves 280-pixel white bands on the right and
		// bottom, and a larger bitmap is cropped.
		Bitmap image = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(imageBitmap, 0, 0, null);
		// The close button is hidden while the overlay's drawing cache is built, so it is left out
		// of the capture, then shown again.
		madeLayoutClose.setVisibility(View.INVISIBLE);
		overLayout.setDrawingCacheEnabled(true);
		overLayout.buildDrawingCache();
		Bitmap overlayBitmap = overLayout.getDrawingCache();
		// The overlay is drawn at the origin on top of the picture, so it lines up only if
		// overLayout and imageView share a top-left corner.
		canvas.drawBitmap(overlayBitmap, 0, 0, null);
		overLayout.destroyDrawingCache();
		madeLayoutClose.setVisibility(View.VISIBLE);
		overlayBitmap.recycle();

		// Files go to the shared public Pictures directory, which is why write permission is
		// checked first.
		String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
		File fileFolder = new File(folder);

		//create image file
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. The name carries the image id and the time
		// down to the second, so two shares of the same image in one second reuse the same file
		// name.
		File file = new File(fileFolder, imageId + "_" + calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1)
				+ "_" + calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.HOUR_OF_DAY)
				+ "_" + calendar.get(Calendar.MINUTE) + "_" + calendar.get(Calendar.SECOND) + ".png");

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 is ignored.
			image.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
		} catch (Exception x) {
			x.printStackTrace();
			// nothing was written, so there is nothing to share
			return;
		} finally {
			// The stream is flushed and closed even when compress fails; the composite bitmap is
			// recycled only when the stream was opened.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
					image.recycle();
				} catch (IOException x) {
					x.printStackTrace();
				}
			}
		}

		// The authority must match a provider declared in the manifest, and getUriForFile throws
		// IllegalArgumentException if the file lies outside that provider's configured paths.
		Uri imageURI = FileProvider.getUriForFile(this,
				"com.x32.pixel.color.number.coloring.book.cartoon.characters.provider.GenericFileProvider", file);

		//notify the media scanner about the new file
		sendBroadcast(new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

		//skip sharing if the activity is finishing
		if (isFinishing()) {
			return;
		}

		// The subject and the text both start with the made-with string; the text also fills
		// share_screenshot with the package name and image id.
		Intent shareIntent = new Intent();
		if (!nameApplication.equals("")) {
			// setPackage limits resolution to that single app instead of offering every app that
			// handles image sends.
			shareIntent.setPackage(nameApplication);
		}
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.made_with_app));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.made_with_app) + "\n" +
				getResources().getString(R.string.share_screenshot, getPackageName(), Integer.toString(imageId)));
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
		// A targeted share launches the app directly; otherwise a chooser titled share_to_name is
		// shown.
		if (!nameApplication.equals("")) {
			startActivity(shareIntent);
		}
		else {
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to_name)));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle toolbar item clicks here.
		switch (item.getItemId()) {
			// The toolbar share action acts like the generic tile and always uses the chooser.
			case R.id.action_share:
				nameApplication = "";
				shareImage();
				break;
			// Up navigation follows the back path below, including the panel collapse and the
			// dialogs.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// While the paid panel is open, back only collapses it and stays on this screen.
		if (isPaidLayout) {
			hidePaidLayout();
		}
		else {

			// The rate dialog ignores mShown, so it can appear on each back press while its
			// preference allows it. The second dialog needs !mShown. Showing a dialog does not
			// leave the activity, so the next back press checks these conditions again.
			if (MainPreferences.getInstance(this).isRateDialog() && CalcLab.isInternetConnection(this) && isNormalDone) {
				mShown = true;
				CalcLab.showDialog(this, DialogScreen.IDD_RATE);
			}
			else if (MainPreferences.getInstance(this).isFacebookDialog() && CalcLab.isInternetConnection(this) && isNormalDone && !mShown) {
				mShown = true;
				CalcLab.showDialog(this, DialogScreen.IDD_FACEBOOK);
			}
			else {
				super.onBackPressed();
			}
		}
	}
}
