/*
 * Lists selectable board shapes from three parallel lists indexed by position: shape id, drawable
 * resource and paid flag. Each bind tints paid shapes with the accent color and draws the shape
 * whose id equals currentShapeId large and without a shadow, the rest small with a shadow. A click
 * reports position, shape id and paid flag to a static listener and raises isSelected, which the
 * next bind of the current shape consumes to play one bounce.
 */
package com.x32.pixel.color.number.coloring.book.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.ShapeBoardView;
import com.x32.pixel.color.number.coloring.book.helper.BounceInterpolator;

import java.util.ArrayList;

public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {

    private static ClickListener clickListener;

    private Context mContext;
    private int currentShapeId;
    private int colorAccent;
    private boolean isSelected;

    /**
     * The three lists must have the same length, since getItemCount uses only shapeIdList and
     * binds index all three by position.
     */
    private ArrayList<Integer> shapeIdList;
    private ArrayList<Integer> drawableIdList;
    private ArrayList<Boolean> shapePaidList;

    private BounceInterpolator interpolator;
    private Animation animation;

    private RelativeLayout.LayoutParams layoutParams;
    /**
     * These two LayoutParams objects are shared by every holder's imageLayout; their sizes come
     * from dimension resources, truncated to whole pixels.
     */
    private RelativeLayout.LayoutParams layoutParamsSelected;

    public ShapesAdapter(Context context, int colorAccent, ArrayList<Integer> shapeIdList, ArrayList<Integer> drawableIdList, ArrayList<Boolean> shapePaidList, int currentShapeId) {
        this.mContext = context;
        this.currentShapeId = currentShapeId;
        this.colorAccent = colorAccent;
        this.isSelected = false;

        this.shapeIdList = shapeIdList;
        this.drawableIdList = drawableIdList;
        this.shapePaidList = shapePaidList;

        this.interpolator = new BounceInterpolator(0.4, 20);
        this.animation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        this.animation.setInterpolator(this.interpolator);

        int selectedImageSize = (int) this.mContext.getResources().getDimension(R.dimen.recyclerview_color_size);
        int imageSize = (int) this.mContext.getResources().getDimension(R.dimen.recyclerview_color_size_mini);

        this.layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        this.layoutParamsSelected = new RelativeLayout.LayoutParams(selectedImageSize, selectedImageSize);

    }

    /**
     * Stores the id only; the highlight moves once the caller notifies the adapter.
     */
    public void setCurrentShapeId(int shapeId) {
        this.currentShapeId = shapeId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout imageLayout;
        private FrameLayout shadowLayout;

        private ImageView imageView;

        private int id;
        private boolean paid;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageLayout = itemView.findViewById(R.id.imageLayout);
            shadowLayout = itemView.findViewById(R.id.shadowLayout);
            imageView = itemView.findViewById(R.id.imageView);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v, id, paid);
            isSelected = true;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_shape_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.id = shapeIdList.get(position);
        holder.paid = shapePaidList.get(position);

        // A drawable is fetched from its resource id on every bind.
        Drawable drawable = AppCompatResources.getDrawable(mContext, drawableIdList.get(position));

        if(holder.paid) {
            // The Lego shape keeps its own colors even when paid; other paid shapes are tinted
            // with SRC_IN, so their pixels keep their alpha but take the accent color.
            if (holder.id != ShapeBoardView.SHAPE_LEGO_ID) {
                drawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            }

            holder.imageView.setImageDrawable(drawable);
        } else {
            holder.imageView.setImageDrawable(drawable);
        }

        // Selection compares shape ids, not positions.
        if(holder.id == currentShapeId) {

            holder.imageLayout.setLayoutParams(layoutParamsSelected);
            holder.shadowLayout.setVisibility(View.GONE);

            // isSelected is cleared only when the current shape is bound, so each click animates
            // once, on the next rebind of that shape.
            if(isSelected) {
                holder.imageView.startAnimation(animation);
                isSelected = false;
            }

        } else {

            // Both branches set the size and shadow, so a recycled holder drops a previous
            // selected look.
            holder.imageLayout.setLayoutParams(layoutParams);
            holder.shadowLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return shapeIdList.size();
    }

    public interface ClickListener {
        void onItemClick(int position, View v, int id, boolean paid);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        ShapesAdapter.clickListener = clickListener;
    }

}
