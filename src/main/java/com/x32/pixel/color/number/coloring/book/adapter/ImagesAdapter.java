/*
 * Binds rows of an image table cursor to a grid of board thumbnails, each initialised from the
 * row's id, width and height. A row flagged paid shows a premium badge, and a row inserted less
 * than 24 hours before the stored reference time shows a new badge. setCursor swaps the data and
 * the reference time together and redraws; until a cursor is set the list is empty. Clicks report
 * position, row id and paid flag to a static listener shared by all instances.
 */
package com.x32.pixel.color.number.coloring.book.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.x32.pixel.color.number.coloring.book.ItemImageView;
import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;

import java.util.Calendar;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {

    private static ClickListener clickListener;

    private Context mContext;
    private Cursor mCursor;
    /**
     * Reference time for the new badge, cloned on input so later changes to the caller's Calendar
     * do not move it.
     */
    private Calendar currentDateTime;
    private Typeface fontText;
    private int colorText;
    private int appType;

    /**
     * One tinted drawable per badge is created once and set on every holder, so the tint is fixed
     * at construction.
     */
    private Drawable premiumBackgroundDrawable;
    private Drawable newBackgroundDrawable;
    private boolean mPremium;

    public ImagesAdapter(Context context, boolean isPremium, int appType, Calendar dateTime, int premiumBackgroundColor, int newBackgroundColor, int textNewColor, Typeface fontText) {
        this.mContext = context;
        this.fontText = fontText;
        this.currentDateTime = (Calendar) dateTime.clone();
        this.colorText = textNewColor;
        this.appType = appType;
        this.mPremium = isPremium;

        this.premiumBackgroundDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_circle_black_24dp);
        this.premiumBackgroundDrawable.setColorFilter(premiumBackgroundColor, PorterDuff.Mode.SRC_IN);
        this.newBackgroundDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_circle_black_24dp);
        this.newBackgroundDrawable.setColorFilter(newBackgroundColor, PorterDuff.Mode.SRC_IN);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemImageView imageView;

        private FrameLayout premiumView;
        private FrameLayout newView;

        private ImageView premiumViewBackground;
        private ImageView newViewBackground;
        private TextView newViewForeground;

        private int id;
        private boolean paid;

        /**
         * Badge backgrounds, text color and font are applied once per holder here;
         * onBindViewHolder only toggles visibility.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.imageView);
            premiumView = itemView.findViewById(R.id.premiumView);
            newView = itemView.findViewById(R.id.newView);
            premiumViewBackground = itemView.findViewById(R.id.premiumViewBackground);
            premiumViewBackground.setImageDrawable(premiumBackgroundDrawable);
            newViewBackground = itemView.findViewById(R.id.newViewBackground);
            newViewBackground.setImageDrawable(newBackgroundDrawable);
            newViewForeground = itemView.findViewById(R.id.newViewForeground);
            newViewForeground.setTextColor(colorText);
            newViewForeground.setTypeface(fontText);
        }

        @Override
        public void onClick(View v) {
            // Reports the database id and paid flag captured at the last bind, not values read
            // from the cursor now.
            clickListener.onItemClick(getAdapterPosition(), v, id, paid);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Without a cursor the holder is left unchanged; getItemCount also returns 0 in that case.
        if(mCursor != null) {
            // Column indexes are looked up on every bind, so the cursor must carry all five
            // columns.
            int idColumn = mCursor.getColumnIndex(ContractClass.Images._ID);
            int dataTimeColumn = mCursor.getColumnIndex(ContractClass.Images.COLUMN_DATE_TIME_INSERT);
            int boardWidthColumn = mCursor.getColumnIndex(ContractClass.Images.COLUMN_WIDTH);
            int boardHeightColumn = mCursor.getColumnIndex(ContractClass.Images.COLUMN_HEIGHT);
            int paidColumn = mCursor.getColumnIndex(ContractClass.Images.COLUMN_PAID);

            // The cursor is moved for every bind, so a bind does not depend on where the previous
            // one left it.
            mCursor.moveToPosition(position);

            holder.id = mCursor.getInt(idColumn);
            // Only a stored 1 counts as paid; 0 or any other value does not.
            holder.paid = mCursor.getInt(paidColumn) == 1;
            holder.imageView.initBoard(holder.id, mCursor.getInt(boardWidthColumn), mCursor.getInt(boardHeightColumn));

            if(holder.paid) {
                holder.premiumView.setVisibility(View.VISIBLE);
            } else {
                holder.premiumView.setVisibility(View.GONE);
            }

            // images inserted within the last 24 hours are marked as new
            Calendar storedTime = CalcLab.dateTimeToCalendar(
                    CalcLab.storeToDateTime(
                            mCursor.getString(dataTimeColumn)));
            // Example: a row inserted at 10:00 becomes 10:00 the next day; against a reference of
            // 09:00 that day the badge shows, at 11:00 it is hidden, and at exactly 10:00 after()
            // is false so it is hidden.
            storedTime.add(Calendar.HOUR, 24);

            if(storedTime.after(currentDateTime)) {
                holder.newView.setVisibility(View.VISIBLE);
            } else {
                holder.newView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {

        if(mCursor == null) {
            return 0;
        } else {
            return mCursor.getCount();
        }
    }

    public void setCursor(Cursor cursor, Calendar dateTime) {
        // The time is refreshed together with the cursor, so new badges are judged against the
        // time passed with this data.
        this.currentDateTime = (Calendar) dateTime.clone();
        this.mCursor = cursor;
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void onItemClick(int position, View v, int id, boolean paid);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        ImagesAdapter.clickListener = clickListener;
    }

}
