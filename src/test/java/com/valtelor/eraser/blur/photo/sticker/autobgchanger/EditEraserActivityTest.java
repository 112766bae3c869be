/*
 * Checks how the eraser screen loads a picture from a file or content uri, clears pixels along a
 * drag, records the background choice, and closes on a picture it cannot read. It also exposes
 * openEraser and pictureFile so the feather tests can start from a real eraser session. The screen
 * publishes its state in statics such as imageUri, imageWidth, imageHeight, erasedBitmap and
 * bgIndex. Tests read these right after a launch, and each launch overwrites what the previous one
 * left.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import static com.valtelor.eraser.blur.photo.sticker.TestSupport.context;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.picture;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valtelor.eraser.blur.photo.sticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditEraserActivityTest {

    /** Opens the eraser on a 200 x 100 picture, as MainActivity does after a crop. */
    public static EditEraserActivity openEraser(Uri uri) {
        // Each call builds a fresh activity with the uri as intent data. Idling afterwards lets
        // any loading posted during setup finish before the caller reads the statics.
        EditEraserActivity eraser = Robolectric.buildActivity(EditEraserActivity.class,
                new Intent(context(), EditEraserActivity.class).setData(uri)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return eraser;
    }

    public static Uri pictureFile() throws Exception {
        // Each call rewrites picked.png with a new 200 x 100 picture and returns its file uri.
        return Uri.fromFile(writePng(picture(200, 100), new File(context().getFilesDir(), "picked.png")));
    }

    @Test
    public void opensFromAFileOrContentUriAndFillsTheStatics() throws Exception {
        Uri file = pictureFile();
        openEraser(file);
        assertEquals(file, EditEraserActivity.imageUri);
        assertEquals(200, EditEraserActivity.imageWidth);
        assertEquals(100, EditEraserActivity.imageHeight);
        Bitmap erased = EditEraserActivity.erasedBitmap;
        assertTrue(erased.isMutable());
        assertEquals(Bitmap.Config.ARGB_8888, erased.getConfig());
        // The erased bitmap keeps the picture's 2:1 shape even if it is not 200 x 100 pixels,
        // which is why the width is checked against the height.
        assertEquals(2 * erased.getHeight(), erased.getWidth());

        Uri content = Uri.parse("content://media/external/images/media/7");
        // The content uri is served by the shadow resolver from the same file, so this second
        // launch can only succeed by reading through the content resolver.
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(content,
                () -> {
                    try {
                        return new FileInputStream(file.getPath());
                    } catch (Exception e) {
                        // A supplier cannot throw the checked exception from FileInputStream, so
                        // it is rethrown as an error that fails the test.
                        throw new AssertionError(e);
                    }
                });
        openEraser(content);
        assertEquals(content, EditEraserActivity.imageUri);
        assertEquals(200, EditEraserActivity.imageWidth);
    }

    @Test
    public void aDragClearsThePixelsAlongItsPathAndNowhereElse() throws Exception {
        EditEraserActivity eraser = openEraser(pictureFile());
        View image = eraser.findViewById(R.id.erase_img);
        float y = image.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The drag runs along the middle row of the view from a quarter to three quarters of its
        // width, ending with UP so the stroke is complete.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, image.getWidth() * 0.25f, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, image.getWidth() * 0.75f, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, image.getWidth() * 0.75f, y, 0));

        Bitmap erased = EditEraserActivity.erasedBitmap;
        int middleY = erased.getHeight() / 2;
        // View fractions map onto bitmap fractions. The middle and the three-eighths point lie on
        // the path and must be cleared.
        assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() / 2, middleY)));
        assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() * 3 / 8, middleY)));
        // Pixels near the top edge, the left edge and the right edge lie off the stroke and must
        // stay opaque, so the brush clears nowhere else.
        assertEquals(255, Color.alpha(erased.getPixel(erased.getWidth() / 2, 2)));
        assertEquals(255, Color.alpha(erased.getPixel(2, middleY)));
        assertEquals(255, Color.alpha(erased.getPixel(erased.getWidth() - 3, middleY)));
    }

    @Test
    public void backgroundChoiceSetsBgIndexAndDoneStartsTheFeatherScreen() throws Exception {
        EditEraserActivity eraser = openEraser(pictureFile());
        // Each bg_choice button sets bgIndex to the number in its id, and a later choice
        // overwrites an earlier one.
        eraser.findViewById(R.id.bg_choice_3).performClick();
        assertEquals(3, EditEraserActivity.bgIndex);
        eraser.findViewById(R.id.bg_choice_6).performClick();
        assertEquals(6, EditEraserActivity.bgIndex);

        // The shown bitmap is captured before done. sameAs compares pixels, so after done
        // erasedBitmap must hold the same content, whether or not it is the same object.
        Bitmap shown = eraser.picture;
        eraser.findViewById(R.id.btn_erase_done).performClick();
        assertEquals(BorderFeatherActivity.class.getName(),
                shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(EditEraserActivity.erasedBitmap.sameAs(shown));
    }

    @Test
    public void anUnreadableUriClosesTheScreen() {
        // This is the same uri the home screen's tutorial sends. It cannot be opened here, so the
        // screen must finish and show the cannot_open_image toast.
        EditEraserActivity eraser = openEraser(Uri.parse("android.resource://com.example.backgroundchanger/2030837690"));
        assertTrue(eraser.isFinishing());
        assertEquals(context().getString(R.string.cannot_open_image), ShadowToast.getTextOfLatestToast());
    }
}
