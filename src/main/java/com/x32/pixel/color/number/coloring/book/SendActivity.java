/*
 * Lets the user edit a report message, prefilled from the description extra, and send it by email.
 * Tapping the done button builds a mailto intent to the report address, appends Android and app
 * version details to the message, and hands the intent to a chooser.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.x32.pixel.color.number.coloring.book.helper.TextInputHint;

public class SendActivity extends BaseActivity {
    /**
     * Read only when sending, so the text present at tap time is what gets mailed.
     */
    private EditText message;

    @Override
    protected int getActivityType() {
        return ACTIVITY_STATUS_BAR;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_send;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Null when the extra is absent; setText then shows an empty field.
        String textDesc = getIntent().getStringExtra(MyApp.EXTRA_DESC);

        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setTypeface(fontLight);

        TextView textMessage = findViewById(R.id.txtMessage);
        textMessage.setTypeface(fontBold);

        TextInputHint hintMessage = findViewById(R.id.hintMessage);
        hintMessage.setTypeface(fontLight);
        message = findViewById(R.id.editMessage);
        message.setTypeface(fontLight);
        message.setText(textDesc);

        FloatingActionButton fabDone = findViewById(R.id.fabDone);
        Drawable fabDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_done_white_24dp);
        fabDrawable.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        fabDone.setImageDrawable(fabDrawable);
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private void sendMessage() {
        //Uri to send email
        Uri uri = Uri.fromParts("mailto", getString(R.string.report_email), null);
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links. The address
        // is also put in EXTRA_EMAIL for apps that read it from there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.report_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawer_item_report));
        // The body is the typed message, a blank line, then a system-information block with the
        // SDK level and release, and the package name with version code and version name.
        intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString() +
                "\n\n" + getString(R.string.label_system_information) + "\n"
                + "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")" +
                "\nApp: " + getPackageName() + " " + BuildConfig.VERSION_CODE + " (" + BuildConfig.VERSION_NAME + ")");
        startActivity(Intent.createChooser(intent, getString(R.string.drawer_item_report)));
    }

}
