/*
 * Loads the picture from the intent's data Uri, scaled so its larger side matches the screen's
 * larger side. It erases that picture under the finger and shows it over one of six background
 * drawables. Touches are mapped through the inverted image matrix into bitmap pixels and drawn
 * with a CLEAR paint. The Done and Filter buttons store a copy in the static erasedBitmap before
 * starting the feather or filter screen. The static fields carry state to those screens and
 * between visits.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtelor.eraser.blur.photo.sticker.R;
import com.valtelor.eraser.blur.photo.sticker.filter.ApplyFilterActivity;

import app.common.util.AppUtils;
import common.util.ImageUtils;

/**
 * The eraser: a finger dragged over the picture clears it, over the chosen background.
 */
public class EditEraserActivity extends Activity {

    /**
     * imageWidth and imageHeight hold the source's full size, read from its bounds, not the size
     * of the decoded bitmap.
     */
    public static Uri imageUri;
    public static int imageWidth, imageHeight;
    /** The picture as erased, screen sized, that the feather and filter screens read. */
    public static Bitmap erasedBitmap;
    /** The background behind the picture: 1 to 6 for tbg to tbg5. */
    public static int bgIndex = 1;

    /**
     * Entry i here goes with entry i of BACKGROUND_BUTTONS, and bgIndex is i + 1, so both arrays
     * must keep the same length and order.
     */
    public static final int[] BACKGROUNDS = {R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3,
            R.drawable.tbg4, R.drawable.tbg5};
    public static final int[] BACKGROUND_BUTTONS = {R.id.bg_choice_1, R.id.bg_choice_2, R.id.bg_choice_3,
            R.id.bg_choice_4, R.id.bg_choice_5, R.id.bg_choice_6};
    /**
     * Brush width in dp. erase converts it to pixels and then through the inverse matrix, so the
     * stroke looks the same width on screen at any fit scale.
     */
    public static final int BRUSH_DP = 24;

    public ImageView eraseImage, backgroundImage;
    /** The bitmap shown and erased here. */
    public Bitmap picture;
    public final Paint erasePaint = new Paint();
    /**
     * The previous touch point in bitmap coordinates, where the next MOVE segment starts.
     */
    public float lastX, lastY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_eraser);

        // On any failure the screen shows a toast and finishes, and returns before any view or
        // listener is set up.
        try {
            imageUri = getIntent().getData();
            BitmapFactory.Options bounds = ImageUtils.getImageBounds(imageUri, this);
            imageWidth = bounds.outWidth;
            imageHeight = bounds.outHeight;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Example: on a 1080 x 2340 screen, a 4000 x 3000 photo decodes to 2340 x 1755.
            Bitmap decoded = ImageUtils.decodeBitmap(imageUri, this, Math.max(metrics.widthPixels, metrics.heightPixels));
            // A Canvas can only draw into a mutable bitmap, so the decoded bitmap is copied into a
            // mutable ARGB_8888 one.
            picture = decoded.copy(Bitmap.Config.ARGB_8888, true);
            // Until publishErased runs, erasedBitmap is this same object that is being erased.
            erasedBitmap = picture;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.cannot_open_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        backgroundImage = findViewById(R.id.bg_img);
        // bgIndex is 1-based and static, so a background chosen on an earlier visit is used again
        // here.
        backgroundImage.setImageResource(BACKGROUNDS[bgIndex - 1]);
        eraseImage = findViewById(R.id.erase_img);
        eraseImage.setImageBitmap(picture);

        // CLEAR sets colour and alpha to 0 under the stroke whatever the paint colour. The round
        // cap makes a lone point draw a dot as wide as the brush.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setAntiAlias(true);
        eraseImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                erase(event);
                // Returning true claims the gesture, so the MOVE events that follow DOWN keep
                // arriving.
                return true;
            }
        });

        for (int i = 0; i < BACKGROUND_BUTTONS.length; i++) {
            final int index = i;
            findViewById(BACKGROUND_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bgIndex = index + 1;
                    backgroundImage.setImageResource(BACKGROUNDS[index]);
                }
            });
        }

        findViewById(R.id.btn_erase_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy is published before the next screen starts, so that screen sees every
                // stroke made so far.
                publishErased();
                startActivity(new Intent(EditEraserActivity.this, BorderFeatherActivity.class));
            }
        });
        findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishErased();
                // The filter screen opens on the published copy, not on the bitmap still being
                // erased here.
                AppUtils.filterSourceBitmap = erasedBitmap;
                startActivity(new Intent(EditEraserActivity.this, ApplyFilterActivity.class));
            }
        });
    }

    /**
     * Clears the picture along the finger's path, mapped from the view onto the bitmap.
     */
    public void erase(MotionEvent event) {
        Matrix toBitmap = new Matrix();
        // The image matrix maps bitmap to view, so its inverse maps a touch to bitmap pixels.
        // Example: with the bitmap fitted at scale 0.5 and no offset, a touch at (100, 200) lands
        // on pixel (200, 400).
        eraseImage.getImageMatrix().invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        // Example: 24 dp at density 3 is 72 view pixels; at fit scale 0.5 mapRadius makes that 144
        // bitmap pixels.
        erasePaint.setStrokeWidth(toBitmap.mapRadius(ImageUtils.dpToPx(this, BRUSH_DP)));

        Canvas canvas = new Canvas(picture);
        // DOWN draws a dot and MOVE draws a segment from the last point. Any other action, UP
        // included, only records the point. Only the first pointer's coordinates are used.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            canvas.drawPoint(point[0], point[1], erasePaint);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            canvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
        }
        lastX = point[0];
        lastY = point[1];
        // The bitmap was changed in place, so the view must be told to redraw.
        eraseImage.invalidate();
    }

    /**
     * The feather screen recycles the bitmap it reads when it closes, so it is handed a copy and
     * this screen keeps erasing its own.
     */
    public void publishErased() {
        erasedBitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
    }
}
