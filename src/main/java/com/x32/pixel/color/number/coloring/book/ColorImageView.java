/*
 * Draws one square palette swatch. It draws the image first, then optionally a circle on the
 * frame's top-right corner, which is filled for a finished color and dashed otherwise. A frame
 * bitmap is then applied as an alpha mask, and an optional border is laid on top. The current
 * swatch uses the full width and a larger dash; the others shrink to 80%.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

public class ColorImageView extends AppCompatImageView {

    /**
     * Drawing flags read by onDraw; the setters only store them, so a change appears on the next
     * redraw.
     */
    private boolean isTicketLine;
    private boolean isFinal;
    private boolean isBorder;
    private boolean isCurrent;
    private int position;
    private int color;
    private Context mContext;
    private Paint paintFinal;
    private Paint paintCircle;
    private DashPathEffect dashEffect;
    private DashPathEffect dashEffectCurrent;
    private Paint paintNumber;

    /**
     * The circle radius is 35% of the frame, the stroke is 1dp scaled by density at draw time, and
     * the font sizes are raw pixels.
     */
    final float NO_CURRENT_COEFFICIENT = 0.80f;
    final float TICKET_LINE_RADIUS_COEFFICIENT = 0.35f;
    final float TICKET_LINE_STROKE_WIDTH = 1.0f;
    final int FONT_SIZE = 35;
    final int FONT_SIZE_CURRENT = 48;

    public ColorImageView(Context context) {
        super(context);
        init(context);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each view loads the bold typeface from assets once, when it is constructed.
     */
    private void init(Context context) {
        mContext = context;
        // type face
        Typeface typeFaceBold = Typeface.createFromAsset(mContext.getAssets(),
                getResources().getString(R.string.custom_font_bold));

        // circle paint
        paintFinal = new Paint();
        paintFinal.setAntiAlias(true);
        paintFinal.setStyle(Paint.Style.FILL);

        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setStyle(Paint.Style.STROKE);
        // Normal swatches use dashes of 5 on and 5 off; the current one uses 7 and 7 with a phase
        // of 13, shifting where the pattern starts.
        dashEffect = new DashPathEffect(new float[]{5, 5}, 0);
        dashEffectCurrent = new DashPathEffect(new float[]{7, 7}, 13);

        // ticket text
        paintNumber = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNumber.setTypeface(typeFaceBold);
        paintNumber.setAntiAlias(true);
        paintNumber.setFilterBitmap(true);

        isTicketLine = false;
        isBorder = false;
    }

    public void setTicketLine(boolean isTicketLine) {
        this.isTicketLine = isTicketLine;
    }

    public void setIsFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIsBorder(boolean isBorder) {
        this.isBorder = isBorder;
    }

    public void setCurrentStatus(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    /**
     * One color serves both the filled circle and the dashed circle.
     */
    public void setTicketLineColor(int color) {
        paintFinal.setColor(color);
        paintCircle.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image comes first, so the frame mask below trims it too.
        super.onDraw(canvas);
        float density = mContext.getResources().getDisplayMetrics().density;
        // set stroke width
        paintCircle.setStrokeWidth(TICKET_LINE_STROKE_WIDTH * density);

        Paint paintClear = new Paint();
        // DST_IN keeps what is already drawn only where the frame bitmap has alpha, scaled by that
        // alpha, so the frame works as a mask.
        paintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // draw frame
        int imageSize = getWidth();
        int frameSize;
        Rect transparentRect = new Rect();
        transparentRect.left = 0;
        transparentRect.top = 0;
        transparentRect.right = imageSize;
        transparentRect.bottom = imageSize;
        int fontSize;

        // Example: at width 100, a current swatch gets frameSize 100 and font 48; any other gets
        // frameSize 80 and font 35.
        if (isCurrent) {
            frameSize = imageSize;
            fontSize = FONT_SIZE_CURRENT;
            paintNumber.setTextSize(fontSize);
            paintCircle.setPathEffect(dashEffectCurrent);
        } else {
            frameSize = (int) (imageSize * NO_CURRENT_COEFFICIENT);
            paintCircle.setPathEffect(dashEffect);
            fontSize = FONT_SIZE;
        }

        // set font
        paintNumber.setTextSize(fontSize);

        if (isTicketLine) {
            // draw circle
            if (isFinal) {
                paintCircle(canvas, paintFinal, imageSize, frameSize);
            } else {
                paintCircle(canvas, paintCircle, imageSize, frameSize);
            }
        }

        // draw transparent frame
        Bitmap frameBitmap = CalcLab.drawFrame(mContext, frameSize, imageSize,
                ContextCompat.getColor(mContext, R.color.color_background));
        canvas.drawBitmap(frameBitmap, 0, 0, paintClear);

        // draw active border
        if (isBorder) {
            Bitmap borderBitmap = CalcLab.drawBorder(mContext, frameSize, imageSize,
                    ContextCompat.getColor(mContext, R.color.color_background_border), false);
            canvas.drawBitmap(borderBitmap, 0, 0, null);
        }
    }

    /**
     * Centers the circle on the frame's top-right corner. At width 100 with frame 80, startOne is
     * 10, the center is at (90, 10) and the radius is 28; with frame 100 the center is at (100, 0)
     * and the radius is 35.
     */
    private void paintCircle(Canvas canvas, Paint paint, int imageSize, int frameSize) {
        int startOne = (imageSize - frameSize) / 2;
        canvas.drawCircle((imageSize - startOne),
                (startOne),
                frameSize * TICKET_LINE_RADIUS_COEFFICIENT, paint);
    }
}
