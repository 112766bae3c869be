/*
 * Drives ApplyFilterActivity through Robolectric by handing it a picture in the static
 * AppUtils.filterSourceBitmap, clicking its controls and reading back its public fields, image
 * view, dialogs and started intents. The static must be set before the activity is created, which
 * open does in that order. Saving runs in the background, so the tests poll with idleUntil until
 * either the share intent or a non-progress dialog appears. The last test reaches the screen from
 * the eraser instead, checking the hand-off of the erased bitmap.
 */
package com.valtelor.eraser.blur.photo.sticker.filter;

import static com.valtelor.eraser.blur.photo.sticker.TestSupport.clear;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.decode;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.idleUntil;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.picture;
import static com.valtelor.eraser.blur.photo.sticker.autobgchanger.EditEraserActivityTest.openEraser;
import static com.valtelor.eraser.blur.photo.sticker.autobgchanger.EditEraserActivityTest.pictureFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtelor.eraser.blur.photo.sticker.R;
import com.valtelor.eraser.blur.photo.sticker.autobgchanger.EditEraserActivity;
import com.valtelor.eraser.blur.photo.sticker.autobgchanger.NewShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.common.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyFilterActivityTest {

    /**
     * Columns 0 to 9 over the full height are cleared, so pixel (2, 10) is transparent while (30,
     * 10) keeps the picture's colour, which the save test expects back as green.
     */
    private static Bitmap cutOut() {
        Bitmap bitmap = picture(40, 20);
        clear(bitmap, 0, 0, 10, 20);
        return bitmap;
    }

    private static ApplyFilterActivity open(Bitmap picture) {
        AppUtils.filterSourceBitmap = picture;
        return Robolectric.setupActivity(ApplyFilterActivity.class);
    }

    /**
     * Assumes img_main holds a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static Bitmap shown(ApplyFilterActivity filter) {
        return ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.img_main)).getDrawable()).getBitmap();
    }

    @Test
    public void eachModeSetsItsLabelColourIconAndSeekBarStart() {
        ApplyFilterActivity filter = open(cutOut());
        assertSame(AppUtils.filterSourceBitmap, shown(filter));
        // Each row is the control to click, its label, the icon expected in tv_indicator and the
        // seek-bar start, e.g. contrast starts at 25 and vignette at 100.
        int[][] modes = {{R.id.ll_contrast, R.id.txtc, R.drawable.opacity, 25},
                {R.id.ll_brightness, R.id.txtb, R.drawable.brightness, 50},
                {R.id.ll_vignette, R.id.txtv, R.drawable.vignette, 100},
                {R.id.ll_saturation, R.id.txts, R.drawable.saturation, 50},
                {R.id.ll_sharpness, R.id.txtsh, R.drawable.sharpness, 50}};
        for (int[] mode : modes) {
            filter.findViewById(mode[0]).performClick();
            assertEquals(Color.parseColor("#f2b40b"), ((TextView) filter.findViewById(mode[1])).getCurrentTextColor());
            ImageView icon = filter.findViewById(R.id.tv_indicator);
            assertEquals(mode[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(mode[3], ((SeekBar) filter.findViewById(R.id.seekbar_filter)).getProgress());
        }
        // Sharpness was clicked last, so contrast's label being back to the plain colour shows
        // that choosing a mode resets the others.
        assertEquals(Color.parseColor("#4a4a4a"), ((TextView) filter.findViewById(R.id.txtc)).getCurrentTextColor());
    }

    @Test
    public void applyCommitsTheEditAndFullResetRestoresThePictureAndNeutralValues() {
        Bitmap original = cutOut();
        ApplyFilterActivity filter = open(original);
        // Stands in for GPUImage's render pass, which needs OpenGL ES.
        Bitmap edited = picture(40, 20);
        filter.filteredBitmap = edited;
        filter.brightnessValue = 0.4f;
        filter.vignetteValue = 0.5f;
        // Reset commits the current filtered picture as the new base, so edited becomes
        // originalBitmap by identity.
        filter.findViewById(R.id.ll_reset).performClick();
        assertSame(edited, filter.originalBitmap);

        // Full reset goes back to the source picture and restores neutral values, brightness 0 and
        // vignette 0.75, which differ from the 0.4 and 0.5 set above.
        filter.findViewById(R.id.ll_full_reset).performClick();
        assertSame(original, filter.originalBitmap);
        assertSame(original, shown(filter));
        assertEquals(0f, filter.brightnessValue, 0f);
        assertEquals(0.75f, filter.vignetteValue, 0f);
    }

    @Test
    public void doneSavesWhiteWhereTransparentAndOpensTheShareScreen() throws Exception {
        ApplyFilterActivity filter = open(cutOut());
        filter.findViewById(R.id.btn_done).performClick();
        // Peeking leaves the intent queued; the get below then consumes it, so the later
        // assertNull sees only what the second click started.
        idleUntil(() -> shadowOf(filter).peekNextStartedActivity() != null);
        Intent share = shadowOf(filter).getNextStartedActivity();
        assertEquals(NewShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Poster", share.getStringExtra("way"));
        assertTrue(share.getStringExtra("path").contains("/DCIM/Auto Background Changer/"));
        Bitmap saved = decode(share.getStringExtra("path"));
        assertEquals(Color.WHITE, saved.getPixel(2, 10));
        assertEquals(Color.GREEN, saved.getPixel(30, 10));

        // A second save that fails reports the error, not the first save's file.
        filter.filteredBitmap = null;
        filter.findViewById(R.id.btn_done).performClick();
        // The save ends when the progress dialog is replaced by the error dialog.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(filter.getString(R.string.memoryerror),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    @Test
    public void aSaveWhoseFolderCannotBeMadeEndsInTheError() throws Exception {
        // A file where DCIM should be leaves no place for the save folder.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Deleting DCIM only succeeds while it is empty; asserting the setup keeps a failure here
        // from passing as the error under test.
        assertTrue(dcim.delete() && dcim.createNewFile());
        ApplyFilterActivity filter = open(cutOut());
        filter.findViewById(R.id.btn_done).performClick();
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(filter.getString(R.string.memoryerror),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theEraserFilterControlOpensThisScreenWithItsPicture() throws Exception {
        EditEraserActivity eraser = openEraser(pictureFile());
        eraser.findViewById(R.id.btn_filter).performClick();
        Intent next = shadowOf(eraser).getNextStartedActivity();
        assertEquals(ApplyFilterActivity.class.getName(), next.getComponent().getClassName());
        // The eraser hands over its erased bitmap as the same object, not a copy.
        assertSame(EditEraserActivity.erasedBitmap, AppUtils.filterSourceBitmap);
        // Building from the started intent creates the screen as the eraser launched it.
        ApplyFilterActivity filter = Robolectric.buildActivity(ApplyFilterActivity.class, next).setup().get();
        assertSame(AppUtils.filterSourceBitmap, shown(filter));
    }
}
