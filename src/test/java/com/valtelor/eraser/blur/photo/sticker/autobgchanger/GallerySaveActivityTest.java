/*
 * Checks that the gallery screen lists the pictures in the DCIM "Auto Background Changer" folder
 * as children of gallery_list, newest by modification time first. It must skip subfolders, and a
 * tap must open the share screen with the tapped file's path. With no folder at all the screen
 * must still open, with an empty list.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import static com.valtelor.eraser.blur.photo.sticker.TestSupport.picture;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;

import com.valtelor.eraser.blur.photo.sticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GallerySaveActivityTest {

    private static LinearLayout thumbnails(GallerySaveActivity gallery) {
        return gallery.findViewById(R.id.gallery_list);
    }

    @Test
    public void showsTheSavedPicturesNewestFirstAndATapOpensTheShareScreen() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Auto Background Changer");
        File older = writePng(picture(30, 20), new File(folder, "Photo_2.png"));
        File newer = writePng(picture(20, 30), new File(folder, "Photo_1.png"));
        // The names sort opposite to the timestamps, so a first child that is Photo_1 proves the
        // order comes from the modification time, not the name.
        assertTrue(older.setLastModified(1_000_000_000L) && newer.setLastModified(2_000_000_000L));
        // The hidden .temp subfolder must not become a thumbnail, which is why the count stays at
        // 2.
        assertTrue(new File(folder, ".temp").mkdirs());

        GallerySaveActivity gallery = Robolectric.setupActivity(GallerySaveActivity.class);
        assertEquals(2, thumbnails(gallery).getChildCount());
        thumbnails(gallery).getChildAt(0).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(NewShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(newer.getPath(), share.getStringExtra("path"));
    }

    @Test
    public void withNoFolderTheScreenOpensEmpty() {
        // A fresh test has no save folder, so this checks that the screen opens with an empty list
        // rather than failing.
        assertEquals(0, thumbnails(Robolectric.setupActivity(GallerySaveActivity.class)).getChildCount());
    }
}
