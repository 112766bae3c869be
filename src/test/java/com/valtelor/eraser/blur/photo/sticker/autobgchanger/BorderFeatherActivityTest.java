/*
 * Drives the border feather screen under Robolectric with native graphics, always starting from a
 * real eraser session rather than a hand-built intent. Setup clears the left quarter of
 * EditEraserActivity's static erased bitmap, clicks done, and builds this screen from the intent
 * the eraser started, so every test depends on those shared statics. Saving takes two dialogs: the
 * save button shows the options, and an option shows a resolution dialog. The tests then read the
 * queued intent to check the saved file, the next screen or the error path. Work that does not
 * finish inside a click is awaited with idleUntil before anything is asserted.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import static com.valtelor.eraser.blur.photo.sticker.TestSupport.clear;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.context;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.decode;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.goOffline;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.idleUntil;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.picture;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.writePng;
import static com.valtelor.eraser.blur.photo.sticker.autobgchanger.EditEraserActivityTest.openEraser;
import static com.valtelor.eraser.blur.photo.sticker.autobgchanger.EditEraserActivityTest.pictureFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtelor.eraser.blur.photo.sticker.R;
import com.valtelor.eraser.blur.photo.sticker.WASticker.main.ThumbnailActivity;
import com.valtelor.eraser.blur.photo.sticker.more_bg.MoreBGActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderFeatherActivityTest {

    /**
     * Replaced on every call to openFromTheEraser, so a test that reopens with another picture
     * works on the new screen.
     */
    private BorderFeatherActivity feather;

    /** The left quarter of a red and green picture is erased, then the eraser's done opens this screen. */
    @Before
    public void openFromTheEraser() throws Exception {
        openFromTheEraser(pictureFile());
    }

    /**
     * The clear must happen before done is clicked, because the feather screen reads
     * EditEraserActivity.erasedBitmap rather than a copy passed in the intent. The cleared band is
     * the bitmap's left quarter at full height, whatever size the eraser scaled the picture to.
     */
    private void openFromTheEraser(Uri picture) {
        EditEraserActivity eraser = openEraser(picture);
        Bitmap erased = EditEraserActivity.erasedBitmap;
        clear(erased, 0, 0, erased.getWidth() / 4, erased.getHeight());
        eraser.findViewById(R.id.btn_erase_done).performClick();
        // Building from the intent the eraser actually started means this screen sees exactly the
        // data and extras the eraser sends.
        feather = Robolectric.buildActivity(BorderFeatherActivity.class, shadowOf(eraser).getNextStartedActivity())
                .setup().get();
        // Runs anything the screen posted during setup, so tests begin from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps save, then the option, and returns the dialog shown next. */
    private Dialog chooseSaveOption(int option) {
        // The first dialog's buttons pick the kind of save. Clicking one opens a resolution dialog
        // that reuses ids such as btn_save_png and btn_add_bg for its own choices, which is why
        // callers click those ids again on the returned dialog.
        feather.findViewById(R.id.save_image_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextScreen() {
        // The wait is needed because saves start the next screen only later.
        // getNextStartedActivity then removes the intent from the queue, so a second call sees the
        // following screen.
        idleUntil(() -> shadowOf(feather).peekNextStartedActivity() != null);
        return shadowOf(feather).getNextStartedActivity();
    }

    @Test
    public void theSeekBarFeathersTheEdgeAndZeroRestoresIt() {
        SeekBar seekBar = feather.findViewById(R.id.seekbar);
        seekBar.setProgress(10);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // A different object from erasedBitmap is the sign that the feathered copy has been made.
        // Before that, the preview is the erased bitmap itself.
        idleUntil(() -> BorderFeatherActivity.previewBitmap != EditEraserActivity.erasedBitmap);

        Bitmap feathered = BorderFeatherActivity.previewBitmap;
        // One pixel right of the cleared quarter, alpha must be strictly between 0 and 255,
        // showing that the hard cut edge was softened.
        int edge = Color.alpha(feathered.getPixel(feathered.getWidth() / 4 + 1, feathered.getHeight() / 2));
        assertTrue("edge alpha " + edge, edge > 0 && edge < 255);
        // At five eighths of the width, far from the cut, the picture stays fully opaque, so
        // feathering only touches the edge.
        assertEquals(255, Color.alpha(feathered.getPixel(feathered.getWidth() * 5 / 8, feathered.getHeight() / 2)));

        // Progress 0 is checked with no wait: the preview goes straight back to the very same
        // erasedBitmap object, not to a copy of it.
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertSame(EditEraserActivity.erasedBitmap, BorderFeatherActivity.previewBitmap);
    }

    @Test
    public void pngSaveKeepsTheErasedAreaTransparentAndOpensTheShareScreen() throws Exception {
        // The first btn_save_png picks PNG, and the second one is a choice in the resolution
        // dialog.
        chooseSaveOption(R.id.btn_save_png).findViewById(R.id.btn_save_png).performClick();
        Intent share = nextScreen();
        assertEquals(NewShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("showTbg", false));
        // The "path" and "showTbg" extras are the contract with NewShareActivity, whose own test
        // feeds it the same two extras.
        Bitmap saved = decode(share.getStringExtra("path"));
        // This resolution saves 120 pixels wide. On that width the cleared quarter covers x 0 to
        // 29, so x 5 must stay transparent in a PNG.
        assertEquals(120, saved.getWidth());
        assertEquals(0, Color.alpha(saved.getPixel(5, 30)));
        // Exact colour matches at x 45 and x 100 show that the saved pixels outside the erased
        // area are not altered.
        assertEquals(Color.RED, saved.getPixel(45, 30));
        assertEquals(Color.GREEN, saved.getPixel(100, 30));
    }

    @Test
    public void theMaxResolutionOfAPortraitPictureIsItsFullSize() throws Exception {
        // A 100 x 200 picture checks the portrait case. The btn_add_bg choice in the resolution
        // dialog must then save at the picture's own width and height, unscaled.
        openFromTheEraser(Uri.fromFile(writePng(picture(100, 200), new File(context().getFilesDir(), "tall.png"))));
        chooseSaveOption(R.id.btn_save_png).findViewById(R.id.btn_add_bg).performClick();
        Bitmap saved = decode(nextScreen().getStringExtra("path"));
        assertEquals(100, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void jpgSaveIsWhiteWhereErasedAndCarriesTheWatermark() throws Exception {
        // The format comes from btn_save_jpg in the first dialog; the btn_save_png clicked next is
        // only a resolution choice.
        chooseSaveOption(R.id.btn_save_jpg).findViewById(R.id.btn_save_png).performClick();
        Intent share = nextScreen();
        // The default is true, so a missing extra fails here just as a true value would.
        assertFalse(share.getBooleanExtra("showTbg", true));
        assertTrue(share.getStringExtra("path").endsWith(".jpg"));
        Bitmap saved = decode(share.getStringExtra("path"));
        int erased = saved.getPixel(5, 5);
        // JPEG keeps no alpha, so the erased area must come out filled with white. The bound of
        // 245 leaves room for compression error.
        assertTrue(Color.red(erased) > 245 && Color.green(erased) > 245 && Color.blue(erased) > 245);
        // The watermark's dark teal in the bottom right corner, over what was green.
        int corner = saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2);
        // Plain green there would have a green channel near 255, so the green bound of 140 fails
        // unless the watermark covers that corner. The loose bounds absorb JPEG error.
        assertTrue(Integer.toHexString(corner), Color.red(corner) < 60 && Color.green(corner) < 140);
    }

    @Test
    public void addBackgroundOfflineOnlyAsksForANetwork() {
        // Going offline before the option is chosen checks that adding a background tests the
        // network first, shows the toast and starts no screen.
        goOffline();
        chooseSaveOption(R.id.btn_add_bg);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("please connect internet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feather).getNextStartedActivity());
    }

    @Test
    public void theStickerPathSavesAndOpensTheStickers() {
        Dialog resolutions = chooseSaveOption(R.id.btn_add_wasticker);
        // After the sticker option, the resolution dialog hides its own sticker button.
        assertEquals(View.GONE, resolutions.findViewById(R.id.btn_add_wasticker).getVisibility());
        resolutions.findViewById(R.id.btn_add_bg).performClick();
        // Choosing a resolution on the sticker path saves and then opens ThumbnailActivity instead
        // of the share screen.
        assertEquals(ThumbnailActivity.class.getName(), nextScreen().getComponent().getClassName());

        // Back from the stickers, adding a background opens the backgrounds.
        chooseSaveOption(R.id.btn_add_bg);
        // Here btn_add_bg is the first dialog's button, and while online it opens MoreBGActivity
        // with no resolution dialog in between.
        assertEquals(MoreBGActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aFailedSaveReopensTheResolutionsWithTheUsedOneGreyed() throws Exception {
        // A file where the save folder should be makes the save fail.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Auto Background Changer").createNewFile());
        // A plain file named like the save folder means the folder cannot exist at that path, so
        // the write fails.
        chooseSaveOption(R.id.btn_save_png).findViewById(R.id.btn_save_png).performClick();
        // The progress dialog is an AlertDialog too, so the wait ends only once a different alert
        // dialog, the error, has replaced it.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the error shows the resolution dialog again instead of leaving the screen.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog resolutions = ShadowDialog.getLatestDialog();
        // The resolution that failed is drawn in translucent black (#3c000000), while the untried
        // ones stay white.
        assertEquals(Color.parseColor("#3c000000"),
                ((TextView) resolutions.findViewById(R.id.btn_save_png)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) resolutions.findViewById(R.id.btn_add_bg)).getCurrentTextColor());
        // A failed save must start no screen.
        assertNull(shadowOf(feather).getNextStartedActivity());
    }

    @Test
    public void aSaveWhoseFolderCannotBeMadeEndsInTheError() throws Exception {
        // A file where DCIM should be leaves no place for the save folder.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // delete only succeeds while DCIM is empty, so the assertion also guards that
        // precondition. The file put in its place leaves no way to make any folder under DCIM.
        assertTrue(dcim.delete() && dcim.createNewFile());
        chooseSaveOption(R.id.btn_save_png).findViewById(R.id.btn_save_png).performClick();
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The message text is compared, not the dialog itself, so this case must end on the same
        // resolution error string.
        assertEquals(feather.getString(R.string.rsolution_error_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theCutOutCanBeDragged() {
        View image = feather.findViewById(R.id.main_img);
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp. Only the change in position, 30 and 15, should carry
        // over to the translation of the image.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 25, 0));
        assertEquals(30f, image.getTranslationX(), 0.01f);
        assertEquals(15f, image.getTranslationY(), 0.01f);
    }
}
