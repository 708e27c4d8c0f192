/*
 * Draws a saved coloring picture as two stacked bitmaps, a background and a result layer, scaled
 * to the view's width and centered. initBoard must run first: it stores the picture size, builds
 * the paints, loads both bitmaps through CalcLab and requests a redraw. onDraw recomputes scale,
 * offsets and the target rectangle on every pass from the current view width.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

public class ItemImageView extends AppCompatImageView {

    private Bitmap backgroundBitmap;
    private Bitmap resultBitmap;

    private Paint paintImage;
    private Paint paintSrc;

    private float offsetX;
    private float offsetY;
    private float scale;
    private RectF square;

    private int width;
    private int height;
    private Context mContext;

    public ItemImageView(Context context) {
        super(context);
        mContext = context;
    }

    public ItemImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ItemImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void initBoard(int image, int imageWidth, int imageHeight) {

        width = imageWidth;
        height = imageHeight;
        offsetX = 0f;
        offsetY = 0f;

        paintImage = new Paint();
        // Antialiasing and bitmap filtering are off so scaled-up pixels stay sharp square blocks
        // instead of blurring.
        paintImage.setAntiAlias(false);
        paintImage.setDither(true);
        paintImage.setFilterBitmap(false);

        paintSrc = new Paint();
        paintSrc.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        backgroundBitmap = CalcLab.openImage(mContext, image, MyApp.IMG_BACKGROUND);
        resultBitmap = CalcLab.openImage(mContext, image, MyApp.IMG_RESULT);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth();

        // The longer side is fitted to the view width and the other axis centered; e.g. a 40x20
        // picture in a 400-pixel view gives scale 10 and offsetY (400 - 200) / 2 = 100, filling
        // 0..400 by 100..300.
        if (width > height) {
            scale = (float) w / width;
            offsetY = (w - height * scale) / 2f;
        } else {
            scale = (float) w / height;
            offsetX = (w - width * scale) / 2f;
        }

        square = new RectF();
        square.left = 0;
        square.top = 0;
        square.right = width * scale;
        square.bottom = height * scale;
        square.offsetTo(offsetX, offsetY);

        // Nothing is drawn until both bitmaps have loaded; the result layer is drawn over the
        // background in the same rectangle.
        if (backgroundBitmap != null && resultBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, null, square, paintImage);
            canvas.drawBitmap(resultBitmap, null, square, paintImage);
        }
    }
}
