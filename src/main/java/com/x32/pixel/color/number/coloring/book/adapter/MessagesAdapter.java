/*
 * Shows a list of Message objects as title and body rows, coloring new ones with the secondary
 * text color and the rest with the disabled color. Each row keeps the message id from its last
 * bind and passes it, with the position, to a static click listener shared by all instances.
 */
package com.x32.pixel.color.number.coloring.book.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.helper.Message;

import java.util.ArrayList;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private static ClickListener clickListener;

    private Context mContext;
    private ArrayList<Message> messages;

    private Typeface fontLight;
    private Typeface fontBold;

    private int colorSecondary;
    private int colorDisabled;

    public MessagesAdapter(Context context, Typeface fontBold, Typeface fontLight, ArrayList<Message> messages) {

        this.mContext = context;
        this.messages = messages;

        this.fontBold = fontBold;
        this.fontLight = fontLight;

        // Both colors are resolved from resources once here rather than on each bind.
        this.colorSecondary = ContextCompat.getColor(mContext, R.color.color_text_secondary);
        this.colorDisabled = ContextCompat.getColor(mContext, R.color.color_text_disabled);

    }

    /**
     * Only replaces the list reference; binds and getItemCount read the new list from then on, and
     * this method does not call notifyDataSetChanged itself.
     */
    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView itemTitle;
        private TextView itemMessage;

        private int id;
        private boolean isNew;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemTitle.setTypeface(fontBold);
            itemMessage = itemView.findViewById(R.id.itemMessage);
            itemMessage.setTypeface(fontLight);
        }

        @Override
        public void onClick(View v) {
            // Passes the message id, not the position, as id; both come from the last bind.
            clickListener.onItemClick(getAdapterPosition(), v, id);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.itemTitle.setText(messages.get(position).getTitle());
        holder.itemMessage.setText(messages.get(position).getMessage());
        holder.isNew = messages.get(position).getIsNew();
        holder.id = messages.get(position).getId();

        // Both text colors are set on every bind so a recycled row does not keep a previous
        // message's color.
        if(holder.isNew) {
            holder.itemTitle.setTextColor(colorSecondary);
            holder.itemMessage.setTextColor(colorSecondary);
        } else {
            holder.itemTitle.setTextColor(colorDisabled);
            holder.itemMessage.setTextColor(colorDisabled);
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public interface ClickListener {
        void onItemClick(int position, View v, int id);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        MessagesAdapter.clickListener = clickListener;
    }

}
