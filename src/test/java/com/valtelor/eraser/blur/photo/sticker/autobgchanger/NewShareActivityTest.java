/*
 * Checks the share screen with the same extras the feather screen sends: "path" names the saved
 * file shown in share_img, and "showTbg" set to true gives that image a background. The share
 * button must send that same file through a chooser as an image stream.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import static com.valtelor.eraser.blur.photo.sticker.TestSupport.context;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.picture;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.valtelor.eraser.blur.photo.sticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewShareActivityTest {

    @Test
    public void showsTheSavedPictureAndSharesThatFile() throws Exception {
        File saved = writePng(picture(40, 20), new File(context().getFilesDir(), "Photo_1.png"));
        NewShareActivity share = Robolectric.buildActivity(NewShareActivity.class,
                new Intent(context(), NewShareActivity.class).putExtra("path", saved.getPath()).putExtra("showTbg", true))
                .setup().get();
        ImageView picture = share.findViewById(R.id.share_img);
        assertNotNull(picture.getDrawable());
        // With showTbg true the ImageView carries a background drawable as well as the picture
        // itself.
        assertNotNull(picture.getBackground());

        share.findViewById(R.id.btn_share_image).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream is a file uri built from the path extra, so the shared file is the one shown.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
