/*
 * Builds a list of in-app messages, a follow prompt and a rating prompt, each included only when
 * its MainPreferences flag is set, and shows either a RecyclerView list or an empty-state panel.
 * onCreate builds the list and the views once through initView. Each later onStart rebuilds the
 * list from preferences and pushes it into the adapter, so changes made while MessageActivity was
 * open show on return. The isDataChanged flag keeps this order: initView clears it so the first
 * onStart skips a second rebuild, and onStart sets it so every following start refreshes.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.x32.pixel.color.number.coloring.book.adapter.MessagesAdapter;
import com.x32.pixel.color.number.coloring.book.helper.Message;
import com.x32.pixel.color.number.coloring.book.helper.SimpleDividerItemDecoration;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.util.ArrayList;

public class MessagesActivity extends BaseActivity {

    /*
     *
     * VARIABLE
     *
     */
    private boolean isDataChanged;
    private MessagesAdapter mMessagesAdapter;
    /**
     * messagesUpdate replaces this with a new list object each time, so the adapter must be handed
     * the new reference.
     */
    private ArrayList<Message> messages;
    private RelativeLayout noneContainer;
    private ScrollView dataContainer;

    /*
     *
     * METHODS
     *
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Init Views
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Check is Data Changed
        if(this.isDataChanged) {
            //Update
            messagesUpdate();

            //Set Messages
            mMessagesAdapter.setMessages(messages);
            mMessagesAdapter.notifyDataSetChanged();

            if(messages.size() > 0) {
                //Visibility
                noneContainer.setVisibility(View.GONE);
                dataContainer.setVisibility(View.VISIBLE);
            } else {
                //Visibility
                dataContainer.setVisibility(View.GONE);
                noneContainer.setVisibility(View.VISIBLE);
            }
        }

        //Is Data Changed
        this.isDataChanged = true;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_messages;
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_LOCAL;
    }

    private void initView() {
        //Messages Update
        messagesUpdate();

        //Init
        this.isDataChanged = false;
        dataContainer = findViewById(R.id.dataContainer);
        noneContainer = findViewById(R.id.noneContainer);
        Button btnTryAgain = findViewById(R.id.btnTryAgain);
        // The empty-state panel hides its retry button and shows the no-email text in the light
        // font.
        btnTryAgain.setVisibility(View.GONE);
        TextView errorText = findViewById(R.id.errorText);
        errorText.setTypeface(fontLight);
        errorText.setText(R.string.no_email);

        //Recycler View
        RecyclerView recycler = findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.line_divider_padding, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
        mMessagesAdapter = new MessagesAdapter(this, fontBold, fontLight, messages);
        recycler.setAdapter(mMessagesAdapter);
        // Opens MessageActivity for the tapped row, passing the id the adapter reports under
        // MyApp.EXTRA_ID.
        mMessagesAdapter.setOnItemClickListener(new MessagesAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, int id) {
                //Start Message Activity
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                intent.putExtra(MyApp.EXTRA_ID, id);
                startActivity(intent);
            }
        });

        // Exactly one container is visible: the list for one or more messages, the empty panel at
        // zero; onStart repeats this after each reload.
        if(messages.size() > 0) {
            //Visibility
            noneContainer.setVisibility(View.GONE);
            dataContainer.setVisibility(View.VISIBLE);
        } else {
            //Visibility
            dataContainer.setVisibility(View.GONE);
            noneContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the follow message first and the rating message second, each only if its preference
     * flag is true, so the list holds 0, 1 or 2 items. Each Message gets an id, a title and a body
     * string, and a boolean read from its own dialog preference key.
     */
    private void messagesUpdate() {
        //Init
        messages = new ArrayList<>();

        if(MainPreferences.getInstance(this).isFacebookMessage()) {
            //Add Message
            messages.add(new Message(Message.ID_FACEBOOK_FOLLOW, getString(R.string.facebook_follow_title), getString(R.string.facebook_follow_message), MainPreferences.getInstance(this).getIsDialog(MainPreferences.PREF_IS_FACEBOOK_DIALOG)));
        }

        if(MainPreferences.getInstance(this).isRateMessage()) {
            //Add Message
            messages.add(new Message(Message.ID_APP_RATE, getString(R.string.rate_dialog_title), getString(R.string.rate_dialog_message), MainPreferences.getInstance(this).getIsDialog(MainPreferences.PREF_IS_RATE_DIALOG)));
        }
    }
}
