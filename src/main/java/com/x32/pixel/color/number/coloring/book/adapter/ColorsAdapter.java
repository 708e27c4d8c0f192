/*
 * Feeds a RecyclerView palette of numbered color swatches, one per entry of the colors map, where
 * the item position doubles as the color number. Each bind picks the number and ticket-line shade
 * from the color's grey level, enlarges the number of the swatch at currentColorId and applies its
 * finished flag from finals. A click reports the position to the static listener and raises
 * isSelected, so the next bind of the current swatch plays a single bounce. setCurrentColorId and
 * the finals setters redraw the whole list.
 */
package com.x32.pixel.color.number.coloring.book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.x32.pixel.color.number.coloring.book.ColorImageView;
import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.helper.BounceInterpolator;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

import java.util.Map;

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ViewHolder> {

    /**
     * Static, so the listener set last on any ColorsAdapter serves clicks from every instance.
     */
    private static ClickListener clickListener;
    private Context mContext;
    /**
     * Keyed by position: getItemCount uses its size and onBindViewHolder reads
     * colors.get(position), so keys run from 0 to size minus one.
     */
    private Map<Integer, Integer> colors;
    /**
     * Per-position finished flags; onBindViewHolder never reads the entry for position 0, but
     * getIsDone checks every entry.
     */
    private Map<Integer, Boolean> finals;
    private int currentColorId;
    /**
     * Raised by a click and cleared by the bind that plays the bounce, so each click animates at
     * most once.
     */
    private boolean isSelected;

    private BounceInterpolator interpolator;
    private Typeface fontNumber;

    private Animation animation;
    private Animation animationText;

    public ColorsAdapter(Context context, Map<Integer, Integer> colors, Map<Integer, Boolean> finals, int startColorId) {
        mContext = context;
        this.colors = colors;
        this.finals = finals;
        this.currentColorId = startColorId;
        this.isSelected = false;

        this.fontNumber = Typeface.createFromAsset(mContext.getAssets(),
                mContext.getResources().getString(R.string.custom_font_bold));

        this.interpolator = new BounceInterpolator(0.4, 20);

        // Both animations share one interpolator and are loaded once, then reused for whichever
        // swatch is current.
        this.animation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        this.animation.setInterpolator(this.interpolator);
        this.animationText = AnimationUtils.loadAnimation(mContext, R.anim.bounce_text);
        this.animationText.setInterpolator(this.interpolator);

    }

    public void setCurrentColorId(int curColorId) {
        this.currentColorId = curColorId;
        notifyDataSetChanged();
    }

    public void setIsFinal(int position, boolean isFinal) {
        finals.put(position, isFinal);
        notifyDataSetChanged();

    }

    public void setIsFinalMap(Map<Integer, Boolean> finals) {
        this.finals = finals;
        notifyDataSetChanged();

    }

    /**
     * Returns true only when no entry in finals is false; an empty map also yields true.
     */
    public boolean getIsDone() {

        boolean allFinal = true;
        for(Map.Entry<Integer, Boolean> entry : finals.entrySet()){

            if(!entry.getValue()) {
                allFinal = false;
                break;
            }

        }

        return allFinal;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private ColorImageView imageView;

        private int id;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textView = itemView.findViewById(R.id.textView);
            textView.setTypeface(fontNumber);
            imageView = itemView.findViewById(R.id.imageView);
        }

        @Override
        public void onClick(View v) {

            // The listener runs before isSelected is raised; the bounce itself starts in
            // onBindViewHolder, for the position equal to currentColorId.
            clickListener.onItemClick(getAdapterPosition(), v, id);
            isSelected = true;

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_color_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The holder's id is simply its position, which onClick forwards and the current-status
        // check compares.
        holder.id = position;

        int color = colors.get(position);

        int alpha;
        int grayColor;
        int shade;

        // Position 0 is drawn as a bordered swatch with no number and no ticket line, and its
        // finals entry is not applied.
        if (position == 0) {
            holder.textView.setVisibility(View.GONE);
            holder.imageView.setIsBorder(true);
            holder.imageView.setTicketLine(false);

        } else {

            holder.textView.setVisibility(View.VISIBLE);

            grayColor = CalcLab.greyFromRGB(Color.red(color), Color.green(color), Color.blue(color));

            // light text on dark colors, dark text on light colors
            if (grayColor < 208) {
                shade = 255;
                alpha = 200;
            } else {
                shade = 0;
                alpha = 140;
            }

            // Example: a grey level of 100 gives white text, a ticket line of alpha 200 and no
            // border; 230 gives black text, alpha 140 and no border; 252 gives black text and adds
            // a border.
            if (grayColor < 251) {
                holder.imageView.setIsBorder(false);
            } else {
                holder.imageView.setIsBorder(true);
            }

            // The current swatch's number is 19 sp instead of 16.
            if (position == currentColorId) {
                holder.textView.setTextSize(19);
            } else {
                holder.textView.setTextSize(16);
            }

            holder.textView.setTextColor(Color.rgb(shade, shade, shade));
            String num = Integer.toString(position);
            holder.textView.setText(num);
            holder.textView.setVisibility(View.VISIBLE);
            holder.imageView.setTicketLine(true);
            holder.imageView.setIsFinal(finals.get(position));
            holder.imageView.setTicketLineColor(Color.argb(alpha, shade, shade, shade));
        }

        holder.imageView.setColor(colors.get(position));
        holder.imageView.setCurrentStatus(currentColorId == holder.id);

        holder.imageView.setBackgroundColor(colors.get(position));

        // Only the current swatch bounces, and only while a click has left isSelected raised;
        // position 0 has no text to animate.
        if(position == currentColorId && isSelected) {

            if(position > 0) {
                holder.imageView.startAnimation(animation);
                holder.textView.startAnimation(animationText);
            } else {
                holder.imageView.startAnimation(animation);
            }

            // Clearing here stops later rebinds of the same swatch from bouncing again until the
            // next click.
            isSelected = false;
        }

    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public interface ClickListener {
        void onItemClick(int position, View v, int id);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        ColorsAdapter.clickListener = clickListener;
    }

}
