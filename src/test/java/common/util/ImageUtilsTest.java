/*
 * Checks ImageUtils against real files and bitmaps under Robolectric's native graphics: scaled
 * decoding from a Uri and from a resource, refusal of files that are not images, and alpha
 * masking.
 */
package common.util;

import static com.valtelor.eraser.blur.photo.sticker.TestSupport.clear;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.context;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.picture;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.valtelor.eraser.blur.photo.sticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void decodingMakesTheLargerSideTheSizeAndKeepsTheAspect() throws Exception {
        Uri uri = Uri.fromFile(writePng(picture(300, 120), new File(context().getFilesDir(), "wide.png")));
        // Each row is the requested larger side and the expected width and height; the 300 by 120
        // source has aspect 2.5, so 100 gives 100 by 40 and 600 gives 600 by 240, scaling up as
        // well as down.
        int[][] sizes = {{100, 40}, {30, 12}, {600, 240}};
        for (int[] size : sizes) {
            Bitmap bitmap = ImageUtils.decodeBitmap(uri, context(), size[0]);
            assertEquals(size[0], bitmap.getWidth());
            assertEquals(size[1], bitmap.getHeight());
        }
        Bitmap background = ImageUtils.decodeResource(context(), R.drawable.tbg, 100, 50);
        assertEquals(50, background.getWidth());
        assertEquals(50, background.getHeight());
    }

    @Test
    public void whatIsNotAPictureIsRefused() throws Exception {
        File text = new File(context().getFilesDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a picture");
        }
        // One file exists but holds text, the other does not exist; both must throw IOException,
        // and fail names the one wrongly accepted.
        for (File file : new File[]{text, new File(context().getFilesDir(), "missing.png")}) {
            try {
                ImageUtils.decodeBitmap(Uri.fromFile(file), context(), 100);
                fail(file.getName());
            } catch (IOException expected) {
                // refused
            }
        }
    }

    @Test
    public void applyMaskKeepsTheImageOnlyWhereTheMaskHasAlpha() {
        Bitmap mask = picture(20, 10);
        // Only columns 0 to 4 of the mask are cleared, so x 2 falls in the cleared part and x 8
        // and 15 in the kept part of the opaque blue image.
        clear(mask, 0, 0, 5, 10);
        Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        Bitmap masked = ImageUtils.applyMask(image, mask);
        assertEquals(Color.TRANSPARENT, masked.getPixel(2, 5));
        assertEquals(Color.BLUE, masked.getPixel(8, 5));
        assertEquals(Color.BLUE, masked.getPixel(15, 5));
    }
}
