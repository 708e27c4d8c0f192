/*
 * Static helpers that turn a pipe-separated pixel string into a greyscale background and a
 * transparent overlay, and write them through saveImage as PNGs under filesDir/images/. openImage
 * and deleteImage later reach the same files by id and suffix. drawFrame and drawBorder build the
 * same rounded cell outline in a square bitmap, one filled and one stroked. The rest formats and
 * parses stored date-times in a single pattern, queries the connectivity and vibrator services,
 * and converts RGB to grey.
 */
package com.x32.pixel.color.number.coloring.book.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class CalcLab {
    public static final String STORE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final int NEW_IMAGE_PERIOD = 24;

    // Коэфициент отступа ромба от границ поля канваса
    static final float CORNERS_PADDING_COEFFICIENT = 13.3f;
    // Коэфициент радиуса закругления
    static final float CORNERS_RADIUS_COEFFICIENT = 3.64f;
    /**
     * Parses entries shaped as "index;r.g.b" and separated by '|'. Each entry paints one 1×1 cell
     * of the background in grey. A cell whose colour is exactly 254.254.254 is painted pure white
     * instead. Cells that are not listed stay transparent. An entry without exactly two ';' parts,
     * or a colour without three '.' parts, makes the method recycle both bitmaps and return false.
     * An empty string fails this way because it yields one part. A non-numeric field throws
     * NumberFormatException, which is not caught here.
     */
    public static boolean createImage(Context context, int id, int width, int height, String pixels) {
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setDither(true);
        paint.setFilterBitmap(false);
        paint.setColor(Color.TRANSPARENT);
        Rect pixel = new Rect(); pixel.left = 0; pixel.right = 0; pixel.right = 1; pixel.bottom = 1;
        // Spans the whole image. It is drawn only onto the foreground, with a transparent colour.
        Rect foreground = new Rect(); foreground.left = 0; foreground.right = 0; foreground.right = width; foreground.bottom = height;

        int index, x, y, red, green, blue;

        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas backgroundCanvas = new Canvas(background);
        Bitmap foregroundImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The foreground is never painted with a visible colour, so it stays a fully transparent
        // width×height bitmap.
        final Canvas foregroundCanvas = new Canvas(foregroundImage); foregroundCanvas.drawRect(foreground, paint);

        ArrayList<String> data = new ArrayList<>(Arrays.asList(pixels.split("\\|")));
        for (int i = 0; i < data.size(); i++) {
            ArrayList<String> pixeltemp = new ArrayList<>(Arrays.asList(data.get(i).split(";")));
            if (pixeltemp.size() == 2){
                index = Integer.parseInt(pixeltemp.get(0));
                // Row-major index: x holds the row and y the column, which is why offsetTo
                // receives (y, x). With width 10, index 23 gives row 2 and column 3, so the cell
                // covers (3,2)-(4,3).
                x = index / width;
                y = index - (x * width);
                pixel.offsetTo(y, x);

                ArrayList<String> rgb = new ArrayList<>(Arrays.asList(pixeltemp.get(1).split("\\.")));
                if (rgb.size() == 3){
                    red = Integer.parseInt(rgb.get(0));
                    green = Integer.parseInt(rgb.get(1));
                    blue = Integer.parseInt(rgb.get(2));

                    // greyFromRGB would map 254,254,254 to 253 because it truncates. This case
                    // forces full white.
                    if (red==254 && green==254 && blue==254) {
                        paint.setColor(Color.rgb(255, 255, 255));
                    } else {
                        int grey = greyFromRGB(red, green, blue);
                        paint.setColor(Color.rgb(grey, grey, grey));
                    }
                    backgroundCanvas.drawRect(pixel, paint);
                } else {
                    background.recycle();
                    foregroundImage.recycle();
                    return false;
                }
            } else {
                background.recycle();
                foregroundImage.recycle();
                return false;
            }

        }

        // Each save runs only if the previous one succeeded. Because keepExisting is true, an id
        // whose files already exist makes the first save return false and skips the rest. The
        // transparent foreground is written twice, as _foreground and as _result.
        boolean result = saveImage(context,background,id + "_background.png",true);
        if (result) result = saveImage(context,foregroundImage, id + "_foreground.png", true);
        if (result) result = saveImage(context,foregroundImage, id + "_result.png", true);

        background.recycle();
        foregroundImage.recycle();

        return result;
    }
    /**
     * Writes into filesDir/images/, creating the folder when needed. With keepExisting, an
     * existing file is left untouched and false is returned. It also returns false when the file
     * cannot be written; the exception is logged.
     */
    public static boolean saveImage(Context context, Bitmap bitmap, String imageNameAndPath, boolean keepExisting) {
        FileOutputStream out = null;
        boolean saved = false;
        try {
            String folder = context.getFilesDir()+"/"+ "images/";
            File f = new File(folder);
            if (!f.exists()) { f.mkdirs(); }
            f = new File(folder+imageNameAndPath);
            // Returning here happens before the stream is opened, so the finally block sees a null
            // stream and closes nothing.
            if (keepExisting && f.exists()) return false;
            out = new FileOutputStream(f);
            // PNG is lossless, and Android ignores the quality argument of 90 for this format.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while flushing or closing turns an earlier successful compress into
                // false.
                saved = false;
            }
        }
        return saved;
    }
    /**
     * Creates the images folder if it is absent, then deletes the named file. The result of delete
     * is ignored, so a missing file is silently skipped.
     */
    public static void deleteImage(Context context, String imagename) {
        String folder = context.getFilesDir()+"/"+ "images/";
        File f = new File(folder);
        if (!f.exists()) { f.mkdirs(); }
        f = new File(folder+imagename);
        f.delete();
    }
    /**
     * Builds the name as id + suffix + ".png"; for example id 7 with "_background" gives
     * 7_background.png. BitmapFactory.decodeFile returns null when the file is missing or cannot
     * be decoded.
     */
    public static Bitmap openImage(Context context, int imageid, String imagetype) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String folder = context.getFilesDir()+"/"+ "images/";
        return BitmapFactory.decodeFile(folder+"/"+imageid+imagetype+".png");
    }
    /**
     * Fills an eight-point outline centred in a field×field transparent bitmap. The outline is the
     * pixel-sized square with its corners pulled inward by padding, and CornerPathEffect rounds
     * it. Example with pixel 133 and field 200: padding 10, edge offset 33, centre 100. The points
     * are (100,33), (157,43), (167,100), (157,157), (100,167), (43,157), (33,100) and (43,43), and
     * the corner radius is about 36.5.
     */
    public static Bitmap drawFrame(Context context, int pixel, int field, int color) {
        float padding = pixel/CORNERS_PADDING_COEFFICIENT;
        CornerPathEffect cornerThin= new CornerPathEffect(pixel/CORNERS_RADIUS_COEFFICIENT);
        Paint framePaint = new Paint();
        framePaint.setPathEffect(cornerThin);
        framePaint.setAntiAlias(true);
        framePaint.setColor(color);
        // Integer division: an odd field of 201 gives 100.
        float centerField = field / 2;
        // Integer division happens before the float conversion. For field 200 and pixel 133, 67/2
        // gives 33.
        float cordLeftField = (field - pixel) / 2;
        Path path = new Path();
        path.moveTo(centerField, cordLeftField);
        path.lineTo(field - cordLeftField - padding, cordLeftField + padding);
        path.lineTo(field - cordLeftField, centerField);
        path.lineTo(field - cordLeftField - padding, field - cordLeftField - padding);
        path.lineTo(centerField, field - cordLeftField);
        path.lineTo(cordLeftField + padding, field - cordLeftField - padding);
        path.lineTo(cordLeftField, centerField);
        path.lineTo(cordLeftField + padding, cordLeftField + padding);
        path.close();
        Bitmap theFrame = Bitmap.createBitmap(field, field, Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(theFrame);
        frameCanvas.drawPath(path, framePaint);
        return theFrame;
    }
    /**
     * Strokes the same eight-point path as drawFrame with a hairline of width 0. When dotted_body
     * is set, ComposePathEffect applies the corner rounding first and then cuts the rounded
     * outline into 10-on, 10-off dashes.
     */
    public static Bitmap drawBorder(Context context, int pixel, int field, int color, boolean dotted_body) {
        float padding = pixel/CORNERS_PADDING_COEFFICIENT;
        CornerPathEffect cornerThin = new CornerPathEffect(pixel/CORNERS_RADIUS_COEFFICIENT);
        DashPathEffect dotBorder = new DashPathEffect(new float[]{10, 10}, 0);
        PathEffect effects = new ComposePathEffect(dotBorder, cornerThin);
        Paint bodyPaint = new Paint();
        if (dotted_body) bodyPaint.setPathEffect(effects);
        else bodyPaint.setPathEffect(cornerThin);
        bodyPaint.setStyle(Paint.Style.STROKE);
        bodyPaint.setStrokeWidth(0);
        bodyPaint.setAntiAlias(true);
        bodyPaint.setColor(color);
        float centerField = field / 2;
        float cordLeftField = (field - pixel) / 2;
        Path path = new Path();
        path.moveTo(centerField, cordLeftField);
        path.lineTo(field - cordLeftField - padding, cordLeftField + padding);
        path.lineTo(field - cordLeftField, centerField);
        path.lineTo(field - cordLeftField - padding, field - cordLeftField - padding);
        path.lineTo(centerField, field - cordLeftField);
        path.lineTo(cordLeftField + padding, field - cordLeftField - padding);
        path.lineTo(cordLeftField, centerField);
        path.lineTo(cordLeftField + padding, cordLeftField + padding);
        path.close();
        Bitmap theBody = Bitmap.createBitmap(field, field, Bitmap.Config.ARGB_8888);
        Canvas bodyCanvas = new Canvas(theBody);
        bodyCanvas.drawPath(path, bodyPaint);
        return theBody;
    }

    /**
     * Uses STORE_DATE_TIME_FORMAT with the device's default locale and time zone, so
     * storeToDateTime can parse the result back.
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(STORE_DATE_TIME_FORMAT);
        return sdf.format(new Date());
    }

    /**
     * Returns null instead of throwing when the text does not match the stored pattern. Callers
     * must handle null, because passing it to dateTimeToCalendar fails at setTime.
     */
    public static Date storeToDateTime(String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat(STORE_DATE_TIME_FORMAT);
        try {
            return sdf.parse(datetime);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Calendar dateTimeToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static String calendarToString(Calendar date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date.getTime());
    }

    /**
     * Reports true whenever any active network exists. It does not test whether that network
     * actually reaches the internet.
     */
    public static boolean isInternetConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = connManager.getActiveNetworkInfo();
        return ( nwInfo != null);
    }

    /**
     * getDialog returns null for IDD_NOADS, IDD_PAID_UPDATE and unknown ids. Only the rate and
     * Facebook ids can be shown through this method.
     */
    public static void showDialog(Activity activity, int id) {
        DialogScreen.getDialog(activity, id).show();
    }

    /**
     * Vibrates for 150 ms, using VibrationEffect on API 26 and above and the older duration
     * overload below that.
     */
    public static void shakeItBaby(Context context) {
        if(Build.VERSION.SDK_INT >= 26) {
            ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            ((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
        }

    }
    /**
     * Releases any player that was passed in, then creates a player for the resource and starts
     * it. Exceptions are printed, not thrown.
     */
    private void playSound(Context context, MediaPlayer mp, int res) {
        try {
            if (mp != null) {
                mp.release();
                mp = MediaPlayer.create(context, res);
            }
            else {
                mp = MediaPlayer.create(context, res);
            }
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The weights sum to 0.9999 and the result is truncated, so output ranges from 0 to 254. For
     * example, pure red (255,0,0) gives 76 and 255,255,255 gives 254.
     */
    public static int greyFromRGB(int r, int g, int b) {
        // human eye sensitivity to colors
        double rco = 0.2989, gco = 0.5870, bco = 0.1140;
        return (int) (rco * r + gco * g + bco * b);
    }
}
