/*
 * Shows a pixel-art paint-by-number board and lets the user paint it cell by cell. initBoard
 * parses the picture's cell/color string into numbered color ids and per-color cell counts,
 * replays the saved painting history, loads the bitmaps and sounds, and must run before the view
 * is drawn or touched. Each draw pans and zooms the canvas, then fades the background picture,
 * grid and numbers in or out by zoom and lays the painted foreground on top. Taps, long presses
 * and swipes are turned into cell indexes for touchOnCanvasImage, which updates the history, both
 * bitmaps and the completion counters, notifies the listener, and saves the images and the
 * database row. updateSettings supplies the vibration and sound flags.
 */
package com.x32.pixel.color.number.coloring.book;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ColorBoardView extends View {

    /**
     * Distance in pixels from the first touch, checked on each axis separately, beyond which a
     * gesture becomes a pan instead of a tap.
     */
    private static final float SCROLL_THRESHOLD = 20;
    /**
     * Passed as both the left and right volume to SoundPool.play.
     */
    private static final float SOUND_COLORING_VOLUME = 0.35f;
    private static final float SOUND_ERASE_VOLUME = 0.4f;
    private static final float SOUND_DONE_VOLUME = 1.f;

    /**
     * Marks that no pointer is tracked; set on cancel and when a tap is lifted.
     */
    protected static final int INVALID_POINTER_ID = -1;

    /**
     * SoundPool playback rates, where 1 is normal speed, so the erase sound plays faster than the
     * others.
     */
    private static final float SOUND_COLORING_RATE = 1.f;
    private static final float SOUND_ERASE_RATE = 1.4f;
    private static final float SOUND_DONE_RATE = 1.f;

    /**
     * Zoom thresholds counted in squares across the shorter canvas side: the background fades out
     * until 14 squares fill that side, the grid fades in from 22 squares down to 10, numbers from
     * 16 down to 10, and zoom stops when 6 squares fill it.
     */
    private static final int TO_SQUARE_HIDE_BACKGROUND = 14; // 14
    private static final int FROM_SQUARE_SHOW_GRID = 22; // 22
    private static final int TO_SQUARE_SHOW_GRID = 10; // 10
    private static final int FROM_SQUARE_SHOW_NUMBER = 16; // 16
    private static final int TO_SQUARE_SHOW_NUMBER = 10; // 10
    private static final int MAX_SQUARE_NUMBER_WHEN_SCALE = 6; // 6

    private Paint paintNumber;
    private Paint paintGrid;
    private Paint paintGridCurrent;
    private Paint paintImage;
    private Paint paintClear;
    /**
     * A 1×1 rectangle moved onto the cell's own pixel in the foreground and result bitmaps; its
     * top is left at the default 0, so it covers 0..1 on both axes.
     */
    private Rect pixelSquare;
    /**
     * Area the whole picture takes in view coordinates at zoom 1, before pan and zoom are applied.
     */
    private RectF mainSquare;
    /**
     * One cell's rectangle, reused and moved for every visible cell while drawing.
     */
    private RectF mSquare;
    private Typeface fontNumber;
    private Bitmap backgroundBitmap;
    /**
     * Holds the user's paint, where wrong colors are drawn at reduced opacity; the mutable copy is
     * the one edited and saved.
     */
    private Bitmap foregroundBitmap;
    private Bitmap mutableForegroundBitmap;
    /**
     * Holds the painted picture with every color fully opaque; like the foreground, only the
     * mutable copy changes.
     */
    private Bitmap resultBitmap;
    private Bitmap mutableResultBitmap;
    /**
     * Pipe-separated "cell;r.g.b" entries, one per accepted touch, stored in the database and
     * replayed by initBoard.
     */
    private StringBuilder drawHistory;

    /**
     * Pan offsets in screen pixels, changed by dragging and clamped on every draw.
     */
    private float mPosX;
    private float mPosY;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float startX;
    private float startY;
    private float mSquareWidth;
    /**
     * Current zoom, kept between mMinScaleFactor and mMaxScaleFactor by ScaleListener.
     */
    protected float mScaleFactor = 1.f;
    protected float mBackgroundMaxScaleFactor;
    protected float mMinScaleFactor;
    protected float mGridMinScaleFactor;
    protected float mGridMaxScaleFactor;
    protected float mNumberMinScaleFactor;
    protected float mNumberMaxScaleFactor;
    protected float mMaxScaleFactor;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Cleared by initBoard; the next draw computes the layout from the view size and sets it
     * again.
     */
    private boolean isCalculated;

    private float canvasWidth;
    private float canvasHeight;
    private float displayWidth;
    private float displayHeight;
    private float imageWidth;
    private float imageHeight;

    /**
     * Turn a zoom range into an alpha of 0..255, so a layer fades linearly across its range.
     */
    protected float scaleCoefficientBackground;
    protected float scaleCoefficientGrid;
    protected float scaleCoefficientNumber;

    /**
     * Color id to color; id 0 is white and acts as the eraser.
     */
    private Map<Integer, Integer> idColorMap;
    /**
     * Cell index (row * width + column) to the color id the cell needs; cells without an entry are
     * not part of the picture.
     */
    private Map<Integer, Integer> pixelNumberColorIdMapCode;
    /**
     * Color id to the number of cells needing that color; id 0 has no entry.
     */
    private Map<Integer, Integer> colorCodeCounterMap;
    /**
     * Cell index to the color id currently painted there, right or wrong.
     */
    private HashMap<Integer, Integer> pixelNumberColorMapDraw;
    /**
     * Color id to the number of cells painted with their correct color; a color is complete when
     * this equals its entry in colorCodeCounterMap.
     */
    private Map<Integer, Integer> colorDrawCounterMap;
    private ArrayList<Integer> colors;
    /**
     * Number bitmaps indexed by color id, so they must be added once per id in increasing order.
     */
    private ArrayList<Bitmap> numbersBitmapArray;
    private ArrayList<Integer> numbers;

    /**
     * Selected color id; 0 selects the eraser.
     */
    private int currentColorId;
    private int previousColorId;
    private int width;
    private int height;
    private int id;
    private boolean isVibration;
    private boolean isSound;
    /**
     * Cell last painted during a swipe, or -1; reset on each touch down.
     */
    private int lastSquareId;

    /**
     * Set by a long press; while true, finger movement paints cells instead of panning.
     */
    private boolean swipingInProgress;

    private Context mContext;
    private OnFinalColorListener mListener;
    private float mInitialTouchX;
    private float mInitialTouchY;
    /**
     * True from touch down until a pan, pinch or swipe starts; lifting with it still set paints
     * the touched cell, and it gates the tap-only sounds and vibrations.
     */
    protected boolean mDoTouchUp = false;
    protected boolean mHandlingTouchUp = false;
    protected boolean mIsMove;
    protected boolean mIsLongPress;

    private MediaPlayer mpColoring;
    private MediaPlayer mpErase;
    private MediaPlayer mpDone;
    /**
     * Sound pool created by initBoard and released on detach; the three ids below come from its
     * load calls.
     */
    private SoundPool mySound;
    private int soundColoringId;
    private int soundEraseId;
    private int soundDoneId;


    private boolean isShortPress;
    private boolean isLongPress;

    /**
     * The view is not usable until initBoard runs, because the paints, bitmaps, maps and scale
     * detector are created there.
     */
    public ColorBoardView(Context c) {
        super(c);
        mContext = c;
    }

    public ColorBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public ColorBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Input strings are "|"-separated "cell;r.g.b" entries. Distinct colors get ids 1, 2, … in
     * order of first appearance. For "0;10.20.30|1;10.20.30|2;5.5.5", color (10,20,30) becomes id
     * 1 needed by 2 cells and (5,5,5) id 2 needed by 1. The draw string is replayed in order, so a
     * later entry for a cell overrides an earlier one.
     */
    public void initBoard(int _id, int _width, int _height, String pixelNumberColor, String pixelNumberColorDraw) {

        id = _id;

        mIsMove = false;
        mIsLongPress = false;
        // Zoom 1 is the fitted picture and is the lower limit.
        mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
        mMinScaleFactor = 1.f;

        width = _width;
        height = _height;

        // The number font is loaded from an asset whose name is kept in a string resource.
        fontNumber = Typeface.createFromAsset(mContext.getAssets(), getResources().getString(R.string.custom_font_bold));

        // Forces the layout to be recomputed on the next draw, since the picture's size may have
        // changed.
        isCalculated = false;

        paintGrid = new Paint();
        paintGrid.setStyle(Paint.Style.STROKE);
        paintGrid.setStrokeWidth(0); //0 - only 1 pic, 1 - 1 outer bold pic. 10 - 10pic bold line
        paintGrid.setColor(ContextCompat.getColor(mContext, R.color.color_background_border));
        paintGrid.setAntiAlias(false);

        paintGridCurrent = new Paint();
        paintGridCurrent.setStyle(Paint.Style.FILL);
        paintGridCurrent.setStrokeWidth(0); //0 - only 1 pic, 1 - 1 outer bold pic. 10 - 10pic bold line
        paintGridCurrent.setColor(ContextCompat.getColor(mContext, R.color.color_background_current));
        paintGridCurrent.setAntiAlias(false);

        paintNumber = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNumber.setColor(ContextCompat.getColor(mContext, R.color.color_background_text));
        paintNumber.setTypeface(fontNumber);
        // Numbers are drawn at this size into 180-pixel bitmaps and then scaled into the cells, so
        // filtering keeps them smooth.
        paintNumber.setTextSize(68);
        paintNumber.setAntiAlias(true);
        paintNumber.setFilterBitmap(true);

        paintImage = new Paint();
        // No anti-aliasing or filtering, so the stretched bitmaps keep sharp square pixels.
        paintImage.setAntiAlias(false);
        paintImage.setDither(true);
        paintImage.setFilterBitmap(false);

        paintClear = new Paint();
        // CLEAR mode makes any drawn area fully transparent, which erases a painted cell from a
        // bitmap.
        paintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The right and bottom of 1 make this a single-pixel rectangle.
        pixelSquare = new Rect();
        pixelSquare.left = 0;
        pixelSquare.right = 0;

        pixelSquare.right = 1;
        pixelSquare.bottom = 1;

        // Images
        backgroundBitmap = CalcLab.openImage(mContext, id, MyApp.IMG_BACKGROUND);

        // Mutable ARGB copies are made because a Canvas can only draw into a mutable bitmap.
        foregroundBitmap = CalcLab.openImage(mContext, id, MyApp.IMG_FOREGROUND);
        mutableForegroundBitmap = foregroundBitmap.copy(Bitmap.Config.ARGB_8888, true);

        resultBitmap = CalcLab.openImage(mContext, id, MyApp.IMG_RESULT);
        mutableResultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);

        idColorMap = new HashMap<>();

        pixelNumberColorIdMapCode = new HashMap<>();

        // The separator is escaped because String.split takes a regular expression.
        ArrayList<String> pixels = new ArrayList<>(Arrays.asList(pixelNumberColor.split("\\|")));

        Map<Integer, Integer> colorEnumerationMap = new HashMap<>();

        numbersBitmapArray = new ArrayList<>();
        int colorCounter = 0;
        // Id 0 also gets a number bitmap so that list positions keep matching color ids.
        idColorMap.put(colorCounter, Color.rgb(255, 255, 255)); // background color
        addNumberOfColor(colorCounter);

        colorCodeCounterMap = new HashMap<>();

        for (int i = 0; i < pixels.size(); i++) {
            ArrayList<String> values = new ArrayList<>(Arrays.asList(pixels.get(i).split(";")));
            int pixelNumber = Integer.parseInt(values.get(0));

            ArrayList<String> rgbArray = new ArrayList<>(Arrays.asList(values.get(1).split("\\.")));
            int red = Integer.parseInt(rgbArray.get(0));
            int green = Integer.parseInt(rgbArray.get(1));
            int blue = Integer.parseInt(rgbArray.get(2));

            // Entries with 254.254.254 are skipped, so those cells get no color id: they show no
            // number or highlight, and touching them only vibrates.
            if (red == 254 && green == 254 && blue == 254) {
                continue;
            }

            int color = Color.rgb(red, green, blue);

            int code;
            Integer colorId = colorEnumerationMap.get(color);

            // A first sighting of a color assigns the next id, makes its number bitmap and starts
            // its count at 1.
            if (colorId == null) {
                colorCounter++;
                idColorMap.put(colorCounter, color);
                colorEnumerationMap.put(color, colorCounter);
                code = colorCounter;
                addNumberOfColor(colorCounter);
                colorCodeCounterMap.put(code, 1);
            } else {
                code = colorId;
                colorCodeCounterMap.put(code, colorCodeCounterMap.get(code) + 1); // Hit Value
            }

            pixelNumberColorIdMapCode.put(pixelNumber, code);
        }

        // The history starts from the saved string so new touches are appended after it.
        drawHistory = new StringBuilder();
        drawHistory.append(pixelNumberColorDraw);

        pixelNumberColorMapDraw = new HashMap<>();
        // An empty string means nothing has been painted yet.
        if (!pixelNumberColorDraw.equals("")) {
            pixels = new ArrayList<>(Arrays.asList(pixelNumberColorDraw.split("\\|")));

            for (int j = 0; j < pixels.size(); j++) {
                ArrayList<String> values = new ArrayList<>(Arrays.asList(pixels.get(j).split(";")));
                int pixelNumber = Integer.parseInt(values.get(0));

                ArrayList<String> rgbArray = new ArrayList<>(Arrays.asList(values.get(1).split("\\.")));
                int red = Integer.parseInt(rgbArray.get(0));
                int green = Integer.parseInt(rgbArray.get(1));
                int blue = Integer.parseInt(rgbArray.get(2));

                if (red == 254 && green == 254 && blue == 254) {
                    continue;
                }

                // White entries are erasures, so the cell's earlier paint is dropped.
                if (red == 255 && green == 255 && blue == 255) {
                    pixelNumberColorMapDraw.remove(pixelNumber);
                } else {
                    // The painted color is mapped back to its id through the same enumeration used
                    // for the picture.
                    int color = Color.rgb(red, green, blue);
                    Integer colorId = colorEnumerationMap.get(color);
                    pixelNumberColorMapDraw.put(pixelNumber, colorId);
                }
            }
        }

        // Only cells painted with their own correct color are counted, so wrong paint never moves
        // a color toward completion.
        colorDrawCounterMap = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : pixelNumberColorMapDraw.entrySet()) {
            int pixelNumber = entry.getKey();
            int colorId = entry.getValue();
            if (pixelNumberColorIdMapCode.get(pixelNumber) == colorId) {
                Integer hitValue = colorDrawCounterMap.get(colorId);
                if (hitValue == null) {
                    colorDrawCounterMap.put(colorId, 1);
                } else {
                    colorDrawCounterMap.put(colorId, hitValue + 1);
                }
            }
        }

        // previousColorId is set to 0 first, so selecting the eraser here causes no redraw.
        previousColorId = 0;
        setCurrentColorId(0);

        // Load sounds; a pool from an earlier initBoard is released first
        if (mySound != null) {
            mySound.release();
        }
        // SoundPool.Builder exists only from Lollipop; older systems use the constructor with the
        // music stream. Both allow 10 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mySound = new SoundPool.Builder().setMaxStreams(10).build();
        } else {
            mySound = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
        // Loading is asynchronous; the returned ids are what playSoundPool later plays.
        soundColoringId = mySound.load(mContext, R.raw.coloring, 1);
        soundEraseId = mySound.load(mContext, R.raw.erase, 1);
        soundDoneId = mySound.load(mContext, R.raw.done, 1);
    }

    /**
     * Reloads both images through CalcLab.openImage and empties the painted cells, counters and
     * history. It neither saves files or the database row nor notifies the listener.
     */
    public void resetDraw() {
        foregroundBitmap = CalcLab.openImage(mContext, id, MyApp.IMG_FOREGROUND);
        mutableForegroundBitmap = foregroundBitmap.copy(Bitmap.Config.ARGB_8888, true);

        resultBitmap = CalcLab.openImage(mContext, id, MyApp.IMG_RESULT);
        mutableResultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);

        pixelNumberColorMapDraw.clear();

        colorDrawCounterMap.clear();

        drawHistory.setLength(0);
        // Releases the buffer kept by the emptied builder.
        drawHistory.trimToSize();

        invalidate();
    }

    /**
     * Redraws only when the choice changes, because the grid highlight of unpainted cells depends
     * on the selected color.
     */
    public void setCurrentColorId(int id) {
        currentColorId = id;
        if (previousColorId != currentColorId) {
            previousColorId = currentColorId;
            invalidate();
        }
    }

    public Map<Integer, Integer> getIdColorMap() {
        return idColorMap;
    }

    /**
     * A color maps to true when its correct-cell count equals its needed count. A color with no
     * correct cell yet gets null from colorDrawCounterMap, which equals() turns into false. Id 0
     * never appears.
     */
    public Map<Integer, Boolean> getIsFinalMap() {
        Map<Integer, Boolean> map = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : colorCodeCounterMap.entrySet()) {
            int colorId = entry.getKey();
            boolean finalFlag = (entry.getValue().equals(colorDrawCounterMap.get(colorId)));
            map.put(colorId, finalFlag);
        }
        return map;
    }

    /**
     * Logs, for each color, the cells needed and the cells correctly painted.
     */
    private void logColorMap(String tag) {
        Log.d(MyApp.LOG_NAME, "LOG START: " + tag);
        for (Map.Entry<Integer, Integer> entry : colorCodeCounterMap.entrySet()) {
            Log.d(MyApp.LOG_NAME, entry.getKey() + ": " + entry.getValue() + " / " + colorDrawCounterMap.get(entry.getKey()));
        }
        Log.d(MyApp.LOG_NAME, "LOG END");
    }

    public String getDrawHistory() {
        return drawHistory.toString();
    }

    /**
     * Draws the number into a 180×180 bitmap with the baseline at 110 and a left padding set by
     * digit count, so 7 starts at x 70, 42 at 53 and 123 at 32. The local width and height hide
     * the fields of the same name.
     */
    private void addNumberOfColor(int number) {
        int paddingLeft;
        int width = 180, height = 180;
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        if (number > 99) {
            paddingLeft = 32;
        } else {
            if (number > 9) {
                paddingLeft = 53;
            } else {
                paddingLeft = 70;
            }
        }
        canvas.drawText(Integer.toString(number), paddingLeft, height - 70, paintNumber);
        numbersBitmapArray.add(newBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDrawCustom is protected, so a subclass can change the drawing.
        onDrawCustom(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The board leaves with its screen, so its sounds go too.
        if (mySound != null) {
            mySound.release();
        }
        // The pool is released before the parent's detach handling runs.
        super.onDetachedFromWindow();
    }

    /**
     * On the first draw after initBoard, fits the picture to the view and derives the zoom
     * thresholds. Every draw then clamps the pan and draws the picture under pan and zoom.
     */
    protected void onDrawCustom(Canvas canvas) {
        boolean isLandscape;

        if (!isCalculated) {
            // drawing boundaries
            displayWidth = getWidth();
            displayHeight = getHeight();

            // Orientation picks the shorter side, which the zoom thresholds are counted against.
            isLandscape = displayWidth > displayHeight;

            // The canvas is the display itself, so the picture is fitted and centred on its real
            // sides in either orientation.
            canvasWidth = displayWidth;
            canvasHeight = displayHeight;

            // square sizes by canvas measurements
            float squareWidth = canvasWidth / width;
            float squareHeight = canvasHeight / height;

            // The smaller per-axis size makes the whole picture fit. A 1080×1920 view and a 40×60
            // picture give 27 and 32, so squares are 27, the picture is 1080×1620 and startY is
            // (1920 − 1620) / 2 = 150.
            mSquareWidth = Math.min(squareWidth, squareHeight);

            // image boundaries by square size
            imageWidth = mSquareWidth * width;
            imageHeight = mSquareWidth * height;

            // Each factor is the zoom at which the given number of squares fills the shorter side.
            // Math.min lets a picture narrower than 22 or 16 squares start fading its grid or
            // numbers in from a smaller zoom.
            if (isLandscape) {
                mMaxScaleFactor = canvasHeight / (mSquareWidth * MAX_SQUARE_NUMBER_WHEN_SCALE);
                mBackgroundMaxScaleFactor = canvasHeight / (mSquareWidth * TO_SQUARE_HIDE_BACKGROUND);
                mGridMinScaleFactor = canvasHeight / (mSquareWidth * Math.min(height, FROM_SQUARE_SHOW_GRID));
                mGridMaxScaleFactor = canvasHeight / (mSquareWidth * TO_SQUARE_SHOW_GRID);
                mNumberMinScaleFactor = canvasHeight / (mSquareWidth * Math.min(height, FROM_SQUARE_SHOW_NUMBER));
                mNumberMaxScaleFactor = canvasHeight / (mSquareWidth * TO_SQUARE_SHOW_NUMBER);
            } else {
                mMaxScaleFactor = canvasWidth / (mSquareWidth * MAX_SQUARE_NUMBER_WHEN_SCALE);
                mBackgroundMaxScaleFactor = canvasWidth / (mSquareWidth * TO_SQUARE_HIDE_BACKGROUND);
                mGridMinScaleFactor = canvasWidth / (mSquareWidth * Math.min(width, FROM_SQUARE_SHOW_GRID));
                mGridMaxScaleFactor = canvasWidth / (mSquareWidth * TO_SQUARE_SHOW_GRID);
                mNumberMinScaleFactor = canvasWidth / (mSquareWidth * Math.min(width, FROM_SQUARE_SHOW_NUMBER));
                mNumberMaxScaleFactor = canvasWidth / (mSquareWidth * TO_SQUARE_SHOW_NUMBER);
            }

            // With the background max at 3.57, zoom 1 gives alpha 255 and zoom 3.57 gives 0.
            scaleCoefficientBackground = 255.f / (mBackgroundMaxScaleFactor - mMinScaleFactor);
            scaleCoefficientGrid = 255.f / (mGridMaxScaleFactor - mGridMinScaleFactor);
            scaleCoefficientNumber = 255.f / (mNumberMaxScaleFactor - mNumberMinScaleFactor);

            // draw indents
            if (squareWidth < squareHeight) {
                startX = 0.f;
                startY = (canvasHeight - imageHeight) / 2;
            } else {
                startX = (canvasWidth - imageWidth) / 2;
                startY = 0.f;
            }

            // create single square
            mSquare = new RectF();
            mSquare.left = 0;
            mSquare.right = 0;

            mSquare.right = mSquareWidth;
            mSquare.bottom = mSquareWidth;

            // create main square
            mainSquare = new RectF();
            mainSquare.left = 0.f;
            mainSquare.top = 0.f;

            mainSquare.right = mSquareWidth * width;
            mainSquare.bottom = mSquareWidth * height;
            mainSquare.offsetTo(startX, startY);

            isCalculated = true;
        }

        // compensation for canvas boundary exits at high scales
        if (imageWidth < canvasWidth) {
            // A picture narrower than the canvas stays centred while its zoomed width still fits.
            // Once wider, it may move by half the overflow: 1620 × 2 = 3240 against 1920 allows
            // ±660.
            float scaledWidth = imageWidth * mScaleFactor;
            if (scaledWidth <= canvasWidth) {
                mPosX = 0.f;
            } else {
                float allowedPosX = (scaledWidth - canvasWidth) / 2;
                if (mPosX < -allowedPosX) mPosX = -allowedPosX;
                if (mPosX > allowedPosX) mPosX = allowedPosX;
            }
        } else {
            // A picture that fills the canvas grows about the view centre, so half of its growth
            // may be panned: width 1080 at zoom 2 allows ±540.
            float allowedPosX = imageWidth / 2 * (mScaleFactor - 1);
            if (mPosX < -allowedPosX) mPosX = -allowedPosX;
            if (mPosX > allowedPosX) mPosX = allowedPosX;
        }
        if (imageHeight < canvasHeight) {
            float scaledHeight = imageHeight * mScaleFactor;
            if (scaledHeight <= canvasHeight) {
                mPosY = 0.f;
            } else {
                float allowedPosY = (scaledHeight - canvasHeight) / 2;
                if (mPosY < -allowedPosY) mPosY = -allowedPosY;
                if (mPosY > allowedPosY) mPosY = allowedPosY;
            }
        } else {
            // Same rule as the width: half of the zoomed growth may be panned either way.
            float allowedPosY = imageHeight / 2 * (mScaleFactor - 1);
            if (mPosY < -allowedPosY) mPosY = -allowedPosY;
            if (mPosY > allowedPosY) mPosY = allowedPosY;
        }

        // Pan, then zoom about the view centre. Restore drops both, so they don't build up from
        // one draw to the next.
        canvas.save();
        canvas.translate(mPosX, mPosY);
        canvas.scale(mScaleFactor, mScaleFactor, displayWidth / 2, displayHeight / 2);
        drawOnCanvasImage(canvas);
        canvas.restore();
    }

    /**
     * Fades the background out and the grid and numbers in, each alpha clamped to 0..255. Only
     * rows and columns that can be on screen are visited, and the foreground is drawn last at full
     * alpha so paint covers grid and numbers.
     */
    public void drawOnCanvasImage(Canvas canvas) {

        // Background max 3.57 and zoom 2.3 give (3.57 − 2.3) × 255 / 2.57 ≈ 126.
        int bitmapAlpha = Math.min(255, Math.max(0,(int) ((mBackgroundMaxScaleFactor - mScaleFactor) * scaleCoefficientBackground)));
        int gridAlpha = Math.max(0,Math.min(255, (int) ((mScaleFactor - mGridMinScaleFactor) * scaleCoefficientGrid)));
        int textAlpha = Math.max(0,Math.min(255, (int) ((mScaleFactor - mNumberMinScaleFactor) * scaleCoefficientNumber)));

        int startRecW = 0;
        int endRecW;
        int startRecH = 0;
        int endRecH;

        // draw bitmap background
        if (bitmapAlpha > 0) {
            paintImage.setAlpha(bitmapAlpha);
            canvas.drawBitmap(backgroundBitmap, null, mainSquare, paintImage);
        }

        // calculate visible area
        float squareScaleWidth = mSquareWidth * mScaleFactor;
        float gridWidth = width * squareScaleWidth;
        float gridHeight = height * squareScaleWidth;
        float startImageX = (displayWidth - gridWidth) / 2 + mPosX;
        float startImageY = (displayHeight - gridHeight) / 2 + mPosY;

        // A picture starting 300 pixels left of the screen with 54-pixel cells skips columns below
        // 5. The last column is ceil((300 + 1080) / 54) − 1 = 25, capped at width − 1.
        if (startImageX < 0) {
            startRecW = (int) Math.floor(Math.abs(startImageX) / squareScaleWidth);
        }
        endRecW = Math.min(width - 1, (int) Math.ceil((Math.abs(startImageX) + displayWidth) / squareScaleWidth) - 1);

        if (startImageY < 0) {
            startRecH = (int) Math.floor(Math.abs(startImageY) / squareScaleWidth);
        }
        endRecH = Math.min(height - 1, (int) Math.ceil((Math.abs(startImageY) + displayHeight) / squareScaleWidth) - 1);

        // One rectangle is reused for every cell.
        RectF singleSquare = mSquare;

        if (gridAlpha > 0 || textAlpha > 0) {
            for (int i = startRecH; i <= endRecH; i++) {
                for (int j = startRecW; j <= endRecW; j++) {
                    // Positions are in zoom-1 coordinates; the canvas transform moves and scales
                    // them.
                    singleSquare.offsetTo(startX + j * mSquareWidth, startY + i * mSquareWidth);
                    
                    Integer cellColorId = pixelNumberColorIdMapCode.get(i * width + j);

                    // uncolored grid
                    if (gridAlpha > 0) {
                        // Unpainted picture cells that need the selected color get a filled
                        // highlight under the grid line.
                        if (cellColorId != null && cellColorId == currentColorId && pixelNumberColorMapDraw.get(i * width + j) == null) {
                            paintGridCurrent.setAlpha(gridAlpha);
                            canvas.drawRect(singleSquare, paintGridCurrent);
                        }
                        paintGrid.setAlpha(gridAlpha);
                        canvas.drawRect(singleSquare, paintGrid);
                    }

                    // Numbers go on every picture cell, painted or not; the foreground drawn
                    // afterwards covers painted ones fully, or partly for wrong colors.
                    if (textAlpha > 0 && cellColorId != null) {
                        // draw uncolored number
                        paintNumber.setAlpha(textAlpha);
                        canvas.drawBitmap(numbersBitmapArray.get(cellColorId), null, singleSquare, paintNumber);
                    }
                }
            }
        }

        // draw user painted color on top of canvas with grid and numbers
        paintImage.setAlpha(255);
        // The foreground's pixels are stretched over mainSquare, so each bitmap pixel becomes one
        // cell.
        canvas.drawBitmap(mutableForegroundBitmap, null, mainSquare, paintImage);
    }

    /**
     * Accepts or rejects a touch on one cell. Cells outside the picture only vibrate on taps. A
     * color already on the cell is not applied again; the eraser does nothing on an unpainted
     * cell. An accepted touch updates the history and bitmaps, redraws, then saves both images and
     * the database row.
     */
    public void touchOnCanvasImage(int pos) {

        Integer currentColorCode = pixelNumberColorIdMapCode.get(pos);

        // check if pixel belongs to the picture
        if (currentColorCode == null) {

            if (isVibration && mDoTouchUp) {
                CalcLab.shakeItBaby(mContext);
            }

            return;
        }

        if (currentColorId != 0) {

            // если текущий цвет уже выбран, то не влияем
            if (pixelNumberColorMapDraw.get(pos) != null) {
                if (currentColorId == pixelNumberColorMapDraw.get(pos)) {
                    // Repeating a correct color plays the coloring sound on a tap; repeating a
                    // wrong color vibrates.
                    if (currentColorId == currentColorCode) {
                        if (isSound && mDoTouchUp) {
                            playSoundPool(soundColoringId, SOUND_COLORING_VOLUME, SOUND_COLORING_RATE);
                        }
                    } else {
                        if (isVibration) {
                            CalcLab.shakeItBaby(mContext);
                        }
                    }
                    return;
                }
            }

        } else {
                if (pixelNumberColorMapDraw.get(pos) == null) {
                    if (isVibration && mDoTouchUp) {
                        CalcLab.shakeItBaby(mContext);
                    }

                    return;
                }
            
        }

        // The history is written first and the files and row last, so the saved history and images
        // include this touch.
        updateDrawHistory(pos);

        updateImageData(pos);

        invalidate();

        saveBitmap();

        saveDataBase();
    }

    /**
     * Appends "cell;r.g.b" for the selected color, with "|" before it unless the history is empty;
     * cell 37 in color (10,20,30) adds "37;10.20.30". The eraser writes white, which initBoard
     * replays as an erasure.
     */
    private void updateDrawHistory(int pos) {
        int color = idColorMap.get(currentColorId);

        if (!drawHistory.toString().equals("")) {
            drawHistory.append("|");
        }

        drawHistory.append(Integer.toString(pos));
        drawHistory.append(";");
        drawHistory.append(Color.red(color));
        drawHistory.append(".");
        drawHistory.append(Color.green(color));
        drawHistory.append(".");
        drawHistory.append(Color.blue(color));
    }

    private void updateImageData(int pos) {

        // With a width of 40, cell 85 is row 2, column 5.
        int y = pos / width;
        int x = pos - y * width;

        pixelSquare.offsetTo(x, y);
        // Both canvases draw straight into the mutable bitmaps that saveBitmap writes out.
        Canvas canvasForeground = new Canvas(mutableForegroundBitmap);
        Canvas canvasResult = new Canvas(mutableResultBitmap);
        // stroke main canvas bitmap

        if (currentColorId == 0) {

            int currentColorId = pixelNumberColorMapDraw.get(pos);
            int currentColorCode = pixelNumberColorIdMapCode.get(pos);

            if (currentColorId == currentColorCode) {
                if (isVibration) CalcLab.shakeItBaby(mContext);
                int colorDrawCount = colorDrawCounterMap.get(currentColorId);
                colorDrawCounterMap.put(currentColorId, colorDrawCount - 1);

                if (colorCodeCounterMap.get(currentColorId) == colorDrawCount && mListener != null) {
                    mListener.onEvent(currentColorId, false);
                }
            } else {
                if (isSound && mDoTouchUp) {
                    playSoundPool(soundEraseId, SOUND_ERASE_VOLUME, SOUND_ERASE_RATE);
                }
            }

            // The pixel is cleared in both bitmaps, so the cell shows grid and number again.
            canvasForeground.drawRect(pixelSquare, paintClear);

            canvasResult.drawRect(pixelSquare, paintClear);

            pixelNumberColorMapDraw.remove(pos);
        } else {

            int color = idColorMap.get(currentColorId);
            int alpha;
            int currentColorCode = pixelNumberColorIdMapCode.get(pos);

            if (currentColorCode != currentColorId) {
                if (isVibration) CalcLab.shakeItBaby(mContext);

                if (pixelNumberColorMapDraw.get(pos) != null) {
                    int removeColorId = pixelNumberColorMapDraw.get(pos);
                    int removeCurrentColorCode = pixelNumberColorIdMapCode.get(pos);

                    if (removeColorId == removeCurrentColorCode) {
                        int colorDrawCount = colorDrawCounterMap.get(removeColorId);
                        colorDrawCounterMap.put(removeColorId, colorDrawCount - 1);

                        if (colorCodeCounterMap.get(removeColorId) == colorDrawCount && mListener != null) {
                            mListener.onEvent(removeColorId, false);
                        }
                    }
                }

                // The pixel is cleared first so a semi-transparent color isn't blended with
                // earlier paint.
                canvasForeground.drawRect(pixelSquare, paintClear);

                alpha = MyApp.OPACITY_OF_WRONG_COLOR;
            } else {
                int hitColorValue;
                if (colorDrawCounterMap.get(currentColorId) == null) {
                    hitColorValue = 1;
                } else {
                    hitColorValue = colorDrawCounterMap.get(currentColorId) + 1;
                }
                colorDrawCounterMap.put(currentColorId, hitColorValue);

                // A color needing 3 cells with 2 already correct completes on this third correct
                // cell, since 3 equals 3.
                if (colorCodeCounterMap.get(currentColorId) == hitColorValue) {
                    if (mListener != null) {
                        if (isSound) {
                            playSoundPool(soundDoneId, SOUND_DONE_VOLUME, SOUND_DONE_RATE);
                        }
                        mListener.onEvent(currentColorId, true);
                    }
                } else {
                    if (isSound && mDoTouchUp) {
                        playSoundPool(soundColoringId, SOUND_COLORING_VOLUME, SOUND_COLORING_RATE);
                    }
                }

                alpha = 255;
            }

            // The foreground gets the chosen alpha, while the result always gets the opaque color.
            paintImage.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            canvasForeground.drawRect(pixelSquare, paintImage);
            paintImage.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
            canvasResult.drawRect(pixelSquare, paintImage);
            pixelNumberColorMapDraw.put(pos, currentColorId);
        }
    }


    /**
     * Applies the same painting and erasing rules as updateImageData. Missing lookups become 0,
     * and the needed count is taken for the cell's painted color. Here wrong-color vibration
     * happens only on taps.
     */
    private void updateImageData2(int pos) {

        int y = pos / width;
        int x = pos - y * width;

        pixelSquare.offsetTo(x, y);
        Canvas canvasForeground = new Canvas(mutableForegroundBitmap);
        Canvas canvasResult = new Canvas(mutableResultBitmap);

        int currentColorCode;
        int drawColorId;
        int colorCodeValue;
        int colorDrawCount;

        // A cell outside the picture counts as needing color 0.
        if (pixelNumberColorIdMapCode.get(pos) == null) {
            currentColorCode = 0;
        } else {
            currentColorCode = pixelNumberColorIdMapCode.get(pos);
        }

        if (pixelNumberColorMapDraw.get(pos) == null) {
            drawColorId = 0;
        } else {
            drawColorId = pixelNumberColorMapDraw.get(pos);
        }

        if (colorCodeCounterMap.get(drawColorId) == null) {
            colorCodeValue = 0;
        } else {
            colorCodeValue = colorCodeCounterMap.get(drawColorId);
        }

        int color;
        if (currentColorId == 0) {

            if (drawColorId == currentColorCode) {
                if (isVibration) CalcLab.shakeItBaby(mContext);
                colorDrawCount = colorDrawCounterMap.get(drawColorId);
                colorDrawCounterMap.put(drawColorId, colorDrawCount - 1);

                if (colorCodeValue == colorDrawCount && mListener != null) {
                    mListener.onEvent(drawColorId, false);
                }
            } else {
                if (isSound && mDoTouchUp) {
                    playSoundPool(soundEraseId, SOUND_ERASE_VOLUME, SOUND_ERASE_RATE);
                }
            }

            canvasForeground.drawRect(pixelSquare, paintClear);

            canvasResult.drawRect(pixelSquare, paintClear);

            pixelNumberColorMapDraw.remove(pos);
        } else {

            color = idColorMap.get(currentColorId);
            int alpha;

            if (currentColorCode != currentColorId) {
                if (isVibration && mDoTouchUp) CalcLab.shakeItBaby(mContext);

                if (pixelNumberColorMapDraw.get(pos) != null) {
                    int removeColorId = drawColorId;

                    if (removeColorId == currentColorCode) {
                        colorDrawCount = colorDrawCounterMap.get(removeColorId);
                        colorDrawCounterMap.put(removeColorId, colorDrawCount - 1);

                        if (colorCodeValue == colorDrawCount && mListener != null) {
                            mListener.onEvent(removeColorId, false);
                        }
                    }

                }

                canvasForeground.drawRect(pixelSquare, paintClear);

                alpha = MyApp.OPACITY_OF_WRONG_COLOR;
            } else {
                int hitColorValue;
                if (colorDrawCounterMap.get(currentColorId) == null) {
                    hitColorValue = 1;
                } else {
                    hitColorValue = colorDrawCounterMap.get(currentColorId) + 1;
                }
                colorDrawCounterMap.put(currentColorId, hitColorValue);

                if (colorCodeCounterMap.get(currentColorId) == hitColorValue) {
                    if (mListener != null) {
                        if (isSound) {
                            playSoundPool(soundDoneId, SOUND_DONE_VOLUME, SOUND_DONE_RATE);
                        }
                        mListener.onEvent(currentColorId, true);
                    }
                } else {
                    if (isSound && mDoTouchUp) {
                        playSoundPool(soundColoringId, SOUND_COLORING_VOLUME, SOUND_COLORING_RATE);
                    }
                }

                alpha = 255;
            }

            paintImage.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            canvasForeground.drawRect(pixelSquare, paintImage);
            paintImage.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
            canvasResult.drawRect(pixelSquare, paintImage);
            pixelNumberColorMapDraw.put(pos, currentColorId);
        }
    }


    /**
     * Plays at the same volume on both channels, priority 1, without looping.
     */
    private void playSoundPool(int soundId, float volume, float rate) {
        mySound.play(soundId, volume, volume, 1, 0, rate);
    }

    /**
     * Releases the given player, then creates and starts a new one for the resource; exceptions
     * are only printed.
     */
    private void playSound(MediaPlayer mp, int resid) {
        try {
            if (mp != null) {
                mp.release();
                mp = MediaPlayer.create(mContext, resid);
                mp.start();
            } else {
                mp = MediaPlayer.create(mContext, resid);
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both edited bitmaps under file names built from the picture id.
     */
    private void saveBitmap() {
        CalcLab.saveImage(mContext, mutableForegroundBitmap, id + "_foreground.png", false);
        CalcLab.saveImage(mContext, mutableResultBitmap, id + "_result.png", false);
    }

    /**
     * Stores the history string in the draw column of the row whose _id is the picture id.
     */
    private void saveDataBase() {
        ContentValues cv = new ContentValues();
        cv.put(ContractClass.Images.COLUMN_DRAW, drawHistory.toString());
        mContext.getContentResolver().update(ContractClass.Images.CONTENT_URI, cv, "_id=?", new String[]{Integer.toString(id)});
    }

    /**
     * Writes "x;y;r.g.b" per entry, joined by "|", reading each value as a color; with a width of
     * 40, key 85 gives x 5 and y 2.
     */
    private String mapToString(Map<Integer, Integer> inputMap) {
        StringBuilder outputString = new StringBuilder();
        boolean start = true;

        for (Map.Entry<Integer, Integer> entry : inputMap.entrySet()) {
            if (!start) outputString.append("|");
            start = false;
            int id = entry.getKey();

            int color = entry.getValue();

            int y = id / width;
            int x = id - y * width;

            outputString.append(Integer.toString(x));
            outputString.append(";");
            outputString.append(Integer.toString(y));
            outputString.append(";");
            outputString.append(Color.red(color));
            outputString.append(".");
            outputString.append(Color.green(color));
            outputString.append(".");
            outputString.append(Color.blue(color));
        }

        return outputString.toString();
    }


    /**
     * A long press paints the cell under the first touch and switches later movement to swipe
     * painting.
     */
    final GestureDetector mSwipeDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.d("LOG_COLOR", "Longpress detected");
                    onTouchUp(mInitialTouchX, mInitialTouchY);
                    swipingInProgress = true;
                }
            }
    );

    /**
     * Both detectors see every event first. Returning true keeps the rest of the gesture coming to
     * this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        isShortPress = false;
        isLongPress = false;

        mScaleDetector.onTouchEvent(ev);

        mSwipeDetector.onTouchEvent(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // Remember where we started (for dragging)

                swipingInProgress = false;
                // A swipe's first move takes the cell under the finger as its starting cell.
                lastSquareId = -1;

                mIsMove = false;
                mLastTouchX = x;
                mLastTouchY = y;
                // Save the ID of this pointer (for dragging)
                mActivePointerId = ev.getPointerId(0);

                // onTouchDown is a hook for subclasses.
                onTouchDown(x, y);

                mInitialTouchX = x;
                mInitialTouchY = y;

                mDoTouchUp = true;

                break;

            }

            case MotionEvent.ACTION_POINTER_UP: {

                // When the tracked finger lifts, the other one is taken over with its current
                // position, so panning doesn't jump.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }

                break;
            }

            case MotionEvent.ACTION_UP: {

                // A moved gesture paints nothing on release. A tap paints at the touch-down
                // position, not where the finger lifted.
                if (mIsMove) {
                    mHandlingTouchUp = false;
                    mDoTouchUp = false;
                } else {
                    mActivePointerId = INVALID_POINTER_ID;

                    if (mDoTouchUp) {
                        final float x = ev.getX();
                        final float y = ev.getY();

                        try {
                            // The finally block clears the flag even if painting throws.
                            mHandlingTouchUp = true;

                            onTouchUp(mInitialTouchX, mInitialTouchY);

                        } finally {
                            mHandlingTouchUp = false;
                        }

                        mDoTouchUp = false;
                    }
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Find the index of the active pointer and fetch its position
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Once past the threshold, the gesture stays a move until the next touch down.
                if (!mIsMove) {
                    float deltaInitialX = mInitialTouchX - x;
                    float deltaInitialY = mInitialTouchY - y;
                    if (Math.abs(deltaInitialX) > SCROLL_THRESHOLD || Math.abs(deltaInitialY) > SCROLL_THRESHOLD) {
                        mIsMove = true;
                    }
                }

                final boolean scaleProgress = mScaleDetector.isInProgress();

                // Pinching cancels the pending tap. During a swipe the finger maps to a cell, as
                // in onTouchUp, and a cell is painted on entering it.
                if (scaleProgress || swipingInProgress) {
                    if (scaleProgress) {
                        mDoTouchUp = false;
                    } else if (swipingInProgress) {
                        float squareScaleWidth = mSquareWidth * mScaleFactor;
                        float gridWidth = width * squareScaleWidth;
                        float gridHeight = height * squareScaleWidth;
                        float startImageX = (displayWidth - gridWidth) / 2 + mPosX;
                        float startImageY = (displayHeight - gridHeight) / 2 + mPosY;

                        int posX = (int) Math.floor((x - startImageX) / squareScaleWidth);
                        int posY = (int) Math.floor((y - startImageY) / squareScaleWidth);

                        if (posX < 0 || posX > width - 1 || posY < 0 || posY > height - 1) {
                            posX = -1;
                            posY = -1;
                        }

                        int currentSquareId;
                        if (posX >= 0 && posY >=0) {
                            currentSquareId = posY * width + posX;
                        } else {
                            currentSquareId = -1;
                        }

                        // The long press has already painted the start cell. Clearing the tap here
                        // stops the release from painting it again.
                        if (lastSquareId == -1) {
                            lastSquareId = currentSquareId;
                            mDoTouchUp = false;
                        }

                        // Leaving the picture sets -1, so coming back into the same cell paints it
                        // again; onTouchUp ignores positions outside the picture.
                        if (currentSquareId != lastSquareId) {
                            lastSquareId = currentSquareId;
                            Log.d("LOG_COLOR", "Swipe detected");
                            mDoTouchUp = false;
                            // With the tap flag cleared, swipe painting skips the coloring and
                            // erase sounds, but wrong colors still vibrate and completion still
                            // plays.
                            onTouchUp(x, y);
                        }
                    }
                } else {

                    // Panning starts only after the threshold and moves by the change since the
                    // last event.
                    if (mIsMove) {
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;

                        mPosX += dx;
                        mPosY += dy;

                        invalidate();
                    }

                }

                // The last position is updated on every move, so each pan step is incremental.
                mLastTouchX = x;
                mLastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
        }

        return true;
    }

    public void onTouchDown(float x, float y) {
        // do nothing. for sub classes only.
    }

    /**
     * Reverses the draw transform to find the cell. With 1080 pixels across, 40 columns of 27 at
     * zoom 2 (54 each) and no pan, the picture starts at −540. A touch at x 300 gives floor(840 /
     * 54) = column 15.
     */
    public void onTouchUp(float x, float y){

        float squareScaleWidth = mSquareWidth * mScaleFactor;
        float gridWidth = width * squareScaleWidth;
        float gridHeight = height * squareScaleWidth;
        float startImageX = (displayWidth - gridWidth) / 2 + mPosX;
        float startImageY = (displayHeight - gridHeight) / 2 + mPosY;

        int posX = (int) Math.floor((x - startImageX) / squareScaleWidth);
        int posY = (int) Math.floor((y - startImageY) / squareScaleWidth);

        if (posX < 0 || posX > width - 1 || posY < 0 || posY > height - 1) {
            posX = -1;
            posY = -1;
        }

        if (posX >= 0 && posY >=0) {
            touchOnCanvasImage(posY * width + posX);
        }
    }

    /**
     * Multiplies in each pinch step and clamps the zoom. It redraws only while the zoom is
     * strictly between the limits.
     */
    protected class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(mMinScaleFactor, Math.min(mScaleFactor, mMaxScaleFactor));
            if (mScaleFactor > mMinScaleFactor && mScaleFactor < mMaxScaleFactor) {
                invalidate();
            }
            return true;
        }

    }

    public void setFinalColorListener(OnFinalColorListener listener) {
        mListener = listener;
    }

    /**
     * Gets true when every cell of a color has become correct, and false when a complete color
     * loses a correct cell.
     */
    public interface OnFinalColorListener {
        void onEvent(int colorId, boolean isFinal);
    }

    /**
     * Vibration and sound stay off until this reads them from the preferences.
     */
    public void updateSettings() {
        isVibration = MainPreferences.getInstance(mContext).getWrongVibrationEnable();
        isSound = MainPreferences.getInstance(mContext).getColoringSoundEnable();
    }

}
