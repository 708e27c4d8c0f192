/*
 * Draws a pixel-art board of width by height cells inside an Android view, in one of several cell
 * styles. initBoard must run first. It loads the result and background bitmaps, parses the color
 * and grey pixel strings into two maps keyed by row-major cell index, and loads the drawables for
 * the shaped styles. On the first draw, onDrawCustom fits the grid into the view and stores the
 * cell size and offsets. drawOnCanvasImage then uses these to paint the scaled bitmaps, optional
 * grid lines and, for shaped and lego styles, one shape per stored cell. setCurrentShapeId and
 * updateSettings change the style or background flag and trigger a redraw, and a registered
 * listener is notified after each draw.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShapeBoardView extends View {

    /**
     * Kept from the constructor; initBoard and updateSettings use it to read preferences and load
     * images and drawables.
     */
    private Context mContext;

    private OnCustomEventListener mListener;

    /**
     * Grid size in cells, not screen pixels; pixel ids in both maps are decoded against width.
     */
    private int width, height;
    private Paint paintLine, paintImage, paintShape, paintLego;
    private Paint paintImageSquare;
    private Bitmap resultBitmap, backgroundBitmap;
    /**
     * View size captured on the first draw; the canvas size is taken to be the same.
     */
    private float displayWidth, displayHeight, canvasWidth, canvasHeight;
    /**
     * mSquare is one cell-sized rectangle that is moved onto each cell before drawing it;
     * mainSquare is the whole grid's area inside the view.
     */
    private RectF mSquare, mainSquare;
    private int id;
    /**
     * imageWidth and imageHeight are the grid's size on screen, and startX and startY are its
     * top-left offset inside the view.
     */
    private float imageWidth, imageHeight, startX, startY;
    /**
     * isCalculated gates the one-time layout in onDrawCustom; isBackground mirrors the background
     * preference.
     */
    private boolean isCalculated, isBackground;
    /**
     * Side length of one cell in view pixels, shared by every drawing step.
     */
    private float mSquareWidth;

    /**
     * Both maps go from row-major cell index (y * width + x) to an opaque color. The first holds
     * colored cells and cells marked white, and the second holds a grey for cells that have no
     * color.
     */
    private HashMap<Integer, Integer> pixelToColorMap, pixelToColorBackgroundMap;

    /**
     * Drawables for the per-cell styles, keyed by shape id and filled in initBoard.
     */
    private Map<Integer, Drawable> shapeMap;
    private int currentShapeId;

    /**
     * Ids 0 and 1 paint the stored bitmaps; ids from 10 up select a per-cell drawable from
     * shapeMap.
     */
    public final static int SHAPE_SQUARE_ID = 0;
    public final static int SHAPE_SQUARE_LINE_ID = 1;
    public final static int SHAPE_SQUARE_MINI_ID = 10;
    public final static int SHAPE_SQUARE_MINI_ROUND_ID = 11;
    public final static int SHAPE_CIRCLE_ID = 12;
    public final static int SHAPE_CIRCLE_MINI_ID = 13;
    public final static int SHAPE_HEART_ID = 14;
    public final static int SHAPE_HEART_BROKEN_ID = 15;
    public final static int SHAPE_HEART_BOX_ID = 16;
    public final static int SHAPE_BANDCAMP_ID = 17;
    public final static int SHAPE_RHOMBUS_ID = 18;
    public final static int SHAPE_OCTAGRAM_ID = 19;
    public final static int SHAPE_HEXAGON_ID = 20;
    public final static int SHAPE_NUT_ID = 21;
    public final static int SHAPE_PUZZLE_ID = 22;
    public final static int SHAPE_STAR_ID = 23;
    public final static int SHAPE_STAR_CIRCLE_ID = 24;
    public final static int SHAPE_CLOSE_ID = 25;
    public final static int SHAPE_MULTIPLICATION_ID = 26;
    public final static int SHAPE_LEGO_ID = 100;
    public final static int SHAPE_LEGO_DARK_ID = 101;

    public ShapeBoardView(Context context) {
        super(context);
        mContext = context;
    }

    public ShapeBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ShapeBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Must run before the view is drawn, because the draw path uses the bitmaps, maps and paints
     * created here. Both strings hold entries of the form pixelId;r.g.b joined by |. colorData may
     * be empty, but greyData is parsed without that check, so it needs at least one entry.
     */
    public void initBoard(int id, int width, int height, String greyData, String colorData) {
        isBackground = MainPreferences.getInstance(mContext).getBackgroundEnable();

        // Clearing this flag makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);

        this.id = id;
        this.width = width;
        this.height = height;
        // Forces the layout to be recomputed on the next draw for the new grid size.
        this.isCalculated = false;

        currentShapeId = SHAPE_SQUARE_ID;

        paintLine = new Paint();
        paintLine.setStrokeWidth(0);
        // Grid lines are white at 155 of 255 opacity, so the image shows through them.
        paintLine.setColor(Color.argb(155, 255, 255, 255));

        // With filtering and anti-aliasing off, each source pixel stays a hard-edged block when
        // the bitmap is stretched.
        paintImage = new Paint();
        paintImage.setAntiAlias(false);
        paintImage.setDither(true);
        paintImage.setFilterBitmap(false);

        backgroundBitmap = CalcLab.openImage(mContext, id, MyApp.IMG_BACKGROUND);
        resultBitmap = CalcLab.openImage(mContext, id, MyApp.IMG_RESULT);

        paintImageSquare = new Paint();

        paintShape = new Paint();
        paintShape.setAntiAlias(true);
        paintShape.setFilterBitmap(true);
        paintShape.setDither(true);

        paintLego = new Paint();
        paintLego.setAntiAlias(true);
        paintLego.setFilterBitmap(true);
        paintLego.setDither(true);

        pixelToColorMap = new HashMap<>();

        // Entries are applied in order, so a later entry for the same pixel replaces an earlier
        // one. For example, 85;200.100.50 stores rgb(200,100,50) for pixel 85.
        if (!colorData.equals("")) {
            ArrayList<String> temp = new ArrayList<>(Arrays.asList(colorData.split("\\|")));

            for (int i = 0; i < temp.size(); i++) {
                ArrayList<String> parts = new ArrayList<>(Arrays.asList(temp.get(i).split(";")));
                int pixelId = Integer.parseInt(parts.get(0));
                ArrayList<String> rgb = new ArrayList<>(Arrays.asList(parts.get(1).split("\\.")));
                int r = Integer.parseInt(rgb.get(0));
                int g = Integer.parseInt(rgb.get(1));
                int b = Integer.parseInt(rgb.get(2));

                if (r == 254 && g == 254 && b == 254) {
                    // 254.254.254 entries are skipped here
                } else {
                    // White in colorData clears the pixel, so it no longer counts as colored.
                    if (r == 255 && g == 255 && b == 255) {
                        pixelToColorMap.remove(pixelId);
                    } else {
                        pixelToColorMap.put(pixelId, Color.rgb(r, g, b));
                    }
                }
            }
        }

        pixelToColorBackgroundMap = new HashMap<>();

        // Parsed after colorData so that cells which already have a color can be left out of the
        // grey map.
        ArrayList<String> temp = new ArrayList<>(Arrays.asList(greyData.split("\\|")));

        for (int i = 0; i < temp.size(); i++) {
            ArrayList<String> parts = new ArrayList<>(Arrays.asList(temp.get(i).split(";")));
            int pixelId = Integer.parseInt(parts.get(0));
            ArrayList<String> rgb = new ArrayList<>(Arrays.asList(parts.get(1).split("\\.")));
            int r = Integer.parseInt(rgb.get(0));
            int g = Integer.parseInt(rgb.get(1));
            int b = Integer.parseInt(rgb.get(2));

            // 254.254.254 in greyData puts the cell into the colored map as white.
            if (r == 254 && g == 254 && b == 254) {
                pixelToColorMap.put(pixelId, Color.rgb(255, 255, 255));
            } else if (pixelToColorMap.get(pixelId) == null) {
                // r, g and b are all set to the grey level, so the red channel alone gives the
                // brightness later.
                int grayscale = CalcLab.greyFromRGB(r, g, b);
                pixelToColorBackgroundMap.put(pixelId, Color.rgb(grayscale, grayscale, grayscale));
            }
        }

        shapeMap = new HashMap<>();

        // Styles 0 and 1 paint the bitmaps and need no drawable.
        shapeMap.put(SHAPE_SQUARE_MINI_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_square_mini, null));
        shapeMap.put(SHAPE_SQUARE_MINI_ROUND_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_square_mini_round, null));
        shapeMap.put(SHAPE_CIRCLE_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_circle, null));
        shapeMap.put(SHAPE_CIRCLE_MINI_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_circle_mini, null));
        shapeMap.put(SHAPE_HEART_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_heart, null));
        shapeMap.put(SHAPE_RHOMBUS_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_rhombus, null));
        shapeMap.put(SHAPE_OCTAGRAM_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_octagram, null));
        shapeMap.put(SHAPE_HEXAGON_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_hexagon, null));
        shapeMap.put(SHAPE_STAR_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_star, null));
        shapeMap.put(SHAPE_STAR_CIRCLE_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_star_circle, null));
        shapeMap.put(SHAPE_CLOSE_ID, VectorDrawableCompat.create(mContext.getResources(), R.drawable.shape_close, null));

        // From Lollipop, getDrawable takes a theme argument; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shapeMap.put(SHAPE_LEGO_ID, mContext.getResources().getDrawable(R.drawable.circle_shadow, null));
            shapeMap.put(SHAPE_LEGO_DARK_ID, mContext.getResources().getDrawable(R.drawable.circle_shadow_dark, null));
        } else {
            shapeMap.put(SHAPE_LEGO_ID, mContext.getResources().getDrawable(R.drawable.circle_shadow));
            shapeMap.put(SHAPE_LEGO_DARK_ID, mContext.getResources().getDrawable(R.drawable.circle_shadow_dark));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawCustom(canvas);
    }

    protected void onDrawCustom(Canvas canvas) {

        // Layout is computed on the first draw after initBoard and then reused, so later size
        // changes keep these values. The canvas is the view itself, in either orientation.
        if (!isCalculated) {
            displayWidth = getWidth();
            displayHeight = getHeight();

            canvasWidth = displayWidth;
            canvasHeight = displayHeight;

            // Per-axis scale factors; the smaller one becomes the cell size, so the whole grid
            // fits. For example, a 40x30 grid in a 1080x1920 view gives kX 27 and kY 64, so the
            // cell is 27 and the grid is 1080x810.
            float kX = canvasWidth / width;
            float kY = canvasHeight / height;

            mSquareWidth = Math.min(kX, kY);

            imageWidth = mSquareWidth * width;
            imageHeight = mSquareWidth * height;

            // The grid fills the axis with the smaller factor and is centred on the other. In the
            // example, startY is (1920 - 810) / 2 = 555.
            if (kX < kY) {
                startX = 0;
                startY = (canvasHeight - imageHeight) / 2;
            } else {
                startX = (canvasWidth - imageWidth) / 2;
                startY = 0;
            }

            // Built at the origin; drawing moves it to each cell with offsetTo.
            mSquare = new RectF();
            mSquare.left = 0;
            mSquare.right = 0;
            mSquare.right = mSquareWidth;
            mSquare.bottom = mSquareWidth;

            mainSquare = new RectF();
            mainSquare.left = 0;
            mainSquare.top = 0;
            mainSquare.right = mSquareWidth * width;
            mainSquare.bottom = mSquareWidth * height;

            // Places the full-grid rectangle at the centred offset computed above.
            mainSquare.offsetTo(startX, startY);

            isCalculated = true;
        }

        drawOnCanvasImage(canvas);

        // Runs after every draw, including the first one that sets up the layout.
        if (mListener != null) {
            mListener.onEvent();
        }
    }

    /**
     * Relies on the layout stored by onDrawCustom, so it must only be called after that has run at
     * least once.
     */
    public void drawOnCanvasImage(Canvas canvas) {

        int x, y;

        // For square and lego styles, the background bitmap, when enabled, is drawn first and the
        // result bitmap over it, both stretched into mainSquare.
        if (currentShapeId == SHAPE_SQUARE_ID || currentShapeId == SHAPE_SQUARE_LINE_ID || currentShapeId == SHAPE_LEGO_ID || currentShapeId == SHAPE_LEGO_DARK_ID) {

            if (isBackground) {
                canvas.drawBitmap(backgroundBitmap, null, mainSquare, paintImage);
            }

            canvas.drawBitmap(resultBitmap, null, mainSquare, paintImage);

            if (currentShapeId == SHAPE_SQUARE_LINE_ID) {
                // Draws width - 1 vertical and height - 1 horizontal inner lines; the outer border
                // gets no line.
                for (int i = 1; i < width; i++) {
                    canvas.drawLine(startX + i * mSquareWidth, startY, startX + i * mSquareWidth, startY + height * mSquareWidth, paintLine);
                }

                for (int i = 1; i < height; i++) {
                    canvas.drawLine(startX, startY + i * mSquareWidth, startX + width * mSquareWidth, startY + i * mSquareWidth, paintLine);
                }
            }
        }

        // Local alias of the shared cell rectangle, so offsetTo below also moves the field; each
        // cell repositions it before use.
        RectF mSquare = this.mSquare;
        Drawable dr = null;
        Bitmap shapeBitmap = null;
        Bitmap legoDarkBitmap = null;
        Bitmap legoBitmap = null;

        if (currentShapeId != SHAPE_SQUARE_ID && currentShapeId != SHAPE_SQUARE_LINE_ID) {
            if (currentShapeId == SHAPE_LEGO_ID || currentShapeId == SHAPE_LEGO_DARK_ID) {
                // Each drawable is rendered at its intrinsic size into an ARGB bitmap, then scaled
                // to the cell size truncated to whole pixels. A cell of 27.6 gives a 27x27 bitmap,
                // which is still stretched into the float-sized mSquare.
                dr = shapeMap.get(SHAPE_LEGO_ID);
                Bitmap bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvasBM = new Canvas(bitmap);
                dr.setBounds(0, 0, canvasBM.getWidth(), canvasBM.getHeight());
                dr.draw(canvasBM);

                legoBitmap = Bitmap.createScaledBitmap(bitmap, (int) mSquareWidth, (int) mSquareWidth, true);

                dr = shapeMap.get(SHAPE_LEGO_DARK_ID);
                bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                canvasBM = new Canvas(bitmap);
                dr.setBounds(0, 0, canvasBM.getWidth(), canvasBM.getHeight());
                dr.draw(canvasBM);

                legoDarkBitmap = Bitmap.createScaledBitmap(bitmap, (int) mSquareWidth, (int) mSquareWidth, true);

                // Lego drawing uses only the two prepared bitmaps from here on.
                dr = null;
            } else {
                dr = shapeMap.get(currentShapeId);

                Bitmap bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvasBM = new Canvas(bitmap);
                dr.setBounds(0, 0, canvasBM.getWidth(), canvasBM.getHeight());
                dr.draw(canvasBM);
                shapeBitmap = Bitmap.createScaledBitmap(bitmap, (int) mSquareWidth, (int) mSquareWidth, true);
            }

            // Cells do not overlap, so the unspecified HashMap order does not change the picture.
            for (Map.Entry<Integer, Integer> pairs : pixelToColorMap.entrySet()) {
                int pixelId = pairs.getKey();
                int color = pairs.getValue();

                // Row-major decode: with width 40, id 85 gives y 2 and x 5.
                y = pixelId / width;
                x = pixelId - y * width;

                mSquare.offsetTo(startX + x * mSquareWidth, startY + y * mSquareWidth);

                if (currentShapeId == SHAPE_LEGO_ID || currentShapeId == SHAPE_LEGO_DARK_ID) {
                    // Both lego ids follow the same rule: cells with grey below 72 get the dark
                    // stud and the others get the light one.
                    int grey = CalcLab.greyFromRGB(Color.red(color), Color.green(color), Color.blue(color));

                    if (grey < 72) {
                        canvas.drawBitmap(legoDarkBitmap, null, mSquare, paintLego);
                    } else {
                        canvas.drawBitmap(legoBitmap, null, mSquare, paintLego);
                    }
                } else {
                    // SRC_IN keeps the shape bitmap's alpha mask and replaces its color with the
                    // cell color, so one bitmap serves every color.
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                    paintShape.setColorFilter(filter);
                    canvas.drawBitmap(shapeBitmap, null, mSquare, paintShape);
                }
            }

            // Grey cells are drawn only while the background preference is on.
            if (isBackground) {
                for (Map.Entry<Integer, Integer> pairs : pixelToColorBackgroundMap.entrySet()) {
                    int pixelId = pairs.getKey();
                    int color = pairs.getValue();

                    y = pixelId / width;
                    x = pixelId - y * width;

                    mSquare.offsetTo(startX + x * mSquareWidth, startY + y * mSquareWidth);

                    if (currentShapeId == SHAPE_LEGO_ID || currentShapeId == SHAPE_LEGO_DARK_ID) {

                        // Grey entries have equal channels, so the red value is the grey level,
                        // compared against the same threshold of 72.
                        if (Color.red(color) < 72) {
                            canvas.drawBitmap(legoDarkBitmap, null, mSquare, paintLego);
                        } else {
                            canvas.drawBitmap(legoBitmap, null, mSquare, paintLego);
                        }
                    } else {
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                        paintShape.setColorFilter(filter);
                        canvas.drawBitmap(shapeBitmap, null, mSquare, paintShape);
                    }
                }
            }
        }
    }

    /**
     * Scales each channel by fraction and keeps alpha; rgb(200,100,50) with 0.5 gives (100,50,25).
     */
    public static int darker(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = Math.max((int) (red * fraction), 0);
        green = Math.max((int) (green * fraction), 0);
        blue = Math.max((int) (blue * fraction), 0);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Blends each channel toward white as c * (1 - ratio) + 255 * ratio, truncated, and keeps
     * alpha. Red 100 with ratio 0.5 gives 0.696 * 255 = 177.5, stored as 177. A ratio of 0 leaves
     * the color unchanged and 1 gives white.
     */
    public static int lighter(int color, float ratio) {
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);

        float r_s = 1f - ratio;

        float r_r = r * r_s / 255f + ratio;
        float r_g = g * r_s / 255f + ratio;
        float r_b = b * r_s / 255f + ratio;

        return Color.argb(Color.alpha(color), (int) (r_r * 255f), (int) (r_g * 255f), (int) (r_b * 255f));
    }

    /**
     * Multiplies only the alpha channel and rounds; alpha 255 with factor 0.5 gives 128.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Only the style changes; the stored layout is reused on the redraw.
     */
    public void setCurrentShapeId(int currentShapeId) {
        this.currentShapeId = currentShapeId;
        invalidate();
    }

    public void setCustomEventListener(OnCustomEventListener eventListener) {
        mListener = eventListener;
    }

    /**
     * Rereads the background preference and redraws only when the value has changed, for example
     * after returning from the settings screen.
     */
    public void updateSettings() {

        boolean backgroundEnable = MainPreferences.getInstance(mContext).getBackgroundEnable();

        if (isBackground != backgroundEnable) {
            isBackground = backgroundEnable;
            invalidate();
        }
    }

    /**
     * Called at the end of each onDrawCustom pass, once the board has been painted.
     */
    public interface OnCustomEventListener {
        void onEvent();
    }
}
