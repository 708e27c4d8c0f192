/*
 * Shows a single prompt screen whose title, message and buttons depend on the integer id in the
 * launch intent. A known prompt clears its matching dialog flag in preferences as soon as it is
 * displayed, before any button is tapped, and its buttons either open an outside link or another
 * screen of the app.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.helper.Message;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

/**
 * Shows one prompt chosen by MyApp.EXTRA_ID: 1 asks for a rating, 2 asks to follow on Facebook. Any
 * other value, including a missing extra (0), hides both buttons.
 */
public class MessageActivity extends BaseActivity {
	private int id;

	@Override
	protected int getLayout() {
		return R.layout.activity_message;
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_LOCAL;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		id = getIntent().getIntExtra(MyApp.EXTRA_ID, 0);
		TextView title = findViewById(R.id.textTitle);
		title.setTypeface(fontBold);

		TextView message = findViewById(R.id.textMessage);
		message.setTypeface(fontLight);

		Button mButtonFirstAction = findViewById(R.id.btnFirst);
		mButtonFirstAction.setTypeface(fontBold);

		Button mButtonSecondAction = findViewById(R.id.btnSecond);
		mButtonSecondAction.setTypeface(fontBold);

		switch (id) {
			case Message.ID_APP_RATE:
				// The rate flag is cleared when the prompt shows, not on a button tap, so leaving
				// without choosing still clears it.
				MainPreferences.getInstance(this).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
				title.setText(R.string.rate_dialog_title);
				message.setText(R.string.rate_dialog_message);
				mButtonFirstAction.setVisibility(View.VISIBLE);
				mButtonSecondAction.setVisibility(View.VISIBLE);
				mButtonFirstAction.setText(R.string.rate_dialog_ok);
				mButtonFirstAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Offline, only a toast appears; online, the market link opens, and the
						// web link is used when no app handles it.
						if (CalcLab.isInternetConnection(MessageActivity.this)) {
							String appPackageName = getPackageName();
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_market, appPackageName))));
							} catch (ActivityNotFoundException e) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_http, appPackageName))));
							}
						} else {
							Toast.makeText(MessageActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						}
					}
				});
				mButtonSecondAction.setText(R.string.rate_dialog_problem);
				mButtonSecondAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The second button opens the problem report screen, the same one the
						// drawer's report item opens.
						startActivity(new Intent(MessageActivity.this, SendActivity.class));
					}
				});
				break;
			case Message.ID_FACEBOOK_FOLLOW:
				// The follow flag is cleared the same way, on display, and this prompt has only
				// one button.
				MainPreferences.getInstance(this).setIsDialog(MainPreferences.PREF_IS_FACEBOOK_DIALOG, false);
				title.setText(R.string.facebook_follow_title);
				message.setText(R.string.facebook_follow_message);
				mButtonFirstAction.setVisibility(View.VISIBLE);
				mButtonSecondAction.setVisibility(View.GONE);
				mButtonFirstAction.setText(R.string.drawer_item_facebook);
				mButtonFirstAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The page link opens only when a connection exists; otherwise a toast
						// explains why nothing happened.
						if (CalcLab.isInternetConnection(MessageActivity.this)) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page))));
						} else {
							Toast.makeText(MessageActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						}
					}
				});
				break;
			default:
				// Title and message keep their layout text here.
				mButtonFirstAction.setVisibility(View.GONE);
				mButtonSecondAction.setVisibility(View.GONE);
				break;
		}
	}
}
