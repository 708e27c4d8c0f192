/*
 * Shows the subscription offer screen and moves it between three states: a waiting spinner, an
 * error panel and the plan list. onCreate binds the views, shows the wait state, then starts
 * billing setup through the inherited helper. The setup callbacks choose between an error, the
 * on-hold view and the plan list, using purchase and price flags that the parent class fills in. A
 * plan button stores the chosen SKU in currentSku, logs analytics and launches the purchase flow.
 * The purchase callbacks then either re-enable the buttons, or log completion and open
 * MainActivity. The caller's type and id extras are used only to decide which analytics events are
 * logged.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.util.IabHelper;
import com.x32.pixel.color.number.coloring.book.util.IabResult;
import com.x32.pixel.color.number.coloring.book.util.Inventory;

public class PremiumActivity extends IabActivity {
    /**
     * Only PREMIUM_TYPE_IMAGE is compared in this class; any other type string is passed to
     * analytics exactly as it arrived in the intent.
     */
    public static final String PREMIUM_TYPE_IMAGE = "image";
    public static final String PREMIUM_TYPE_SHAPE = "shape";
    public static final String PREMIUM_TYPE_ADS = "ads";
    public static final String PREMIUM_TYPE_SHARE = "share";
    public static final String PREMIUM_TYPE_UNLIMITED = "unlimited";
    /**
     * Period labels sent as the analytics period parameter once a SKU has matched the weekly,
     * monthly or yearly subscription id.
     */
    private static final String PREMIUM_WEEKLY_NAME = "weekly";
    private static final String PREMIUM_MONTHLY_NAME = "monthly";
    private static final String PREMIUM_YEARLY_NAME = "yearly";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read from the intent; when it is an empty string, none of the analytics events in this class
     * are logged, because every logEvent call is guarded by this check.
     */
    private String premiumItemType;
    /**
     * Defaults to 0 when the extra is missing; image-specific events are logged only when the id
     * is above zero.
     */
    private int premiumItemId;
    private RelativeLayout noneContainer;
    private FrameLayout waitContainer;
    private ScrollView dataContainer;
    private TextView errorText;
    private Button btnTryAgain;
    private LinearLayout layoutOnHold, layoutOrWeekly;
    private LinearLayout layoutWeekly, layoutMonthly, layoutYearly;
    private TextView itemAdvantages, textOrWeekly, textOrMonthly, textOrYearly;
    private Button btnWeekly, btnMonthly, btnYearly;
    /**
     * SKU of the last plan button pressed; onIabPurchaseSucceeded reads it to pick the period for
     * the completion events.
     */
    private String currentSku;

    @Override
    protected int getActivityType() {
        return ACTIVITY_SIMPLE;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_premium;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Shows the spinner before setup starts, so the plan list stays hidden until a setup
        // callback decides what to show.
        waitData();
        initIabHelper();
    }

    private void initView() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        premiumItemType = getIntent().getStringExtra(MyApp.EXTRA_TYPE);
        premiumItemId = getIntent().getIntExtra(MyApp.EXTRA_ID, 0);

        dataContainer = findViewById(R.id.dataContainer);
        noneContainer = findViewById(R.id.noneContainer);
        waitContainer = findViewById(R.id.waitContainer);

        Drawable premiumDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_circle_black_24dp);
        // SRC_IN keeps the circle's shape and replaces its colour with the accent colour.
        premiumDrawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        ImageView premiumBackground = findViewById(R.id.premiumViewBackground);
        premiumBackground.setImageDrawable(premiumDrawable);

        TextView itemTitle = findViewById(R.id.itemTitle);
        itemTitle.setTypeface(fontTitleLocal);

        errorText = findViewById(R.id.errorText);
        errorText.setTypeface(fontLight);

        btnTryAgain = findViewById(R.id.btnTryAgain);
        btnTryAgain.setTypeface(fontBold);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry returns to the wait state and runs billing setup again, so the setup
                // callbacks decide afresh between data, on-hold and error.
                waitData();
                setupIabHelper(true);
            }
        });

        initPremiumLayout();
    }

    private void initPremiumLayout() {

        itemAdvantages = findViewById(R.id.itemAdvantages);
        itemAdvantages.setTypeface(fontLight);

        Button btnOnHold = findViewById(R.id.btnOnHold);
        btnOnHold.setTypeface(fontBold);
        btnOnHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is logged only when a type was passed, but the store's account
                // page opens in either case.
                if (!premiumItemType.equals("")) {
                    Bundle params = new Bundle();
                    params.putInt(MyApp.ANALYTICS_ON_HOLD_CLICK_UPDATE, 1);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account")));
            }
        });

        btnWeekly = findViewById(R.id.btnWeekly);
        btnWeekly.setTypeface(fontBold);
        btnWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each plan button passes its inherited SKU to btnSubscribe, together with the
                // current billing helper.
                btnSubscribe(v, getIabHelper(), weeklySku);
            }
        });
        btnMonthly = findViewById(R.id.btnMonthly);
        btnMonthly.setTypeface(fontBold);
        btnMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSubscribe(v, getIabHelper(), monthlySku);
            }
        });
        btnYearly = findViewById(R.id.btnYearly);
        btnYearly.setTypeface(fontBold);
        btnYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSubscribe(v, getIabHelper(), yearlySku);
            }
        });

        layoutOnHold = findViewById(R.id.layoutOnHold);
        layoutOrWeekly = findViewById(R.id.layoutOrWeekly);
        layoutWeekly = findViewById(R.id.layoutWeekly);
        layoutMonthly = findViewById(R.id.layoutMonthly);
        layoutYearly = findViewById(R.id.layoutYearly);

        textOrWeekly = findViewById(R.id.textOrWeekly);
        textOrWeekly.setTypeface(fontBold);
        textOrMonthly = findViewById(R.id.textOrMonthly);
        textOrMonthly.setTypeface(fontBold);
        textOrYearly = findViewById(R.id.textOrYearly);
        textOrYearly.setTypeface(fontBold);
    }

    /**
     * Checks subscription support, disables the pressed button so it can't be pressed again while
     * the flow runs, stores the SKU, logs click events and launches the purchase. The button is
     * re-enabled in onIabPurchaseFailed, or below if the launch throws.
     */
    private void btnSubscribe(View v, IabHelper mHelper, String mSkuName) {
        // Without subscription support the button stays enabled and currentSku is not changed;
        // problemDetect chooses which message to show.
        if (!mHelper.subscriptionsSupported()) {
            problemDetect(mHelper, getString(R.string.no_subscriptions));
            return;
        }
        try {
            v.setEnabled(false);
            currentSku = mSkuName;
            if (!currentSku.equals("") && !premiumItemType.equals("")) {
                Bundle params = new Bundle();
                params.putString(MyApp.ANALYTICS_PROPERTY_TYPE, premiumItemType);
                // The SKU is matched against the package name plus "." plus the subscription
                // string resource; for example, package a.b with resource weekly gives a.b.weekly.
                // A SKU that matches none of the three logs no period event.
                if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_weekly))) {
                    params.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_WEEKLY_NAME);
                    mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_CLICK, params);
                } else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_monthly))) {
                    params.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_MONTHLY_NAME);
                    mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_CLICK, params);
                } else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_yearly))) {
                    params.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_YEARLY_NAME);
                    mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_CLICK, params);
                }
                // A second, image-specific event carries the item id, so a press that came from an
                // image logs two events under different names.
                if (premiumItemType.equals(PREMIUM_TYPE_IMAGE) && premiumItemId > 0) {
                    Bundle imageParams = new Bundle();
                    imageParams.putString(MyApp.ANALYTICS_PROPERTY_ID, Integer.toString(premiumItemId));
                    if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_weekly))) {
                        imageParams.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_WEEKLY_NAME);
                        mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_CLICK_IMAGE, imageParams);
                    } else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_monthly))) {
                        imageParams.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_MONTHLY_NAME);
                        mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_CLICK_IMAGE, imageParams);
                    } else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_yearly))) {
                        imageParams.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_YEARLY_NAME);
                        mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_CLICK_IMAGE, imageParams);
                    }
                }
            }
            launchInAppSubscriptionFlow(this, mSkuName);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            // Undoes the disable so the user can press the button again after the error is shown.
            v.setEnabled(true);
            problemDetect(mHelper, getString(R.string.wrong_error));
        }
    }

    private void initIabHelper() {
        // Passes true, the same value the retry button uses.
        setupIabHelper(true);
    }

    @Override
    void onIabSetupFailed(IabHelper mHelper) {
        super.onIabSetupFailed(mHelper);
        // problemDetect shows the generic error, or the no-connection message when the device is
        // offline and a helper exists.
        problemDetect(mHelper, getString(R.string.wrong_error));
    }

    @Override
    void onIabSetupSucceeded(IabHelper mHelper, IabResult result, Inventory inventory) {
        super.onIabSetupSucceeded(mHelper, result, inventory);
        // A user who already owns premium sees the error panel instead of plans. Otherwise on-hold
        // users get the account prompt, and everyone else gets the plan list.
        if (mPremiumPurchased) {
            errorData(getString(R.string.premium_error));
            return;
        }
        if (!mIsOnHold) {
            showData();
        } else {
            showOnHold();
        }
    }

    @Override
    void onIabPurchaseFailed(IabHelper mHelper, String message) {
        super.onIabPurchaseFailed(mHelper, message);
        // All three buttons are re-enabled because only the pressed one was disabled, and which
        // one that was is not tracked.
        btnWeekly.setEnabled(true);
        btnMonthly.setEnabled(true);
        btnYearly.setEnabled(true);
    }

    @Override
    void onIabPurchaseSucceeded() {
        super.onIabPurchaseSucceeded();

        // Mirrors the click logging in btnSubscribe with the done event names, using the SKU
        // stored when the button was pressed.
        if (!currentSku.equals("") && !premiumItemType.equals("")) {
            Bundle params = new Bundle();
            params.putString(MyApp.ANALYTICS_PROPERTY_TYPE, premiumItemType);
            if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_weekly))) {
                params.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_WEEKLY_NAME);
                mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_DONE, params);
            } else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_monthly))) {
                params.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_MONTHLY_NAME);
                mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_DONE, params);
            } else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_yearly))) {
                params.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_YEARLY_NAME);
                mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_DONE, params);
            }
            if (premiumItemType.equals(PREMIUM_TYPE_IMAGE) && premiumItemId > 0) {
                Bundle imageParams = new Bundle();
                imageParams.putString(MyApp.ANALYTICS_PROPERTY_ID, Integer.toString(premiumItemId));
                if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_weekly))) {
                    imageParams.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_WEEKLY_NAME);
                    mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_DONE_IMAGE, imageParams);
                } else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_monthly))) {
                    imageParams.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_MONTHLY_NAME);
                    mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_DONE_IMAGE, imageParams);
                } else if (currentSku.equals(getPackageName() + "." + getResources().getString(R.string.subscription_yearly))) {
                    imageParams.putString(MyApp.ANALYTICS_PROPERTY_PERIOD, PREMIUM_YEARLY_NAME);
                    mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_SUBSCRIPTION_DONE_IMAGE, imageParams);
                }
            }
        }

        // Opens MainActivity after logging; this activity is not finished here.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    private void showOnHold() {
        if (!premiumItemType.equals("")) {
            Bundle params = new Bundle();
            params.putInt(MyApp.ANALYTICS_ON_HOLD_START, 1);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }

        noneContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);

        // Hides all three plan rows and reuses the advantages text for the on-hold message, so
        // only the on-hold row remains.
        layoutWeekly.setVisibility(View.GONE);
        layoutMonthly.setVisibility(View.GONE);
        layoutYearly.setVisibility(View.GONE);
        itemAdvantages.setText(getString(R.string.on_hold_description));
        layoutOnHold.setVisibility(View.VISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        if (!premiumItemType.equals("")) {
            Bundle params = new Bundle();
            params.putString(MyApp.ANALYTICS_PROPERTY_TYPE, premiumItemType);
            mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_PREMIUM_START, params);

            if (premiumItemType.equals(PREMIUM_TYPE_IMAGE) && premiumItemId > 0) {
                Bundle imageParams = new Bundle();
                imageParams.putString(MyApp.ANALYTICS_PROPERTY_ID, Integer.toString(premiumItemId));
                mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_PREMIUM_START_IMAGE, imageParams);
            }
        }

        noneContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.INVISIBLE);

        layoutOnHold.setVisibility(View.GONE);

        // Monthly and yearly labels are always price plus period word; for example, price p gives
        // "p / " followed by the month string. The weekly label depends on the branch below.
        btnMonthly.setText(mMonthlyPrice + " / " + getString(R.string.text_month));
        btnYearly.setText(mYearlyPrice + " / " + getString(R.string.text_year));
        // With auto-renew on, the row of the active plan is hidden and the other two are offered.
        // If none of the weekly, monthly or yearly flags is set, the rows and text keep whatever
        // state the layout gave them.
        if (mAutoRenewEnabled) {
            btnWeekly.setText(mWeeklyPrice + " / " + getString(R.string.text_week));
            if (mWeeklySubscribed) {
                itemAdvantages.setText(getString(R.string.premium_current_weekly));
                layoutWeekly.setVisibility(View.GONE);
                // Monthly becomes the first offered row, so its separator text switches to the
                // update label.
                textOrMonthly.setText(R.string.text_update);
                layoutMonthly.setVisibility(View.VISIBLE);
                layoutYearly.setVisibility(View.VISIBLE);
            } else if (mMonthlySubscribed) {
                itemAdvantages.setText(getString(R.string.premium_current_monthly));
                layoutOrWeekly.setVisibility(View.VISIBLE);
                layoutWeekly.setVisibility(View.VISIBLE);
                layoutMonthly.setVisibility(View.GONE);
                layoutYearly.setVisibility(View.VISIBLE);
            } else if (mYearlySubscribed) {
                itemAdvantages.setText(getString(R.string.premium_current_yearly));
                layoutOrWeekly.setVisibility(View.VISIBLE);
                layoutWeekly.setVisibility(View.VISIBLE);
                textOrMonthly.setText(R.string.text_or);
                layoutMonthly.setVisibility(View.VISIBLE);
                layoutYearly.setVisibility(View.GONE);
            }
        } else {
            // Without auto-renew, when mSubscribed is set the current plan is named with a
            // last-subscription note. Otherwise the advantages HTML with its link is shown and the
            // weekly button offers the free trial. All three rows are shown in both cases.
            if (mSubscribed) {
                btnWeekly.setText(mWeeklyPrice + " / " + getString(R.string.text_week));
                if (mWeeklySubscribed) {
                    itemAdvantages.setText(getString(R.string.premium_current_weekly) + " " + getString(R.string.premium_last_subscription));
                } else if (mMonthlySubscribed) {
                    itemAdvantages.setText(getString(R.string.premium_current_monthly) + " " + getString(R.string.premium_last_subscription));
                } else if (mYearlySubscribed) {
                    itemAdvantages.setText(getString(R.string.premium_current_yearly) + " " + getString(R.string.premium_last_subscription));
                }
            } else {
                // The link movement method is needed so that links in the HTML text respond to
                // taps.
                itemAdvantages.setMovementMethod(LinkMovementMethod.getInstance());
                itemAdvantages.setText(
                        Html.fromHtml(
                                getString(R.string.text_advantages_link, getString(R.string.google_family_link))
                        ));
                btnWeekly.setText(R.string.text_free_trial);
            }
            // Weekly is the first row here, so its leading separator row is hidden.
            layoutOrWeekly.setVisibility(View.GONE);
            layoutWeekly.setVisibility(View.VISIBLE);
            textOrMonthly.setText(R.string.text_or);
            layoutMonthly.setVisibility(View.VISIBLE);
            layoutYearly.setVisibility(View.VISIBLE);
        }

        dataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the spinner. waitData, errorData, showData and showOnHold each set all three
     * containers, so exactly one of them is visible after any of these calls.
     */
    private void waitData() {
        noneContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void errorData(String error) {
        errorText.setText(error);
        waitContainer.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        noneContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Blames the connection only when the device reports no internet and a helper exists. With a
     * null helper or a live connection, the given error is shown. For example, being offline with
     * a helper shows no_internet_connection instead of the passed text.
     */
    void problemDetect(IabHelper mHelper, String error) {
        if (CalcLab.isInternetConnection(this) || mHelper == null)
            errorData(error);
        else
            errorData(getString(R.string.no_internet_connection));
    }

}
